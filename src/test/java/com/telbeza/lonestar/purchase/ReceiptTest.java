/*
 * Drives PurchaseReceiptHandler.verifyPurchase with one fixed receipt and records each listener
 * call as a string, so a whole run can be compared as one list. The same receipt is checked twice.
 * Online, the refusal's own text comes back. With the active network cleared, the
 * connect-to-internet message comes back instead.
 */
package com.telbeza.lonestar.purchase;

import static com.telbeza.lonestar.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import com.android.billingclient.api.Purchase;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.billing.BillingModel;
import com.telbeza.lonestar.billing.PurchaseReceiptHandler;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {

    /**
     * Receipt JSON passed to the Purchase constructor with a literal signature string. Both verify
     * calls reuse it.
     */
    private static final String RECEIPT = "{\"orderId\":\"GPA.1\",\"productId\":\"com.telbeza.pcgastro.ed2024\","
            + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"tok\"}";

    /** What the listener heard: "verifying" first, then the result and its text. */
    private static List<String> verify() throws Exception {
        List<String> heard = new ArrayList<>();
        new PurchaseReceiptHandler(new BillingModel(), new PurchaseReceiptHandler.PurchaseListener() {
            @Override public void onVerifying() { heard.add("verifying"); }
            @Override public void onResult(boolean success, String message) { heard.add(success + " " + message); }
        }).verifyPurchase(new Purchase(RECEIPT, "signature"));
        // Polls the main looper in 100 ms steps, at most 250 times. A run that never reaches two
        // entries stops after about 25 seconds, and the assertion then shows what was heard.
        for (int t = 0; t < 250 && heard.size() < 2; t++) pass(100);
        return heard;
    }

    /** The stand-in refuses every receipt: its text is shown; offline, the app asks for a connection instead. */
    @Test
    public void refusedReceiptIsNotVerified() throws Exception {
        onWifi();
        assertEquals("[verifying, false The receipt could not be verified.]", verify().toString());
        // Clearing the active network info makes the app see no connection. The same receipt then
        // yields the connect message rather than an answer from the server.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("[verifying, false " + app().getString(R.string.message_connect_internet) + "]", verify().toString());
    }
}
