// Stand-in for Play Billing 2.x's com.android.billingclient.api.AcknowledgePurchaseParams: the store
// stand-in holds no purchase, so the token is not kept.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    private AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
