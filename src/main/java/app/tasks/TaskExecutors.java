package app.tasks;

/** Executors for commonly used threading strategies. */
public final class TaskExecutors {
  /** Executes tasks on the UI thread. */
  public static final MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();

  /** Executes tasks directly on the current thread. */
  public static final DirectExecutor directExecutor = new DirectExecutor();
}
