package com.telbeza.lonestar.purchase;

import static com.telbeza.lonestar.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import com.android.billingclient.api.Purchase;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.api.LonestarApi;
import com.telbeza.lonestar.billing.BillingModel;
import com.telbeza.lonestar.billing.PurchaseReceiptHandler;
import com.telbeza.lonestar.models.ReceiptApiResponse;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {

    private static final String RECEIPT = "{\"orderId\":\"GPA.1\",\"productId\":\"com.telbeza.pcgastro.ed2024\","
            + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"tok\"}";

    /** What the listener heard: "verifying" first, then the result and its text. */
    private static List<String> verify() throws Exception {
        List<String> heard = new ArrayList<>();
        new PurchaseReceiptHandler(new BillingModel(), new PurchaseReceiptHandler.PurchaseListener() {
            @Override public void onVerifying() { heard.add("verifying"); }
            @Override public void onResult(boolean success, String message) { heard.add(success + " " + message); }
        }).verifyPurchase(new Purchase(RECEIPT, "signature"));
        for (int t = 0; t < 50 && heard.size() < 2; t++) pass(100);
        return heard;
    }

    /** The stand-in refuses every receipt: its text is shown; offline, the app asks for a connection instead. */
    @Test
    public void refusedReceiptIsNotVerified() throws Exception {
        onWifi();
        assertEquals("[verifying, false The receipt could not be verified.]", verify().toString());
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("[verifying, false " + app().getString(R.string.message_connect_internet) + "]", verify().toString());
    }

    /** The home screen's receipt check gets the refusal as a response with code 1 and the server's text. */
    @Test
    public void productReceiptRefusalArrivesAsResponse() {
        List<ReceiptApiResponse> answers = new ArrayList<>();
        LonestarApi.getInstance().verifyProductReceipt(app(), RECEIPT, r -> { answers.add(r); return Unit.INSTANCE; });
        for (int t = 0; t < 50 && answers.isEmpty(); t++) pass(100);
        assertEquals("1", answers.get(0).getResponseCode());
        assertEquals("The receipt could not be verified.", answers.get(0).getMessage());
    }
}
