/*
 * Handles a service error for a module-completed notification by releasing the pending request and
 * sending the notification again with one fewer retry.
 */
package app.logging;

import android.os.Bundle;

import app.tasks.TaskCompletionSource;

public final class ErrorRetryCallback extends PackCallback {
    public final AssetPackService service;

    public final int retryCount;

    public final String packName;

    public final int sessionId;

    @Override
    public final void onError(Bundle bundle) {
        AssetPackService packService = this.service;
        packService.serviceConnection.release(completionSource);
        // Bundle.getInt yields 0 when error_code is absent, so such a bundle logs onError(0).
        int errorCode = bundle.getInt("error_code");
        Object[] args = new Object[]{errorCode};
        AssetPackService.logger.error("onError(%d), retrying notifyModuleCompleted...", args);
        int retries = this.retryCount;
        // Counts down: built with retryCount 2, it retries with 1; a callback built with 0 only
        // logs the error and stops.
        if (retries > 0) {
            packService.notifyModuleCompleted(this.sessionId, retries - 1, this.packName);
        }
    }

    public ErrorRetryCallback(AssetPackService service, TaskCompletionSource completionSource, int sessionId,
            String packName, int retryCount) {
        super(service, completionSource);
        this.service = service;
        this.sessionId = sessionId;
        this.packName = packName;
        this.retryCount = retryCount;
    }
}
