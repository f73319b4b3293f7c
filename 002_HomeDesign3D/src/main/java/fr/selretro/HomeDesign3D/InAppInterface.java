package fr.selretro.HomeDesign3D;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;
import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Bridges the C++ side (CppBindings) to Google Play billing v3 through a bound service, and to
 * Amazon IAP v1 (observer) or v2 (listener).
 */
public class InAppInterface extends BasePurchasingObserver implements ServiceConnection, PurchasingListener {
    private static InAppInterface mInstance;

    public static InAppInterface getInstance() { return mInstance; }

    public IInAppBillingService mService; // Billing Version 3

    /**
     * The last constructed instance becomes the one returned by getInstance(); before that it
     * returns null.
     */
    public InAppInterface(Activity activity) {
        super(activity);
        mInstance = this;
    }

    // The user ID variable keeps track of the current user who is logged in.
    private String amazonUserId = null;

    // Marketplace
    private String amazonMarketplace = null;

    // User id returned by the v1 Amazon API
    private String currentUserID = null;

    // Amazon InAppInterface version that will be used
    static String amazonInAppVersion = "v2";
    /**
     * Static, so this switches logging for all instances. Output goes to stdout and includes skus
     * and store responses.
     */
    static boolean logInAppPurchase = true;

    // Set by initializeInAppBillingService()
    public String marketPlace = "amazon";

    /**
     * Static cache keyed by sku and shared by all instances. Entries are only added, never
     * replaced, so the first data fetched for a sku is kept for the life of the process.
     */
    static final Map<String, JSONObject> inAppInfos = new HashMap<String, JSONObject>();

    //////////////////////////////////// Common methods ////////////////////////////////////
    public void LogInAppPurchase(String txt) {
        if (logInAppPurchase) {
            System.out.println(txt);
        }
    }

