// Stand-in for Amazon In-App Purchasing v2's receipt (the SDK is not served here).
package com.amazon.device.iap.model;

public class Receipt {
    private final String sku;
    private final String receiptId;

    public Receipt(String sku, String receiptId) {
        this.sku = sku;
        this.receiptId = receiptId;
    }

    public String getSku() { return sku; }

    public String getReceiptId() { return receiptId; }

    // receipts of this store are never canceled
    public boolean isCanceled() { return false; }
}
