package app.ads;

import com.facebook.ads.AudienceNetworkAds;

import logging.AdLogger;

/**
 * Only logs the result of the SDK initialization; no session state is read or changed here.
 */
public final class AdInitListener implements AudienceNetworkAds.InitListener {
    @Override
    public final void onInitialized(AudienceNetworkAds.InitResult initResult) {
        AdLogger adLogger = AdLogger.getInstance();
        Object obj = AdSession.LOCK;
        adLogger.log("b", "onInitialized " + initResult.isSuccess());
        AdLogger.getInstance().log("b", "onInitialized " + initResult.getMessage());
    }
}
