/*
 * Asks the remote install service to sync a set of packs. execute turns the pack map into a bundle
 * with createPacksBundle, calls syncPacks with the service's package name, and hands the reply to
 * a SessionStatesCallback bound to the callback source.
 */
package app.logging;

import android.os.RemoteException;

import app.tasks.TaskCompletionSource;
import app.core.SplitInstallService;
import app.core.TaskBase;

import java.util.HashMap;
import java.util.Map;

public final class SyncPacksTask extends TaskBase {

    public final Map packs;
    public final TaskCompletionSource callback;
    public final AssetPackService service;

    public SyncPacksTask(AssetPackService service, TaskCompletionSource taskCompletionSource, HashMap hashMap, TaskCompletionSource callback) {
        super(taskCompletionSource);

        this.service = service;
        // The caller's map is stored itself, not copied.
        packs = hashMap;
        this.callback = callback;
    }

    @Override
    public final void execute() {
        TaskCompletionSource callback = this.callback;
        AssetPackService service = this.service;
        try {
            ((SplitInstallService)service.serviceConnection.remoteService).syncPacks(service.packageName, AssetPackService.createPacksBundle(packs), new SessionStatesCallback(service, callback));
        } catch (RemoteException e) {
            AssetPackService.logger.error(e, "syncPacks");
            // Failing the callback source with the wrapped RemoteException lets whoever waits on
            // its task see the error.
            callback.setException(new RuntimeException(e));
        }
    }
}
