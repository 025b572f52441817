package com.telbeza.lonestar.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.StandaloneApplication;
import com.telbeza.lonestar.api.LonestarApi;
import com.telbeza.lonestar.utils.NetworkUtils;
import com.telbeza.lonestar.models.ReceiptApiResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Handles purchase receipt verification and processing.
 * This class is responsible for:
 * 1. Verifying purchase receipts with the API
 * 2. Processing successful verifications
 * 3. Processing failed verifications
 * 4. Notifying listeners of the purchase result
 */
public final class PurchaseReceiptHandler {
    private final BillingModel billingModel;
    private final PurchaseListener executeListener;
    /**
     * Written by the verify callbacks and read by showResultMessage right after, so it carries the
     * outcome between them instead of a parameter.
     */
    private boolean succeeded;

    /**
     * Interface for receiving purchase result callbacks
     */
    public interface PurchaseListener {
        void onVerifying();
        void onResult(boolean success, String message);
    }

    public PurchaseReceiptHandler(@NonNull BillingModel billingModel, 
                                @NonNull PurchaseListener executeListener) {
        this.billingModel = billingModel;
        this.executeListener = executeListener;
    }

    /**
     * Verifies a purchase with the API
     * @param purchase The purchase to verify
     */
    public void verifyPurchase(@Nullable Purchase purchase) {
        // A null purchase returns quietly: the listener gets neither onVerifying nor onResult.
        if (purchase == null) return;

        // Fires before the request is sent, so the listener can show progress ahead of any result.
        notifyVerifying();
        
        LonestarApi.getInstance().verifyReceipt(
            purchase,
            billingModel,
            new Function1<ReceiptApiResponse, Unit>() {
                @Override
                public Unit invoke(ReceiptApiResponse response) {
                    // Must be set before showResultMessage, which picks the text from this field.
                    // On success the response message is replaced by the fixed success string.
                    succeeded = true;
                    showResultMessage(response.getMessage());
                    return Unit.INSTANCE;
                }
            },
            new Function1<String, Unit>() {
                @Override
                public Unit invoke(String message) {
                    succeeded = false;
                    showResultMessage(message);
                    return Unit.INSTANCE;
                }
            }
        );
    }

    /**
     * Notifies listeners that verification is in progress
     */
    private void notifyVerifying() {
        executeListener.onVerifying();
    }

    /**
     * Passes the final result of the purchase operation to the listener
     * @param message The message from the API response or the failure message
     */
    private void showResultMessage(@Nullable String message) {
        String resultMessage = message;
        // Text priority: the success string; else, when offline, the connect string whatever the
        // failure said; else, for a null or empty message, the generic verify error; otherwise the
        // failure message unchanged.
        if (succeeded) {
            resultMessage = StandaloneApplication.getAppContext()
                .getResources()
                .getString(R.string.msg_purchase_success);
        } else if (!NetworkUtils.isNetworkAvailable(StandaloneApplication.getAppContext())) {
            resultMessage = StandaloneApplication.getAppContext()
                .getResources()
                .getString(R.string.message_connect_internet);
        } else if (message == null || message.length() <= 0) {
            if (!NetworkUtils.isNetworkAvailable(StandaloneApplication.getAppContext())) {
                resultMessage = StandaloneApplication.getAppContext()
                    .getResources()
                    .getString(R.string.message_connect_internet);
            } else {
                resultMessage = StandaloneApplication.getAppContext()
                    .getResources()
                    .getString(R.string.msg_receipt_verify_err);
            }
        }
        // The flag passed here is the same one that chose the text, so the two always agree.
        executeListener.onResult(succeeded, resultMessage);
    }
}
