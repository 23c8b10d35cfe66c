package app.tasks;

import com.google.android.play.core.common.LocalTestingException;

/**
 * A convenience class for creating a {@link Task} and then either marking it as completed
 * successfully or unsuccessfully.
 */
public final class TaskCompletionSource {
  public final Task<?> task = new Task<>();

  /**
   * Sends an indication that processing has failed.
   * @param exception The Exception to send.
   * @throws IllegalStateException if this Task has already been completed.
   */
  public final void setLocalException(LocalTestingException exception) {
    // Unlike setException and setResult, this throws on a second completion instead of ignoring
    // it.
    Task<?> t = task;
    synchronized (t.lock) {
      // The first completion wins; a task never changes from result to exception afterwards.
      if (t.complete != false) {
        throw new IllegalStateException("Task is already complete");
      }
      t.complete = true;
      t.exception = exception;
    }
    // Dispatch happens after the lock is released so listeners can read the task without
    // contention.
    t.listeners.dispatch(t);
  }

  /**
   * Sends an indication that processing has failed.
   * Does nothing if this Task has already been completed.
   * @param e The Exception to send.
   */
  public final void setException(Exception e) {
    Task<?> t = task;
    synchronized (t.lock) {
      // A second completion is silently ignored here, so racing callers don't throw.
      if (t.complete != false) {
        return;
      }
      t.complete = true;
      t.exception = e;
    }
    t.listeners.dispatch(t);
  }

  /**
   * Sends an indication that the task completed with the given result.
   * Does nothing if this Task has already been completed.
   * @param result The result to send.
   */
  public final void setResult(Object result) {
    Task<?> t = task;
    synchronized (t.lock) {
      // Only the first call to setResult or setException takes effect.
      if (t.complete != false) {
        return;
      }
      t.complete = true;
      t.result = result;
    }
    t.listeners.dispatch(t);
  }
}
