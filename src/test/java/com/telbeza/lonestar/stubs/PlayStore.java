package com.telbeza.lonestar.stubs;

import static com.telbeza.lonestar.AppTestSupport.app;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import java.util.ArrayList;

/**
 * The Play Store's billing service, as the Play Billing client binds it on a device (test fixture): every
 * product the app asks for is on sale at the given price, nothing is owned yet. It answers the
 * IInAppBillingService calls the client makes: the two "is billing supported" checks with OK, the sku details
 * calls (2, 901) with a details JSON per asked sku, every other call with an OK bundle and empty purchase lists.
 */
final class PlayStore extends Binder {
    private static final String STORE = "com.android.vending";
    private final String price;

    private PlayStore(String price) {
        this.price = price;
    }

    /** Installs the store on the Robolectric device; the app's next billing connection reaches it. */
    static void install(String price) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(STORE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = STORE;
        info.serviceInfo.name = STORE + ".billing.InAppBillingService";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(bind, info);
        ComponentName service = new ComponentName(STORE, info.serviceInfo.name);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(bind).setComponent(service), service, new PlayStore(price));
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code > 0xffff) return false;
        data.enforceInterface("com.android.vending.billing.IInAppBillingService");
        reply.writeNoException();
        if (code == 1 || code == 5 || code == 10) {
            reply.writeInt(0);
            return true;
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        if (code == 2 || code == 901) {
            data.readInt();
            data.readString();
            data.readString();
            Bundle asked = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
            ArrayList<String> details = new ArrayList<>();
            for (String sku : asked.getStringArrayList("ITEM_ID_LIST")) {
                details.add("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"" + price
                        + "\",\"price_amount_micros\":29990000,\"price_currency_code\":\"USD\",\"title\":\"Full edition\"}");
            }
            answer.putStringArrayList("DETAILS_LIST", details);
        } else {
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        }
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }
}
