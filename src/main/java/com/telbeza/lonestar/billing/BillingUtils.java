/*
 * Helpers for Play Billing lists, reached through the shared helper instance. One splits product
 * ids into one-time and subscription sets by whether the id contains "subscription". The others
 * return the first Purchase or SkuDetails matching a product id, or null when nothing matches. No
 * state is kept between calls.
 */
package com.telbeza.lonestar.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

public final class BillingUtils {
    /**
     * Built through the marker constructor, because the no-argument constructor is private.
     */
    public static final PurchaseHelper helper = new PurchaseHelper((DefaultConstructorMarker) null);

    public final static class PurchaseHelper {
        public final List<String> filterSkus(List<String> skuList, String type) {
            Intrinsics.checkNotNullParameter(skuList, "skuList");
            Intrinsics.checkNotNullParameter(type, "type");
            ArrayList<String> filteredSkus = new ArrayList<>();
            // For ["gold", "subscription_month"], "inapp" yields ["gold"] and "subs" yields
            // ["subscription_month"]; any other type yields an empty list. The match is
            // case-sensitive, so "Subscription_Month" counts as inapp.
            if (Intrinsics.areEqual(type, "inapp")) {
                for (String sku : skuList) {
                    if (!StringsKt.contains(sku, "subscription", false)) {
                        filteredSkus.add(sku);
                    }

                }
            } else if (Intrinsics.areEqual(type, "subs")) {
                for (String sku : skuList) {
                    if (StringsKt.contains(sku, "subscription", false)) {
                        filteredSkus.add(sku);
                    }

                }
            }

            return filteredSkus;
        }

        public final Purchase findPurchase(String inAppProductKey, List<? extends Purchase> purchases) {
            Intrinsics.checkNotNullParameter(inAppProductKey, "inAppProductKey");
            Intrinsics.checkNotNullParameter(purchases, "purchases");
            for (Purchase purchase : purchases) {
                // A purchase can list several products. It matches if any of them equals the key,
                // and the earliest match in list order is returned.
                if (purchase.getProducts().contains(inAppProductKey)) {
                    return purchase;
                }
            }

            return null;
        }

        public final SkuDetails findSkuDetails(String productId, List<? extends SkuDetails> skuDetails) {
            // These strings only label the exception thrown for a null argument.
            Intrinsics.checkNotNullParameter(productId, "currentEditionInAppProductID");
            Intrinsics.checkNotNullParameter(skuDetails, "skuDetailsList");
            for (SkuDetails details : skuDetails) {
                // An exception from one entry is printed, and the loop moves on to the next entry
                // instead of ending the search.
                try {
                    if (Intrinsics.areEqual(productId, details.getSku())) {
                        return details;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        private PurchaseHelper() {
        }

        public PurchaseHelper(DefaultConstructorMarker marker) {
            this();
        }
    }

}
