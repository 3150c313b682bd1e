package app.download;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.provider.Settings;

import com.android.onemode.activities.MainActivity;

import kotlin.Unit;

/**
 * Kind 2 starts discovery of the nearby pairing service and then opens the developer options
 * screen (after the device info screen, where developer options are turned on, when they are off).
 * The action is also the discovery and resolve listener: a resolved service sets pairingAddress and
 * pairingPort and runs MainActivityTask kind 3 on the UI thread.
 */
public final class MainActivityAction implements Runnable, NsdManager.DiscoveryListener, NsdManager.ResolveListener {
   /** The service that wireless debugging's "Pair device with pairing code" advertises. */
   public static final String SERVICE_TYPE = "_adb-tls-pairing._tcp";

   public final int kind;
   public final MainActivity activity;

   public MainActivityAction(MainActivity activity, int kind) {
      super();
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void run() {
      if (this.kind != 2) {
         return;
      }
      final MainActivity activity = this.activity;
      final NsdManager nsd = (NsdManager) activity.getSystemService(Context.NSD_SERVICE);
      nsd.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, this);
      // Discovery ends when the user comes back from developer options.
      activity.pendingDeveloperOptionsCallback = () -> {
         try {
            nsd.stopServiceDiscovery(this);
         } catch (IllegalArgumentException notStarted) {
            // onStartDiscoveryFailed has already reported it.
         }
         return Unit.INSTANCE;
      };
      if (Settings.Global.getInt(activity.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0) {
         openDeveloperOptions();
      } else {
         activity.pendingDeviceInfoCallback = () -> {
            openDeveloperOptions();
            return Unit.INSTANCE;
         };
         activity.deviceInfoLauncher.launch(new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS));
      }
   }

   private void openDeveloperOptions() {
      activity.developerOptionsLauncher.launch(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
   }

   private void report(String message, int taskKind) {
      activity.runOnUiThread(new MainActivityTask(activity, message, taskKind));
   }

   @Override
   public void onDiscoveryStarted(String serviceType) {
      report("Looking for a nearby pairing device.", 1);
   }

   @Override
   public void onStartDiscoveryFailed(String serviceType, int errorCode) {
      report("Nearby pairing discovery failed (error " + errorCode + ").", 2);
   }

   @Override
   public void onServiceFound(NsdServiceInfo service) {
      ((NsdManager) activity.getSystemService(Context.NSD_SERVICE)).resolveService(service, this);
   }

   @Override
   public void onServiceResolved(NsdServiceInfo service) {
      activity.pairingAddress = service.getHost().getHostAddress();
      activity.pairingPort = service.getPort();
      activity.runOnUiThread(new MainActivityTask(activity, null, 3));
   }

   @Override
   public void onResolveFailed(NsdServiceInfo service, int errorCode) {
      report("Nearby pairing device could not be resolved (error " + errorCode + ").", 2);
   }

   // Losing the service or stopping discovery changes nothing already shown.
   @Override
   public void onServiceLost(NsdServiceInfo service) {
   }

   @Override
   public void onDiscoveryStopped(String serviceType) {
   }

   @Override
   public void onStopDiscoveryFailed(String serviceType, int errorCode) {
   }
}
