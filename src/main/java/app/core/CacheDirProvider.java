/*
 * Supplies the app cache directory through Callable, reading the SDK's stored context at call time
 * and failing if that context is still unset.
 */
package app.core;

import android.content.Context;

import app.util.Checks;

import java.util.concurrent.Callable;

public final class CacheDirProvider implements Callable {
  @Override
  public final Object call() {
    Context context = AppSdk.appContext;
    if (context == null) {
      Checks.throwUninitialized("applicationContext");
      throw null;
    }
    return context.getCacheDir();
  }
}
