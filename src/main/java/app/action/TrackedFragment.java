package app.action;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.analytics.Analytics;

/**
 * Base fragment that reports the start and end of each screen to Analytics under
 * getTrackingName().
 */
public class TrackedFragment extends Fragment {
    /**
     * Does nothing when the host activity is not a BaseActivity.
     */
    public final void notifyHost(boolean z) {
        androidx.fragment.app.n_2 activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showNoNetworkDialog(null, z);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        Analytics.trackScreenEnd(getTrackingName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreenStart(getTrackingName());
    }

    /**
     * Subclasses override this to give their tracked name.
     */
    public String getTrackingName() {
        return "";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }
}
