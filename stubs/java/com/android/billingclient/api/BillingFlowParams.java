// Stand-in for Google Play Billing's BillingFlowParams.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    List<ProductDetailsParams> productDetailsParamsList;
    SubscriptionUpdateParams subscriptionUpdateParams;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            params.productDetailsParamsList = list;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams updateParams) {
            params.subscriptionUpdateParams = updateParams;
            return this;
        }

        /**
         * There is no check that a product list was set, unlike Play Billing, which throws.
         * launchBillingFlow here reads the list's first entry, so a missing list fails there.
         */
        public BillingFlowParams build() {
            return params;
        }
    }

    public static class ProductDetailsParams {
        ProductDetails productDetails;
        String offerToken;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                params.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                params.offerToken = offerToken;
                return this;
            }

            /**
             * There is no check for a missing offer token on a subscription, unlike Play Billing,
             * which throws.
             */
            public ProductDetailsParams build() {
                return params;
            }
        }
    }

    public static class SubscriptionUpdateParams {
        String oldPurchaseToken;
        int replaceProrationMode;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final SubscriptionUpdateParams params = new SubscriptionUpdateParams();

            public Builder setOldPurchaseToken(String token) {
                params.oldPurchaseToken = token;
                return this;
            }

            public Builder setReplaceProrationMode(int mode) {
                params.replaceProrationMode = mode;
                return this;
            }

            public SubscriptionUpdateParams build() {
                return params;
            }
        }
    }
}
