/*
 * Logs the result of Audience Network SDK initialization, both whether it succeeded and the SDK's
 * message, under the log tag "b".
 */
package app.ads;

import com.facebook.ads.AudienceNetworkAds;

import logging.Logger;

public final class AdInitListener implements AudienceNetworkAds.InitListener {
    @Override
    public final void onInitialized(AudienceNetworkAds.InitResult initResult) {
        Logger adLogger = Logger.getInstance();
        Object obj = AdSession.LOCK;
        adLogger.log("b", "onInitialized " + initResult.isSuccess());
        Logger.getInstance().log("b", "onInitialized " + initResult.getMessage());
    }
}
