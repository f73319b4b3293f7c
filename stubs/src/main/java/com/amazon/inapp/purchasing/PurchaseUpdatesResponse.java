// Stand-in for Amazon In-App Purchasing v1's purchase updates response (the SDK is not served here).
package com.amazon.inapp.purchasing;

import java.util.Set;

public class PurchaseUpdatesResponse {
    public enum PurchaseUpdatesRequestStatus { SUCCESSFUL }

    private final PurchaseUpdatesRequestStatus purchaseUpdatesRequestStatus;
    private final Set<Receipt> receipts;

    public PurchaseUpdatesResponse(PurchaseUpdatesRequestStatus purchaseUpdatesRequestStatus, Set<Receipt> receipts) {
        this.purchaseUpdatesRequestStatus = purchaseUpdatesRequestStatus;
        this.receipts = receipts;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() { return purchaseUpdatesRequestStatus; }

    public Set<Receipt> getReceipts() { return receipts; }
}
