/*
 * Tells the remote install service that one chunk of a module slice has been transferred. When
 * execute runs, it takes the remote service from the client's connection, packs session id, module
 * name, slice id and chunk number into a Bundle, and sends it with the client's package name, an
 * options bundle and a NotifyChunkCallback that receives the service's reply for the callback
 * source.
 */
package app.logging;

import android.os.Bundle;
import android.os.RemoteException;

import app.tasks.TaskCompletionSource;
import app.core.SplitInstallService;
import app.core.TaskBase;

public final class NotifyChunkTransferredTask extends TaskBase {

    public final int sessionId;
    public final String moduleName;
    public final String sliceId;
    public final int chunkNumber;
    public final TaskCompletionSource callback;
    public final AssetPackService client;

    public NotifyChunkTransferredTask(AssetPackService client, TaskCompletionSource taskCompletionSource, int sessionId, String moduleName, String sliceId, int chunkNumber, TaskCompletionSource callback) {
        super(taskCompletionSource);

        this.client = client;
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.sliceId = sliceId;
        this.chunkNumber = chunkNumber;
        this.callback = callback;
    }

    @Override
    public final void execute() {
        AssetPackService client = this.client;
        try {
            SplitInstallService remoteService = (SplitInstallService)client.serviceConnection.remoteService;
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", sessionId);
            bundle.putString("module_name", moduleName);
            bundle.putString("slice_id", sliceId);
            bundle.putInt("chunk_number", chunkNumber);
            remoteService
                    .notifyChunkTransferred(client.packageName, bundle, AssetPackService.createOptionsBundle(), new NotifyChunkCallback(client, callback));
        } catch (RemoteException e) {
            // A RemoteException is only logged; the callback source is not completed or failed
            // here.
            AssetPackService.logger.error(e, "notifyChunkTransferred");
        }
    }
}
