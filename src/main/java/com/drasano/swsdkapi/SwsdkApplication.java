package com.drasano.swsdkapi;

import android.app.Application;

/**
 * The game's Application: starts the SDK before any activity exists.
 */
public class SwsdkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SwsdkAPI.sdk_init(this);
    }
}
