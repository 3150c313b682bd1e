package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.onemode.R;

/** View binding for res/layout/activity_main.xml. */
public final class ActivityMainBinding {
   private final View rootView;
   public final TextView pairingAddressText;
   public final TextView pairingPortText;
   public final TextView statusText;
   public final TextView messageText;

   private ActivityMainBinding(View rootView) {
      this.rootView = rootView;
      this.pairingAddressText = rootView.findViewById(R.id.pairing_address_text);
      this.pairingPortText = rootView.findViewById(R.id.pairing_port_text);
      this.statusText = rootView.findViewById(R.id.status_text);
      this.messageText = rootView.findViewById(R.id.message_text);
   }

   public View getRoot() {
      return rootView;
   }

   public static ActivityMainBinding inflate(LayoutInflater inflater) {
      return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
   }
}
