// Stand-in for Play Billing 2.x's com.android.billingclient.api.SkuDetailsParams: the store stand-in
// finds no product for any query, so the query is not kept.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSkusList(List<String> skusList) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams();
        }
    }
}
