package com.telbeza.lonestar.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What one billing session knows: who buys (user, device, customer), which in-app products are
 * asked for, and what the store answered (purchases, sku details). Extras are added to the receipt
 * request as they are.
 */
public class BillingModel {
    private String userId;
    private String deviceId;
    private String deviceCode;
    private String customerId;
    private ArrayList<String> inAppProductIds = new ArrayList<>();
    private List<Purchase> purchases = new ArrayList<>();
    private ArrayList<SkuDetails> skuDetails;
    private Map<String, Object> extras = new HashMap<>();

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getDeviceCode() { return deviceCode; }
    public void setDeviceCode(String deviceCode) { this.deviceCode = deviceCode; }
    public String getCustomerId() { return customerId; }
    public void setCustomerId(String customerId) { this.customerId = customerId; }
    public ArrayList<String> getInAppProductIds() { return inAppProductIds; }
    public void setInAppProductIds(ArrayList<String> inAppProductIds) { this.inAppProductIds = inAppProductIds; }
    public List<Purchase> getPurchases() { return purchases; }
    public void setPurchases(List<Purchase> purchases) { this.purchases = purchases; }
    public ArrayList<SkuDetails> getSkuDetails() { return skuDetails; }
    public void setSkuDetails(ArrayList<SkuDetails> skuDetails) { this.skuDetails = skuDetails; }
    public Map<String, Object> getExtras() { return extras; }
}
