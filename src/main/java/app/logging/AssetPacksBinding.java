package app.logging;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.MaterialToolbar;

import app.core.MemoizedProvider;
import app.core.Provider;
import app.core.ProviderFactory;

public final class AssetPacksBinding implements Provider {

    public final Object assetPacksProvider;

    public final Object titleProvider;

    public final Object emptyProvider;

    public final Object listProvider;

    public final Object toolbarProvider;
    
    public static AssetPacksBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(2131492907, null, false);
        // missingId is set before each lookup, so the exception names the first required view that
        // is absent.
        int missingId = R.id.itemList;
        ListView itemList = (ListView)UiUtils.findChildViewById(root, R.id.itemList);
        if (itemList != null) {
            missingId = R.id.spinner;
            FrameLayout spinner = (FrameLayout)UiUtils.findChildViewById(root, R.id.spinner);
            if (spinner != null) {
                missingId = R.id.spinnerWrapper;
                RelativeLayout spinnerWrapper = (RelativeLayout)UiUtils.findChildViewById(root, R.id.spinnerWrapper);
                if (spinnerWrapper != null) {
                    missingId = R.id.toolbar;
                    MaterialToolbar toolbar = (MaterialToolbar)UiUtils.findChildViewById(root, R.id.toolbar);
                    if (toolbar != null) {
                        // Reached only when all four child views exist; the root view must be a
                        // CoordinatorLayout.
                        return new AssetPacksBinding((CoordinatorLayout)root, itemList, spinner, spinnerWrapper, toolbar);
                    }
                }
            }
        }
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final Object get() {
        Object storage = ((Provider)this.assetPacksProvider).get();
        // Title and empty providers are passed on memoized instead of being resolved here; the
        // other three are resolved on every get call.
        MemoizedProvider titleLazy = ProviderFactory.memoize((Provider)this.titleProvider);
        MemoizedProvider emptyLazy = ProviderFactory.memoize((Provider)this.emptyProvider);
        Object config = ((Provider)this.listProvider).get();
        Object extractor = ((Provider)this.toolbarProvider).get();
        return new AssetPackManagerComponent((AssetPackStorage)storage, titleLazy, emptyLazy, (AssetPackConfig)config, (PackExtractor)extractor);
    }

    /**
     * Fields are typed Object and cast to Provider in get, so each argument must implement
     * Provider or get throws ClassCastException.
     */
    public AssetPacksBinding(Object assetPacksProvider, Object titleProvider, Object emptyProvider, Object listProvider, Object toolbarProvider) {
        this.assetPacksProvider = assetPacksProvider;
        this.titleProvider = titleProvider;
        this.emptyProvider = emptyProvider;
        this.listProvider = listProvider;
        this.toolbarProvider = toolbarProvider;
    }
}
