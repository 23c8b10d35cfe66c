/*
 * Inflates the list screen layout, checks that its list, spinner frame, spinner wrapper and
 * toolbar exist, and wraps them with the root in one holder object. inflate looks the children up
 * one at a time, nesting each lookup inside the previous success, and throws as soon as one is
 * absent, so a binding is only built when all four are present.
 */
package app.logging;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.MaterialToolbar;

import com.obvania.buttonmaster.R;

/**
 * View binding of the list screen layout (root, list, progress frame, its wrapper, toolbar).
 */
public final class AssetPacksBinding {

    /**
     * Holds the inflated root, which inflate passes first after casting it to CoordinatorLayout; a
     * layout whose root is another view type fails with ClassCastException.
     */
    public final Object assetPacksProvider;

    public final Object titleProvider;

    public final Object emptyProvider;

    public final Object listProvider;

    public final Object toolbarProvider;
    
    public static AssetPacksBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the caller has to place the returned root
        // into a window or parent itself.
        View root = inflater.inflate(R.layout.activity_list_screen, null, false);
        // missingId names the view currently being looked up; e.g. if itemList is found but
        // spinner is null, it holds R.id.spinner and the exception reports that name.
        int missingId = R.id.itemList;
        ListView itemList = (ListView)ViewUtils.findChildViewById(root, R.id.itemList);
        if (itemList != null) {
            missingId = R.id.spinner;
            FrameLayout spinner = (FrameLayout)ViewUtils.findChildViewById(root, R.id.spinner);
            if (spinner != null) {
                missingId = R.id.spinnerWrapper;
                RelativeLayout spinnerWrapper = (RelativeLayout)ViewUtils.findChildViewById(root, R.id.spinnerWrapper);
                if (spinnerWrapper != null) {
                    missingId = R.id.toolbarLayout;
                    MaterialToolbar toolbar = (MaterialToolbar)ViewUtils.findChildViewById(root, R.id.toolbarLayout);
                    if (toolbar != null) {
                        return new AssetPacksBinding((CoordinatorLayout)root, itemList, spinner, spinnerWrapper, toolbar);
                    }
                }
            }
        }
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Fields are typed Object; callers cast them to the view types they bind.
     */
    public AssetPacksBinding(Object assetPacksProvider, Object titleProvider, Object emptyProvider, Object listProvider, Object toolbarProvider) {
        this.assetPacksProvider = assetPacksProvider;
        this.titleProvider = titleProvider;
        this.emptyProvider = emptyProvider;
        this.listProvider = listProvider;
        this.toolbarProvider = toolbarProvider;
    }
}
