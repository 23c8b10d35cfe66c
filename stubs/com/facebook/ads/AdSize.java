/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves. It loads no ads:
 * every load request is answered with "no fill" on the main thread.
 */
package com.facebook.ads;

public final class AdSize {

    /**
     * Unlike the SDK's sizes, these carry no height.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize();
}
