package com.util;

import android.app.Activity;

/**
 * Keeps the window's soft input mode, which decides how the screen makes room for the keyboard.
 */
public class KeyboardHeightProvider {
    private static int popMode;

    /**
     * Reads the mode the activity's window starts with.
     */
    public static void initialize(Activity activity) {
        popMode = activity.getWindow().getAttributes().softInputMode;
    }

    /**
     * The mode is a WindowManager.LayoutParams SOFT_INPUT_ value; the window changes on the UI
     * thread.
     */
    public static void setPopMode(Activity activity, int mode) {
        popMode = mode;
        activity.runOnUiThread(() -> activity.getWindow().setSoftInputMode(mode));
    }

    public static int getPopMode() {
        return popMode;
    }
}
