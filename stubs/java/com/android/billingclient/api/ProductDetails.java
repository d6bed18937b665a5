// Stand-in for Google Play Billing's ProductDetails: plain fields, so Gson writes and reads it.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ProductDetails {
    private final String productId;
    private final String productType;
    private final String title;
    private final String description;
    private OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private List<SubscriptionOfferDetails> subscriptionOfferDetails;

    ProductDetails(String productId, String productType, String title, String description,
                   long priceAmountMicros, String currencyCode) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.description = description;
        PricingPhase phase = new PricingPhase();
        // The price is the currency code plus the amount to two decimals, so 1990000 micros in USD
        // gives "USD 1.99". Play Billing gives a store-formatted string.
        phase.formattedPrice = String.format(Locale.US, "%s %.2f", currencyCode, priceAmountMicros / 1e6);
        phase.priceAmountMicros = priceAmountMicros;
        phase.priceCurrencyCode = currencyCode;
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            SubscriptionOfferDetails offer = new SubscriptionOfferDetails();
            // This stub makes one offer with a single pricing phase and a token built from the
            // product id, while Play Billing returns the offers set up in the store.
            offer.offerToken = "offer." + productId;
            offer.pricingPhases.pricingPhaseList = Collections.singletonList(phase);
            subscriptionOfferDetails = Collections.singletonList(offer);
        } else {
            oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails();
            oneTimePurchaseOfferDetails.formattedPrice = phase.formattedPrice;
            oneTimePurchaseOfferDetails.priceCurrencyCode = currencyCode;
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static class OneTimePurchaseOfferDetails {
        private String formattedPrice;
        private String priceCurrencyCode;

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }

    public static class SubscriptionOfferDetails {
        private String offerToken;
        private final PricingPhases pricingPhases = new PricingPhases();

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static class PricingPhases {
        private List<PricingPhase> pricingPhaseList;

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static class PricingPhase {
        private String formattedPrice;
        private long priceAmountMicros;
        private String priceCurrencyCode;

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
