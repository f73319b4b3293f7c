// Stand-in for Amazon In-App Purchasing v1's receipt (the SDK is not served here).
package com.amazon.inapp.purchasing;

public class Receipt {
    private final String sku;
    private final String purchaseToken;

    public Receipt(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    // what this store sells: items the user keeps
    public Item.ItemType getItemType() { return Item.ItemType.ENTITLED; }

    public String getSku() { return sku; }

    public String getPurchaseToken() { return purchaseToken; }
}
