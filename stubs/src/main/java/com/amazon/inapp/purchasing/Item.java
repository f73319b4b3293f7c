// Stand-in for Amazon In-App Purchasing v1's item (the SDK is not served here): what v2 calls a product.
package com.amazon.inapp.purchasing;

import com.amazon.device.iap.model.Product;

public class Item extends Product {
    public enum ItemType { ENTITLED }

    public Item(String sku, String title, String price, String description) {
        super(sku, title, price, description);
    }
}
