// Stand-in for Play Billing 2.x's com.android.billingclient.api.BillingFlowParams: every flow of the
// store stand-in ends as cancelled, so the product is not kept.
package com.android.billingclient.api;

public class BillingFlowParams {

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
