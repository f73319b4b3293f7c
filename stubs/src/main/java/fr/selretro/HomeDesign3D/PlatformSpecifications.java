// Stand-in for the app's platform bridge, of which only the analytics event is called; the analytics service behind
// it is not had, so events are logged locally.
package fr.selretro.HomeDesign3D;

import android.util.Log;

import java.util.Arrays;

public class PlatformSpecifications {

    public static void analyticsLogEvent(String event, String[] parameters, int value) {
        Log.i("Analytics", event + " " + Arrays.toString(parameters) + " " + value);
    }
}
