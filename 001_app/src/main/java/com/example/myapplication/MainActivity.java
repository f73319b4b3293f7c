package com.example.myapplication;

import android.app.Activity;
import android.os.Bundle;

import app.installer.InstallerActivity;

import java.io.IOException;

public class MainActivity extends Activity {

    // The app that this installer carries and installs.
    public static String targetPackage = "fr.selretro.HomeDesign3DOutdoorGarden.Full";

    // Key of the "savegame" preference that marks the bundled data as restored.
    public static String getPrefKey() {
        return targetPackage + ".restored";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean useMod = false;
        try {
            useMod = InstallerActivity.containsEntry(getAssets().list(""), "install_mod.apk");
        } catch (IOException error) {
            error.printStackTrace();
        }
        InstallerActivity.start(this, getAssets(), useMod);
    }
}
