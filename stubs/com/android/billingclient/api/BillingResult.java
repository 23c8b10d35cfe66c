/*
 * Stand-in for Google Play Billing, which no registry here serves and which is a billing service.
 * It answers unpaid: no purchases and no products, unless a test records them by its own call
 * (BillingClient.recordPurchase / recordProductDetails); a purchase flow is never completed.
 */
package com.android.billingclient.api;

/**
 * Has no debug message, unlike the library's BillingResult, which also carries one.
 */
public final class BillingResult {
    public final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public int responseCode;

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            return new BillingResult(responseCode);
        }
    }
}
