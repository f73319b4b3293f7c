// Stand-in for Amazon In-App Purchasing v1's manager (the SDK is not served here): each request is answered to the
// registered observer from the AmazonAppstore stand-in.
package com.amazon.inapp.purchasing;

import com.amazon.device.iap.AmazonAppstore;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * These request methods return nothing in this stub, whereas the SDK's initiate calls each return
 * a request id string.
 */
public final class PurchasingManager {
    private static BasePurchasingObserver observer;

    public static void registerObserver(BasePurchasingObserver registered) {
        observer = registered;
        AmazonAppstore.answer(() -> observer.onSdkAvailable(PurchasingService.IS_SANDBOX_MODE));
    }

    public static void initiateGetUserIdRequest() {
        AmazonAppstore.answer(() -> observer.onGetUserIdResponse(
                new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, AmazonAppstore.USER_ID)));
    }

    public static void initiateItemDataRequest(Set<String> skus) {
        Map<String, Item> items = new HashMap<String, Item>();
        Set<String> unavailable = new HashSet<String>();
        for (String sku : skus) {
            Product product = AmazonAppstore.catalog.get(sku);
            if (product == null) {
                unavailable.add(sku);
            } else {
                items.put(sku, new Item(sku, product.getTitle(), product.getPrice(), product.getDescription()));
            }
        }
        ItemDataResponse.ItemDataRequestStatus status = unavailable.isEmpty()
                ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
                : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
        AmazonAppstore.answer(() -> observer.onItemDataResponse(new ItemDataResponse(status, items, unavailable)));
    }

    public static void initiatePurchaseRequest(String sku) {
        PurchaseResponse.PurchaseRequestStatus status = AmazonAppstore.owned.containsKey(sku)
                ? PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED
                : AmazonAppstore.pays(sku) ? PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL
                : PurchaseResponse.PurchaseRequestStatus.FAILED;
        Receipt receipt = status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL
                ? new Receipt(sku, AmazonAppstore.owned.get(sku)) : null;
        AmazonAppstore.answer(() -> observer.onPurchaseResponse(new PurchaseResponse(status, receipt)));
    }

    /**
     * The offset is ignored here, so every owned receipt is sent each time, whereas the SDK sends
     * only the updates after the given offset.
     */
    public static void initiatePurchaseUpdatesRequest(Offset offset) {
        Set<Receipt> receipts = new HashSet<Receipt>();
        for (Map.Entry<String, String> owned : AmazonAppstore.owned.entrySet()) {
            receipts.add(new Receipt(owned.getKey(), owned.getValue()));
        }
        AmazonAppstore.answer(() -> observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts)));
    }
}
