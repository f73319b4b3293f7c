// Stand-in for Amazon In-App Purchasing v2's service (the SDK is not served here): each request is answered to the
// registered listener from the AmazonAppstore stand-in.
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
    public static final boolean IS_SANDBOX_MODE = true;

    private static PurchasingListener listener;

    public static void registerListener(Context context, PurchasingListener registered) {
        listener = registered;
    }

    public static void getUserData() {
        UserData user = new UserData(AmazonAppstore.USER_ID, AmazonAppstore.MARKETPLACE);
        AmazonAppstore.answer(() -> listener.onUserDataResponse(
                new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, user)));
    }

    public static void getProductData(Set<String> skus) {
        Map<String, Product> products = new HashMap<String, Product>();
        for (String sku : skus) {
            if (AmazonAppstore.catalog.containsKey(sku)) {
                products.put(sku, AmazonAppstore.catalog.get(sku));
            }
        }
        AmazonAppstore.answer(() -> listener.onProductDataResponse(
                new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products)));
    }

    public static void purchase(String sku) {
        PurchaseResponse.RequestStatus status = AmazonAppstore.owned.containsKey(sku)
                ? PurchaseResponse.RequestStatus.ALREADY_PURCHASED
                : AmazonAppstore.pays(sku) ? PurchaseResponse.RequestStatus.SUCCESSFUL
                : PurchaseResponse.RequestStatus.FAILED;
        Receipt receipt = status == PurchaseResponse.RequestStatus.SUCCESSFUL
                ? new Receipt(sku, AmazonAppstore.owned.get(sku)) : null;
        AmazonAppstore.answer(() -> listener.onPurchaseResponse(new PurchaseResponse(status, receipt)));
    }

    /**
     * reset is ignored and every owned receipt is always answered, whereas Amazon's SDK returns
     * only updates since the last call when reset is false.
     */
    public static void getPurchaseUpdates(boolean reset) {
        List<Receipt> receipts = new ArrayList<Receipt>();
        for (Map.Entry<String, String> owned : AmazonAppstore.owned.entrySet()) {
            receipts.add(new Receipt(owned.getKey(), owned.getValue()));
        }
        AmazonAppstore.answer(() -> listener.onPurchaseUpdatesResponse(
                new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts)));
    }

    /**
     * Only records the receipt id: the result, FULFILLED or UNAVAILABLE, is ignored and nothing is
     * sent to a store.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        AmazonAppstore.fulfilledReceipts.add(receiptId);
    }
}
