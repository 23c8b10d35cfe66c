/*
 * Posts each command to a handler on the main looper, so it runs later on the UI thread instead of
 * inline.
 */
package app.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Executes tasks on the UI thread. */
public final class MainThreadExecutor implements Executor {

  public final Handler mainHandler = new Handler(Looper.getMainLooper());

  @Override
  public final void execute(Runnable command) {
    mainHandler.post(command);
  }
}
