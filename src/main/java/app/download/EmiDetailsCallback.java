package app.download;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.onemode.activities.AntiTheftActivity;
import com.android.onemode.models.CommonPost;
import com.android.onemode.models.emiDetails.EMIPost;
import com.android.onemode.models.emiDetails.EMIResult;

import java.util.ArrayList;
import java.util.Collection;

import adapters.EmiDetailsAdapter;
import databinding.ActivityAntiTheftBinding;
import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;
import logging.Logger;
import prefs.Prefs;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles two kinds of call. Kind 0 is the EMI details request and requires the context to be an
 * AntiTheftActivity. Any other kind is the OTP request and only shows a toast.
 */
public final class EmiDetailsCallback implements Callback {
   public final int kind;
   public final Context context;

   /**
    * The kind must match the call this callback is enqueued for, because each branch casts the
    * context and the body to its own types.
    */
   public EmiDetailsCallback(Context context, int kind) {
      super();
      this.kind = kind;
      this.context = context;
   }

   @Override
   public final void onFailure(Call call, Throwable t) {
      switch (this.kind) {
         case 0:
            // A context that is not an AntiTheftActivity throws ClassCastException here, and only
            // the log records it.
            try {
               AntiTheftActivity activity = (AntiTheftActivity) this.context;
               ActivityAntiTheftBinding binding = activity.binding;
               boolean refreshing = false;
               View progressView;
               if (binding != null) {
                  progressView = binding.progressBar;
               } else {
                  progressView = null;
               }

               if (progressView != null) {
                  // The spinner is hidden whether the request failed or succeeded.
                  progressView.setVisibility(View.GONE);
               }

               binding = activity.binding;
               if (binding != null) {
                  SwipeRefreshLayout layout = binding.swipeRefresh;
                  if (layout != null) {
                     refreshing = layout.isRefreshing();
                  }
               }

               // This can only be true when swipeRefresh was non-null above, so the unchecked call
               // below relies on the binding not changing in between.
               if (refreshing) {
                  binding = activity.binding;
                  SwipeRefreshLayout layout = binding != null ? binding.swipeRefresh : null;
                  layout.setRefreshing(false);
               }
            } catch (Exception e) {
               Logger.logError(e);
            }
            return;

         default:
            // Every failure of the OTP call shows the same generic toast, and the cause only
            // reaches the log.
            Logger.logError(t);
            Toast.makeText(this.context, "Something went wrong", Toast.LENGTH_LONG).show();
            return;
      }
   }

