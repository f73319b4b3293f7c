/*
 * Exposes the Qt application object through a static handle set by its constructor, and holds the
 * activity last registered as current.
 */
package fr.selretro.HomeDesign3D;

import org.qtproject.qt5.android.bindings.QtApplication;

public class SingletonQtApplication extends QtApplication {
    private static SingletonQtApplication mInstance;
    /**
     * Null until setCurrentActivity() is first called.
     */
    private HD3DActivity mCurrentActivity = null;

    public static SingletonQtApplication getInstance() { return mInstance; }

    public SingletonQtApplication() {
        mInstance = this;
    }

    public HD3DActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(HD3DActivity activity) {
        mCurrentActivity = activity;
    }

}
