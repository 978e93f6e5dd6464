// Stand-in for the AppsFlyer SDK (an attribution service, not rebuilt). It keeps the customer user
// id and records its settings, sessions and events in the log under the tag "AppsFlyer"; nothing
// is sent anywhere.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static AppsFlyerLib instance;

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init " + devKey);
        return this;
    }

    public void start(Context context) {
        Log.i(TAG, "start");
    }

    /**
     * Only logs the value, so start does not wait here. The SDK holds back its launch report until
     * a customer user id is set.
     */
    public void waitForCustomerUserId(boolean wait) {
        Log.i(TAG, "waitForCustomerUserId " + wait);
    }

    public void setCollectIMEI(boolean collect) {
        Log.i(TAG, "setCollectIMEI " + collect);
    }

    public void setCollectAndroidID(boolean collect) {
        Log.i(TAG, "setCollectAndroidID " + collect);
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "setDebugLog " + debug);
    }

    /**
     * Always gives this fixed text, unlike the SDK, which reports its own version.
     */
    public String getSdkVersion() {
        return "version: 6.standin (build 1)";
    }

    public void setCustomerIdAndLogSession(String customerUserId, Context context) {
        AppsFlyerProperties.getInstance().set(AppsFlyerProperties.APP_USER_ID, customerUserId);
        Log.i(TAG, "setCustomerIdAndLogSession " + customerUserId);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.i(TAG, "updateServerUninstallToken " + token);
    }

    public void enableTCFDataCollection(boolean enable) {
        Log.i(TAG, "enableTCFDataCollection " + enable);
    }
}
