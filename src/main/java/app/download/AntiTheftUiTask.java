package app.download;

import android.view.View;

import com.android.onemode.activities.AntiTheftActivity;

import databinding.ActivityAntiTheftBinding;

/**
 * Kind 1 runs before the EMI request and shows the progress bar. Kind 2 runs when the request could
 * not be built or enqueued, and hides the progress bar and stops the refresh spinner.
 */
public final class AntiTheftUiTask implements java.lang.Runnable {
   public final int kind;
   public final AntiTheftActivity activity;

   public AntiTheftUiTask(AntiTheftActivity activity, int kind) {
      super();
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void run() {
      ActivityAntiTheftBinding binding = this.activity.binding;
      if (binding == null) {
         return;
      }
      switch (this.kind) {
         case 1:
            binding.progressBar.setVisibility(View.VISIBLE);
            return;
         default:
            binding.progressBar.setVisibility(View.GONE);
            binding.swipeRefresh.setRefreshing(false);
            return;
      }
   }
}
