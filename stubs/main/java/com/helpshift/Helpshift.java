// Stand-in for the Helpshift SDK (a help-desk service, not rebuilt). It records the install and
// each screen it is asked to open, with its configuration, in the log under the tag "Helpshift".
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.Map;

public class Helpshift {
    private static final String TAG = "Helpshift";

    public static void install(Application application, String platformId, String domain, Map<String, Object> config) {
        Log.i(TAG, "install " + platformId + " " + domain + " " + config);
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        Log.i(TAG, "showConversation " + config);
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        Log.i(TAG, "showFAQs " + config);
    }
}