    /**
     * Google returns OK only once the store purchase UI has been launched; otherwise it returns -1
     * or the store response code. Amazon always returns OK at once, and the outcome arrives in
     * onPurchaseResponse. Any other marketPlace does nothing and returns OK.
     */
    public int buyInApp(String id) { // returns error code on BILLING_RESPONSE_RESULT_ERROR
        LogInAppPurchase("InAppInterface buyInApp : " + id + " on " + marketPlace);
        if (marketPlace.equals("googlePlay")) {
            if (mService == null) {
                LogInAppPurchase("Service Disonnected");
                return -1;
            }

            Bundle buyIntentBundle = null;
            try {
                // Billing API version 3, item type "inapp". The last argument is the developer
                // payload and is passed as is.
                buyIntentBundle = mService.getBuyIntent(3, SingletonQtApplication.getInstance().getPackageName(), id, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            } catch (Exception e) {
                Crashlytics.logException(e);
                LogInAppPurchase("[buyInApp getBuyIntent exception] : \n\n" + e + "\n\n");
                // No purchase UI opened, so no later callback will end the busy state; it must be
                // ended here.
                CppBindings.setStoreActivityJustFinished();
                return -1;
            }

            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK) {
                // signal "busy" while buying... onActivityResult() will tell us when the result is due
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                Activity mainQtActivity = SingletonQtApplication.getInstance().getCurrentActivity();

                try {
                    // The result comes back to the current activity's onActivityResult with
                    // request code 1001. The three zeros are flag mask, flag values and extra
                    // flags.
                    mainQtActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                    return BILLING_RESPONSE_RESULT_OK;
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    LogInAppPurchase("[buyInApp startIntentSenderForResult exception] : \n\n" + e + "\n\n");
                    return -1;
                }
                // return the result later, once the treatment is done in onActivityResult()
            } else {
                LogInAppPurchase("[buyInApp getBuyIntent ERROR] : RESPONSE_CODE = " + response + "\n\n");
                // The purchase is not started, but the content is unlocked locally, and the caller
                // still receives code 7.
                if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                    CppBindings.unlockInApp(id); // Usually that helps the user
                }
            }
            // Reached for every non-OK response code, which is then returned to the caller.
            CppBindings.setStoreActivityJustFinished();
            return response;
        }
        else if (marketPlace.equals("amazon")) {
            // This line purchases an item.
            if (amazonInAppVersion.equals("v2")) {
                PurchasingService.purchase(id);
            } else { // v1
                PurchasingManager.initiatePurchaseRequest(id);
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * The Google branch answers synchronously. The Amazon branch only sends a request;
     * availability is reported later by onUserDataResponse (v2) or onGetUserIdResponse (v1). If
     * mService is null nothing is reported, not even storeAvailableJustChecked.
     */
    public void checkStoreAvailable() {
        if (marketPlace.equals("googlePlay")) {
            if (null == mService) return;

            String firstInApp = CppBindings.getFirstInAppName();
            boolean ok = true;
            String title = getInAppInfo("inapp", firstInApp, "title");
            // getInAppInfo reports failures as "ERROR - ..." strings, which the lowercase check
            // catches. A real product title containing the word would also be counted as
            // unavailable.
            if (title.toLowerCase().contains("error")) {
                ok = false;
            }
            CppBindings.setStoreAvailable(ok ? 1 : 0);
            LogInAppPurchase("checkStoreAvailable " + (ok ? 1 : 0) + "/" + title);
            CppBindings.storeAvailableJustChecked();
        }
        else if (marketPlace.equals("amazon")) {
            if (amazonInAppVersion.equals("v2")) {
                LogInAppPurchase("PurchasingService.getUserData");
                PurchasingService.getUserData();
            }else { // v1
                LogInAppPurchase("PurchasingManager.initiateGetUserIdRequest");
                PurchasingManager.initiateGetUserIdRequest();
            }
        }

    }

    /**
     * Never returns null: every failure gives a string starting with "ERROR -". On Amazon the
     * first call for an uncached id only starts an asynchronous fetch and returns the "Cant find"
     * message. A later call finds the entry once onProductDataResponse or onItemDataResponse has
     * filled inAppInfos.
     */
    public String getInAppInfo(String type, String id, String key) {
        JSONObject inAppObj = inAppInfos.get(id);

        if (inAppObj == null) {
            inAppObj = getInAppInfo("inapp", id);
            if (inAppObj != null) {
                inAppInfos.put(id, inAppObj);

                // C++ is notified only when a new entry was cached, not on cache hits.
                LogInAppPurchase("storeInAppDatasChanged google play"); // lets say that pack data changed (new data) so that C++ code ask Java for in app data update (like in case of amazon in app)
                CppBindings.storeInAppDatasChanged();
            }
        }

        if (null == inAppObj) {
            return "ERROR - Cant find inapp with id '" + id + "'";
        }

        try {
            // A missing key throws and ends in the catch below, which returns the "getString
            // failed" message.
            String value = inAppObj.getString(key);
            if (value == null) {
                value = "ERROR - Void";
            }
            return value;
        } catch (Exception e) {
            Crashlytics.logException(e);
            LogInAppPurchase("[getInAppInfo ERROR] : \n\n" + e + "\n\n");
        }
        return "ERROR - inAppObj.getString( '" + key + "' ) failed";
    }

    /**
     * Google: a blocking call that returns the first DETAILS_LIST entry, or null when the service
     * is missing, the response is not OK, the list is empty or an exception occurs. Amazon: always
     * returns null and fills inAppInfos asynchronously.
     */
    public JSONObject getInAppInfo(String type, String id) {
        LogInAppPurchase("InAppInterface getInAppInfo");
        if (marketPlace.equals("googlePlay")) {
            if (mService == null) {
                LogInAppPurchase("Error-from-JAVA - Cant find inapp with id '" + id + "' - Service not initialized");
                return null;
            }

            Bundle querySku = new Bundle();
            ArrayList<String> skuList = new ArrayList<String>();
            skuList.add(id);
            querySku.putStringArrayList("ITEM_ID_LIST", skuList);

            Bundle skuDetails = null;
            try {
                skuDetails = mService.getSkuDetails(3, SingletonQtApplication.getInstance().getPackageName(), type, querySku); // gets the details of our in app
                LogInAppPurchase("\nskuDetails :\n" + skuDetails + "\n\n");
                int response = skuDetails.getInt("RESPONSE_CODE");
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                    LogInAppPurchase("responseList : " + responseList.toString());
                    LogInAppPurchase("Get a response - Length : " + responseList.size());

                    // The query holds a single sku, so only the first returned entry is used.
                    for (String thisResponse : responseList) {
                        JSONObject object = new JSONObject(thisResponse); // object[productId] gives the sku of the product, object[price] gives its price...
                        return object;
                    }
                } else {
                    LogInAppPurchase("getSkuDetails error - code : " + response);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                LogInAppPurchase("[getInAppInfo ERROR] : \n\n" + e + "\n\n");
            }
        }
        else if (marketPlace.equals("amazon")) {
            Set<String> skus = new HashSet<String>();
            skus.add(id);
            if (amazonInAppVersion.equals("v2")) {
                PurchasingService.getProductData(skus);
            }
            else { // v1
                PurchasingManager.initiateItemDataRequest(skus);
            }
            LogInAppPurchase("AMAZON [getInAppInfo request launched] with sku : '" + skus + "'");
        }
        return null;
    }


    /**
     * Google returns the owned skus, or an empty array on any failure. Amazon returns an empty
     * array at once; owned items are unlocked later in onPurchaseUpdatesResponse.
     */
    public String[] restoreInApps() { // restore "lost" or unwanted in app (testing)
        String[] dumpArray = new String[0];
        if (marketPlace.equals("googlePlay")) {
            LogInAppPurchase("InAppInterface restoreInApps");

            if (mService == null) {
                LogInAppPurchase("Service Disonnected");
                return dumpArray;
            }

            Bundle queryPurchases = null;
            try {
                // A null continuation token asks for the first page of purchases only.
                queryPurchases = mService.getPurchases(3, SingletonQtApplication.getInstance().getPackageName(), "inapp", null); //get the list of purchased Items
                int response = queryPurchases.getInt("RESPONSE_CODE");
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    ArrayList<String> ownedSkus = queryPurchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList = queryPurchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                    dumpArray = new String[ownedSkus.size()];

                    for (int i = 0; i < ownedSkus.size(); ++i) {
                        LogInAppPurchase("ownedSkus : " + ownedSkus.get(i));
                        dumpArray[i] = ownedSkus.get(i);
                    }
                } else {
                    LogInAppPurchase("[restoreInApps ERROR] : \n\n" + response + "\n\n");
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                LogInAppPurchase("[restoreInApps ERROR] : \n\n" + e + "\n\n");
            }
        }
        else if (marketPlace.equals("amazon")) {
            // This line requests the purchase updates.
            if (amazonInAppVersion.equals("v2")) {
                // true asks for the full receipt history, not only changes since the last request.
                PurchasingService.getPurchaseUpdates(true);
            } else { // v1
                PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
            }
        }
        return dumpArray;
    }

    /**
     * The marketplace recorded here selects the branch in every other method. An
     * amazonInAppVersion other than "v1" or "v2" registers nothing.
     */
    public void initializeInAppBillingService(String marketPlace) {
        this.marketPlace = marketPlace;

        LogInAppPurchase("initializeInAppBillingService : " + this.marketPlace);

        if (this.marketPlace.equals("googlePlay")) {
            // Binding is done once per connection. Calling again while connected only updates
            // marketPlace.
            if (mService != null) return;

            // Setting the package makes the intent explicit. Android 5.0 and later reject implicit
            // intents in bindService.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");

            // Binding is asynchronous; mService stays null until onServiceConnected runs.
            SingletonQtApplication.getInstance().bindService(serviceIntent, this, Context.BIND_AUTO_CREATE); // bind our service, onServiceConnected() is called once it is connected
        }
        else if (this.marketPlace.equals("amazon")) {
            LogInAppPurchase("In App Amazon " + amazonInAppVersion);
            if (amazonInAppVersion.equals("v2")) {
                // v2
                LogInAppPurchase("Amazon PurchasingService.registerListener");

                // The v2 listener is registered with the application context, not the activity.
                PurchasingService.registerListener(SingletonQtApplication.getInstance().getCurrentActivity().getApplicationContext(), this);

                LogInAppPurchase("IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
            }
            else if (amazonInAppVersion.equals("v1")) {
                // v1
                LogInAppPurchase("Amazon PurchasingManager.registerObserver");

                PurchasingManager.registerObserver(this);
            }
            else {
                LogInAppPurchase("Error Amazon in app version not implemented");
            }
        }
    }
    /********************************************************************************************************/
// Error response codes
/********************************************************************************************************/

    // Purchase flow was successful
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    // Purchase was canceled by user
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    // In-app billing not supported by Google Play client
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // Item id was not available in application bundle
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    // Some item customization was not set up properly
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;

    // Some unspecified error happened on Google Play side
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    // Item id was purchased already
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    // Item id was not purchased in the first place
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // Service temporaly unavailable
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;

    /********************************************************************************************************/
// Implementation of ServiceConnection
/********************************************************************************************************/
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogInAppPurchase("InAppInterface onServiceConnected");

        mService = IInAppBillingService.Stub.asInterface(service); // encapsulate the service in mService to be able to use its methods

        // ServiceConnection callbacks run on the main thread, so the dialog can be shown here. It
        // stays up until the worker thread below dismisses it.
        final AlertDialog alertDialog = new AlertDialog.Builder(SingletonQtApplication.getInstance().getCurrentActivity()).create();
        alertDialog.setTitle(CppBindings.qsTr("IN_APP_RESTAURATION_POPUP_TITLE"));
        alertDialog.setMessage(CppBindings.qsTr("IN_APP_RESTAURATION_POPUP_TEXT"));
        alertDialog.show();

        // -> Google Play is long to initialize, we need to wait a lot before asking when application starts
        Thread t = new Thread() {
            public void run() {
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }

                JSONObject gotInAppInfo = getInAppInfo("inapp", CppBindings.getFirstInAppName());
                if (gotInAppInfo == null) {
                    CppBindings.setStoreAvailable(0);
                } else {
                    CppBindings.setStoreAvailable(1);
                    String[] restoredInApps = restoreInApps();
                    LogInAppPurchase("-> restoring " + restoredInApps.length + " inapps");
                    for (int i = 0; i < restoredInApps.length; ++i) {
                        CppBindings.unlockInApp(restoredInApps[i]);
                    }
                }

                // The dialog was created on the main thread, so it is dismissed there too.
                SingletonQtApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        alertDialog.hide();
                        alertDialog.dismiss();
                    }
                });

            }
        };
        t.start();

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogInAppPurchase("InAppInterface onServiceDisconnected");
        // Until the service reconnects, Google calls return -1, null or "ERROR" strings.
        mService = null;
        CppBindings.setStoreAvailable(0);
    }
