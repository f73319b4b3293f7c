// Stand-in for Amazon In-App Purchasing v1's observer (the SDK is not served here): the answers it receives.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {

    public BasePurchasingObserver(Context context) {
    }

    public abstract void onSdkAvailable(boolean sandboxMode);

    public abstract void onGetUserIdResponse(GetUserIdResponse getUserIdResponse);

    public abstract void onItemDataResponse(ItemDataResponse itemDataResponse);

    public abstract void onPurchaseResponse(PurchaseResponse purchaseResponse);

    public abstract void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse);
}
