/*
 * Walks one store session without asserting anything. It launches the app, connects Google Play
 * with two products, and reads one product's title and price. It then starts that product's
 * purchase and answers the buy flow as canceled, printing the store state at each step.
 */
package fr.selretro.HomeDesign3D;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The README's start command: launches HD3DActivity under Robolectric and, acting as the native side, uses Google Play
// billing through the stand-in, printing what comes back. Asserts nothing.
@RunWith(RobolectricTestRunner.class)
public class HomeDesign3DStart {

    @Test
    public void start() throws Exception {
        HD3DActivity activity = HD3DActivityTest.launch();
        System.out.println("application: " + SingletonQtApplication.getInstance().getClass().getName()
                + ", current activity: " + SingletonQtApplication.getInstance().getCurrentActivity());

        InAppBillingService googlePlay = new InAppBillingService(activity);
        // The billing service sells these ids. The native catalog below must list only ids the
        // service sells for the store to count as available.
        googlePlay.addProduct("garden_pack", "Garden pack", "1.99", "Trees, flowers and garden furniture");
        googlePlay.addProduct("pool_pack", "Pool pack", "0.99", "Pools and terraces");
        CppBindings.inAppCatalog.add("garden_pack");
        CppBindings.inAppCatalog.add("pool_pack");
        // Connecting reports store availability and restores owned products before this returns.
        InAppInterfaceTest.connectGooglePlay(activity, googlePlay);
        System.out.println("store available: " + CppBindings.storeAvailable
                + ", restored: " + CppBindings.unlockedInApps);

        InAppInterface inApp = InAppInterface.getInstance();
        System.out.println("garden_pack: " + inApp.getInAppInfo("inapp", "garden_pack", "title")
                + ", " + inApp.getInAppInfo("inapp", "garden_pack", "price"));
        // buyInApp starts the buy intent through the activity, with the request code 1001 that
        // HD3DActivity.onActivityResult answers.
        System.out.println("buyInApp(garden_pack): " + inApp.buyInApp("garden_pack") + ", buy intent started for request "
                + shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // the user leaves the buy flow without paying
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_CANCELED,
                new Intent().putExtra("RESPONSE_CODE", InAppInterface.BILLING_RESPONSE_RESULT_USER_CANCELED));
        // RESULT_CANCELED skips the unlock, but the store activity still counts as finished.
        // Nothing here clears CppBindings' static state first.
        System.out.println("store activity finished: " + CppBindings.storeActivityFinishes
                + ", unlocked: " + CppBindings.unlockedInApps);
    }
}
