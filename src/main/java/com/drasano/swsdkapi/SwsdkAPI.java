/*
 * Gives an Android game one static entry point for starting the SDK, logging a player in and
 * reporting tracking events, with every static call forwarded to one lazily created instance.
 * sdk_init must run first with the Application: it loads the JSON config and the save file,
 * configures the helper classes, and registers for activity lifecycle and push notifications.
 * sdk_start then takes the main activity and starts the consent and IAP helpers. Once
 * util.getAdidCompleted() reports true, it marks init complete and posts SdkInitSuccess. Login
 * calls go out through CallLoginAPI and event logs through CallRestAPI; their replies return
 * through onLoginAPICompleted and onRestAPICompleted, which store the track id and token, rewrite
 * the save file and post result notifications through SwNotificationCenter. Most logging calls
 * need both isSDKInitCompleted and isTrackIdRetrieved, and only doAfterLoginInit sets the second,
 * after an init login reply or a successful loginInitWithCustomId.
 */
package com.drasano.swsdkapi;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single instance implements all four callback interfaces, so login replies, REST replies,
 * heartbeat ticks and lifecycle events all land on the same object and share its fields.
 */
public class SwsdkAPI implements CallLoginAPI.loginAPICallBack, CallRestAPI.restAPICallBack, HeartBeatTask.HeartBeatCallBack, Application.ActivityLifecycleCallbacks {
    /**
     * Each log helper builds its tag as level marker, then this prefix, then the SDK version, for
     * example "[DEBUG]SwsdkAPI v2.2.16".
     */
    private static final String logTAG = "SwsdkAPI v";
    /* The version of the current SDK*/
    private String sdkVersion = "2.2.16";
    /* Player tracking id */
    private String trackID;
    /* Debug flag */
    public static boolean isDebug = false;
    /* SW App key*/
    private String swAppKey;
    /* SW IOS App id*/
    private String swIOSAppId;
    /* IOS App id */
    private String iosAppId;
    /* SW Android App id*/
    private String swAndroidAppId;
    /* Appsflyer dev key */
    private String appsFlyerDevKey;
    /* Helpshift app key */
    private String helpshiftAppKey;
    /* Helpshift domain name */
    private String helpshiftDomainName;
    /* Helpshift android app id */
    private String helpshiftAndroidAppId;
    /* Adjust app token */
    private String adjustAppToken;
    /* Adjust app secret information*/
    private String adjustAppSecretId;
    /**
     * These four are read only when the config has adjustAppSecretId, and then all four are
     * required: a missing one makes getString throw, and internal_sdk_init marks init as failed.
     */
    private String adjustAppSecretInfo1;
    private String adjustAppSecretInfo2;
    private String adjustAppSecretInfo3;
    private String adjustAppSecretInfo4;

    /* SDK Login API*/
    private String accessToken;
    /**
     * Filled only by a getuser, newuser or restoreuser reply; purchase uses it as the IAP account
     * id when no custom id is set.
     */
    private String userID;
    /**
     * Also taken from those three replies; copyRestoreCodeToClipBoard does nothing while it is
     * still null.
     */
    private String restoreCode;

    /* General util class */
    private GeneralUtil util = new GeneralUtil();

    /* Init status flags */
    private boolean isSDKInitCompleted;
    /**
     * Neither flag is ever reset, so after the first outcome every later sdk_init or sdk_start
     * only reposts SdkInitSuccess or SdkInitFail.
     */
    private boolean isSDKInitFailed;
    /**
     * Guards every REST log call and startHeartBeat; doAfterLoginInit is the only place that sets
     * it.
     */
    private boolean isTrackIdRetrieved;

    /* App context */
    private Context appContext;
    /**
     * Set by sdk_start and null before it; FAQ, contact, purchase, permission and settings calls
     * all read it from here.
     */
    private Activity appMainActivity;

    /* Heartbeat */
    private HeartBeatTask heartBeatTask;
    /**
     * Sent as the "int" parameter of each heartbeat request; it is public and static, so the value
     * sent can be changed at run time.
     */
    public static int HEARTBEAT_INTERVAL = 120;

    /*cached launch push message*/
    private String launchPushMsgCache;

    /*force logging*/
    private boolean isForceLogging = false;

    /*enabel uninstall AF tracking*/
    private boolean enableUninstallAFTracking = true;

    /*android -only single rationale*/
    private boolean allowAndroidOnlySingleRationale = false;

    /*Level duration timer dictionary*/
    private Map<String , Long> levelDurationDict;

    /**
     * These five strings are the only level types logLevel accepts, and they also serve as keys in
     * levelDurationDict, keys in the save file and the "typ" request parameter.
     */
    public static final String SWLevelUser = "level_user";
    public static final String SWLevelMap = "level_map";
    public static final String SWLevelPvp = "level_pvp";
    public static final String SWLevelGuild = "level_guild";
    public static final String SWLevelKingdom = "level_kingdom";

    /*single instance*/
    private static SwsdkAPI s_instance;

