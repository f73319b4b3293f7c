// Stand-in for Amazon In-App Purchasing v1's item data response (the SDK is not served here).
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

public class ItemDataResponse {
    public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

    private final ItemDataRequestStatus itemDataRequestStatus;
    private final Map<String, Item> itemData;
    private final Set<String> unavailableSkus;

    public ItemDataResponse(ItemDataRequestStatus itemDataRequestStatus, Map<String, Item> itemData,
            Set<String> unavailableSkus) {
        this.itemDataRequestStatus = itemDataRequestStatus;
        this.itemData = itemData;
        this.unavailableSkus = unavailableSkus;
    }

    public ItemDataRequestStatus getItemDataRequestStatus() { return itemDataRequestStatus; }

    public Map<String, Item> getItemData() { return itemData; }

    public Set<String> getUnavailableSkus() { return unavailableSkus; }
}
