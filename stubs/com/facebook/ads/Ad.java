/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves. It loads no ads:
 * every load request is answered with "no fill" on the main thread.
 */
package com.facebook.ads;

public interface Ad {

    String getPlacementId();

    void destroy();
}
