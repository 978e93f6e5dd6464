// Stand-in for the GCloud voice engine (a native voice service, not served): records its init.
package com.gcloudsdk.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GCloudVoiceEngine {
    private static GCloudVoiceEngine instance;

    public static GCloudVoiceEngine getInstance() {
        if (instance == null) {
            instance = new GCloudVoiceEngine();
        }
        return instance;
    }

    /** 0 on success, as the engine answers. */
    public int init(Context context, Activity activity) {
        Log.i("GCloudVoice", "init " + context.getPackageName() + " " + activity.getClass().getSimpleName());
        return 0;
    }
}
