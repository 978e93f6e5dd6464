/*
 * Connects the native game code to Android services such as billing, push, analytics, sensors, OBB
 * files, sharing, app review and voice. The constructor runs initData to start each helper and
 * then hands this object to AndroidNDKHelper as its receiver. Most public methods take a
 * JSONObject of parameters and return nothing or a String. Booleans come back as "1"/"0" or
 * "true"/"false", depending on the method. The host activity must forward onPause, onResume and
 * onDestroy so that the sensor is paused and the billing and battery resources are released.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.easyndk.classes.AndroidNDKHelper;
import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.sdk.BillingManager;
import com.sdk.MyFirebase;
import com.sdk.TwitterComposer;
import com.drasano.SwsdkHelper;
import com.util.DeviceSensor;
import com.util.ImageTools;
import com.util.KeyboardHeightProvider;
import com.util.ObbHelper;
import com.util.PermissionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Cocos2dxSdk {
    private final Activity mContext;
    private DeviceSensor mDeviceRotaion;
    private BillingManager mGoogleBilling;
    /**
     * Guards initGVoiceAndroid so the voice engine init runs at most once per instance.
     */
    private boolean hadGVoiceInit = false;


    public Cocos2dxSdk(Activity ctx) {
        mContext = ctx;
        // initData runs first so that every helper field is set before this object is registered
        // as the receiver.
        initData();
        AndroidNDKHelper.SetNDKReciever(this);
    }

    private void initData() {
        // The cast requires the activity to be a Cocos2dxActivity, and any other Activity throws
        // ClassCastException here.
        SwsdkHelper.getInstance().sdk_java_init((Cocos2dxActivity) mContext);
        TwitterComposer.initialize(mContext);
        MyFirebase.enableFCM();
        MyFirebase.initAnalytics(mContext);
        mDeviceRotaion = new DeviceSensor(mContext);
        mGoogleBilling = BillingManager.getInstance(mContext);
        // initBattery must come before registerBattery, which dereferences the shared
        // BatteryReceiver instance.
        BatteryReceiver.initBattery(mContext);
        BatteryReceiver.registerBattery();
        KeyboardHeightProvider.initialize(mContext);
    }

    public void onPause() {
        mDeviceRotaion.onPause();
    }

    public void onResume() {
        mDeviceRotaion.onResume();
    }

    public void onDestroy() {
        mGoogleBilling.destroy();
        // Pairs with the registerBattery call in initData.
        BatteryReceiver.unRegisterBattery();
    }

    /**
     * Only roleId is used. The other three reads still require their keys, so any missing key
     * throws JSONException and billing is neither given the user nor initialized.
     */
    public void notifyLoginGame(JSONObject json) {
        try {
            String cpUserID = json.getString("roleId");
            json.getInt("serverId");
            json.getString("account");
            json.getInt("accountType");
            // The billing manager gets the current user before initialize is called.
            mGoogleBilling.setCurrentUser(cpUserID);
            mGoogleBilling.initialize();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* 用户信息 end */

    /* 权限 */
    public void openPermissionSetting(JSONObject json) {
        PermissionUtil.openOpermissionSetting(mContext);
    }

    /**
     * Returns "1" only when the permission check passes. A missing "permission" key or a failed
     * check both give "0".
     */
    public String checkPermissionDefined(JSONObject json) {
        try {
            String permission = json.getString("permission");
            if (PermissionUtil.checkPermissionDefined(mContext, permission)) {
                return "1";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "0";
    }
    /* 权限 end */

    /* obb资源包 */
    public String isObbFileExist(JSONObject json) {
        // All three keys are required. A missing or mistyped one is swallowed without logging, and
        // the method returns "0", the same as a missing file.
        try {
            boolean isMain = json.getBoolean("isMain");
            int fileVersion = json.getInt("fileVersion");
            long fileSize = json.getLong("fileSize");
            boolean result = ObbHelper.isObbFileExist(mContext, isMain, fileVersion, fileSize);
            if (result) {
                return "1";
            }
        } catch (JSONException e) {
        }
        return "0";
    }

    /**
     * Needs all four keys. If any is missing, nothing is unzipped and only a stack trace is
     * printed.
     */
    public void unzipObbFile(JSONObject json) {
        try {
            String cachePath = json.getString("path");
            boolean isMain = json.getBoolean("isMain");
            int fileVersion = json.getInt("fileVersion");
            long fileSize = json.getLong("fileSize");
            ObbHelper.unzipObbFile(mContext, cachePath, isMain, fileVersion, fileSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* obb资源包 end */

    public String getApkVersionName(JSONObject json) {
        // Returns an empty string if the package lookup fails.
        PackageManager pm = mContext.getPackageManager();
        String versionName = "";
        try {
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public String getApkVersionCode(JSONObject json) {
        PackageManager pm = mContext.getPackageManager();
        String versionCode = "";
        try {
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            // The int version code becomes a decimal string, so 42 gives "42".
            versionCode = "" + pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /* 传感器->加速度计 */
    public String isSensorAvailable(JSONObject json) {
        // Unlike the permission and OBB checks, this returns "true"/"false" rather than "1"/"0".
        if (mDeviceRotaion.isSensorAvailable()) {
            return "true";
        } else {
            return "false";
        }
    }

    public void startAccelerometer(JSONObject json) {
        mDeviceRotaion.setSensorEnabled(true);
    }

    public void stopAccelerometer(JSONObject json) {
        mDeviceRotaion.setSensorEnabled(false);
    }

    public String getAccelX(JSONObject json) {
        return "" + mDeviceRotaion.getRotationX();
    }

    public String getAccelY(JSONObject json) {
        return "" + mDeviceRotaion.getRotationY();
    }
    /* 传感器->加速度计 end */



    /* 分享->Twitter */
    public void shareTwitter(JSONObject json) {
        try {
            // isNull is true for both a missing key and a JSON null, and in both cases text is
            // passed on as null.
            String text = json.isNull("shareText") ? null : json.getString("shareText");

            String path = null;
            Uri imgUrl = null;
            // The image is optional, and imgUrl stays null when imgPath is missing or null.
            if (!json.isNull("imgPath")) {
                path = json.getString("imgPath");
                imgUrl = ImageTools.pathToUri(mContext, path);
            }
            TwitterComposer.showTwitter(mContext, imgUrl, text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty body, so calls have no effect.
     */
    public void oneKeyShare(int shareChanel, String shareParam) {
    }
    /* 推送->FCM start */

    public String getFCMToken(JSONObject json) {
        return MyFirebase.getFCMToken();
    }

    public void subscribeTopic(JSONObject json) {
        try {
            String topic = json.getString("topic");
            MyFirebase.subscribeTopic(topic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /* 推送->FCM end */


    /* GA event start */
    public void firebaseAnalyticsLogEventKV(JSONObject json) {
        try {
            String eventName = json.getString("event");
            String key = json.getString("key");
            String value = json.getString("value");
            MyFirebase.logAnalyticsEventKV(eventName, key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void firebaseAnalyticsLogEvent(JSONObject json) {
        try {
            String eventName = json.getString("event");
            MyFirebase.logAnalyticsEvent(eventName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /* GA event end */

    /*Google pay start*/
    public void purchaseItem(JSONObject json) {
        try {
            String itemId = json.getString("itemId"); //商品Id
            String purchaseToken = json.getString("orderId"); //订单Id
            // True only when the key exists and its int value is 1. For example, {"isSubs":0} and
            // an absent key both give false.
            boolean isSubs = json.has("isSubs") && json.getInt("isSubs") == 1;
            // Optional, and null when no upgrade item is given.
            String oldItemId = json.has("upgradeItemId")?json.getString("upgradeItemId"):null;
            mGoogleBilling.purchaseItem(itemId, purchaseToken, isSubs,oldItemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void consumeItems(JSONObject json) {
        try {
            // All ids travel to the billing manager as one string.
            String itemIds = json.getString("itemIds"); //商品Id
            boolean isSubs = json.has("isSubs") && json.getInt("isSubs") == 1;
            mGoogleBilling.consumeItem(itemIds, isSubs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /* Google pay end */

    public String openBatteryNotification(JSONObject json) {
        // Reports the flag after the attempt. A failed registration therefore returns "false", and
        // an earlier successful one returns "true".
        BatteryReceiver.registerBattery();
        return "" + BatteryReceiver.isRegistered();
    }

    public void closeBatteryNotification(JSONObject json) {
        BatteryReceiver.unRegisterBattery();
    }

    public void changeSoftInputMode(JSONObject json) {
        try {
            int mode = json.getInt("mode");
            KeyboardHeightProvider.setPopMode(mContext, mode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getSoftInputMode(JSONObject json) {
        return "" + KeyboardHeightProvider.getPopMode();
    }

    /**
     * The platform API level as a decimal string.
     */
    public String getAndroidVersion(JSONObject json) {
        return "" + Build.VERSION.SDK_INT;
    }

    /**
     * Runs in two asynchronous steps. The first obtains a ReviewInfo, and the second launches the
     * flow with it from the completion listener of the first.
     */
    public void requestAppReview(JSONObject json) {
        final ReviewManager manager = ReviewManagerFactory.create(mContext);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(mContext, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                });
            } else {
                // There was some problem, log or handle the error code.
                ReviewException ex = (ReviewException) task.getException();
                ex.getErrorCode();
            }
        });
    }

    /**
     * Always "1", whatever the device.
     */
    public String supportAppReview(JSONObject json) {
        return "1";
    }

    /**
     * The flag is set before init runs, so a second call is skipped even if the first init threw.
     */
    public void initGVoiceAndroid(JSONObject json) {
        if(!hadGVoiceInit){
            hadGVoiceInit = true;
            GCloudVoiceEngine gcloudVoiceEngine = GCloudVoiceEngine.getInstance();

            // The engine gets both the application context and the activity.
            gcloudVoiceEngine.init(mContext.getApplicationContext(),mContext);
        }
    }


}
