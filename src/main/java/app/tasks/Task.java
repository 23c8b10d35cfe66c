package app.tasks;

import com.google.android.play.core.tasks.RuntimeExecutionException;

/**
 * Represents an asynchronous operation that completes once, either with a result or with an exception.
 */
public final class Task<ResultT> {
  public final Object lock = new Object();
  public final CompletionQueue listeners = new CompletionQueue();
  /**
   * Once set to true it never goes back to false; result and exception are written only under the
   * lock, together with this flag.
   */
  public boolean complete;
  public Object result;
  public Exception exception;

  /**
   * Gets the result of the Task, if it has already completed.
   * @throws IllegalStateException if the Task is not yet complete.
   * @throws RuntimeExecutionException if the Task failed with an exception. The exception can be retrieved by
   *   calling {@link java.lang.Throwable#getCause()} on the thrown exception.
   */
  public final ResultT getResult() {
    synchronized (lock) {
      if (complete == false) {
        throw new IllegalStateException("Task is not yet complete");
      }
      // A non-null exception marks failure even if a result is also stored.
      if (exception != null) {
        throw new RuntimeExecutionException(exception);
      }
      return (ResultT)result;
    }
  }

  /**
   * Returns the exception that made the Task fail.
   * The exception is non-null only if the Task has failed.
   */
  public final Exception getException() {
    synchronized (lock) {
      return exception;
    }
  }

  /**
   * Returns whether the Task has completed successfully.
   */
  public final boolean isSuccessful() {
    synchronized (lock) {
      boolean t;
      // Success requires completion and no exception; an incomplete task reports false.
      if (complete != false && exception == null) {
        t = true;
      } else {
        t = false;
      }
      return t;
    }
  }

  /**
   * This completes the task directly and throws if it is already complete.
   */
  public final void setResult(Object result) {
    synchronized (lock) {
      if (complete != false) {
        throw new IllegalStateException("Task is already complete");
      }
      complete = true;
      this.result = result;
    }
    listeners.dispatch(this);
  }

  /**
   * Does nothing before completion, so forwarders queued early wait for the completing call's own
   * dispatch.
   */
  public final void notifyListeners() {
    synchronized (lock) {
      if (!complete) {
        return;
      }
    }
    listeners.dispatch(this);
  }
}
