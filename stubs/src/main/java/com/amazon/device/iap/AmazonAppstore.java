// Stand-in for the Amazon Appstore behind In-App Purchasing v1 and v2 (the store and its SDK are not had): a sandbox
// user, the catalog its caller adds, and what the user owns. Purchases go unpaid unless a test's own call lets them
// go through. Answers come on the main thread, after the request, as the store's do.
package com.amazon.device.iap;

import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.Product;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AmazonAppstore {
    public static final String USER_ID = "sandbox-user";
    public static final String MARKETPLACE = "US";

    public static final Map<String, Product> catalog = new ConcurrentHashMap<String, Product>();
    // sku -> receipt id
    public static final Map<String, String> owned = new ConcurrentHashMap<String, String>();
    public static final Set<String> fulfilledReceipts = ConcurrentHashMap.newKeySet();
    private static volatile boolean purchasesGoThrough = false;

    public static void addProduct(String sku, String title, String price, String description) {
        catalog.put(sku, new Product(sku, title, price, description));
    }

    public static void letPurchasesGoThrough(boolean goThrough) {
        purchasesGoThrough = goThrough;
    }

    // Whether the user pays for sku, which is then owned.
    public static boolean pays(String sku) {
        if (!purchasesGoThrough || !catalog.containsKey(sku)) {
            return false;
        }
        owned.put(sku, UUID.randomUUID().toString());
        return true;
    }

    public static void answer(Runnable response) {
        new Handler(Looper.getMainLooper()).post(response);
    }
}
