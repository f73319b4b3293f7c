// Stand-in for Qt for Android's application class: the Qt runtime and the app's C++ are not had, so it is a plain
// Android application.
package org.qtproject.qt5.android.bindings;

import android.app.Application;

public class QtApplication extends Application {
}