   @Override
   public final void onResponse(Call call, Response response) {
      // The progress and refresh indicators are cleared before the body is checked, so they stop
      // even when the server reports an error.
      switch (this.kind) {
         case 0:
            try {
               AntiTheftActivity activity = (AntiTheftActivity) this.context;
               ActivityAntiTheftBinding binding = activity.binding;
               boolean refreshing = false;
               View progressView;
               if (binding != null) {
                  progressView = binding.progressBar;
               } else {
                  progressView = null;
               }

               if (progressView != null) {
                  progressView.setVisibility(View.GONE);
               }

               binding = activity.binding;
               if (binding != null) {
                  SwipeRefreshLayout layout = binding.swipeRefresh;
                  if (layout != null) {
                     refreshing = layout.isRefreshing();
                  }
               }

               if (refreshing) {
                  binding = activity.binding;
                  SwipeRefreshLayout layout = binding != null ? binding.swipeRefresh : null;
                  layout.setRefreshing(false);
               }

               TextView noDataView = null;
               if (response.isSuccessful()) {
                  EMIPost post = (EMIPost) response.body();
                  // The match is case-insensitive. A successful HTTP status with a null body shows
                  // nothing at all.
                  if (StringsKt.equals(post != null ? post.getResponse() : null, "success", true)) {
                     ArrayList<EMIResult> data;
                     EMIResult result;
                     if (post != null && (data = post.getData()) != null && !data.isEmpty()) {
                        // Only the first element is used.
                        result = data.get(0);
                     } else {
                        result = null;
                     }

                     // When result is null, every field below falls back to "0".
                     activity.emiResult = result;

                     // Missing, empty or "null" values are stored as "0".
                     String productPrice = activity.emiResult != null ? activity.emiResult.getProductPrice() : null;
                     if (productPrice != null && productPrice.length() != 0
                           && !StringsKt.equals(activity.emiResult != null ? activity.emiResult.getProductPrice() : null, "null", true)) {
                        activity.productPrice = String.valueOf(activity.emiResult != null ? activity.emiResult.getProductPrice() : null);
                     } else {
                        activity.productPrice = "0";
                     }

                     String financerName = activity.emiResult != null ? activity.emiResult.getFinancerName() : null;
                     if (financerName != null && financerName.length() != 0
                           && !StringsKt.equals(activity.emiResult != null ? activity.emiResult.getFinancerName() : null, "null", true)) {
                        activity.financerName = String.valueOf(activity.emiResult != null ? activity.emiResult.getFinancerName() : null);
                     } else {
                        activity.financerName = "0";
                     }

                     // This is persisted after the fallback, so the stored value can be "0" rather
                     // than absent.
                     Prefs.putString("FINANCED_BY", activity.financerName);

                     String downPayment = activity.emiResult != null ? activity.emiResult.getDownPayment() : null;
                     if (downPayment != null && downPayment.length() != 0
                           && !StringsKt.equals(activity.emiResult != null ? activity.emiResult.getDownPayment() : null, "null", true)) {
                        activity.downPayment = String.valueOf(activity.emiResult != null ? activity.emiResult.getDownPayment() : null);
                     } else {
                        activity.downPayment = "0";
                     }

                     String balanceAmt = activity.emiResult != null ? activity.emiResult.getBalanceAmt() : null;
                     if (balanceAmt != null && balanceAmt.length() != 0
                           && !StringsKt.equals(activity.emiResult != null ? activity.emiResult.getBalanceAmt() : null, "null", true)) {
                        activity.balanceAmount = String.valueOf(activity.emiResult != null ? activity.emiResult.getBalanceAmt() : null);
                     } else {
                        activity.balanceAmount = "0";
                     }

                     String interestRate = activity.emiResult != null ? activity.emiResult.getInterestRate() : null;
                     if (interestRate != null && interestRate.length() != 0
                           && !StringsKt.equals(activity.emiResult != null ? activity.emiResult.getInterestRate() : null, "null", true)) {
                        activity.interestRate = String.valueOf(activity.emiResult != null ? activity.emiResult.getInterestRate() : null);
                     } else {
                        activity.interestRate = "0";
                     }

                     String emiAmount = activity.emiResult != null ? activity.emiResult.getEmiAmount() : null;
                     if (emiAmount != null && emiAmount.length() != 0
                           && !StringsKt.equals(activity.emiResult != null ? activity.emiResult.getEmiAmount() : null, "null", true)) {
                        activity.emiAmount = String.valueOf(activity.emiResult != null ? activity.emiResult.getEmiAmount() : null);
                     } else {
                        activity.emiAmount = "0";
                     }

                     Prefs.putString("EMI_AMT", activity.emiAmount);

                     String totalEmiAmt = activity.emiResult != null ? activity.emiResult.getTotalEmiAmt() : null;
                     if (totalEmiAmt != null && totalEmiAmt.length() != 0
                           && !StringsKt.equals(activity.emiResult != null ? activity.emiResult.getTotalEmiAmt() : null, "null", true)) {
                        activity.totalEmiAmount = String.valueOf(activity.emiResult != null ? activity.emiResult.getTotalEmiAmt() : null);
                     } else {
                        activity.totalEmiAmount = "0";
                     }

                     String month = activity.emiResult != null ? activity.emiResult.getMonth() : null;
                     if (month != null && month.length() != 0
                           && !StringsKt.equals(activity.emiResult != null ? activity.emiResult.getMonth() : null, "null", true)) {
                        activity.month = String.valueOf(activity.emiResult != null ? activity.emiResult.getMonth() : null);
                     } else {
                        activity.month = "0";
                     }

                     // This has the same "0" default as the fields above, applied before the check
                     // instead of in an else branch.
                     String emiType = "0";
                     String emi_type = activity.emiResult != null ? activity.emiResult.getEmi_type() : null;
                     if (emi_type != null && emi_type.length() != 0
                           && !StringsKt.equals(activity.emiResult != null ? activity.emiResult.getEmi_type() : null, "null", true)) {
                        emiType = String.valueOf(activity.emiResult != null ? activity.emiResult.getEmi_type() : null);
                     }

                     activity.emiType = emiType;

                     String fullname = activity.emiResult != null ? activity.emiResult.getFullname() : null;
                     // Unlike the fields above, isBlank is used here, so whitespace-only names are
                     // skipped. A skipped value keeps whatever is already stored under this key.
                     if (fullname != null && !StringsKt.isBlank(fullname)
                           && !StringsKt.equals(fullname, "null", true)) {
                        Prefs.putString("CUSTOMER_NAME", fullname);
                     }

                     String retailerName = activity.emiResult != null ? activity.emiResult.getRetailer_name() : null;
                     if (retailerName != null && !StringsKt.isBlank(retailerName)
                           && !StringsKt.equals(retailerName, "null", true)) {
                        // The retailer name is stored under the key "FULLNAME", which is separate
                        // from the customer name stored under "CUSTOMER_NAME".
                        Prefs.putString("FULLNAME", retailerName);
                     }

                     Collection emidetails = activity.emiResult != null ? activity.emiResult.getEmidetails() : null;
                     // A null or empty detail list takes the else branch and shows the no-data
                     // text.
                     if (emidetails != null && !emidetails.isEmpty()) {
                        EMIResult current = activity.emiResult;
                        Object details;
                        // The branch is entered only with a non-empty list, so the EmptyList
                        // fallback is not reached here.
                        if (current == null || (details = current.getEmidetails()) == null) {
                           details = EmptyList.INSTANCE;
                        }

                        activity.emiDetailsList = (ArrayList) details;
                        // The adapter must exist before it is attached to the RecyclerView below.
                        activity.emiDetailsAdapter = new EmiDetailsAdapter(activity, activity.getAdapterMode(), activity.emiDetailsList);

                        binding = activity.binding;
                        RecyclerView recyclerView = binding != null ? binding.emiRecyclerView : null;
                        if (recyclerView != null) {
                           recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                        }

                        binding = activity.binding;
                        recyclerView = binding != null ? binding.emiRecyclerView : null;
                        if (recyclerView != null) {
                           recyclerView.setAdapter(activity.emiDetailsAdapter);
                        }

                        binding = activity.binding;
                        if (binding != null) {
                           noDataView = binding.noDataText;
                        }

                        if (noDataView != null) {
                           noDataView.setVisibility(View.GONE);
                        }
                     } else {
                        binding = activity.binding;
                        if (binding != null) {
                           noDataView = binding.noDataText;
                        }

                        if (noDataView != null) {
                           noDataView.setVisibility(View.VISIBLE);
                        }
                     }
                  } else if (post != null) {
                     // When the server does not report success, it supplies the message to show.
                     Toast.makeText(activity, post.getMessage(), Toast.LENGTH_LONG).show();
                  }
               }
            } catch (Exception e) {
               Logger.logError(e);
               // Any exception in this branch, including a bad cast, is shown to the user with
               // its message.
               Toast.makeText((AntiTheftActivity) this.context, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return;

         default:
            try {
               CommonPost post = (CommonPost) response.body();
               // This requires both a 2xx status and a case-insensitive "success". Anything else,
               // including a null body, reports failure.
               if (response.isSuccessful() && StringsKt.equals(post != null ? post.getResponse() : null, "success", true)) {
                  Toast.makeText(this.context, "Otp Sent Successfully", Toast.LENGTH_LONG).show();
               } else {
                  Toast.makeText(this.context, "Otp Sent Unsuccessful", Toast.LENGTH_LONG).show();
               }
            } catch (Exception e) {
               Logger.logError(e);
            }
            return;
      }
   }
}
