package com.telbeza.lonestar.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.StandaloneApplication;
import com.telbeza.lonestar.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Static front of the Play Billing client. verifyPurchases connects and reads the owned in-app
 * purchases and the sku details of the model's products; launchPurchase opens the store's purchase
 * flow; restorePurchase sends the owned purchase's receipt again. Every answer goes, on the main
 * thread, to the listener given to verifyPurchases. Without a store the connection reports
 * BILLING_UNAVAILABLE (3), and so does a purchase.
 */
public final class BillingManager {

    public interface BillingListener {
        void onPurchaseFinished(boolean success, BillingModel billingModel, String errorMessage,
                                String action, int purchaseState);

        void onPurchaseFailed(boolean success, String errorMessage, int purchaseState);

        /**
         * success only means "verifying"; afterwards success is false and inProgress tells whether
         * the receipt was verified.
         */
        void onRestoreResult(boolean success, boolean inProgress, String message,
                             BillingModel billingModel);
    }

    private static BillingClient billingClient;
    private static BillingModel model = new BillingModel();
    private static BillingListener listener;

    private static final PurchaseReceiptHandler.PurchaseListener receiptListener =
            new PurchaseReceiptHandler.PurchaseListener() {
                @Override
                public void onVerifying() {
                    post(() -> listener.onRestoreResult(true, false, "", model));
                }

                @Override
                public void onResult(boolean success, String message) {
                    post(() -> listener.onRestoreResult(false, success, message, model));
                }
            };

    private BillingManager() {
    }

    public static void verifyPurchases(BillingModel billingModel, BillingListener billingListener) {
        Context context = StandaloneApplication.getAppContext();
        model = billingModel;
        listener = billingListener;
        model.setDeviceCode(DeviceUtils.getDeviceCode(context));
        model.setCustomerId(model.getUserId());
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = BillingClient.newBuilder(context)
                .setListener(BillingManager::onPurchasesUpdated)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingResponseCode.OK) {
                    post(() -> listener.onPurchaseFinished(false, model, message(result), "verify",
                            result.getResponseCode()));
                    return;
                }
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP).build(), (purchasesResult, purchases) -> {
                    model.setPurchases(purchases);
                    SkuDetailsParams params = SkuDetailsParams.newBuilder()
                            .setSkusList(model.getInAppProductIds())
                            .setType(BillingClient.SkuType.INAPP).build();
                    billingClient.querySkuDetailsAsync(params, (detailsResult, details) -> {
                        model.setSkuDetails(details == null ? null : new ArrayList<>(details));
                        int code = detailsResult.getResponseCode();
                        post(() -> listener.onPurchaseFinished(code == BillingResponseCode.OK, model,
                                message(detailsResult), "verify", code));
                    });
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public static void launchPurchase(Activity activity, String productId) {
        if (billingClient == null || !billingClient.isReady()) {
            listener.onPurchaseFailed(false, activity.getString(R.string.billing_unavailable_message),
                    BillingResponseCode.BILLING_UNAVAILABLE);
            return;
        }
        SkuDetails details = model.getSkuDetails() == null ? null
                : BillingUtils.helper.findSkuDetails(productId, model.getSkuDetails());
        if (details == null) {
            listener.onPurchaseFailed(false, activity.getString(R.string.billing_item_unavailable),
                    BillingResponseCode.ITEM_UNAVAILABLE);
            return;
        }
        BillingResult result = billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(details).build());
        if (result.getResponseCode() != BillingResponseCode.OK) {
            listener.onPurchaseFailed(false, message(result), result.getResponseCode());
        }
    }

    public static void restorePurchase(String productId) {
        Purchase purchase = BillingUtils.helper.findPurchase(productId, model.getPurchases());
        new PurchaseReceiptHandler(model, receiptListener).verifyPurchase(purchase);
    }

    private static void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
            model.setPurchases(purchases);
            post(() -> listener.onPurchaseFailed(true, "", BillingResponseCode.OK));
            new PurchaseReceiptHandler(model, receiptListener).verifyPurchase(purchases.get(0));
        } else {
            post(() -> listener.onPurchaseFailed(false, message(result), result.getResponseCode()));
        }
    }

    private static String message(BillingResult result) {
        String debugMessage = result.getDebugMessage();
        return debugMessage == null || debugMessage.isEmpty()
                ? StandaloneApplication.getAppContext().getString(R.string.billing_error_msg) : debugMessage;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
