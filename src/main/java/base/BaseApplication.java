package base;

import com.google.android.play.core.splitcompat.SplitCompatApplication;

/**
 * Base of the app's Application: installs the downloaded language splits into the app context as
 * soon as it is attached, so every later resource lookup can see them.
 */
public class BaseApplication extends SplitCompatApplication {
}
