/*
 * Tells the connected asset-module service that a session has failed, passing the session id in a
 * Bundle. The reply goes to a NotifySessionFailedCallback for the session and the given
 * TaskSource.
 */
package app.logging;

import android.os.Bundle;
import android.os.RemoteException;

import app.internal.AssetModuleService;
import app.internal.CallbackTask;
import app.tasks.TaskSource;

public final class NotifySessionFailedTask extends CallbackTask {

    public final RemoteServiceClient session;
    public final int sessionId;
    public final TaskSource callback;

    @Override
    public final void execute() {
        RemoteServiceClient session = this.session;
        try {
            // Uses the main service connection, not the keep-alive one.
            AssetModuleService service = (AssetModuleService) session.serviceConnection.service;
            String pkg = session.packageName;
            int id = this.sessionId;
            Bundle args = new Bundle();
            args.putInt("session_id", id);
            service.notifySessionFailed(pkg, args, RemoteServiceClient.defaultOptions(),
                    new NotifySessionFailedCallback(session, callback));
        } catch (RemoteException e) {
            // On RemoteException the error is only logged, and this method leaves callback
            // untouched.
            RemoteServiceClient.logger.logException(e, "notifySessionFailed");
        }
    }

    public NotifySessionFailedTask(RemoteServiceClient session, TaskSource task, int sessionId,
                                   TaskSource callback) {
        super(task);
        this.session = session;
        this.sessionId = sessionId;
        this.callback = callback;
    }
}