    /* iap listener */
    private final BroadcastReceiver onBillingSetupFinished = new BroadcastReceiver() {
        // Registered in sdk_start for BillingSetupFinished; when SWIAPHelper.enableHelper is
        // false, every IAP receiver returns at once.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!SWIAPHelper.enableHelper) {
                debugLog("SWIAPHelper disabled, return.");
                return ;
            }
            // Boolean.parseBoolean returns true only for "true" in any case, so a missing or
            // different "ok" extra is treated as billing not ready.
            String data = intent.getStringExtra("ok");
            boolean status = Boolean.parseBoolean(data);
            if (status) {
                debugLog("Billing service is ready. Retrieved products and resume purchases.");

                // Once billing is ready, product data is fetched first and pending purchases are
                // resumed second, both through the static wrappers below.
                retrieveProducts();
                resumePurchases();
            } else {
                debugLog("IAB is not ready.");
            }

        }
    };

    /* consume listener */
    private final BroadcastReceiver onConsumeFinished = new BroadcastReceiver() {
        // Reacts to ConsumeFinished: it reads product id and receipt from the JSON extra, then
        // takes the prices from the IAP config rather than from the purchase. The USD price goes
        // to the REST log and the JPY price to AdjustHelper.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!SWIAPHelper.enableHelper) {
                debugLog("SWIAPHelper disabled, return.");
                return ;
            }
            String consumeListenerJsonString = intent.getStringExtra("consumeListenerJson");

            // Malformed JSON lands in the JSONException catch; any other failure, including a
            // missing config item, lands in the generic catch. Either way, nothing is logged for
            // the purchase.
            try {
                JSONObject consumeListenerJson = new JSONObject(consumeListenerJsonString);
                String productId = consumeListenerJson.optString("productId");
                String receipt = consumeListenerJson.optString("receipt");

                // If the lookup gives no item, reading usdPrice throws, and the purchase is
                // neither logged to the REST API nor tracked as revenue.
                SWIAPConfig.SWIAPConfigItem configItem = SWIAPHelper.getSharedInstance().getSWIAPConfigItem(productId);
                double usdVal = configItem.usdPrice;
                double jpyVal = configItem.jpyPrice;
                String adjustToken = configItem.adjustToken;

                // Log on SW RESTful API
                internal_logIapPurchase(productId, usdVal, receipt, "USD");

                // Log on adjust
                AdjustHelper.trackRevenueEvent(adjustToken, jpyVal, "JPY");

            } catch (JSONException e) {
                errorLog("Parsing json failed, error : " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                errorLog("Error in consume, error : " + e.getMessage());
                e.printStackTrace();
            }
        }
    };

    /* acknowledge purchases listener */
    private final BroadcastReceiver onAcknowledgePurchaseFinished = new BroadcastReceiver() {
        // Does the same work as the consume receiver, for AcknowledgePurchaseFinished; the extra
        // it reads is also named "consumeListenerJson".
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!SWIAPHelper.enableHelper) {
                debugLog("SWIAPHelper disabled, return.");
                return ;
            }
            String consumeListenerJsonString = intent.getStringExtra("consumeListenerJson");

            try {
                JSONObject consumeListenerJson = new JSONObject(consumeListenerJsonString);
                String productId = consumeListenerJson.optString("productId");
                String receipt = consumeListenerJson.optString("receipt");

                SWIAPConfig.SWIAPConfigItem configItem = SWIAPHelper.getSharedInstance().getSWIAPConfigItem(productId);
                double usdVal = configItem.usdPrice;
                double jpyVal = configItem.jpyPrice;
                String adjustToken = configItem.adjustToken;

                // Log on SW RESTful API
                internal_logIapPurchase(productId, usdVal, receipt, "USD");

                // Log on adjust
                AdjustHelper.trackRevenueEvent(adjustToken, jpyVal, "JPY");

            } catch (JSONException e) {
                errorLog("Parsing json failed, error : " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                errorLog("Error in Acknowledge, error : " + e.getMessage());
                e.printStackTrace();
            }
        }
    };

    /* FCM push keys */
    public static final String SWSDK_FCM_DEFAULT_TOPIC = "drasano_topic";
    /**
     * parseRemoteConfig reads this key from a push message and expects its value to be a string
     * that itself holds JSON.
     */
    public static final String SWSDK_FCM_PUSH_BODY = "body";
    public static final String SWSDK_FCM_PUSH_TITLE = "title";
    public static final String SWSDK_FCM_TOKEN_KEY = "SwfcmToken";

    /* Receive push event */
    public static final String SWSDK_PUSH_KEY = "SwPush";
    /**
     * Registered in sdk_init for SdkReceivePushMsg; the cached launch push replayed by sdk_start
     * also arrives here.
     */
    private final BroadcastReceiver onRecevivePush = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message text travels under the "SwPush" extra, the same key onActivityCreated
            // looks for in a saved Bundle.
            String pushMsg = (String)intent.getExtras().get(SWSDK_PUSH_KEY);

            // A plain substring test on the raw text; messages without "remoteConfig" anywhere are
            // ignored by this receiver.
            if(pushMsg.contains("remoteConfig")){
                parseRemoteConfig(pushMsg);
            }
        }
    };

    /* Error Type */
    private static final String SWSDK_ERROR_CODE = "code";
    private static final String SWSDK_ERROR_MESSAGE = "message";
    private static final String SWSDK_ERROR_CODE_SDK_NOT_INIT = "-2";
    private static final String SWSDK_ERROR_CODE_SDK_INIT_FAIL = "-1";
    private static final String SWSDK_ERROR_CODE_LOGIN_NOT_INIT = "-3";
    /**
     * Reported as the error code whenever a login or REST reply cannot be parsed, so listeners get
     * "1000" instead of a server code.
     */
    private static final String SWSDK_ERROR_CODE_SERVER_ERR = "1000";

    //private constructor for single instance
    private SwsdkAPI(){};

    //Initialize its single instance
    public static SwsdkAPI getInstance(){
        // Created on first use. The log helpers also call this, so even a debugLog made before
        // sdk_init creates the instance.
        if(s_instance == null){
            s_instance = new SwsdkAPI();
        }
        return s_instance;
    }

    private void dispose() {
        appMainActivity = null;
        appContext = null;
        util.dispose();
        util = null;
        heartBeatTask = null;
    }

    //Print debug log
    public static void debugLog(String s){
        // Debug lines print only when the static isDebug or the instance's isForceLogging is true;
        // infoLog and errorLog always print.
        if(isDebug || SwsdkAPI.getInstance().isForceLogging)
            largeLog("[DEBUG]" + logTAG + SwsdkAPI.getSdkVersion(), s);
    }

    //print info log
    public static void infoLog(String s){
        largeLog("[INFO]" + logTAG + SwsdkAPI.getSdkVersion(), s);
    }

    //print error log
    public static void errorLog(String s ){
        largeErrorLog("[ERROR]" + logTAG + SwsdkAPI.getSdkVersion(), s);
    }

    //print support large log data
    private static void largeLog(String tag, String content) {
        // Splits the text into 4000-character pieces and recurses on the rest. For example, a
        // 9500-character message prints as 4000, 4000 and 1500 characters under the same tag.
        if (content.length() > 4000) {
            android.util.Log.d(tag, content.substring(0, 4000));
            largeLog(tag, content.substring(4000));
        } else {
            android.util.Log.d(tag, content);
        }
    }

    //print error support large log data
    private static void largeErrorLog(String tag, String content) {
        // Uses the same chunking as largeLog, but at error level.
        if (content.length() > 4000) {
            android.util.Log.e(tag, content.substring(0, 4000));
            largeErrorLog(tag, content.substring(4000));
        } else {
            android.util.Log.e(tag, content);
        }
    }

    /**
     * Must be called before sdk_start, which relies on the appContext and config loaded here and
     * bails out if this step failed.
     */
    protected static void sdk_init(Application application){
        SwsdkAPI.getInstance().internal_sdk_init(application);
    }

    //Public APIs
    public static void sdk_start(Activity mainActivity){
        // The activity passed here is stored even when init has already completed or failed.
        SwsdkAPI.getInstance().internal_sdk_start(mainActivity);
    }

    public static void loginInit() {
        SwsdkAPI.getInstance().internal_loginInit();
    }

    public static void loginInitWithCustomId(String customId) {
        SwsdkAPI.getInstance().internal_loginInitWithCustomId(customId);
    }

    public static void loginGetUser() {
        SwsdkAPI.getInstance().internal_loginGetUser();
    }

    public static void loginNewUser() {
        SwsdkAPI.getInstance().internal_loginNewUser();
    }

    public static void loginRestoreUser(String restoreCode) {
        SwsdkAPI.getInstance().internal_loginRestoreUser(restoreCode);
    }

    public static void logFtue(int ftue) {
        SwsdkAPI.getInstance().internal_logFtue(ftue);
    }

    /**
     * The value is sent rounded to two decimals, and a currency other than USD only causes a
     * warning.
     */
    public static void logIapPurchase(String productId, double value, String receipt, String currency) {
        SwsdkAPI.getInstance().internal_logIapPurchase(productId, value, receipt, currency);
    }

    public static void logItemDelivery(String base64EncodedReceipt) {
        SwsdkAPI.getInstance().internal_logItemDelivery(base64EncodedReceipt);
    }

    public static void logViPurchase(String productId, double value, String currency, int qty, String tag) {
        SwsdkAPI.getInstance().internal_logViPurchase(productId, value, currency, qty, tag);
    }

    /**
     * With no type given, the level is counted as a user level.
     */
    public static void logLevel(int level) {
        SwsdkAPI.getInstance().internal_logLevel(level, SWLevelUser);
    }

    public static void logLevel(int level, String levelType) {
        SwsdkAPI.getInstance().internal_logLevel(level, levelType);
    }

    public static void logTutorialComplete() {
        SwsdkAPI.getInstance().internal_logTutorialComplete();
    }

    /**
     * The patching and unzip markers are custom events with no value, so they need only a
     * completed init, not a login.
     */
    public static void logPatchingStart() {
        debugLog("logPatchingStart");
        SwsdkAPI.getInstance().internal_logCustomEvent("sw_patch_start", null);
    }

    public static void logPatchingEnd() {
        debugLog("logPatchingEnd");
        SwsdkAPI.getInstance().internal_logCustomEvent("sw_patch_complete", null);
    }

    public static void logResourceUnzipStart() {
        debugLog("logResourceUnzipStart");
        SwsdkAPI.getInstance().internal_logCustomEvent("sw_unzip_start", null);
    }

    public static void logResourceUnzipEnd() {
        debugLog("logResourceUnzipEnd");
        SwsdkAPI.getInstance().internal_logCustomEvent("sw_unzip_complete", null);
    }

    public static void logCustomEvent(String customEvent, String value) {
        SwsdkAPI.getInstance().internal_logCustomEvent(customEvent, value);
    }

    /**
     * Uses appMainActivity, so it needs sdk_start to have run first.
     */
    public static void showFaq() {
        HelpshiftHelper.showFaq(SwsdkAPI.getInstance().appMainActivity);
    }

    /**
     * Converts the JSON text into a map and passes it to the map overload; invalid JSON only
     * prints a stack trace, and nothing is shown.
     */
    public static void showContactUs(String config) {
        try {
            JSONObject jobj = new JSONObject(config);
            Map<String, Object> map = SwsdkAPI.getInstance().util.jsonObjectToMap(jobj);
            showContactUs(map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void showContactUs(Map<String, Object> config) {
        HelpshiftHelper.showContactUs(SwsdkAPI.getInstance().appMainActivity, config);
    }

    public static void logAdjustEvent(String token) {
        AdjustHelper.trackEvent(token);
    }

    public static void logAdjustRevenueEvent(String token, double value, String currency) {
        AdjustHelper.trackRevenueEvent(token, value, currency);
    }

    /**
     * Passes the main activity stored by sdk_start.
     */
    public static void fetchFcmToken() {
        FirebaseHelper.fetchFcmToken(SwsdkAPI.getInstance().appMainActivity);
    }

    public static void subscribeToTopic(String topic) {
        FirebaseHelper.subscribeToTopic(topic);
    }

    public static void unsubscribeFromTopic(String topic) {
        FirebaseHelper.unsubscribeFromTopic(topic);
    }

    // IAP Helper
    public static void initializeIAPHelper() {
        // Gives SWIAPHelper the main activity and the application context; sdk_start already makes
        // this same call.
        SWIAPHelper.getSharedInstance().initializeIAPHelper(SwsdkAPI.getInstance().appMainActivity, SwsdkAPI.getInstance().appContext);
    }

    public static void initializeIAPHelperWithConfig(String jsonString) {
        SWIAPHelper.getSharedInstance().initializeIAPHelperWithConfig(SwsdkAPI.getInstance().appMainActivity, SwsdkAPI.getInstance().appContext, jsonString);
    }

    public static void retrieveProducts() {
        SWIAPHelper.getSharedInstance().retrieveProducts();
    }

    /**
     * The account id prefers the custom id, then the login user id. When both are null, the helper
     * keeps whatever account id it held before.
     */
    public static void purchase(String productId) {
        if (getCustomId() != null) {
            SWIAPHelper.getSharedInstance().setAccountId(getCustomId());
        } else if (getUserID() != null) {
            SWIAPHelper.getSharedInstance().setAccountId(getUserID());
        }
        SWIAPHelper.getSharedInstance().purchase(SwsdkAPI.getInstance().appMainActivity, productId);
    }

    public static void finishTransaction(String purchasePayload) {
        SWIAPHelper.getSharedInstance().finishTransaction(purchasePayload);
    }

    public static void restorePurchases() {
        SWIAPHelper.getSharedInstance().restorePurchases();
    }

    public static void resumePurchases() {
        SWIAPHelper.getSharedInstance().resumePurchases();
    }

    /**
     * Forwards to SWIAPHelper; the boolean is passed through without any handling here.
     */
    public static String getQueryTransactions(boolean global) {
        return SWIAPHelper.getSharedInstance().getQueryTransactions(global);
    }

    public static void setIAPDebug(boolean debug) {
        SWIAPHelper.getSharedInstance().setIsDebug(debug);
    }

    public static boolean isIAPReady() {
        return SWIAPHelper.getSharedInstance().isIAPReady();
    }

    public static void prepareForItemDeliveryWithConfig(String jsonString) {
        SWIAPHelper.getSharedInstance().prepareForItemDeliveryWithConfig(jsonString);
    }

    //Getter and setters=================================================================
    public static String getSdkVersion() {
        // Most getters go through getInstance and simply return the stored field; values loaded
        // from config stay null until sdk_init succeeds.
        return SwsdkAPI.getInstance().sdkVersion;
    }
    public static String getSwAppKey() {
        return SwsdkAPI.getInstance().swAppKey;
    }
    public static String getSwIOSAppId() {
        return SwsdkAPI.getInstance().swIOSAppId;
    }
    public static String getSwAndroidAppId() {
        return SwsdkAPI.getInstance().swAndroidAppId;
    }
    public static String getIosAppId() {return SwsdkAPI.getInstance().iosAppId;}
    public static String getAccessToken() {
        return SwsdkAPI.getInstance().accessToken;
    }
    public static String getUserID() {
        return SwsdkAPI.getInstance().userID;
    }
    public static String getCustomId() {
        // The custom id lives in GeneralUtil, not in a field of this class.
        return SwsdkAPI.getInstance().util.getCustomId();
    }
    public static String getRestoreCode() {
        return SwsdkAPI.getInstance().restoreCode;
    }
    public static String getTrackId() {
        return SwsdkAPI.getInstance().trackID;
    }
    public static String getADID(){
        return  SwsdkAPI.s_instance.util.getAdid();
    }
    public static String getGenId() {
        return SwsdkAPI.getInstance().util.getGenID();
    }
    public static String getAppsFlyerDevKey() {
        return SwsdkAPI.getInstance().appsFlyerDevKey;
    }
    public static String getHelpshiftAppKey() {
        return SwsdkAPI.getInstance().helpshiftAppKey;
    }
    public static String getHelpshiftAndroidAppId() {
        return SwsdkAPI.getInstance().helpshiftAndroidAppId;
    }
    public static String getHelpshiftDomainName() {
        return SwsdkAPI.getInstance().helpshiftDomainName;
    }
    public static String getAdjustAppToken() {
        return SwsdkAPI.getInstance().adjustAppToken;
    }
    public static String getAdjustAppSecretId() {
        return SwsdkAPI.getInstance().adjustAppSecretId;
    }
    public static String getAdjustAppSecretInfo1() {
        return SwsdkAPI.getInstance().adjustAppSecretInfo1;
    }
    public static String getAdjustAppSecretInfo2() {
        return SwsdkAPI.getInstance().adjustAppSecretInfo2;
    }
    public static String getAdjustAppSecretInfo3() {
        return SwsdkAPI.getInstance().adjustAppSecretInfo3;
    }
    public static String getAdjustAppSecretInfo4() {
        return SwsdkAPI.getInstance().adjustAppSecretInfo4;
    }
    /**
     * Copies nothing until init has completed and a getuser, newuser or restoreuser reply has
     * stored a restore code.
     */
    public static void copyRestoreCodeToClipBoard() {
        if(SwsdkAPI.getInstance().isSDKInitCompleted == false)
            return;

        if(s_instance.appContext == null || s_instance.restoreCode == null)
            return;
        SwsdkAPI.getInstance().util.copyToClipBoard(s_instance.appContext, s_instance.restoreCode);
    }

    //register all listener
    private void registerIAPCallback(Context context) {
        // Called only from sdk_start, after init has succeeded. All three receivers are bound to
        // the application context that sdk_init stored.
        debugLog("Register IAP callback.");
        SwNotificationCenter.addObserver(context, SwNotificationCenter.NotificationType.BillingSetupFinished, onBillingSetupFinished);
        SwNotificationCenter.addObserver(context, SwNotificationCenter.NotificationType.ConsumeFinished, onConsumeFinished);
        SwNotificationCenter.addObserver(context, SwNotificationCenter.NotificationType.AcknowledgePurchaseFinished, onAcknowledgePurchaseFinished);
    }

    //deregister all listener
    private void unregisterIAPCallback(Context context) {
        debugLog("Unregister IAP callback.");
        SwNotificationCenter.removeObserver(context, onBillingSetupFinished);
        SwNotificationCenter.removeObserver(context, onConsumeFinished);
        SwNotificationCenter.removeObserver(context, onAcknowledgePurchaseFinished);
    }

    /**
     * Stored in GeneralUtil; it is not kept in this class.
     */
    public static void setPlayerServerIDGameID(String playerServerID, String gameServerID) {
        SwsdkAPI.getInstance().util.setPlayerServerIDGameID(playerServerID, gameServerID);
    }

    //Internal implementation==============================================================

    // Init SW SDK
    private void internal_sdk_init(Application application){
        // Passing null for both configs means the config is read from the asset file and the
        // helper SDKs are started.
        internal_sdk_init(application, null, null);
    }

    /**
     * A non-empty config replaces the asset JSON. A non-empty secondsConfig skips starting the
     * helper SDKs, the version report and item delivery preparation, but the push observer is
     * still registered.
     */
    private void internal_sdk_init(Application application, String config, String secondsConfig){
        infoLog("sdk_init");
        // Repeated calls repost the stored outcome, so a listener that registers late still gets a
        // result.
        if(isSDKInitCompleted){
            errorLog("sdk_init already completed");
            SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.SdkInitSuccess, null);
            return;
        }
        if(isSDKInitFailed){
            errorLog("sdk_init already failed");
            SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.SdkInitFail, null);
            return;
        }

        // The application context is stored rather than an activity, and registering lifecycle
        // callbacks is what drives heartbeat start and stop and the caching of launch pushes.
        appContext = application.getApplicationContext();
        application.registerActivityLifecycleCallbacks(this);

        isTrackIdRetrieved = false;

        // Created before the try block so that it exists, even empty, when loading fails.
        levelDurationDict = new LinkedHashMap<String, Long>();

        try{
            //load Sw sdk defined json file
            String sdkConfig;
            if(config == null || config.length() == 0) {
                sdkConfig = GeneralUtil.loadJSONFromAsset(appContext);
            } else {
                sdkConfig = config;
            }
            // Missing required config keys make loadSdkConfig throw, and the catch below turns
            // that into a permanent init failure.
            loadSdkConfig(sdkConfig);

            // The save file must give a token, a genId and all five level keys; getString or
            // getLong throws on any missing one, and the whole init fails.
            JSONObject saveFileJObj = util.loadSdkSaveFile(appContext);
            accessToken = saveFileJObj.getString("token");
            util.init(saveFileJObj.getString("genId"), appContext);

            // Each stored value is the epoch time in milliseconds of the last logged level-up of
            // that type, as internal_logLevel writes it.
            long userDueration = saveFileJObj.getLong(SWLevelUser);
            long mapDueration = saveFileJObj.getLong(SWLevelMap);
            long pvpDueration = saveFileJObj.getLong(SWLevelPvp);
            long guildDueration = saveFileJObj.getLong(SWLevelGuild);
            long kingdomDueration = saveFileJObj.getLong(SWLevelKingdom);
            levelDurationDict.put(SWLevelUser, userDueration);
            levelDurationDict.put(SWLevelMap, mapDueration);
            levelDurationDict.put(SWLevelPvp, pvpDueration);
            levelDurationDict.put(SWLevelGuild, guildDueration);
            levelDurationDict.put(SWLevelKingdom, kingdomDueration);

            // This branch is entered when the save file has "forceLogging" or an asset named
            // "forceLogging" exists. The save file's value wins; the asset alone turns it on.
            if(saveFileJObj.has("forceLogging") || util.isAssetExists(appContext, "forceLogging")) {
                setForceLogging(saveFileJObj.optBoolean("forceLogging", true));
            }
        }catch(Exception exception){
            // Stays set for the life of the process; every later sdk_start only posts SdkInitFail
            // and returns.
            errorLog("isSDKInitFailed");
            exception.printStackTrace();
            isSDKInitFailed = true;
            return;
        }

        // start 3rd party sdks
        if ((secondsConfig == null || secondsConfig.length() == 0)) {
            // Each helper gets the object it expects: AppsFlyer and Helpshift take the
            // Application, Adjust and Firebase take the application context.
            AppsflyerHelper.appsflyer_init(application);
            HelpshiftHelper.helpshift_init(application);
            AdjustHelper.adjust_init(appContext);
            FirebaseHelper.firebase_init(appContext);

            //Log 3rd party service sdk version
            infoLog("\n\nSdk version report:\n{" +
                    "\n\tAdjust: " + AdjustHelper.getSdkVersion() +
                    "\n\tAppsFlyer:" + AppsflyerHelper.getSdkVersion() +
                    "\n\tHelpShift:" + HelpshiftHelper.getSdkVersion() +
                    "\n\tIapHelper:" + SWIAPHelper.getVersion() +
                    "\n}\n");

            //prepare item delivery
            SWIAPHelper.getSharedInstance().prepareForItemDelivery(appContext);
        }

        //listen to push notification
        SwNotificationCenter.addObserver(appContext, SwNotificationCenter.NotificationType.SdkReceivePushMsg, onRecevivePush);

        // Runs on every successful init, whether or not the helper SDKs were started above.
        AppsflyerHelper.enableTCFDataCollection();
    }

    // Init SW start SDK
    private void internal_sdk_start(Activity mainActivity){
        // The steps after the guards run only until onPostExecute sets isSDKInitCompleted, so a
        // second sdk_start made before then passes the guards again.
        infoLog("sdk_start");
        setAppMainActivity(mainActivity);
        if(isSDKInitCompleted){
            debugLog("sdk_init already completed");
            SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.SdkInitSuccess, null);
            return;
        }

        if(isSDKInitFailed){
            SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.SdkInitFail, null);
            return;
        }

        // Subscribes the device to the default topic every time start gets past the guards.
        FirebaseHelper.subscribeToTopic(SWSDK_FCM_DEFAULT_TOPIC);
        registerIAPCallback(appContext);

        // Consent
        SWUMPConsentHelper.getSharedInstance().initialiseConsentUMPHelper(appMainActivity);

        // Initiate IAP
        SWIAPHelper.getSharedInstance().initializeIAPHelper(appMainActivity, appContext);

        //wait until the advertising id is retrieved
        new AsyncTask<String, String, String>() {
            protected void onPreExecute(){
                super.onPreExecute();

            }

            // Polls every 500 ms on a worker thread until util reports the advertising id lookup
            // is done. The task runs on the thread pool rather than the default serial executor,
            // so this wait does not hold up tasks started with execute(). An exception, such as an
            // interrupted sleep, ends the wait, and init still completes.
            protected String doInBackground(String... params) {
                try {
                    do{
                        Thread.sleep(500);
                    }while (util.getAdidCompleted() != true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            // Runs on the main thread. It sets the completion flag before posting success, so
            // listeners can call login methods straight away. A push cached from onActivityCreated
            // is then replayed through SwNotificationCenter and cleared, so it is delivered once.
            protected void onPostExecute(String result){
                isSDKInitCompleted = true;
                SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.SdkInitSuccess, null);

                if(launchPushMsgCache != null){
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put(SWSDK_PUSH_KEY, launchPushMsgCache);
                    SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.SdkReceivePushMsg, data);
                    launchPushMsgCache = null;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Kept as a separate setter; it is called on every sdk_start, before the init checks.
     */
    private void setAppMainActivity(Activity mainActivity){
        appMainActivity = mainActivity;
    }

    /**
     * Called after login and whenever the main activity resumes. Nothing starts until a track id
     * is known, and a running task is left alone.
     */
    private void startHeartBeat(){
        //make sure app is basically started, trackid is retrieved
        //otherwise, return directly.
        if(this.isTrackIdRetrieved == false)
            return;

        //skip if heartbeat already started
        if(null != heartBeatTask && !heartBeatTask.isStop())
            return;

        // make sure no hanging task , stop it.
        this.stopHeartBeat();

        // A new task is created on each start because an AsyncTask instance can be executed only
        // once.
        heartBeatTask = new HeartBeatTask(this);
        heartBeatTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called when the main activity pauses, and by startHeartBeat to clear a finished task before
     * making a new one.
     */
    private void stopHeartBeat(){
        if(null != heartBeatTask) {
            heartBeatTask.stopTask();
            heartBeatTask = null;
        }
    }

    /**
     * Sends the token loaded from the save file, or the token from the last login reply. The reply
     * goes to onLoginAPICompleted as INIT_API, and only that path unlocks tracking.
     */
    private void internal_loginInit() {
        debugLog("loginInit");

        //only start to do restAPI when sdk init is complete.
        if(isSDKInitCompleted == false){
            errorLog("ERROR:Swsdk init Incomplete!!, please do sdk_start first");
            return;
        }

        CallLoginAPI.callLoginAPI(CallLoginAPI.INIT_API, this, swAppKey, getLoginAPIParams());
    }

    /**
     * No server call is made. When util accepts the custom id, doAfterLoginInit runs at once with
     * whatever trackID an earlier reply stored, and no LoginInitSuccess notification is posted.
     */
    private void internal_loginInitWithCustomId(String customId) {
        debugLog("loginInitWithCustomId");

        //only start to do restAPI when sdk init is complete.
        if(isSDKInitCompleted == false){
            errorLog("ERROR:Swsdk init Incomplete!!, please do sdk_start first");
            return;
        }

        if (util.setCustomId(customId)) {
            // Bypass server for this api, so need to do needed tracks here as well
            this.doAfterLoginInit();
        }
    }

    /**
     * Uses the same token-bearing parameters as loginInit; the reply fills userID and restoreCode
     * but does not set isTrackIdRetrieved.
     */
    private void internal_loginGetUser() {
        debugLog("loginGetUser");

        //only start to do restAPI when sdk init is complete.
        if(isSDKInitCompleted == false){
            errorLog("ERROR:Swsdk init Incomplete!!, please do sdk_start first");
            return;
        }

        CallLoginAPI.callLoginAPI(CallLoginAPI.GET_USER_API, this, swAppKey, getLoginAPIParams());
    }

    /**
     * Sends only the general login parameters, without the stored token.
     */
    private void internal_loginNewUser() {
        debugLog("loginNewUser");

        //only start to do restAPI when sdk init is complete.
        if(isSDKInitCompleted == false){
            errorLog("ERROR:Swsdk init Incomplete!!, please do sdk_start first");
            return;
        }

        CallLoginAPI.callLoginAPI(CallLoginAPI.NEW_USER_API, this, swAppKey, util.getGeneralLoginApiParam());
    }

    /**
     * Sends the general parameters plus the restore code under "code".
     */
    private void internal_loginRestoreUser(String restoreCode) {
        debugLog("loginRestoreUser:" + restoreCode);

        //only start to do restAPI when sdk init is complete.
        if(isSDKInitCompleted == false){
            errorLog("ERROR:Swsdk init Incomplete!!, please do sdk_start first");
            return;
        }

        CallLoginAPI.callLoginAPI(CallLoginAPI.RESTORE_USER_API, this, swAppKey, getLoginRestoreParams(restoreCode));
    }

    /**
     * Called only from doAfterLoginInit, which has already set isTrackIdRetrieved, so the second
     * guard passes there.
     */
    private void internal_logAccess() {
        debugLog("logAccess");
        //only start to do restAPI when sdk init is complete.
        if(isSDKInitCompleted == false){
            errorLog("ERROR:Swsdk init Incomplete!!, please do sdk_start first");
            return;
        }

        if(isTrackIdRetrieved == false){
            errorLog("ERROR:LoginInit Incomplete!!, please do loginInit first");
            return;
        }

        CallRestAPI.callRestAPI(CallRestAPI.LOG_ACCESS_API, this, util.getRestApiParam(swAndroidAppId, trackID));
        FirebaseHelper.logLogin(appContext);
    }

    /**
     * Sends a fixed "tc"="c" flag, then reports the completion to AppsFlyer and Firebase.
     */
    private void internal_logTutorialComplete() {
        debugLog("logTutorialComplete");
        //only start to do restAPI when sdk init is complete.
        if(isSDKInitCompleted == false){
            errorLog("ERROR:Swsdk init Incomplete!!, please do sdk_start first");
            return;
        }

        if(isTrackIdRetrieved == false){
            errorLog("ERROR:LoginInit Incomplete!!, please do loginInit first");
            return;
        }

        Map<String, String> params = util.getRestApiParam(swAndroidAppId, trackID);
        params.put("tc" , "c");
        CallRestAPI.callRestAPI(CallRestAPI.LOG_TUTORIALCOMPLETE_API, this, params);

        //log tutorial completion message for appsflyer
        AppsflyerHelper.trackTutorialCompletion(appContext);

        //log to firebase
        FirebaseHelper.logTutorialComplete(appContext);
    }

    /**
     * The currency check only warns, so non-USD values are still sent. AppsflyerHelper receives
     * the unrounded value, while the REST call gets the rounded text.
     */
    private void internal_logIapPurchase(String productId, double value, String receipt, String currency) {
        debugLog("logIapPurchase:productId:" + productId + " value:" + value + " currency:" + currency + " receipt:" + receipt);
        //only start to do restAPI when sdk init is complete.
        if(isSDKInitCompleted == false){
            errorLog("ERROR:Swsdk init Incomplete!!, please do sdk_start first");
            return;
        }

        if(isTrackIdRetrieved == false){
            errorLog("ERROR:LoginInit Incomplete!!, please do loginInit first");
            return;
        }

        if(!(currency.toLowerCase().equals("usd"))){
            errorLog("logIapPurchase:warning, currency is not usd, it is advised always use \"USD\" in currency and value");
        }

        Map<String, String> params = util.getRestApiParam(swAndroidAppId, trackID);
        params.put("item", productId);
        // The value is rounded to two decimals with '.' as the decimal point whatever the device
        // locale is. For example, 4.999 becomes "5.00".
        params.put("val", String.format(Locale.US, "%.2f", value));
        params.put("receipt", receipt);
        params.put("currency", currency);
        CallRestAPI.callRestAPI(CallRestAPI.LOG_IAPPURCHASE_API, this, params);
        AppsflyerHelper.trackIapPurchase(appContext, productId, value, currency);
    }

    /**
     * The item delivery switch is checked before the init and login guards, and its message goes
     * out at info level. The receipt is decoded by util into key, price, priceCurrency and
     * transactionId, which are sent with channel "web".
     */
    private void internal_logItemDelivery(String base64EncodedReceipt) {
        if (!SWIAPHelper.enableItemDelivery) {
            infoLog("Item delivery is disabled");
            return;
        }

        //only start to do restAPI when sdk init is complete.
        if(isSDKInitCompleted == false){
            errorLog("ERROR:Swsdk init Incomplete!!, please do sdk_start first");
            return;
        }

        if(isTrackIdRetrieved == false){
            errorLog("ERROR:LoginInit Incomplete!!, please do loginInit first");
            return;
        }

        Map<String,String> itemDeliveryParam = util.getItemDeliveryParm(base64EncodedReceipt);
        String itemDeliveryPrice = itemDeliveryParam.get("price");

        debugLog("internal_logItemDelivery:key:" + itemDeliveryParam.get("key") + " val:" + itemDeliveryPrice +
                " currency:" + itemDeliveryParam.get("priceCurrency") + " txnid:" + itemDeliveryParam.get("transactionId") +
                " receipt:" + base64EncodedReceipt);

        Map<String, String> params = util.getRestApiParam(swAndroidAppId, trackID);
        params.put("channel", "web");
        params.put("item", itemDeliveryParam.get("key"));
        params.put("val", itemDeliveryPrice);
        params.put("currency", itemDeliveryParam.get("priceCurrency"));
        params.put("txnid", itemDeliveryParam.get("transactionId"));
        params.put("receipt", base64EncodedReceipt);
        CallRestAPI.callRestAPI(CallRestAPI.LOG_ITEM_DELIVERY, this, params);

        // The REST call above goes out even with a null price; the AppsFlyer and Firebase revenue
        // calls are made only when a price exists.
        if(itemDeliveryPrice != null) {
            AppsflyerHelper.trackWebShopIapPurchase(appContext,
                    itemDeliveryParam.get("key"),
                    Double.parseDouble(itemDeliveryParam.get("price")),
                    itemDeliveryParam.get("priceCurrency"));
            FirebaseHelper.logItemDelivery(appContext,
                    itemDeliveryParam.get("key"),
                    Double.parseDouble(itemDeliveryPrice),
                    itemDeliveryParam.get("priceCurrency"),
                    itemDeliveryParam.get("transactionId"));
        }

        // Adjust Logging
        if(!SWIAPHelper.requireItemDeliveryConfig) return;
        // Used only when requireItemDeliveryConfig is true. The Adjust token and JPY price come
        // from the item delivery config for this key, and an unknown product or empty token is
        // logged and skipped.
        SWIAPConfig.SWIAPConfigItem configItem = SWIAPHelper.getSharedInstance().getSWItemDeliveryItem(itemDeliveryParam.get("key"));
        if(configItem == null) {
            debugLog("Product : " +  itemDeliveryParam.get("key") + " not found.");
        } else if (configItem.adjustToken.isEmpty()) {
            debugLog( "Product : " + configItem.productId + ", missing adjust token. skip log adjust.");
        } else {
            AdjustHelper.trackRevenueEvent(configItem.adjustToken, configItem.jpyPrice, "JPY");
        }
    }

    /**
     * The public wrapper's productId arrives here as vcurrency. Unlike logIapPurchase, the amount
     * is not rounded: 1.5 is sent as "1.5" and 100 as "100.0", and a null tag becomes the text
     * "null".
     */
    private void internal_logViPurchase(String vcurrency, double vamount, String currency, int vqty, String tag) {
        debugLog("logViPurchase:productId:" + vcurrency + " value:" + vamount + " qty:" + vqty + " currency:" + currency + " tag:" + tag);
        //only start to do restAPI when sdk init is complete.
        if(isSDKInitCompleted == false){
            errorLog("ERROR:Swsdk init Incomplete!!, please do sdk_start first");
            return;
        }

        if(isTrackIdRetrieved == false){
            errorLog("ERROR:LoginInit Incomplete!!, please do loginInit first");
            return;
        }

        Map<String, String> params = util.getRestApiParam(swAndroidAppId, trackID);
        params.put("item", vcurrency);
        params.put("val", String.valueOf(vamount));
        params.put("qty", String.valueOf(vqty));
        params.put("tag", String.valueOf(tag));
        params.put("currency", currency);
        CallRestAPI.callRestAPI(CallRestAPI.LOG_VIPURCHASE_API, this, params);
    }

    /**
     * Besides the REST step log, sends a "sw_ftue" custom event whose value is JSON, for example
     * {"sw_value":3} for step 3; that event needs only a completed init.
     */
    private void internal_logFtue(int ftue) {
        debugLog("logFtue:" + ftue);
        //only start to do restAPI when sdk init is complete.
        if(isSDKInitCompleted == false){
            errorLog("ERROR:Swsdk init Incomplete!!, please do sdk_start first");
            return;
        }

        if(isTrackIdRetrieved == false){
            errorLog("ERROR:LoginInit Incomplete!!, please do loginInit first");
            return;
        }

        Map<String, String> params = util.getRestApiParam(swAndroidAppId, trackID);
        params.put("step", String.valueOf(ftue));
        CallRestAPI.callRestAPI(CallRestAPI.LOG_FTUE_API, this, params);

        //log custom event
        String customEventName = "sw_ftue";
        String eventValue = "{\"sw_value\":" + ftue + "}";
        logCustomEvent(customEventName, eventValue);
    }

    /**
     * The AppsFlyer and Firebase level events fire before the type is checked. An unknown type
     * still reaches them, but it gets no REST call and no timestamp update.
     */
    private void internal_logLevel(int level, String levelType) {
        debugLog("logLevel:" + level + " type:" + levelType);
        //only start to do restAPI when sdk init is complete.
        if(isSDKInitCompleted == false){
            errorLog("ERROR:Swsdk init Incomplete!!, please do sdk_start first");
            return;
        }

        if(isTrackIdRetrieved == false){
            errorLog("ERROR:LoginInit Incomplete!!, please do loginInit first");
            return;
        }

        //log to appsflyer
        AppsflyerHelper.trackLevelAchieved(appContext, level);

        //log to firebase
        FirebaseHelper.logLevelUp(appContext, level, levelType);

        Map<String, String> params = null;
        String levelDueration;

        if(levelType.equals(SWLevelGuild) ||
                levelType.equals(SWLevelKingdom) ||
                levelType.equals(SWLevelMap) ||
                levelType.equals(SWLevelPvp) ||
                levelType.equals(SWLevelUser)){
            // find dueration
            if(levelDurationDict == null){
                errorLog("logLevel:ERROR: levelDurationDict is null!");
                return;
            }

            // Holds the previous level-up time for this type, from the save file or from an
            // earlier call in this run.
            Long lastLevelUpTimeStamp = levelDurationDict.get(levelType);
            if(lastLevelUpTimeStamp == null){
                errorLog("logLevel:ERROR:cannot find levelType duration!");
                return;
            }

            // current timestamp
            Long currentTimeStamp = System.currentTimeMillis();


            debugLog("logLevel by time:" + currentTimeStamp);
            // Gives whole seconds since the previous level-up of the same type, truncated. For
            // example, stored 1,000,000 ms and now 1,125,900 ms give "125".
            levelDueration = String.valueOf((currentTimeStamp - lastLevelUpTimeStamp) / 1000);


            // Log rest api
            params = util.getRestApiParam(swAndroidAppId, trackID);
            params.put("val", String.valueOf(level));
            params.put("typ", levelType);
            params.put("dur", levelDueration);
            CallRestAPI.callRestAPI(CallRestAPI.LOG_LEVEL_API, this, params);

            //save to disk for next time app start
            levelDurationDict.put(levelType, currentTimeStamp);
            // The new timestamp is saved at once, so the next level-up is measured from this one
            // even across app restarts.
            writeSdkSaveFile();
        }
        else{
            errorLog("logLevel:Error:incorrect level type found! " +
                    "please use one of the followings constants:" +
                    "SwsdkAPI.SWLevelGuild/SwsdkAPI.SWLevelKingdom" +
                    "/SwsdkAPI.SWLevelMap/SwsdkAPI.SWLevelPvp" +
                    "/SwsdkAPI.SWLevelUser");
        }
    }

    /**
     * Invoked on each HeartBeatTask tick. Its guards log at debug level, so skipped ticks stay
     * silent unless debug or force logging is on.
     */
    private void internal_logheartbeat() {
        if(isSDKInitCompleted == false){
            debugLog("ERROR:Swsdk init Incomplete!!, please do sdk_start first");
            return;
        }

        if(isTrackIdRetrieved == false){
            debugLog("ERROR:LoginInit Incomplete!!, please do loginInit first");
            return;
        }
        Map<String, String> params = util.getRestApiParam(swAndroidAppId, trackID);
        // Sends the device's local hour, minute and second together with the configured interval.
        int hh = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int mm = Calendar.getInstance().get(Calendar.MINUTE);
        int ss = Calendar.getInstance().get(Calendar.SECOND);
        params.put("int", String.valueOf(HEARTBEAT_INTERVAL));
        params.put("hh", String.valueOf(hh));
        params.put("mm", String.valueOf(mm));
        params.put("ss", String.valueOf(ss));
        CallRestAPI.callRestAPI(CallRestAPI.LOG_HEARTBEAT_API, this, params);
    }

    /**
     * Needs only a completed init, not a login. The value must be the text of a JSON object,
     * converted to a map for AppsFlyer and a Bundle for Firebase.
     */
    private void internal_logCustomEvent(String event, String value) {
        debugLog("logCustomEvent:" + event + " " + value);
        //only start to do restAPI when sdk init is complete.
        if(isSDKInitCompleted == false){
            errorLog("ERROR:Swsdk init Incomplete!!, please do sdk_start first");
            return;
        }

        // With a null or empty value, AppsFlyer receives an empty map and Firebase a null Bundle.
        Map<String, Object> resultMap = new HashMap<>();
        Bundle resultBundle = null;

        if((value != null) && (value.length() >0)){
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                resultMap = util.jsonObjectToMap(jsonObject);
                resultBundle = GeneralUtil.convertJsonToBundle(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //appsflyer log custom event with value
        AppsflyerHelper.trackCustomEventWithValue(appContext, event, resultMap);

        //Firebase log custom event with value
        FirebaseHelper.logEventWithValue(appContext, event, resultBundle);
    }

    /**
     * Starts from the general login parameters and adds only the restore code.
     */
    private Map<String, String> getLoginRestoreParams(String restoreCode){
        Map<String, String> map = util.getGeneralLoginApiParam();

        map.put("code", restoreCode);
        return map;
    }

    /**
     * The token can be null when neither the save file nor a login reply has supplied one.
     */
    private Map<String, String> getLoginAPIParams() {
        Map<String, String> map = util.getGeneralLoginApiParam();
        map.put("token", accessToken);

        return map;
    }

    /**
     * Writes the same keys that internal_sdk_init reads back: the token, the genId and the five
     * level timestamps. It runs after each logged level and each successful login reply, and a
     * failure is only printed.
     */
    private void writeSdkSaveFile(){
        try {
            JSONObject saveFileJObj = new JSONObject();
            saveFileJObj.put("token", accessToken);
            saveFileJObj.put("genId", util.getGenID());

            long userDueration = levelDurationDict.get(SWLevelUser);
            long mapDueration = levelDurationDict.get(SWLevelMap);
            long pvpDueration = levelDurationDict.get(SWLevelPvp);
            long guildDueration = levelDurationDict.get(SWLevelGuild);
            long kingdomDueration = levelDurationDict.get(SWLevelKingdom);
            saveFileJObj.put(SWLevelUser, userDueration);
            saveFileJObj.put(SWLevelMap, mapDueration);
            saveFileJObj.put(SWLevelPvp, pvpDueration);
            saveFileJObj.put(SWLevelGuild, guildDueration);
            saveFileJObj.put(SWLevelKingdom, kingdomDueration);

            util.writeSdkSaveFile(appContext, saveFileJObj);

        }
        catch (Exception exception){
            exception.printStackTrace();
        }
    }

    //load Sw sdk json file
    private void loadSdkConfig(String sdkConfig) throws JSONException, IOException {
        // Only the length of the config is logged here; the individual values are logged further
        // down.
        debugLog("loadSdkConfig:" + sdkConfig.length());
        // The four ids read next are required, so a missing one throws and aborts init. The other
        // groups are optional.
        JSONObject jobj = new JSONObject(sdkConfig);
        swAppKey = jobj.getString("swAppKey");
        swIOSAppId = jobj.getString("swIOSAppId");
        iosAppId = jobj.getString("iosAppId");
        swAndroidAppId = jobj.getString("swAndroidAppId");
        // AppsFlyer is optional; when it is absent, the dev key stays null.
        if(jobj.has("appsFlyerDevKey"))
            appsFlyerDevKey = jobj.getString("appsFlyerDevKey");

        // Once helpshiftAppKey is present, the domain name and Android app id become required too.
        if (jobj.has("helpshiftAppKey")) {
            helpshiftAppKey = jobj.getString("helpshiftAppKey");
            helpshiftDomainName = jobj.getString("helpshiftDomainName");
            helpshiftAndroidAppId = jobj.getString("helpshiftAndroidAppId");
        }

        if (jobj.has("adjustAppToken")) {
            adjustAppToken = jobj.getString("adjustAppToken");
        }

        // The four secret entries are required only when adjustAppSecretId is present.
        if (jobj.has("adjustAppSecretId")) {
            adjustAppSecretId = jobj.getString("adjustAppSecretId");
            adjustAppSecretInfo1 = jobj.getString("adjustAppSecretInfo1");
            adjustAppSecretInfo2 = jobj.getString("adjustAppSecretInfo2");
            adjustAppSecretInfo3 = jobj.getString("adjustAppSecretInfo3");
            adjustAppSecretInfo4 = jobj.getString("adjustAppSecretInfo4");
        }

        infoLog("swAppKey:" + swAppKey);
        infoLog("swIOSAppId:" + swIOSAppId);
        infoLog("iosAppId:" + iosAppId);
        infoLog("swAndroidAppId:" + swAndroidAppId);
        infoLog("appsFlyerDevKey:" + appsFlyerDevKey);
        infoLog("helpshiftAppKey:" + helpshiftAppKey);
        infoLog("helpshiftDomainName:" + helpshiftDomainName);
        infoLog("helpshiftAndroidAppId:" + helpshiftAndroidAppId);
        infoLog("adjustAppToken:" + adjustAppToken);
        infoLog("adjustAppSecretId:" + adjustAppSecretId);
        // secret values are masked in the log
        infoLog("adjustAppSecretInfo1:" + (adjustAppSecretInfo1 == null ? null : "***"));
        infoLog("adjustAppSecretInfo2:" + (adjustAppSecretInfo2 == null ? null : "***"));
        infoLog("adjustAppSecretInfo3:" + (adjustAppSecretInfo3 == null ? null : "***"));
        infoLog("adjustAppSecretInfo4:" + (adjustAppSecretInfo4 == null ? null : "***"));

        //get enable appsflyer flag
        if(jobj.has("enable_appsflyer"))
            AppsflyerHelper.enableHelper = jobj.getBoolean("enable_appsflyer");

        //get enable adjust flag
        if (jobj.has("enable_adjust")) {
            // Each enable flag sets a static field on its helper class, and an absent key leaves
            // that field's default in place.
            AdjustHelper.enableHelper = jobj.getBoolean("enable_adjust");
        }

        //get enable helpshift flag
        if(jobj.has("enable_helpshift"))
            HelpshiftHelper.enableHelper = jobj.getBoolean("enable_helpshift");

        //get enable firebase flag
        if(jobj.has("enable_firebase"))
            FirebaseHelper.enableHelper = jobj.getBoolean("enable_firebase");

        //get enable iap helper flag
        if(jobj.has("enable_iaphelper"))
            SWIAPHelper.enableHelper = jobj.getBoolean("enable_iaphelper");

        //get enable item delvery helper flag
        if(jobj.has("enable_itemdelivery"))
            SWIAPHelper.enableItemDelivery = jobj.getBoolean("enable_itemdelivery");

        // Decides whether internal_logItemDelivery looks up an Adjust token for delivered items.
        if(jobj.has("requireItemDeliveryConfig"))
            SWIAPHelper.requireItemDeliveryConfig = jobj.getBoolean("requireItemDeliveryConfig");

        //get enable Consent Helper flag
        if(jobj.has("enable_consenthelper"))
            SWUMPConsentHelper.enableHelper = jobj.getBoolean("enable_consenthelper");

        //get and enable force logging
        if(jobj.has("forceLogging")) {
            // A value set here can later be replaced by the save file in internal_sdk_init or by a
            // remote config push.
            isForceLogging = jobj.getBoolean("forceLogging");
            setForceLogging(isForceLogging);
        }

        //get enable uninstall tracking flag
        if(jobj.has("enable_uninstalltracking"))
            enableUninstallAFTracking = jobj.getBoolean("enable_uninstalltracking");

        //get enable customId flag
        if(jobj.has("enable_customId"))
            util.setEnableCustomId(jobj.getBoolean("enable_customId"));

        //get android-Only single rational flag
        if(jobj.has("androidOnlySingleRationale"))
            allowAndroidOnlySingleRationale = jobj.getBoolean("androidOnlySingleRationale");
    }

    //functions to handle success/fail callback============================================

    private void doAfterLoginInit() {
        // The flag is set first because internal_logAccess and startHeartBeat both return early
        // while it is false.
        this.isTrackIdRetrieved = true;
        setCustomerUserIdAndStart();
        firebaseSetUserId();
        //start activate app
        internal_logCustomEvent("sw_activate_app", null);
        internal_logAccess();
        // start heartbeat
        startHeartBeat();
    }

    /**
     * Copies one switch into the static flags of every helper class. AppsflyerHelper debug is also
     * turned on by the class-wide isDebug.
     */
    private void setForceLogging(boolean enabled) {
        isForceLogging = enabled;
        AdjustHelper.isForceLogging = isForceLogging;
        AppsflyerHelper.isForceLogging = isForceLogging;
        AppsflyerHelper.setIsDebug(isDebug || isForceLogging);
        HelpshiftHelper.isForceLogging = isForceLogging;
        SWIAPHelper.isForceLogging = isForceLogging;

        if (isForceLogging) {
            infoLog("forceLogging enabled");
        } else {
            infoLog("forceLogging disable");
        }
    }

    /**
     * Expects the body to be a JSON string inside the push JSON. For example,
     * {"body":"{\"remoteConfig\":{\"forceLogging\":true}}"} turns force logging on, and any other
     * remoteConfig keys are ignored.
     */
    private void parseRemoteConfig(String pushMsg) {
        try {
            JSONObject remoteCommandJsonObj = new JSONObject(pushMsg);
            String body = remoteCommandJsonObj.getString(SWSDK_FCM_PUSH_BODY);
            JSONObject body_obj = new JSONObject(body);
            JSONObject remoteConfigJson = body_obj.getJSONObject("remoteConfig");

            if(remoteConfigJson.has("forceLogging")) {
                setForceLogging(remoteConfigJson.getBoolean("forceLogging"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //registerAppsflyer uninstall Tracking
    private void internal_registerAppsflyerUninstallTracking(String token){
        // Passes the token to AppsflyerHelper together with the stored application context.
        AppsflyerHelper.registerUninstall(appContext, token);
    }

    /**
     * Does nothing when the config set enable_uninstalltracking to false; it is on by default.
     */
    public static void registerAppsflyerUninstallTracking(String token){
        if(getInstance().enableUninstallAFTracking == false)
            return;
        getInstance().internal_registerAppsflyerUninstallTracking(token);
    }

    /**
     * The id sent to AppsFlyer is the custom id when one is set, otherwise the track id. A new id
     * and session are sent only when the helper reports none or a different one.
     */
    private void setCustomerUserIdAndStart() {
        // Appsflyer set customer user id
        String currantCustomerIdAF = AppsflyerHelper.getCustomerUserId(appContext);
        String custromerIdFromSDK = util.getCustomId();
        if (custromerIdFromSDK == null)
            custromerIdFromSDK = trackID;

        // The helper's "disabled" and "Missing SDK" return values are checked here, and for them
        // no customer id is sent.
        if(currantCustomerIdAF == "disabled" ||
                currantCustomerIdAF == "Missing SDK"){
            //no need to set customer id
            return;
        }

        if(currantCustomerIdAF == null || currantCustomerIdAF.length() ==0){
            debugLog("set CUID and start session, setCustomerIdAndLogSession");
            AppsflyerHelper.setCustomerIdAndLogSession(appContext, custromerIdFromSDK);
            //send again if customer id not match
        }
        else if(!(currantCustomerIdAF.equals(custromerIdFromSDK))) {
            //set customer user id to appsflyer
            debugLog("set CUID and start another session, setCustomerIdAndLogSession");
            AppsflyerHelper.setCustomerIdAndLogSession(appContext, custromerIdFromSDK);
        }
        else{
            debugLog("already set CUID and within same session, setCustomerIdAndLogSession");
        }
    }

    private void firebaseSetUserId() {
        FirebaseHelper.setUserID(appContext, trackID);
    }

    //callback for login related API
    public void onLoginAPICompleted(String url, String retJsonStr){
        // A reply succeeds when it has no "error" key. On failure, "error" holds a numeric "code"
        // and a "message", so {"error":{"code":12,"message":"x"}} is reported as code "12". Any
        // parse exception is reported as "1000" with the exception message.
        debugLog("onLoginAPICompleted");
        String error_code = "";
        String error_message = "";
        boolean isError = false;
        try{
            JSONObject rootJObj = new JSONObject(retJsonStr);
            // A success reply missing any expected field throws, and the call is then reported as
            // a failure even though some fields may already be stored.
            if(!rootJObj.has("error")){
                // Only "init" goes on to doAfterLoginInit, which marks the track id as retrieved
                // and starts the heartbeat. The getuser, newuser and restoreuser responses set the
                // ids and the restore code but do not unlock the tracking calls.
                switch (url) {
                    case CallLoginAPI.INIT_API:
                        trackID = rootJObj.getString("trackid");
                        accessToken = rootJObj.getString("token");

                        //Track appsflyer and firebase login
                        doAfterLoginInit();
                        break;
                    case CallLoginAPI.GET_USER_API:
                    case CallLoginAPI.NEW_USER_API:
                    case CallLoginAPI.RESTORE_USER_API:
                        trackID = rootJObj.getString("trackid");
                        accessToken = rootJObj.getString("token");
                        userID = rootJObj.getString("userid");
                        restoreCode = rootJObj.getString("code");

                        //track appsflyer login
                        setCustomerUserIdAndStart();

                        // set Firebase user id
                        firebaseSetUserId();
                        break;
                }
                // Saved after every successful login reply, so the newest token is used by the
                // next loginInit, even after a restart.
                writeSdkSaveFile();
            }
            else{
                // have error.
                JSONObject errJobj = rootJObj.getJSONObject("error");
                error_code = String.valueOf(errJobj.getLong("code"));
                error_message = errJobj.getString("message");
                isError = true;
            }
        }catch(Exception ex){
            ex.printStackTrace();
            error_message = ex.getMessage();
            error_code = SWSDK_ERROR_CODE_SERVER_ERR;
            isError = true;
        }

        if(isError){
            onLoginAPIFail(url, error_code, error_message);
        }
        else {
            // The success notification goes out only after the ids are stored and the save file is
            // written.
            switch (url) {
                case CallLoginAPI.GET_USER_API:
                    SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LoginGetUserSuccess, null);
                    break;
                case CallLoginAPI.INIT_API:
                    SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LoginInitSuccess, null);
                    break;
                case CallLoginAPI.RESTORE_USER_API:
                    SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LoginRestoreUserSuccess, null);
                    break;
                case CallLoginAPI.NEW_USER_API:
                    SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LoginNewUserSuccess, null);
                    break;
            }
        }
    }

    /**
     * Wraps the code and message into a map under the keys "code" and "message"; an unknown
     * endpoint gets no notification.
     */
    public void onLoginAPIFail(String urlStr, String error_code, String error_message) {
        debugLog("onLoginAPIFail:" + error_code + ":" + error_message);
        HashMap<String, String> errorMap = new HashMap<String, String>();
        errorMap.put(SWSDK_ERROR_CODE, error_code);
        errorMap.put(SWSDK_ERROR_MESSAGE, error_message);

        switch (urlStr){
            case CallLoginAPI.GET_USER_API:
                SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LoginGetUserFail, errorMap);
                break;
            case CallLoginAPI.INIT_API:
                SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LoginInitFail, errorMap);
                break;
            case CallLoginAPI.RESTORE_USER_API:
                SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LoginRestoreUserFail, errorMap);
                break;
            case CallLoginAPI.NEW_USER_API:
                SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LoginNewUserFail, errorMap);
                break;
        }
    }

    //callback for rest related API
    public void onRestAPICompleted(String url, String retJsonStr) {
        // A REST reply must hold a numeric "error" and a "message". For example,
        // {"error":0,"message":"ok"} counts as success, while {"error":3,"message":"x"} is a
        // failure with code "3".
        String error_code = "", error_message = "";
        boolean isError = false;

        try {
            JSONObject jobj = new JSONObject(retJsonStr);
            // When "message" is missing, the parse fails and the call is reported as "1000", even
            // if "error" was 0.
            error_code = String.valueOf(jobj.getLong("error"));
            error_message = jobj.getString("message");

        } catch (Exception ex) {
            ex.printStackTrace();
            error_message = ex.getMessage();
            error_code = SWSDK_ERROR_CODE_SERVER_ERR;
            isError = true;
        }

        if (!isError && error_code.equals("0")) {
            // success
            // Only these six endpoints post a success notification. Successful "heartbeat" and
            // "access" responses post nothing. onRestAPIFail has no case for them either, so their
            // failures are only logged.
            switch (url) {
                case CallRestAPI.LOG_IAPPURCHASE_API:
                    SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LogIapPurchaseSuccess, null);
                    break;
                case CallRestAPI.LOG_VIPURCHASE_API:
                    SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LogViPurchaseSuccess, null);
                    break;
                case CallRestAPI.LOG_LEVEL_API:
                    SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LogLevelSuccess, null);
                    break;
                case CallRestAPI.LOG_FTUE_API:
                    SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LogFtueSuccess, null);
                    break;
                case CallRestAPI.LOG_TUTORIALCOMPLETE_API:
                    SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LogTutorialCompleteSuccess, null);
                    break;
                case CallRestAPI.LOG_ITEM_DELIVERY:
                    SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LogItemDeliverySuccess, null);
                    break;
            }
        } else {
            onRestAPIFail(url, error_code, error_message);
        }
    }

    public void onRestAPIFail(String url, String error_code, String error_message) {
        // Uses the same error map layout as onLoginAPIFail; endpoints without a case post nothing.
        debugLog("onRestAPIFail:" + error_code + ":" + error_message);
        HashMap<String, String> errorMap = new HashMap<String, String>();
        errorMap.put(SWSDK_ERROR_CODE, error_code);
        errorMap.put(SWSDK_ERROR_MESSAGE, error_message);

        switch (url) {
            case CallRestAPI.LOG_IAPPURCHASE_API:
                SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LogIapPurchaseFail, errorMap);
                break;
            case CallRestAPI.LOG_VIPURCHASE_API:
                SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LogViPurchaseFail, errorMap);
                break;
            case CallRestAPI.LOG_LEVEL_API:
                SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LogLevelFail, errorMap);
                break;
            case CallRestAPI.LOG_FTUE_API:
                SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LogFtueFail, errorMap);
                break;
            case CallRestAPI.LOG_TUTORIALCOMPLETE_API:
                SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LogTutorialCompleteFail, errorMap);
                break;
            case CallRestAPI.LOG_ITEM_DELIVERY:
                SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LogItemDeliveryFail, errorMap);
                break;
        }
    }

    //heartbeat call back
    @Override
    public void onShouldSendHeartBeat() {
        // Sends a heartbeat on each tick from HeartBeatTask.
        this.internal_logheartbeat();
    }

    //implements activity life cycle callback=======================
    @Override
    public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
        // Runs for every activity in the app because sdk_init registered this instance with the
        // Application.
        debugLog("onActivityCreated callback:" + activity.getClass().getName());
        if (savedInstanceState != null) {
            // A push stored under "SwPush" in the saved state is kept until sdk_start's
            // onPostExecute replays it.
            if (savedInstanceState.containsKey(SWSDK_PUSH_KEY)) {
                launchPushMsgCache = savedInstanceState.getString(SWSDK_PUSH_KEY);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        debugLog("onActivityStarted callback:" + activity.getClass().getName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        debugLog("onActivityResumed callback:" + activity.getClass().getName());

        // Only the activity passed to sdk_start starts and stops the heartbeat, while AdjustHelper
        // is told about every activity's resume and pause.
        if (activity.equals(appMainActivity))
            startHeartBeat();
        AdjustHelper.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        debugLog("onActivityPaused callback:" + activity.getClass().getName());
        // The heartbeat runs only while the main activity is in the foreground; onActivityResumed
        // restarts it.
        if(activity.equals(appMainActivity))
            stopHeartBeat();
        AdjustHelper.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        debugLog("onActivityStopped callback:" + activity.getClass().getName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        debugLog("onActivitySaveInstanceState callback:" + activity.getClass().getName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        debugLog("onActivityDestroyed callback:" + activity.getClass().getName());
    }

    //---------------------------------------------------------------------
    //Push Notification Handler

    public static void openAppNotificationSettings(){
        // Use these push notification calls after sdk_start, since they read the main activity
        // stored there.
        s_instance.internal_openAppNotificationSettings();
    }

    public static void requestNotificationPermission(){
        s_instance.internal_requestNotificationPermission();
    }

    /**
     * Returns -1 when the permission is granted or not needed, 0 when not decided yet, 1 when
     * denied once and 2 when denied always.
     */
    public static int evaluatePermissionRequestStatus(){
        int status = s_instance.internal_evaluatePermissionRequestStatus();
        debugLog("evaluatePermissionRequestStatus: " + status);
        return status;
    }

    private int internal_evaluatePermissionRequestStatus(){
        final int GRANTED = -1;
        final int NOT_DECIDED_YET = 0;
        final int DENIED_ONCE = 1;
        final int DENIED_ALWAYS = 2;
        // Below API 33, and on newer devices whose manifest lacks POST_NOTIFICATIONS, the result
        // is always granted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (!getInstance().internal_getPermissionList()) {
                //Permission is not set in AndroidManifest.xml
                return GRANTED; //force return as granted for now.
            }
        }
        else { //old android, alawys granted.
            return GRANTED;
        }

        //if reach here, means permission exist for sure, because required been checked

        if(appMainActivity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED){
            return GRANTED;
        }

        // Which code a shown rationale maps to depends on the config flag: 1 with
        // androidOnlySingleRationale, otherwise 2.
        if(allowAndroidOnlySingleRationale && appMainActivity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)){
            return DENIED_ONCE;
        }

        if(!allowAndroidOnlySingleRationale && appMainActivity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)){
            return DENIED_ALWAYS;
        }

        // Reached when the permission is not granted and no rationale would be shown.
        return NOT_DECIDED_YET;
    }

    /**
     * Scans the permissions the app declares for POST_NOTIFICATIONS and logs an error when it is
     * absent.
     */
    private boolean internal_getPermissionList() {
        PackageManager pm = appContext.getPackageManager();
        final String required = Manifest.permission.POST_NOTIFICATIONS;
        boolean existFlag = false;
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(appMainActivity.getPackageName(), PackageManager.GET_PERMISSIONS);
            String pList[] = pi.requestedPermissions;
            for (String permission : pList) {
                if(permission.equals(required)){
                    existFlag = true;
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found is rethrown unchecked, so the status call fails
            // instead of returning a value.
            throw new RuntimeException(e);
        }
        if(!existFlag){
            errorLog("POST_NOTIFICATIONS Permission is not declared in android manifest.");
        }

        return existFlag;
    }

    private void internal_requestNotificationPermission(){
        final int PERMISSION_REQUEST_CODE = 10;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return ; //do nothing, return directly
        }
        // The result goes to the main activity's onRequestPermissionsResult with request code 10;
        // nothing in this class receives it.
        appMainActivity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
    }

    private void internal_openAppNotificationSettings(){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // The settings screen gets a new-task flag and the app's package name, so it opens on this
        // app's notification page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getInstance().appMainActivity.getPackageName());
        getInstance().appMainActivity.startActivity(intent);
    }

    /************** Consent *********************/

    public static void toggleConsentDebug(boolean toggleVal) {
        // The consent calls pass straight through to the shared SWUMPConsentHelper; sdk_start has
        // already initialised it with the main activity.
        SWUMPConsentHelper.getSharedInstance().toggleDebug(toggleVal);
    }

    public static void debugConsent(Activity activity, String testDeviceId, boolean inEEA) {
        SWUMPConsentHelper.getSharedInstance().debugConsent(activity, testDeviceId, inEEA);
    }

    /**
     * The caller passes the activity used for gathering consent and says whether the user is under
     * the age of consent.
     */
    public static void gatherConsent(Activity activity, boolean underAgeOfConsent) {
        SWUMPConsentHelper.getSharedInstance().gatherConsent(activity, underAgeOfConsent);
    }

    public static void debugResetConsent() {
        SWUMPConsentHelper.getSharedInstance().resetConsent();
    }

    public static boolean canRequestAds() {
        return SWUMPConsentHelper.getSharedInstance().canRequestAds();
    }

    public static boolean isPrivacyOptionsRequired() {
        return SWUMPConsentHelper.getSharedInstance().isPrivacyOptionsRequired();
    }

    public static void triggerPrivacyForm(Activity activity) {
        SWUMPConsentHelper.getSharedInstance().presentPrivacyOptionsForm(activity);
    }

    /**
     * Builds a flat JSON object by joining strings, and key order follows HashMap iteration. For
     * example, {a=1, b=2} becomes {"a":"1","b":"2"}, and a null map gives "".
     */
    public static String retrieveAllTCStringFromLocalStorage(Activity activity) {
        HashMap<String, String> resultMap = SWUMPConsentHelper.getSharedInstance().getTCFStringFromSharedPreferences(activity);
        if (resultMap == null) {
            return "";
        }
        String result = "{";

        for (Map.Entry<String, String> item: resultMap.entrySet()){
            result += "\"" + item.getKey() + "\":" + "\"" + item.getValue() + "\",";
        }
        // Removes the trailing comma. An empty map leaves just "{", so the result is "{}".
        if (result.charAt(result.length() - 1) == ',') {
            result = result.substring(0, result.length() - 1);
        }
        result += "}";
        return result;
    }
}
