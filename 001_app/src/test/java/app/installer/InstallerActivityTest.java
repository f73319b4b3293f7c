/*
 * Runs the installer's MainActivity under Robolectric and checks what one launch leaves behind.
 * The bundled APK should be copied into internal storage and handed to the package installer
 * through a content URI. The target's OBB and external data should be restored, the toasts shown
 * and the restored flag saved. launch() runs the install task's background work inline and drains
 * the main looper, so every effect is in place when it returns. A separate test calls
 * InstallerActivity.start on an activity that was never created, to see the failure path.
 */
package app.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.androeed.installer_fr.selretro.HomeDesign3DOutdoorGarden.Full.R;
import com.example.myapplication.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstallerActivityTest {

    private static final String PACKAGE = "com.androeed.installer_fr.selretro.HomeDesign3DOutdoorGarden.Full";

    // Launches the installer as Android would, on a device with external storage, and lets the install task finish.
    static MainActivity launch() {
        ShadowEnvironment.addExternalDir("sdcard");
        // AsyncTask work now runs on the calling thread, so the copy finishes inside setup() and
        // not on a pool thread the test would have to wait for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what the task posted back to the main thread: its result handling, the toasts and
        // the install intent. Without this, the assertions would see a half-done install.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launchingExtractsTheApkAndStartsItsInstall() throws IOException {
        MainActivity activity = launch();

        File apk = new File(activity.getFilesDir(), "temp/install.apk");
        // The APK is copied into internal storage under getFilesDir(), not onto external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "temp/install.apk").exists());
        try (InputStream asset = activity.getAssets().open("install.apk")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", intent.getAction());
        assertEquals("content://" + PACKAGE + ".fileprovider/temp/install.apk", intent.getData().toString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.install_success)));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.delete_installer)));
        assertTrue(activity.getSharedPreferences("savegame", 0).getBoolean(MainActivity.getPrefKey(), false));
    }

    @Test
    public void installerPackageRestoresTheTargetsCacheAndExternalData() throws IOException {
        MainActivity activity = launch();

        // The target's OBB folder is the installer's own one with the package name swapped, e.g.
        // .../obb/com.androeed.installer_... becomes
        // .../obb/fr.selretro.HomeDesign3DOutdoorGarden.Full.
        File obb = new File(activity.getObbDir().getAbsolutePath().replace(PACKAGE, MainActivity.targetPackage));
        assertEquals("test obb cache\n",
                read(new File(obb, "main.1." + MainActivity.targetPackage + ".obb")));
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data/" + MainActivity.targetPackage);
        assertEquals("test external data\n", read(new File(data, "files/projects/garden.txt")));
    }

    @Test
    public void missingApkIsReportedAndNotHandedToTheInstaller() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // get() without setup() leaves onCreate unrun, so MainActivity's own start call never
        // happens and only the call below runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        // useMod true makes the installer look for the mod APK, which this test expects to be
        // missing, so the copy fails.
        InstallerActivity.start(activity, activity.getAssets(), true);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // startsWith, because the failure toast carries more text after the install_failed string.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.install_failed)));
    }

    @Test
    public void containsEntryMatchesBySubstring() {
        String[] entries = {"install.apk", "extdata"};
        // An entry matches when it contains the name: "data" is inside "extdata", while "zdata"
        // and "install_mod.apk" are inside neither entry.
        assertTrue(InstallerActivity.containsEntry(entries, "data"));
        assertFalse(InstallerActivity.containsEntry(entries, "install_mod.apk"));
        assertFalse(InstallerActivity.containsEntry(entries, "zdata"));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
