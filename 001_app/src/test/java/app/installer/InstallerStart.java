/*
 * Prints, without asserting, the toasts, the started install intent, the extracted APK's size and
 * whether the activity is finishing after one InstallerActivityTest.launch().
 */
package app.installer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Toast;

import com.example.myapplication.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

// The README's start command: launches the installer under Robolectric and prints what it did. Asserts nothing.
@RunWith(RobolectricTestRunner.class)
public class InstallerStart {

    @Test
    public void start() {
        MainActivity activity = InstallerActivityTest.launch();
        for (Toast toast : shadowOf(activity.getApplication()).getShownToasts()) {
            // The toast text is read from the shadow's private "text" field by reflection.
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: " + intent.getAction() + " " + intent.getData());
        File apk = new File(activity.getFilesDir(), "temp/install.apk");
        // length() gives 0 for a file that does not exist, so a failed copy still prints.
        System.out.println("extracted: " + apk + " (" + apk.length() + " bytes)");
        System.out.println("finishing: " + activity.isFinishing());
    }
}