/********************************************************************************************************/
// End of Implementation of ServiceConnection
/********************************************************************************************************/

    /**
     * This is the callback that is invoked when Amazon In-App Service (v1) returns a user id response.
     *
     * @param getUserIdResponse
     *            contains status of the request and the user id.
     */
    @Override
    public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
        // On success, a v1 purchase-updates request is chained so that owned items are unlocked in
        // the v1 onPurchaseUpdatesResponse.
        LogInAppPurchase("onGetUserIdResponse response : " + getUserIdResponse);
        if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
            currentUserID = getUserIdResponse.getUserId();
            PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
            CppBindings.setStoreAvailable(1);
        } else {
            LogInAppPurchase("onGetUserIdResponse error");
            CppBindings.setStoreAvailable(0);
        }
        CppBindings.storeAvailableJustChecked();
    }

    /**
     * This is the callback that is invoked when Amazon In-App Service returns a user data response.
     *
     * @param userDataResponse
     *            contains status of the request, user id and marketplace in
     *            response to the getUserData request.
     */
    @Override
    public void onUserDataResponse(final UserDataResponse userDataResponse) {

        LogInAppPurchase("onUserDataResponse : " + userDataResponse);

        final UserDataResponse.RequestStatus status = userDataResponse
                .getRequestStatus();

        // Whatever the status, storeAvailableJustChecked is sent after the flag is set. On
        // failure, the stored Amazon user data is cleared.
        switch (status) {
            case SUCCESSFUL:
                /**
                 * The operation succeeded, store the user id and marketplace
                 * and mark the store as available.
                 */
                LogInAppPurchase("onUserDataResponse() SUCCESSFUL");
                amazonUserId = userDataResponse.getUserData().getUserId();
                amazonMarketplace = userDataResponse.getUserData().getMarketplace();
                CppBindings.setStoreAvailable(1);

                break;
            case FAILED:
            case NOT_SUPPORTED:
            default:
                /**
                 * There was a problem getting the user data. Reset the user
                 * data and mark the store as unavailable.
                 */
                if (status == UserDataResponse.RequestStatus.FAILED) {
                    LogInAppPurchase("onUserDataResponse() FAILED");
                } else if (status == UserDataResponse.RequestStatus.NOT_SUPPORTED) {
                    LogInAppPurchase("onUserDataResponse() NOT_SUPPORTED");
                }
                amazonUserId = null;
                amazonMarketplace = null;
                CppBindings.setStoreAvailable(0);

                break;
        }
        CppBindings.storeAvailableJustChecked();
    }

    /**
     * This is the callback that is invoked when Amazon In-App Service returns a
     * SKU data response.
     *
     * @param productDataResponse
     *            contains status of the request, item data and possibly
     *            unavailable SKUs.
     */
    @Override
    public void onProductDataResponse(
            final ProductDataResponse productDataResponse) {
        LogInAppPurchase("onProductDataResponse : " + productDataResponse);


        final ProductDataResponse.RequestStatus status = productDataResponse
                .getRequestStatus();
        // Only skus not yet cached are added, and C++ is notified once per new sku. An exception
        // stops the loop for the remaining skus. FAILED and NOT_SUPPORTED mark the store
        // unavailable.
        switch (status) {
            // The product data response returned successfully
            case SUCCESSFUL:
                /**
                 * Get a map of all the purchasable items the user can purchase.
                 * Iterate through the map and store the item information.
                 */
                final Map<String, Product> products = productDataResponse
                        .getProductData();
                try {
                    for (final String sku : products.keySet()) {
                        final Product product = products.get(sku);

                        JSONObject thisOne = inAppInfos.get(product.getSku());
                        if (null == thisOne) {
                            thisOne = new JSONObject();
                            thisOne.put("title", product.getTitle());
                            thisOne.put("price", product.getPrice());
                            thisOne.put("description", product.getDescription());
                            inAppInfos.put(product.getSku(), thisOne);
                            // let say that pack data changed (new data) so that C++ code ask Java for in app data update
                            CppBindings.storeInAppDatasChanged();
                        }
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    LogInAppPurchase("Error : " + e);
                }

                break;
            // Request not supported or failed
            case NOT_SUPPORTED:
            case FAILED:
                LogInAppPurchase("onProductDataResponse Error : " + status);
                CppBindings.setStoreAvailable(0);
                break;
        }
    }

    /**
     * This is the callback that is invoked when Amazon In-App Service returns a
     * purchase response.
     *
     * @param purchaseResponse
     *            contains status of the request, a unique request ID, the
     *            user's Amazon user id, and the receipt.
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        LogInAppPurchase("onPurchaseResponse : " + purchaseResponse);


        final PurchaseResponse.RequestStatus status = purchaseResponse
                .getRequestStatus();
        switch (status) {
            // Successful Purchase
            case SUCCESSFUL:

                LogInAppPurchase("onPurchaseResponse() SUCCESSFUL");

                // A canceled receipt unlocks nothing and reports no fulfillment.
                if (!purchaseResponse.getReceipt().isCanceled()) {
                    final String sku = purchaseResponse.getReceipt().getSku();
                    PlatformSpecifications.analyticsLogEvent("Shop_Buy_inapp_ID", new String[] { "inapp_id", sku }, 0);

                    CppBindings.unlockInApp(sku);
                    // Tell the Purchasing Service that the item has been fulfilled.
                    PurchasingService.notifyFulfillment(purchaseResponse.getReceipt().getReceiptId(), FulfillmentResult.FULFILLED);
                }
                break;
            // The user has already purchased the item: only inform the user.
            case ALREADY_PURCHASED:

                LogInAppPurchase("onPurchaseResponse() ALREADY_PURCHASED");
                AlertDialog alertDialog = new AlertDialog.Builder(SingletonQtApplication.getInstance().getCurrentActivity()).create();
                alertDialog.setTitle("Already purchased");
                alertDialog.setMessage("Already purchased, but restore was not called, can't unlock");
                alertDialog.show();
                break;
            default:
                break;
        }

        // Sent for every status so the C++ side leaves its busy state.
        CppBindings.storeActivityJustFinished();
    }


    /**
     * This is the callback that is invoked when Amazon In-App Service (v1) returns a
     * purchase response.
     *
     * @param purchaseResponse
     *            contains status of the request, a unique request ID, the
     *            user's Amazon user id, and the receipt.
     */
    @Override
    public void onPurchaseResponse(final com.amazon.inapp.purchasing.PurchaseResponse purchaseResponse) {
        LogInAppPurchase("onPurchaseResponse response : " + purchaseResponse);
        final com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus status = purchaseResponse.getPurchaseRequestStatus();
        switch (status) {
            // The request succeeded and the receipt for the purchase is contained in the response.
            case SUCCESSFUL:
                final Receipt receipt = purchaseResponse.getReceipt();
                receipt.getItemType();
                final String sku = receipt.getSku();
                receipt.getPurchaseToken();

                PlatformSpecifications.analyticsLogEvent("Shop_Buy_inapp_ID", new String[] { "inapp_id", sku }, 0);

                CppBindings.unlockInApp(sku);

                break;
            default:
        }

        CppBindings.storeActivityJustFinished();
    }

    /**
     * This is the callback that is invoked when Amazon In-App Service returns a
     * purchase updates response, giving the list of currently entitled products
     * for the currently signed in user.
     *
     * @param purchaseUpdatesResponse
     *            contains status of the request, a unique request ID, the
     *            user's Amazon user id, and the receipts.
     */
    @Override
    public void onPurchaseUpdatesResponse(
            final PurchaseUpdatesResponse purchaseUpdatesResponse) {
        LogInAppPurchase("onPurchaseUpdatesResponse : " + purchaseUpdatesResponse);
        final PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();
        switch (status) {
            // The request succeeded, fulfill the purchases that are not canceled.
            case SUCCESSFUL:
                // Every non-canceled receipt is unlocked and reported as fulfilled again,
                // including ones fulfilled before.
                for (com.amazon.device.iap.model.Receipt r : purchaseUpdatesResponse.getReceipts()) {
                    if (!r.isCanceled()) {
                        CppBindings.unlockInApp(r.getSku());
                        PurchasingService.notifyFulfillment(r.getReceiptId(), FulfillmentResult.FULFILLED);
                    }
                }
                break;

            // FAILED
            case FAILED:
            case NOT_SUPPORTED:
                LogInAppPurchase("onPurchaseUpdatesResponse FAILED ");
                CppBindings.setStoreAvailable(0);
                break;
            default:
        }

    }

    /**
     * Google only; there is no marketPlace check. Each owned purchase is consumed so it can be
     * bought again. It stops at the first failure, and earlier consumptions stay done. Returns 0
     * on success and also when listing or parsing throws; returns -1 when the service is missing,
     * the query fails or a consume throws; otherwise it returns the store's refusal code.
     */
    public int resetInApps() {
        LogInAppPurchase("InAppInterface resetInApps");

        if (mService == null) {
            LogInAppPurchase("Service Disonnected");
            return -1;
        }

        Bundle bundlePurchases = null;
        try {
            bundlePurchases = mService.getPurchases(3, SingletonQtApplication.getInstance().getPackageName(), "inapp", null); //get the list of purchased Items
            int response = bundlePurchases.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK) {
                ArrayList<String> ownedSkus = bundlePurchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = bundlePurchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                // Every purchase record whose productId matches the sku is consumed. For n owned
                // items this parses n×n records, for example 3 items give 9 parses.
                for (String sku : ownedSkus) {
                    for (String inAppObjectStr : purchaseDataList) {
                        JSONObject inAppObject = new JSONObject(inAppObjectStr);
                        if (inAppObject.getString("productId").equals(sku)) {
                            String purchaseToken = inAppObject.getString("purchaseToken"); // search the token for this sku

                            if (purchaseToken != null) {
                                try {
                                    int responseCode = mService.consumePurchase(3, SingletonQtApplication.getInstance().getPackageName(), purchaseToken);
                                    if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                                        LogInAppPurchase("consumed '" + sku + "'");
                                    } else {
                                        LogInAppPurchase("[cant consume] : \n\n" + responseCode + "\n\n");
                                        return responseCode;
                                    }
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                    LogInAppPurchase("resetInApps ERROR] : \n\n" + e + "\n\n");
                                    return -1;
                                }
                            }
                        }
                    }
                }
            } else {
                LogInAppPurchase("resetInApps ERROR] : \n\n" + response + "\n\n");
                return -1;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            LogInAppPurchase("[restoreInApps ERROR] : \n\n" + e + "\n\n");
            return 0;
        }

        return 0;
    }

    /**
     * This is the callback that is invoked when Amazon In-App Service (v1) returns a
     * purchase updates response, giving the list of currently entitled products
     * for the currently signed in user.
     *
     * @param response
     *            contains status of the request, a unique request ID, the
     *            user's Amazon user id, and the receipts.
     */
    @Override
    public void onPurchaseUpdatesResponse(final com.amazon.inapp.purchasing.PurchaseUpdatesResponse response) {
        LogInAppPurchase("onPurchaseUpdatesResponse response : " + response);
        // v1 receipts are unlocked without a cancel check or a fulfillment report.
        switch (response.getPurchaseUpdatesRequestStatus()) {
            // The request succeeded, fulfill the purchases.
            case SUCCESSFUL:
                for (final Receipt receipt : response.getReceipts()) {
                    final String sku = receipt.getSku();
                    CppBindings.unlockInApp(sku);
                }

                break;
            default:
        }
    }

    /**
     * This is the callback that is invoked when Amazon In-App Service returns an
     * item data response.
     *
     * @param itemDataResponse
     *            contains status of the request, item data and possibly
     *            unavailable SKUs.
     */
    @Override
    public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
        LogInAppPurchase("onItemDataResponse response : " + itemDataResponse);
        // The cache is filled the same way as in onProductDataResponse, but FAILED does not mark
        // the store unavailable.
        switch (itemDataResponse.getItemDataRequestStatus()) {
            case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                Set<String> unavailableSkus = itemDataResponse.getUnavailableSkus();
                for (String sku : unavailableSkus) {
                    LogInAppPurchase("Unavailable SKU:" + sku);
                }
                // Fall through to SUCCESSFUL to store the available items
            case SUCCESSFUL:
                try {
                    final Map<String, Item> map = itemDataResponse.getItemData();
                    for (String sku : map.keySet()) {
                        final Item item = map.get(sku);
                        JSONObject thisOne = inAppInfos.get(item.getSku());
                        if (null == thisOne) {
                            thisOne = new JSONObject();
                            thisOne.put("title", item.getTitle());
                            thisOne.put("price", item.getPrice());
                            thisOne.put("description", item.getDescription());
                            inAppInfos.put(item.getSku(), thisOne);
                            // let say that pack data changed (new data) so that C++ code ask Java for in app data update
                            CppBindings.storeInAppDatasChanged();
                        }
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    LogInAppPurchase("Error : " + e);
                }
                break;
            case FAILED:
                LogInAppPurchase("ItemDataRequestStatus: FAILED");
            default:
        }
    }

    /**
     * Called by the Amazon In-App Service (v1) to tell whether the SDK is available.
     *
     * @param sdkAvailable
     *            if sdkAvailable is true, then the Amazon In-App Service is
     *            available.
     */
    @Override
    public void onSdkAvailable(final boolean sdkAvailable) {
        // Only logged; availability is not recorded here.
        LogInAppPurchase("onSdkAvailable : " + sdkAvailable);
    }

}
