/*
 * Sends a keep-alive call for the client's package over its separate keep-alive connection,
 * passing a KeepAliveCallback tied to the session and the given TaskSource.
 */
package app.logging;

import android.os.RemoteException;

import app.internal.AssetModuleService;
import app.internal.CallbackTask;
import app.tasks.TaskSource;

public final class KeepAliveTask extends CallbackTask {

    public final RemoteServiceClient session;
    public final TaskSource callback;

    @Override
    public final void execute() {
        RemoteServiceClient session = this.session;
        try {
            AssetModuleService service = (AssetModuleService) session.keepAliveConnection.service;
            String pkg = session.packageName;
            service.keepAlive(pkg, RemoteServiceClient.defaultOptions(),
                    new KeepAliveCallback(session, callback));
        } catch (RemoteException e) {
            // A RemoteException is only logged here; unlike in GetChunkFileDescriptorTask, the
            // callback is not failed.
            RemoteServiceClient.logger.logException(e, "keepAlive");
        }
    }

    public KeepAliveTask(RemoteServiceClient session, TaskSource task, TaskSource callback) {
        this.session = session;
        this.callback = callback;
        super(task);
    }
}
