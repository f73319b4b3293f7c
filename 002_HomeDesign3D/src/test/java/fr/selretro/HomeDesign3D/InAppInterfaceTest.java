/*
 * Drives InAppInterface against Google Play and Amazon test stores and checks what it reports to
 * CppBindings: store availability, unlocked products in order, product info and finished store
 * activities. All of that state is static, so @Before clears it and launches HD3DActivity, whose
 * onCreate creates the InAppInterface instance. Store answers arrive as main-looper messages, or
 * for Google Play from the thread onServiceConnected starts, so the tests call idle() before
 * reading results.
 */
package fr.selretro.HomeDesign3D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;

import com.amazon.device.iap.AmazonAppstore;
import com.android.vending.billing.InAppBillingService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InAppInterfaceTest {

    private HD3DActivity activity;
    private InAppInterface inApp;

    @Before
    public void launchWithNothingBought() {
        CppBindings.inAppCatalog.clear();
        CppBindings.unlockedInApps.clear();
        // -1 marks that no availability has been reported yet; the tests expect 0 or 1 once a
        // store answers.
        CppBindings.storeAvailable = -1;
        CppBindings.storeAvailableChecks.set(0);
        CppBindings.inAppDatasChanges.set(0);
        CppBindings.storeActivityFinishes.set(0);
        AmazonAppstore.catalog.clear();
        AmazonAppstore.owned.clear();
        AmazonAppstore.fulfilledReceipts.clear();
        AmazonAppstore.letPurchasesGoThrough(false);
        InAppInterface.inAppInfos.clear();
        // Each test starts on Amazon v2; the v1 tests switch before initializing.
        InAppInterface.amazonInAppVersion = "v2";
        activity = HD3DActivityTest.launch();
        inApp = InAppInterface.getInstance();
    }

    // Hands the Google Play stand-in in, initializes its billing and waits for onServiceConnected's thread to end.
    static void connectGooglePlay(Activity activity, InAppBillingService service) throws InterruptedException {
        // Any bindService to the Play billing component now connects to this service object.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), service);
        InAppInterface.getInstance().initializeInAppBillingService("googlePlay");
        idle();
        // The dialog shown during the restore stays open until the restore thread ends. The loop
        // polls it every 100 ms for at most 100 rounds, about ten seconds, idling so posts from
        // that thread run.
        Dialog restoring = ShadowDialog.getLatestDialog();
        for (int waited = 0; restoring.isShowing() && waited < 100; waited++) {
            Thread.sleep(100);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private InAppBillingService googlePlay() throws Exception {
        InAppBillingService service = new InAppBillingService(activity);
        service.addProduct("garden_pack", "Garden pack", "1.99", "Trees and flowers");
        service.addProduct("pool_pack", "Pool pack", "0.99", "Pools and terraces");
        return service;
    }

    @Test
    public void googlePlayRestoresWhatIsOwnedAndUnlocksWhatIsBought() throws Exception {
        InAppBillingService service = googlePlay();
        service.purchase("pool_pack");
        CppBindings.inAppCatalog.add("garden_pack");
        connectGooglePlay(activity, service);

        // 1 because every id in the native catalog, here only garden_pack, is sold by the service.
        assertEquals(1, CppBindings.storeAvailable);
        // pool_pack was owned before connecting, so the restore on connect unlocks it.
        assertEquals(List.of("pool_pack"), CppBindings.unlockedInApps);
        assertEquals("Garden pack", inApp.getInAppInfo("inapp", "garden_pack", "title"));
        assertEquals("1.99", inApp.getInAppInfo("inapp", "garden_pack", "price"));
        assertEquals("Trees and flowers", inApp.getInAppInfo("inapp", "garden_pack", "description"));
        inApp.checkStoreAvailable();
        assertEquals(1, CppBindings.storeAvailableChecks.get());

        assertEquals(InAppInterface.BILLING_RESPONSE_RESULT_OK, inApp.buyInApp("garden_pack"));
        IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
        // service.purchase returns the buy result intent, fed back through
        // HD3DActivity.onActivityResult.
        shadowOf(activity).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, service.purchase("garden_pack"));
        // Bought products are appended after restored ones.
        assertEquals(List.of("pool_pack", "garden_pack"), CppBindings.unlockedInApps);
        assertEquals(1, CppBindings.storeActivityFinishes.get());
    }

    @Test
    public void googlePlayRefusesUnknownAndOwnedInAppsAndResetConsumesWhatIsOwned() throws Exception {
        InAppBillingService service = googlePlay();
        CppBindings.inAppCatalog.add("unknown_pack");
        connectGooglePlay(activity, service);
        // unknown_pack is not sold, so the store is reported unavailable at connect and again on
        // an explicit check.
        assertEquals(0, CppBindings.storeAvailable);
        inApp.checkStoreAvailable();
        assertEquals(0, CppBindings.storeAvailable);
        assertEquals("ERROR - Cant find inapp with id 'unknown_pack'",
                inApp.getInAppInfo("inapp", "unknown_pack", "title"));

        // Refused buys start no buy flow (no intent sender request below) but still count as
        // finished store activities: two refusals, two finishes.
        assertEquals(InAppInterface.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, inApp.buyInApp("unknown_pack"));
        service.purchase("pool_pack");
        // pool_pack became owned after connecting. It is refused as already owned yet unlocked,
        // which is why the list below holds it.
        assertEquals(InAppInterface.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, inApp.buyInApp("pool_pack"));
        assertEquals(List.of("pool_pack"), CppBindings.unlockedInApps);
        assertEquals(2, CppBindings.storeActivityFinishes.get());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());

        // a buy flow that comes back canceled unlocks nothing
        assertEquals(InAppInterface.BILLING_RESPONSE_RESULT_OK, inApp.buyInApp("garden_pack"));
        // Canceled with null data, so HD3DActivity skips the unlock and reads no extras.
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("pool_pack"), CppBindings.unlockedInApps);

        // 0 with a connected service, and the empty restore that follows shows the reset left
        // nothing owned.
        assertEquals(0, inApp.resetInApps());
        assertEquals(0, inApp.restoreInApps().length);
    }

    @Test
    public void googlePlayWithoutServiceSaysSo() {
        inApp.initializeInAppBillingService("googlePlay"); // not connected yet

        // Without a service: -1 from buy and reset, an empty restore, null info, and no
        // availability check counted.
        assertEquals(-1, inApp.buyInApp("garden_pack"));
        assertEquals(0, inApp.restoreInApps().length);
        assertEquals(-1, inApp.resetInApps());
        assertNull(inApp.getInAppInfo("inapp", "garden_pack"));
        inApp.checkStoreAvailable();
        assertEquals(0, CppBindings.storeAvailableChecks.get());
    }

    @Test
    public void amazonChecksTheStoreStoresProductsAndUnlocksWhatIsBoughtOrOwned() {
        AmazonAppstore.addProduct("garden_pack", "Garden pack", "1.99", "Trees and flowers");
        AmazonAppstore.addProduct("pool_pack", "Pool pack", "0.99", "Pools and terraces");
        inApp.initializeInAppBillingService("amazon");
        // Amazon answers are posted to the main looper, so availability is known only after
        // idle().
        inApp.checkStoreAvailable();
        idle();
        assertEquals(1, CppBindings.storeAvailable);
        assertEquals(1, CppBindings.storeAvailableChecks.get());

        inApp.getInAppInfo("inapp", "garden_pack", "title"); // asks the store, which answers later
        idle();
        assertEquals("Garden pack", inApp.getInAppInfo("inapp", "garden_pack", "title"));
        assertEquals("1.99", inApp.getInAppInfo("inapp", "garden_pack", "price"));
        // One product data answer gives one notice to native code that product data changed.
        assertEquals(1, CppBindings.inAppDatasChanges.get());

        // Purchases fail unless let through. This one is paid, and the product becomes owned under
        // a new receipt id.
        AmazonAppstore.letPurchasesGoThrough(true);
        inApp.buyInApp("garden_pack");
        idle();
        assertEquals(List.of("garden_pack"), CppBindings.unlockedInApps);
        // The receipt fulfilled is the owned product's receipt id.
        assertEquals(AmazonAppstore.owned.get("garden_pack"), AmazonAppstore.fulfilledReceipts.iterator().next());
        assertEquals(1, CppBindings.storeActivityFinishes.get());

        inApp.restoreInApps();
        idle();
        // A v2 restore unlocks owned products again, even ones already unlocked, so garden_pack
        // appears twice.
        assertEquals(List.of("garden_pack", "garden_pack"), CppBindings.unlockedInApps);
    }

    @Test
    public void amazonV1ChecksTheStoreRestoringWhatIsOwnedAndUnlocksWhatIsBought() {
        InAppInterface.amazonInAppVersion = "v1";
        AmazonAppstore.addProduct("garden_pack", "Garden pack", "1.99", "Trees and flowers");
        AmazonAppstore.addProduct("pool_pack", "Pool pack", "0.99", "Pools and terraces");
        AmazonAppstore.owned.put("pool_pack", "pool-receipt");
        inApp.initializeInAppBillingService("amazon");
        inApp.checkStoreAvailable();
        idle();
        assertEquals(1, CppBindings.storeAvailable);
        // With v1, checking the store also restores what is owned, which unlocks pool_pack.
        assertEquals(List.of("pool_pack"), CppBindings.unlockedInApps);

        inApp.getInAppInfo("inapp", "garden_pack", "title");
        idle();
        assertEquals("Trees and flowers", inApp.getInAppInfo("inapp", "garden_pack", "description"));

        AmazonAppstore.letPurchasesGoThrough(true);
        inApp.buyInApp("garden_pack");
        idle();
        assertEquals(List.of("pool_pack", "garden_pack"), CppBindings.unlockedInApps);
        assertEquals(1, CppBindings.storeActivityFinishes.get());
    }

    @Test
    public void amazonPurchasesUnpaidOrAlreadyOwnedUnlockNothing() {
        AmazonAppstore.addProduct("garden_pack", "Garden pack", "1.99", "Trees and flowers");
        AmazonAppstore.owned.put("pool_pack", "pool-receipt");
        inApp.initializeInAppBillingService("amazon");
        inApp.buyInApp("garden_pack");
        idle();
        inApp.buyInApp("pool_pack");
        idle();
        // Under v2, an already-owned product gets this alert instead of an unlock.
        assertEquals("Already purchased, but restore was not called, can't unlock",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

        // The same two buys under v1, after initializing again.
        InAppInterface.amazonInAppVersion = "v1";
        inApp.initializeInAppBillingService("amazon");
        inApp.buyInApp("garden_pack");
        idle();
        inApp.buyInApp("pool_pack");
        idle();

        // Neither the unpaid nor the already-owned purchase unlocks or fulfills anything under
        // either version. Each of the four answers still counts as a finished store activity.
        assertTrue(CppBindings.unlockedInApps.isEmpty());
        assertTrue(AmazonAppstore.fulfilledReceipts.isEmpty());
        assertEquals(4, CppBindings.storeActivityFinishes.get());
    }
}
