package app.tasks;

import com.google.android.play.core.tasks.zzj;

import java.io.Serializable;
import java.util.concurrent.ExecutionException;

/**
 * A final public class for interacting with Tasks synchronously or obtaining Tasks in a complete state.
 */
public final class Tasks {

  /**
   * Blocks until an existing {@link Task} completes.
   * @param task the {@link Task} to wait for.
   * @param <ResultT> The result type of the Task.
   * @return the result of the Task.
   * @throws InterruptedException if a thread interrupted the current thread.
   * @throws ExecutionException if the task failed.
   */
  public static <ResultT> ResultT await(Task<ResultT> task) throws ExecutionException, InterruptedException {
    // A null task is rejected up front rather than failing later inside the lock.
    if (task == null) {
      throw new NullPointerException("Task must not be null");
    }

    boolean isComplete;
    // The complete flag is read under the task's lock so a completion racing on another thread is
    // seen consistently.
    synchronized (task.lock) {
      isComplete = task.complete;
    }
    // An already finished task is answered at once; no listener is queued and the caller never
    // blocks.
    if (isComplete == true) {
      if (task.isSuccessful() == false) {
        throw new ExecutionException(task.getException());
      }
      return task.getResult();
    }

    BlockingListener listener = new BlockingListener();
    // The success and failure forwarders run on the direct executor, so the latch is counted down
    // on whichever thread dispatches completion.
    CompletionForwarder<?> f = new CompletionForwarder<ResultT>(TaskExecutors.directExecutor, (OnSuccessListener<ResultT>)listener);
    task.listeners.enqueue(f);
    // Dispatching right after enqueueing covers a task that completed between the check above and
    // the enqueue; without it the latch would never open.
    task.notifyListeners();
    CompletionForwarder<?> ff = new CompletionForwarder<ResultT>(TaskExecutors.directExecutor, (OnFailureListener)listener);
    task.listeners.enqueue(ff);
    task.notifyListeners();
    // Only one of the two forwarders fires, because each checks isSuccessful, and the latch needs
    // just one count.
    listener.latch.await();

    if (task.isSuccessful() == false) {
      throw new ExecutionException(task.getException());
    }
    return task.getResult();
  }

  /**
   * Creates a {@link Task} that is completed with the specified Exception.
   * @param exception the Exception to mark the {@link Task} as failed with.
   */
  public static Task<?> forException(zzj exception) {
    // The new task can never be complete here; the check mirrors the other completion paths.
    Task<?> task = new Task<>();
    synchronized (task.lock) {
      if (task.complete != false) {
        throw new IllegalStateException("Task is already complete");
      }
      task.complete = true;
      task.exception = exception;
    }
    // Dispatch runs outside the lock so listeners never run while the task lock is held.
    task.listeners.dispatch(task);
    return task;
  }

  /**
   * Creates a {@link Task} that is completed with the specified result.
   * @param result the result to mark the {@link Task} as successful with.
   * @param <ResultT> The result type of the Task.
   */
  public static <ResultT> Task<ResultT> forResult(Serializable result) {
    Task<ResultT> task = new Task<>();
    synchronized (task.lock) {
      if (task.complete != false) {
        throw new IllegalStateException("Task is already complete");
      }
      task.complete = true;
      task.result = result;
    }
    task.listeners.dispatch(task);
    return task;
  }
}
