// A stand-in for the billing library's Purchase (not served here), read like the real one from
// the purchase's JSON: productId, purchaseToken, orderId, quantity, purchaseTime, purchaseState.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        json = new JSONObject(jsonPurchaseInfo);
    }

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public List<String> getProducts() {
        return Collections.singletonList(json.optString("productId"));
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public int getQuantity() {
        return json.optInt("quantity", 1);
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    /** Purchased, unless the JSON's purchaseState is 4 (pending), as in the real library. */
    public int getPurchaseState() {
        return json.optInt("purchaseState") == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }
}
