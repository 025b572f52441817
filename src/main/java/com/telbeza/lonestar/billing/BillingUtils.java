package com.telbeza.lonestar.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import i.a0.c.f_2;
import i.a0.c.h_2;
import i.f0.g_2;

import java.util.ArrayList;
import java.util.List;

public final class BillingUtils {
    public static final PurchaseHelper helper = new PurchaseHelper((f_2) null);

    public final static class PurchaseHelper {
        /**
         * Output is always a new list. "inapp" keeps SKUs for which the check against
         * "subscription" is false, and "subs" keeps those for which it is true. Each SKU therefore
         * lands in exactly one group, and any other type gives an empty list.
         */
        public final List<String> filterSkus(List<String> skuList, String type) {
            h_2.e(skuList, "skuList");
            h_2.e(type, "type");
            ArrayList<String> filteredSkus = new ArrayList<>();
            if (h_2.a(type, "inapp")) {
                for (String sku : skuList) {
                    if (!g_2.D(sku, "subscription", false, 2, null)) {
                        filteredSkus.add(sku);
                    }

                }
            } else if (h_2.a(type, "subs")) {
                for (String sku : skuList) {
                    if (g_2.D(sku, "subscription", false, 2, null)) {
                        filteredSkus.add(sku);
                    }

                }
            }

            return filteredSkus;
        }

        /**
         * The first match in list order is returned, or null when none matches.
         */
        public final Purchase findPurchase(String inAppProductKey, List<? extends Purchase> purchases) {
            h_2.e(inAppProductKey, "inAppProductKey");
            h_2.e(purchases, "purchases");
            for (Purchase purchase : purchases) {
                if (h_2.a(purchase.f(), inAppProductKey)) {
                    return purchase;
                }
            }

            return null;
        }

        public final SkuDetails findSkuDetails(String currentSkuDetails, List<? extends SkuDetails> skuDetails) {
            h_2.e(currentSkuDetails, "currentEditionInAppProductID");
            h_2.e(skuDetails, "skuDetailsList");
            for (SkuDetails details : skuDetails) {
                // An exception on one entry is printed and skipped, so later entries are still
                // checked. The method returns null if none match.
                try {
                    if (h_2.a(currentSkuDetails, details.c())) {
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

        /**
         * The argument is ignored; this only reaches the private constructor, and helper passes
         * null.
         */
        public PurchaseHelper(f_2 marker) {
            this();
        }
    }

}
