/*
 * Starts the app's native side and its expansion files. onCreate makes this the application's
 * current activity, creates InAppInterface, and mounts each .obb in the OBB folder against one
 * shared listener. onActivityResult ends the Google Play buy flow for request 1001 and unlocks the
 * bought product on success.
 */
package fr.selretro.HomeDesign3D;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.storage.StorageManager;

import com.crashlytics.android.Crashlytics;

import java.io.File;

import org.json.JSONObject;

public class HD3DActivity extends Activity {
    // The expansion files' state, asked by path.
    ObbStateChangeListener mObbStateChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SingletonQtApplication.getInstance().setCurrentActivity(this);
        new InAppInterface(this);

        // mount the expansion files (the cache that the installer restores)
        mObbStateChangeListener = new ObbStateChangeListener();
        StorageManager storageManager = (StorageManager) getSystemService(STORAGE_SERVICE);
        for (File obb : getObbDir().listFiles()) {
            if (obb.getName().endsWith(".obb")) {
                storageManager.mountObb(obb.getAbsolutePath(), null, mObbStateChangeListener);
            }
        }
    }

    // Result of the Google Play buy intent that InAppInterface.buyInApp() started.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the buy request is handled; other request codes never reach
        // setStoreActivityJustFinished.
        if (requestCode != 1001) {
            return;
        }

        // A canceled result may come with null data. Testing resultCode first keeps
        // data.getIntExtra from being called on it.
        if (resultCode == RESULT_OK
                && data.getIntExtra("RESPONSE_CODE", 0) == InAppInterface.BILLING_RESPONSE_RESULT_OK) {
            try {
                JSONObject purchase = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
                CppBindings.unlockInApp(purchase.getString("productId"));
            } catch (Exception e) {
                // A missing purchase string or bad JSON is logged, and nothing is unlocked.
                Crashlytics.logException(e);
            }
        }
        // Reached on success, failure and cancel alike, so native code always learns that the buy
        // flow ended.
        CppBindings.setStoreActivityJustFinished();
    }
}
