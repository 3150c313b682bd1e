package app.download;

import com.android.onemode.activities.AntiTheftActivity;
import com.android.onemode.models.emiDetails.EMIPost;
import com.android.onemode.retrofit.RetrofitInstance;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import logging.Logger;
import prefs.Prefs;
import retrofit2.Call;

/**
 * Starts the EMI details request for the activity and returns without waiting for the response.
 */
public final class EmiDetailsFetchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final AntiTheftActivity activity;

   public EmiDetailsFetchCoroutine(AntiTheftActivity activity, Continuation completion) {
      super(2, completion);
      this.activity = activity;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new EmiDetailsFetchCoroutine(this.activity, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      EmiDetailsFetchCoroutine task = (EmiDetailsFetchCoroutine) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      task.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);

      AntiTheftActivity activity = this.activity;

      try {
         // UI task 1 is posted before the request. Task 2 is posted only if building or enqueuing
         // the request throws.
         activity.runOnUiThread(new AntiTheftUiTask(activity, 1));
         // Missing IDs are sent as empty strings rather than stopping the request.
         String customerId = Prefs.getString("CUSTOMER_ID", "");
         String organizationId = Prefs.getString("ORGANIZATION_ID", "");
         Call<EMIPost> call = RetrofitInstance.INSTANCE.apiService(activity).get_emi_details(customerId, organizationId);
         if (call != null) {
            // enqueue is asynchronous. Network errors after this point reach
            // EmiDetailsCallback.onFailure, not the catch block below.
            call.enqueue(new EmiDetailsCallback(activity, 0));
         }
      } catch (Exception e) {
         Logger.logError(e);
         activity.runOnUiThread(new AntiTheftUiTask(activity, 2));
      }

      return Unit.INSTANCE;
   }
}
