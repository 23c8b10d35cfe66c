/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves. It loads no ads:
 * every load request is answered with "no fill" on the main thread.
 */
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
