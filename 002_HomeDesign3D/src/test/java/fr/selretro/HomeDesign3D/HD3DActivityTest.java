/*
 * Launches HD3DActivity under Robolectric and checks that onCreate registers the activity with the
 * application and creates InAppInterface. It also checks that each OBB file goes to
 * StorageManager.mountObb with the activity's listener, whose state then follows a mount result
 * delivered by hand.
 */
package fr.selretro.HomeDesign3D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.SparseArray;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class HD3DActivityTest {

    // Launches the app as Android would, on a device with external storage.
    static HD3DActivity launch() {
        // Gives the device external storage, where the OBB folder lives.
        ShadowEnvironment.addExternalDir("sdcard");
        return Robolectric.buildActivity(HD3DActivity.class).setup().get();
    }

    @Test
    public void appStartsWithTheActivityAsItsCurrentOne() {
        HD3DActivity activity = launch();

        assertSame(SingletonQtApplication.getInstance(), activity.getApplication());
        assertSame(activity, SingletonQtApplication.getInstance().getCurrentActivity());
        assertNotNull(InAppInterface.getInstance());
    }

    @Test
    public void obbFilesAreMountedWithTheStateListener() throws IOException {
        // Also called before launch() here, because the OBB file must exist before onCreate lists
        // the folder.
        ShadowEnvironment.addExternalDir("sdcard");
        File obb = new File(RuntimeEnvironment.getApplication().getObbDir(),
                "main.1.fr.selretro.HomeDesign3DOutdoorGarden.Full.obb");
        Files.write(obb.toPath(), new byte[] {1, 2, 3});
        HD3DActivity activity = launch();
        ObbStateChangeListener listener = activity.mObbStateChangeListener;
        // -1 for a path that no mount result has reached yet.
        assertEquals(-1, listener.getState(obb.getAbsolutePath()));

        // no storage daemon here: report the mount to the listener handed to mountObb, as the storage manager would
        Object obbActions = ReflectionHelpers.getField(activity.getSystemService(StorageManager.class),
                "mObbActionListener");
        // mountObb keeps each pending request in this SparseArray under a nonce key. One file was
        // mounted, so there is exactly one entry.
        SparseArray<?> pending = ReflectionHelpers.getField(obbActions, "mListeners");
        assertEquals(1, pending.size());
        assertSame(listener, ReflectionHelpers.callInstanceMethod(pending.valueAt(0), "getListener"));
        // Delivers MOUNTED for that nonce, as the storage service's callback would.
        ReflectionHelpers.callInstanceMethod(obbActions, "onObbResult",
                ClassParameter.from(String.class, obb.getAbsolutePath()),
                ClassParameter.from(int.class, pending.keyAt(0)),
                ClassParameter.from(int.class, OnObbStateChangeListener.MOUNTED));
        // The listener is called through a handler on the main looper, so its state changes only
        // once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(OnObbStateChangeListener.MOUNTED, listener.getState(obb.getAbsolutePath()));
    }
}
