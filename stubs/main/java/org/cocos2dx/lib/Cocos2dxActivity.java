// Stand-in for the Cocos2d-x engine's Cocos2dxActivity (engine code, not served). The engine's GL
// surface and renderer are not rebuilt: GL-thread work runs in order on the main looper.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    private final Handler glThread = new Handler(Looper.getMainLooper());

    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }
}
