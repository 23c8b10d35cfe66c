package app.tasks;

import java.util.concurrent.Executor;

/** Executes tasks directly on the current thread. */
public final class DirectExecutor implements Executor {
  @Override
  public final void execute(Runnable command) {
    // The command runs synchronously, so any exception it throws reaches the caller of execute.
    command.run();
  }
}
