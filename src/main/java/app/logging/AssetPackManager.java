/*
 * Holds a pack service, a state store and two lazily resolved providers, and lets callers switch
 * the store's active flag through refresh. Switching it on while the store has no registration
 * queues a RefreshTask on the executor obtained from executorProvider.
 */
package app.logging;

import android.os.Handler;
import android.os.Looper;

import app.internal.LazyProvider;
import app.internal.TaggedLogger;
import app.state.StateStoreBase;

import java.util.concurrent.Executor;

public final class AssetPackManager {

    public static final TaggedLogger logger = new TaggedLogger("AssetPackManager");
    public final PackService packService;
    public final LazyProvider dispatcherProvider;
    public final PackStateStore stateStore;
    public final LazyProvider executorProvider;

    /**
     * The registration check is made under the store's lock and before setActive, so it reflects
     * the store as it was before this call. A task is queued only when force is true and no
     * registration existed.
     */
    public final void refresh(boolean force) {
        boolean hadPendingTask;
        StateStoreBase store = this.stateStore;
        synchronized (store) {
            hadPendingTask = store.registration != null;
        }
        this.stateStore.setActive(force);
        if (force && !hadPendingTask) {
            ((Executor) executorProvider.get()).execute(new RefreshTask(1, this));
        }
    }

    public AssetPackManager(PackService packService, LazyProvider dispatcherProvider,
                            PackStateStore stateStore, LazyProvider executorProvider) {
        new Handler(Looper.getMainLooper());
        this.packService = packService;
        this.dispatcherProvider = dispatcherProvider;
        this.stateStore = stateStore;
        this.executorProvider = executorProvider;
    }
}
