/*
 * Opens a SharedPreferences file with a fixed name in private mode (mode 0) from the SDK
 * application context at construction time, and exposes it through a public field for callers to
 * read and write. Construction fails through the check if that lookup returns null.
 */
package app.core;

import android.content.SharedPreferences;

import app.util.Checks;

public final class AccessTokenStore {
  public final SharedPreferences prefs;

  public AccessTokenStore() {
    SharedPreferences sharedPreferences  = AppSdk.getApplicationContext()
            .getSharedPreferences("com.facebook.AccessTokenManager.SharedPreferences", 0);
    Checks.checkNotNullExpressionValue(sharedPreferences, 
    "FacebookSdk.getApplicationContext()\n              .getSharedPreferences(\n                  AccessTokenManager.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)");
    new Placeholder();
    prefs = sharedPreferences;
  }

  public static final class Placeholder {

  }
}
