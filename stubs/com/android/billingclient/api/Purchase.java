// Stand-in for Play Billing's Purchase (not served here): reads the purchase JSON the way the app needs it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    private final ArrayList<String> products = new ArrayList<>();
    private final String purchaseToken;
    private final int purchaseState;
    private boolean acknowledged;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        // Only a single productId is read, not the productIds array Play Billing also accepts.
        products.add(json.getString("productId"));
        this.purchaseToken = json.optString("purchaseToken", "");
        // Keeps the raw JSON value, defaulting to UNSPECIFIED_STATE; Play Billing maps 4 to
        // PENDING and other values to PURCHASED.
        this.purchaseState = json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
        this.acknowledged = json.optBoolean("acknowledged", false);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public List<String> getProducts() {
        return new ArrayList<>(products);
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(products);
    }

    public String getSku() {
        return products.get(0);
    }

    public synchronized boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    synchronized void markAcknowledged() {
        acknowledged = true;
    }

    public static final class PurchaseState {

        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    public static class PurchasesResult {

        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
