package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.onemode.R;

/**
 * View binding for res/layout/activity_anti_theft.xml, written in the form the binding generator
 * gives.
 */
public final class ActivityAntiTheftBinding {
   private final FrameLayout rootView;
   public final ProgressBar progressBar;
   public final SwipeRefreshLayout swipeRefresh;
   public final RecyclerView emiRecyclerView;
   public final TextView noDataText;

   private ActivityAntiTheftBinding(FrameLayout rootView) {
      this.rootView = rootView;
      this.progressBar = rootView.findViewById(R.id.progressBar);
      this.swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
      this.emiRecyclerView = rootView.findViewById(R.id.emiRecyclerView);
      this.noDataText = rootView.findViewById(R.id.noDataText);
   }

   public View getRoot() {
      return rootView;
   }

   public static ActivityAntiTheftBinding inflate(LayoutInflater inflater) {
      return new ActivityAntiTheftBinding((FrameLayout) inflater.inflate(R.layout.activity_anti_theft, null, false));
   }
}
