/*
 * Reports screen start on resume and screen end on pause to Analytics under getTrackingName. By
 * default that name is getPageName, which subclasses override. The three progress methods all
 * forward their flag to notifyHost, which passes it to the host's showNoNetworkDialog.
 */
package app.action;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.analytics.Analytics;

public class TrackedFragment extends Fragment {
    public final void notifyHost(boolean z) {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        // A host that is not a BaseActivity, or a null activity for a detached fragment, is
        // ignored.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showNoNetworkDialog(null, z);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pause and resume use the same name, so start and end events pair up only if
        // getTrackingName returns a stable value.
        Analytics.trackScreenEnd(getTrackingName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreenStart(getTrackingName());
    }

    public String getTrackingName() {
        return getPageName();
    }

    /**
     * Other names the pages and their helpers use for getTrackingName and notifyHost.
     */
    public String getPageName() {
        return "";
    }

    public final void showLoading(boolean show) {
        notifyHost(show);
    }

    public final void showProgress(boolean show) {
        notifyHost(show);
    }

    public final void setProgressVisible(boolean show) {
        notifyHost(show);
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
