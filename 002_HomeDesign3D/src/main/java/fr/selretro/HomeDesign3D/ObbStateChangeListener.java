/*
 * Records the latest state reported for each OBB file path, so other code can poll getState(path)
 * instead of handling the onObbStateChange callback itself.
 */
package fr.selretro.HomeDesign3D;

import android.os.storage.OnObbStateChangeListener;

import java.util.Hashtable;
import java.util.Map;

public class ObbStateChangeListener extends OnObbStateChangeListener {
    private Map<String, Integer> mStates = new Hashtable<String, Integer>();

    ObbStateChangeListener() {
    }

    public int getState(final String packageFilePath) {
        if (mStates.containsKey(packageFilePath)) {
            return mStates.get(packageFilePath).intValue();
        } else {
            // -1 means no state has been reported yet for that path.
            return -1;
        }
    }

    @Override
    public void onObbStateChange(final String packageFilePath, final int state) {
        mStates.put(packageFilePath, state);
    }
}
