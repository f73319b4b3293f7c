// Stand-in for the app's native Qt/C++ side, which the real app reaches through JNI (the C++ is not had).
// It keeps what the Java side reports to it; its caller, acting as the C++ side, sets the in-app catalog.
package fr.selretro.HomeDesign3D;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CppBindings {
    // in-app ids of the C++ side's catalog, the first one first
    public static final List<String> inAppCatalog = new CopyOnWriteArrayList<String>();
    public static final List<String> unlockedInApps = new CopyOnWriteArrayList<String>();
    // 1 available, 0 not, -1 not reported yet
    public static volatile int storeAvailable = -1;
    // how many times each signal was raised
    public static final AtomicInteger storeAvailableChecks = new AtomicInteger();
    public static final AtomicInteger inAppDatasChanges = new AtomicInteger();
    public static final AtomicInteger storeActivityFinishes = new AtomicInteger();

    public static String getFirstInAppName() {
        return inAppCatalog.isEmpty() ? "" : inAppCatalog.get(0);
    }

    public static void setStoreAvailable(int available) {
        storeAvailable = available;
    }

    public static void unlockInApp(String id) {
        unlockedInApps.add(id);
    }

    public static void storeAvailableJustChecked() {
        storeAvailableChecks.incrementAndGet();
    }

    public static void storeInAppDatasChanged() {
        inAppDatasChanges.incrementAndGet();
    }

    public static void storeActivityJustFinished() {
        storeActivityFinishes.incrementAndGet();
    }

    public static void setStoreActivityJustFinished() {
        storeActivityJustFinished();
    }

    // Qt's translation with no translation loaded: the text itself
    public static String qsTr(String text) {
        return text;
    }
}
