/*
 * Reports to the remote install service that a module finished for a session. execute builds a
 * Bundle with the session id and module name and calls notifyModuleCompleted with the client's
 * package name, an options bundle, and an ErrorRetryCallback that is handed the client, callback
 * source, session, module and error code to act on the service's answer.
 */
package app.logging;

import android.os.Bundle;
import android.os.RemoteException;

import app.tasks.TaskCompletionSource;
import app.core.SplitInstallService;
import app.core.TaskBase;

public final class NotifyModuleCompletedTask extends TaskBase {
    public final AssetPackService client;
    public final int sessionId;
    public final String moduleName;
    public final TaskCompletionSource callback;
    public final int errorCode;

    public NotifyModuleCompletedTask(AssetPackService client, TaskCompletionSource taskCompletionSource, int sessionId, String moduleName, TaskCompletionSource callback, int errorCode) {
        super(taskCompletionSource);

        this.client = client;
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.callback = callback;
        this.errorCode = errorCode;
    }

    @Override
    public final void execute() {
        try {
            AssetPackService client = this.client;
            SplitInstallService remoteService = (SplitInstallService)client.serviceConnection.remoteService;
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", this.sessionId);
            bundle.putString("module_name", this.moduleName);
            remoteService.notifyModuleCompleted(client.packageName, bundle, AssetPackService.createOptionsBundle(), new ErrorRetryCallback(this.client, this.callback, this.sessionId, this.moduleName, this.errorCode));
        } catch (RemoteException e) {
            // A RemoteException is logged and not passed to the callback source.
            AssetPackService.logger.error(e, "notifyModuleCompleted");
        }
    }
}
