package app.download;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.android.onemode.activities.MainActivity;

import kotlin.jvm.functions.Function0;

/**
 * The kind selects which MainActivity result flow this callback serves.
 */
public final class MainActivityResultCallback implements ActivityResultCallback {
   public final int kind;
   public final MainActivity activity;

   public MainActivityResultCallback(final MainActivity activity, final int kind) {
       this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onActivityResult(Object result) {
       final int kind = this.kind;
       final MainActivity activity = this.activity;
       switch (kind) {
           case 0:
           {
               ActivityResult activityResult = (ActivityResult) result;
               final boolean resultOk = activityResult.getResultCode() == Activity.RESULT_OK;
               final Intent data = activityResult.getData();
               final boolean startDiscovery = data != null && data.getBooleanExtra("setup_guide_start_discovery", false);
               final SetupGuideAction action = resultOk && startDiscovery ? SetupGuideAction.START_DISCOVERY_THEN_OPEN_DEVELOPER_OPTIONS : SetupGuideAction.NONE;
               // This relies on START_DISCOVERY_THEN_OPEN_DEVELOPER_OPTIONS having ordinal 1.
               // Reordering SetupGuideAction changes which action runs.
               if (action.ordinal() == 1) {
                   activity.runAction(new MainActivityAction(activity, 2));
               }

               return;
           }
           case 1:
           {
               final Function0 callback = activity.pendingDeveloperOptionsCallback;
               // The field is cleared before the callback is invoked, so each callback runs at
               // most once. This also means a callback that registers a new one does not have it
               // wiped.
               activity.pendingDeveloperOptionsCallback = null;
               if (callback != null) {
                   callback.invoke();
               }

               return;
           }
           default:
           {
               final Function0 callback = activity.pendingDeviceInfoCallback;
               // The device info callback follows the same one-shot rule, clearing the field
               // before invoking.
               activity.pendingDeviceInfoCallback = null;
               if (callback != null) {
                   callback.invoke();
               }

               return;
           }
       }
   }
}
