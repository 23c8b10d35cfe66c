/*
 * Builds a new AssetPackManager on each get call from ten injected providers. A static bind looks
 * up eight child views of a layout and stores the root and those views in the same ten slots. get
 * resolves each provider and wraps two of them lazily. Only the pack service, the state store and
 * the two lazy wrappers are passed on to the manager.
 */
package app.logging;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.internal.LazyProvider;
import app.internal.Provider;
import app.internal.Providers;
import app.module.StatsManager;
import app.time.Clock;

import com.google.android.material.button.MaterialButton;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

public final class AssetPackManagerFactory implements Provider {

    /**
     * get casts each of these fields to Provider, so it works only when they hold providers, as
     * they do when the constructor is given providers.
     */
    public final Object packServiceProvider;
    public final Object executorProvider;
    public final Object stateProvider;
    public final Object statsProvider;
    public final Object sessionStoreProvider;
    public final Object listenerProvider;
    public final Object handlerProvider;
    public final Object mainExecutorProvider;
    public final Object timeProvider;
    public final Object verifierProvider;

    /**
     * Looks the views up one at a time, each only after the previous one was found. viewId is
     * updated before every lookup, so when a lookup returns null the exception names the missing
     * resource. For example, if the third lookup fails, viewId still holds the third ID when the
     * nested checks fall through to the throw. The root must be a RelativeLayout or the first cast
     * throws ClassCastException.
     */
    public static AssetPackManagerFactory bind(View root) {
        RelativeLayout rootLayout = (RelativeLayout) root;
        int viewId = 2131296387;
        TextView extractorsList = (TextView) UiUtils.findView(root, 2131296387);
        if (extractorsList != null) {
            viewId = 2131296464;
            MySwitchButton packServiceSwitch = (MySwitchButton) UiUtils.findView(root, 2131296464);
            if (packServiceSwitch != null) {
                viewId = 2131296697;
                ImageView packServiceStatus = (ImageView) UiUtils.findView(root, 2131296697);
                if (packServiceStatus != null) {
                    viewId = 2131297005;
                    MaterialButton cleanSessionBtn = (MaterialButton) UiUtils.findView(root, 2131297005);
                    if (cleanSessionBtn != null) {
                        viewId = 2131297087;
                        TextView listenersList = (TextView) UiUtils.findView(root, 2131297087);
                        if (listenersList != null) {
                            viewId = 2131297114;
                            RelativeLayout sessionPanel = (RelativeLayout) UiUtils.findView(root, 2131297114);
                            if (sessionPanel != null) {
                                viewId = 2131297115;
                                ImageView sessionStatus = (ImageView) UiUtils.findView(root, 2131297115);
                                if (sessionStatus != null) {
                                    viewId = 2131297169;
                                    ImageView verifierStatus = (ImageView) UiUtils.findView(root, 2131297169);
                                    if (verifierStatus != null) {
                                        // The root layout fills both of the first two slots, so
                                        // packServiceProvider and executorProvider hold the same
                                        // object.
                                        return new AssetPackManagerFactory(rootLayout, rootLayout, extractorsList,
                                                packServiceSwitch, packServiceStatus, cleanSessionBtn,
                                                listenersList, sessionPanel, sessionStatus, verifierStatus);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(viewId)));
    }

    @Override
    public final Object get() {
        // Each call resolves every provider again. A cast below throws ClassCastException if a
        // provider yields an object of another type.
        Object packServiceObj = ((Provider) packServiceProvider).get();
        // The executor and main-executor providers are wrapped with Providers.lazy rather than
        // resolved, so the manager reaches them only through get when it needs them.
        LazyProvider executor = Providers.lazy((Provider) executorProvider);
        Object state = ((Provider) stateProvider).get();
        StatsManager stats = (StatsManager) ((Provider) statsProvider).get();
        Object sessionStore = ((Provider) sessionStoreProvider).get();
        Object listener = ((Provider) listenerProvider).get();
        Object handler = ((Provider) handlerProvider).get();
        LazyProvider mainExecutor = Providers.lazy((Provider) mainExecutorProvider);
        Clock time = (Clock) ((Provider) timeProvider).get();
        Object verifier = ((Provider) verifierProvider).get();
        Object logger = AssetPackManager.logger;
        SessionStore sessionStoreObj = (SessionStore) sessionStore;
        PackListener listenerObj = (PackListener) listener;
        PackHandler handlerObj = (PackHandler) handler;
        PackVerifier verifierObj = (PackVerifier) verifier;
        // The lazy executor wrapper becomes the manager's dispatcherProvider. The lazy
        // main-executor wrapper becomes its executorProvider, which is the one refresh uses to run
        // RefreshTask.
        return new AssetPackManager((PackService) packServiceObj,
                executor, (PackStateStore) state, mainExecutor);
    }

    public AssetPackManagerFactory(Object packServiceProvider, Object executorProvider,
                                   Object stateProvider, Object statsProvider,
                                   Object sessionStoreProvider, Object listenerProvider,
                                   Object handlerProvider, Object mainExecutorProvider,
                                   Object timeProvider, Object verifierProvider) {
        this.packServiceProvider = packServiceProvider;
        this.executorProvider = executorProvider;
        this.stateProvider = stateProvider;
        this.statsProvider = statsProvider;
        this.sessionStoreProvider = sessionStoreProvider;
        this.listenerProvider = listenerProvider;
        this.handlerProvider = handlerProvider;
        this.mainExecutorProvider = mainExecutorProvider;
        this.timeProvider = timeProvider;
        this.verifierProvider = verifierProvider;
    }
}
