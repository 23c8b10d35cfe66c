/*
 * Runnable that delivers results and events on an executor, with kind choosing the job and first
 * and second holding its inputs. Kind 0 passes a SessionStatus to a SessionUpdateNotifier's
 * listener, kind 1 reports an immediate status-5 state for a PendingRequest through a
 * SessionManager's callbacks, kind 2 fires a TaskListener event, kind 3 forwards a Task's
 * exception and any other kind forwards its result. For kinds 2 and above, second is a
 * CompletionForwarder whose lock guards reading and calling its listener.
 */
package app.logging;

import android.os.Bundle;

import app.tasks.CompletionForwarder;
import app.tasks.OnFailureListener;
import app.tasks.OnSuccessListener;
import app.tasks.Task;

import app.core.TaskListener;

import java.util.ArrayList;

import app.splitinstall.BundleParser;
import app.splitinstall.CallbackHolder;
import app.splitinstall.PendingRequest;
import app.splitinstall.SessionManager;

public final class ExecutorTask implements Runnable {

    public final int kind;

    public final Object first;

    public final Object second;

    public ExecutorTask(SessionUpdateNotifier notifier, SessionStatus sessionStatus) {
        this.kind = 0;
        this.first = notifier;
        this.second = sessionStatus;
    }

    /**
     * Reads the forwarder's listener under its lock and passes it the exception of the Task held
     * in first; with no listener set nothing happens.
     */
    private void notifyFailure() {
        synchronized (((CompletionForwarder) this.second).lock) {
            Object listener = ((CompletionForwarder) this.second).listener;
            if ((OnFailureListener) listener != null) {
                ((OnFailureListener) listener).onFailure(((Task) this.first).getException());
            }
        }
    }

    private void notifySuccess() {
        synchronized (((CompletionForwarder) this.second).lock) {
            Object listener = ((CompletionForwarder) this.second).listener;
            if ((OnSuccessListener) listener != null) {
                ((OnSuccessListener) listener).onSuccess(((Task) this.first).getResult());
            }
        }
    }

    /*
     * Executable to be run is decided based on the kind value.
     */
    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                SessionUpdateNotifier notifier = (SessionUpdateNotifier) this.first;
                SessionStatus sessionStatus = (SessionStatus) this.second;

                // message comes from the ErrorStatus superclass and is cast to String.
                String message = (String) sessionStatus.message;
                long totalBytes = sessionStatus.totalBytes;
                notifier.listener.onSessionUpdate(message, totalBytes, sessionStatus.status);
                return;

            case 1:
                CallbackHolder callbacks = ((SessionManager) this.second).callbacks;
                PendingRequest request = (PendingRequest) this.first;
                ArrayList moduleNames = request.moduleNames;
                ArrayList languages = SessionManager.languageTags(request.languages);
                Bundle state = new Bundle();
                // Builds a synthetic state with session 0, status 5, no error and zero bytes;
                // module_names and languages are added only when non-empty, and are copied so
                // later changes to the request's lists do not reach the bundle.
                state.putInt("session_id", 0);
                state.putInt("status", 5);
                state.putInt("error_code", 0);
                if (!moduleNames.isEmpty()) {
                    state.putStringArrayList("module_names", new ArrayList(moduleNames));
                }

                if (!languages.isEmpty()) {
                    state.putStringArrayList("languages", new ArrayList(languages));
                }

                state.putLong("total_bytes_to_download", 0L);
                state.putLong("bytes_downloaded", 0L);
                callbacks.dispatch(BundleParser.fromBundle(state));
                return;
            case 2:
                synchronized (((CompletionForwarder) this.second).lock) {
                    TaskListener listener = (TaskListener) ((CompletionForwarder) this.second).listener;
                    if (listener != null) {
                        listener.onEvent();
                    }

                    return;
                }

            case 3:
                this.notifyFailure();
                return;

            default:
                this.notifySuccess();
        }
    }

    /**
     * Argument order is (second, kind, first); for kind 3 and above first must be the Task and
     * second the CompletionForwarder, or the casts in run fail.
     */
    public ExecutorTask(Object second, int kind, Object first) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }
}
