package app.download;

import com.android.onemode.activities.MainActivity;

import databinding.ActivityMainBinding;
import messages.MessageLog;

/**
 * The kind selects what is shown: 0 appends to the status log, 1 and 2 replace it, 3 shows the
 * pairing endpoint, and any other kind sets messageText.
 */
public final class MainActivityTask implements java.lang.Runnable {
    public final int kind;
   public final MainActivity activity;
   public final String message;

   public MainActivityTask(MainActivity activity, String message, int kind) {
      super();
      this.kind = kind;
      this.activity = activity;
      this.message = message;
   }

   @Override
   public final void run() {
      MainActivity activity = this.activity;
      String message = this.message;
      switch (this.kind) {
         case 0:
            activity.statusLog.addMessage(message);
            activity.updateStatusView();
            return;
         case 1: {
            MessageLog statusLog = activity.statusLog;
            // The lock makes the clear, the flag change and the add a single step for any code
            // that also locks this log. The view refresh happens outside the lock.
            synchronized (statusLog) {
               statusLog.messages.clear();
               statusLog.isError = false;
               statusLog.addMessage(message);
            }
            activity.updateStatusView();
            return;
         }
         case 2: {
            MessageLog statusLog = activity.statusLog;
            synchronized (statusLog) {
               statusLog.messages.clear();
               // This is the same as kind 1, except that the replacement message is flagged as an
               // error.
               statusLog.isError = true;
               statusLog.addMessage(message);
            }
            activity.updateStatusView();
            return;
         }
         case 3: {
            ActivityMainBinding binding = activity.binding;
            String address = activity.pairingAddress;
            binding.pairingAddressText.setText(address);
            // The address and port must be displayed before pairing starts.
            String text = String.valueOf(activity.pairingPort);
            binding.pairingPortText.setText(text);
            activity.setStatus("Nearby pairing device found.");
            MainActivity.startPairing(activity);
            return;
         }
         default:
            activity.binding.messageText.setText(message);
            return;
      }
   }
}
