/*
 * Adds an exception to a cause's suppressed list, using Throwable.addSuppressed when the platform
 * allows it and otherwise the parent PlatformSupport behaviour. The nested holder reads Android's
 * SDK_INT once, by reflection, when it is first initialized. A null level, meaning the field could
 * not be read or was not positive, counts as supporting addSuppressed.
 */
package app.compat.throwable;

import checks.Checks;

import platform.PlatformSupport;

public class ThrowableSuppressionStrategy extends PlatformSupport {

    @Override
    public final void suppress(Throwable cause, Throwable exception) {
        Checks.checkParameterIsNotNull(cause, "cause");
        Checks.checkParameterIsNotNull(exception, "exception");
        Integer num = SdkIntHolder.sdkInt;
        boolean addSuppressedAvailable = false;
        // Only a readable level below 19 falls back: SDK 18 uses the parent, while SDK 19 or a
        // null level uses addSuppressed.
        if (num == null || num.intValue() >= 19) {
            addSuppressedAvailable = true;
        }
        if (addSuppressedAvailable) {
            cause.addSuppressed(exception);
        } else {
            super.suppress(cause, exception);
        }
    }

    public static final class SdkIntHolder {
        /** SDK_INT of the running Android platform, or null when it cannot be read or is not positive. */
        public static final Integer sdkInt;

        static {
            Integer version;
            Integer result = null;
            try {
                Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                if (value instanceof Integer) {
                    version = (Integer) value;
                } else {
                    version = null;
                }
            } catch (Throwable ignored) {
                version = null;
            }
            if (version != null && version.intValue() > 0) {
                result = version;
            }
            sdkInt = result;
        }
    }
}
