/*
 * Carries one adapter's ad config, while the static LOCK and initialized flag guard one-time SDK
 * setup.
 */
package app.ads;

import adcore.AdConfig;

public final class AdSession {

    public static final Object LOCK = new Object();
    public static boolean initialized;
    public final AdConfig config;

    public AdSession(AdConfig adConfig) {
        this.config = adConfig;
    }

}
