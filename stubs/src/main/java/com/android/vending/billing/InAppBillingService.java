// Stand-in for Google Play's billing service (the Play Store is not had): the products its caller adds, and what the
// user owns. It answers unpaid: nothing is owned until a test's own call to purchase() pays for it.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
    // sku -> purchase data
    private final Map<String, JSONObject> purchases = new LinkedHashMap<String, JSONObject>();

    public InAppBillingService(Context context) {
        this.context = context;
    }

    public synchronized void addProduct(String sku, String title, String price, String description)
            throws JSONException {
        products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
                .put("price", price).put("description", description));
    }

    // The user pays for sku in the buy flow: it is owned, and this is the result that the flow hands back.
    public synchronized Intent purchase(String sku) throws JSONException {
        // Unlike Play's purchase data, this has no orderId, purchaseTime or developerPayload, so
        // the payload given to getBuyIntent is lost.
        JSONObject purchase = new JSONObject().put("packageName", context.getPackageName()).put("productId", sku)
                .put("purchaseToken", UUID.randomUUID().toString()).put("purchaseState", 0);
        purchases.put(sku, purchase);
        return new Intent().putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", purchase.toString());
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku).toString());
            }
        }
        Bundle response = response(RESULT_OK);
        response.putStringArrayList("DETAILS_LIST", details);
        return response;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        if (!products.containsKey(sku)) {
            return response(RESULT_ITEM_UNAVAILABLE);
        }
        if (purchases.containsKey(sku)) {
            return response(RESULT_ITEM_ALREADY_OWNED);
        }
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku);
        Bundle response = response(RESULT_OK);
        response.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return response;
    }

    /**
     * Type and continuationToken are ignored and the list is never paged. Unlike Play, the answer
     * has no INAPP_DATA_SIGNATURE_LIST, so nothing here is signed.
     */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        for (JSONObject purchase : purchases.values()) {
            data.add(purchase.toString());
        }
        Bundle response = response(RESULT_OK);
        response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(purchases.keySet()));
        response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return response;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<JSONObject> owned = purchases.values().iterator(); owned.hasNext(); ) {
            if (owned.next().optString("purchaseToken").equals(purchaseToken)) {
                owned.remove();
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", code);
        return response;
    }
}
