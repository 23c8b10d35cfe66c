/*
 * Sends one remote request for the file descriptor of a single chunk, named by session, module,
 * slice and chunk number, to the connected asset-module service. The reply is reported through a
 * ChunkFileDescriptorCallback bound to the session and the given TaskSource.
 */
package app.logging;

import android.os.Bundle;
import android.os.RemoteException;

import app.internal.AssetModuleService;
import app.internal.CallbackTask;
import app.tasks.TaskSource;

public final class GetChunkFileDescriptorTask extends CallbackTask {

    public final RemoteServiceClient session;
    public final int sessionId;
    public final String moduleName;
    public final String sliceId;
    public final int chunkNumber;
    public final TaskSource callback;

    @Override
    public final void execute() {
        TaskSource callback = this.callback;
        int chunkNumber = this.chunkNumber;
        String sliceId = this.sliceId;
        String moduleName = this.moduleName;
        int sessionId = this.sessionId;
        RemoteServiceClient session = this.session;
        try {
            // Uses the service held by serviceConnection, so that connection must already hold a
            // bound service when execute runs.
            AssetModuleService service = (AssetModuleService) session.serviceConnection.service;
            String pkg = session.packageName;
            Bundle args = new Bundle();
            args.putInt("session_id", sessionId);
            args.putString("module_name", moduleName);
            args.putString("slice_id", sliceId);
            args.putInt("chunk_number", chunkNumber);
            service.getChunkFileDescriptor(pkg, args, RemoteServiceClient.defaultOptions(),
                    new ChunkFileDescriptorCallback(session, callback));
        } catch (RemoteException e) {
            // A RemoteException is logged with all four request values, and the callback then
            // fails with a RuntimeException wrapping it.
            RemoteServiceClient.logger.logError("getChunkFileDescriptor(%s, %s, %d, session=%d)",
                    moduleName, sliceId, chunkNumber, sessionId);
            callback.fail(new RuntimeException(e));
        }
    }

    /**
     * task goes to the CallbackTask superclass, while callback is the source that this request
     * completes or fails.
     */
    public GetChunkFileDescriptorTask(RemoteServiceClient session, TaskSource task, int sessionId,
                                      String moduleName, String sliceId, int chunkNumber,
                                      TaskSource callback) {
        this.session = session;
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.sliceId = sliceId;
        this.chunkNumber = chunkNumber;
        this.callback = callback;
        super(task);
    }
}
