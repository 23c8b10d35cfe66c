/*
 * Each forwarder is made by one of three constructors that fix its kind, executor and listener,
 * and onComplete routes the task by kind. Kind 0 forwards every completion, kind 1 only
 * unsuccessful ones and kind 2 only successful ones. A forwarded task is wrapped in an
 * ExecutorTask with code 2, 3 or 4 and run on the executor.
 */
package app.tasks;

import app.logging.ExecutorTask;
import callbacks.TaskListener;

import java.util.concurrent.Executor;

// Passes a completed task to its listener on the executor; kind selects
// which listener type is held and when it is notified.
public final class CompletionForwarder<TResult> implements OnCompleteListener {

  public final int kind;
  public final Object listener;
  public final Object lock = new Object();
  public final Executor executor;

  public CompletionForwarder(MainThreadExecutor e, TaskListener event) {
    kind = 0;
    executor = e;
    listener = event;
  }

  public CompletionForwarder(Executor e, OnSuccessListener<TResult> event) {
    kind = 2;
    executor = e;
    listener = event;
  }

  public CompletionForwarder(Executor e, OnFailureListener event) {
    kind = 1;
    executor = e;
    listener = event;
  }

  @Override
  public final void onComplete(Task<?> task) {
    // Any kind other than 0 or 1 is treated as the success case.
    switch (kind) {
    case 0:
      notifyClose(task);
      break;
    case 1:
      notifyFailure(task);
      break;
    default:
      notifySuccess(task);
      break;
    }
  }

  private void notifyClose(Task<?> task) {
    synchronized (lock) {
      if (listener == null) {
        return;
      }
    }
    // The null check is made under the lock, but the executor call runs outside it.
    executor.execute(new ExecutorTask(this, 2, task));
  }

  private void notifyFailure(Task<?> task) {
    if (task.isSuccessful()) {
      return;
    }

    synchronized (lock) {
      if (listener == null) {
        return;
      }
    }
    executor.execute(new ExecutorTask(this, 3, task));
  }

  private void notifySuccess(Task<?> task) {
    if (task.isSuccessful() == false) {
      return;
    }

    synchronized (lock) {
      if (listener == null) {
        return;
      }
    }
    executor.execute(new ExecutorTask(this, 4, task));
  }
}
