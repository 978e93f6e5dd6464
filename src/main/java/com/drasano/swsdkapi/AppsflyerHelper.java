/*
 * Drives the AppsFlyer SDK through reflection, so the app still runs without the AppsFlyer
 * classes. appsflyer_init configures and starts the library singleton; the other methods fetch
 * AppsFlyerLib.getInstance on each call and invoke one method on it. Two static flags hold the
 * shared state: enableHelper, which disableHelper clears, and isInitSuccess, which only a
 * completed appsflyer_init sets. The purchase, level and tutorial methods build an event-value map
 * and pass it to trackCustomEventWithValue, which drops events until init has succeeded. The
 * customer ID, uninstall and TCF calls check only enableHelper, and setIsDebug checks neither
 * flag. Failures are logged or printed and never rethrown.
 */
package com.drasano.swsdkapi;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AppsflyerHelper {

    /**
     * Checked by every method except setIsDebug. This class never sets it back once disableHelper
     * clears it.
     */
    public static boolean enableHelper = true;
    public static boolean isForceLogging = false;

    //初期化失敗または無効の場合は、このフラグをfalseにします。
    private static boolean isInitSuccess = false;

    public static void disableHelper() {
        enableHelper = false;
    }

    //appsflyerをinit
    public static void appsflyer_init(Application app) {
        SwsdkAPI.infoLog("AppsflyerHelper:appsflyerInit");

        if(!enableHelper) {
            SwsdkAPI.infoLog("AppsflyerHelper is disabled");
            return;
        }

        // A null dev key skips init and leaves isInitSuccess false, so every track method drops
        // its events.
        if (SwsdkAPI.getAppsFlyerDevKey() == null) {
            SwsdkAPI.infoLog("AppsflyerHelper:AppsFlyerDevKey is null! return");
            return;
        }

        try {
            Class AppsFlyerLibClass = Class.forName("com.appsflyer.AppsFlyerLib");
            Class AppsFlyerConversionListenerClass = Class.forName("com.appsflyer.AppsFlyerConversionListener");

            Method getInstance =  AppsFlyerLibClass.getMethod("getInstance");
            Object afLib = getInstance.invoke(null, null);

            // Set before init and start so that the library waits for a customer user ID.
            // setCustomerIdAndLogSession below is the call that supplies it.
            Method waitForCustomerUserId = AppsFlyerLibClass.getMethod("waitForCustomerUserId",boolean.class);
            waitForCustomerUserId.invoke(afLib, true);

            // The conversion listener argument is null, so no conversion-data callback is
            // registered. The application context is passed rather than the Application itself.
            Method init = AppsFlyerLibClass.getMethod("init",String.class,AppsFlyerConversionListenerClass,Context.class);
            init.invoke(afLib, SwsdkAPI.getAppsFlyerDevKey(), null, app.getApplicationContext());

            // IMEI and Android ID collection are turned off before start. Debug logging follows
            // SwsdkAPI.isDebug or isForceLogging.
            Method setCollectIMEI = AppsFlyerLibClass.getMethod("setCollectIMEI",boolean.class);
            setCollectIMEI.invoke(afLib, false);

            Method setCollectAndroidID = AppsFlyerLibClass.getMethod("setCollectAndroidID",boolean.class);
            setCollectAndroidID.invoke(afLib, false);

            Method setDebugLog = AppsFlyerLibClass.getMethod("setDebugLog",boolean.class);
            setDebugLog.invoke(afLib, SwsdkAPI.isDebug || isForceLogging);

            // start is the last call. isInitSuccess is set only after it returns, so a failure in
            // any earlier reflective call leaves the helper uninitialised.
            Method start = AppsFlyerLibClass.getMethod("start",Context.class);
            start.invoke(afLib, app.getApplicationContext());

            isInitSuccess = true;

        } catch (ClassNotFoundException e){
            SwsdkAPI.infoLog("No Sdk detected: AppsflyerHelper class not found");
        } catch (NoSuchMethodException e){
            SwsdkAPI.infoLog("No method detected: AppsflyerHelper no such method");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the Adjust helper, this does not require a successful init: it returns the version
     * whenever the library is present. Null parameter-type and argument arrays mean a no-argument
     * call. Any failure, including a generic exception that is swallowed silently, ends in
     * "Missing SDK".
     */
    public static String getSdkVersion() {
        if(!enableHelper) {
            return "disabled";
        }
        try {
            Class afLibClazz = Class.forName("com.appsflyer.AppsFlyerLib");
            Method afGetInstance = afLibClazz.getMethod("getInstance", (Class<?>[]) null);
            Object afInstance = afGetInstance.invoke(null, (Object[]) null);
            Method getSdkVersion = afLibClazz.getMethod("getSdkVersion",(Class<?>[]) null);
            return (String)getSdkVersion.invoke(afInstance,(Object[]) null);
        } catch (ClassNotFoundException e){
            SwsdkAPI.debugLog("No Sdk detected: AppsflyerHelper: Class not found");
        } catch(NoSuchMethodException me) {
            SwsdkAPI.infoLog("No Sdk method detected: no such method");
        }catch (Exception e) {

        }
        return "Missing SDK";
    }

    /**
     * Sends af_tutorial_completion with af_success set to true. trackCustomEventWithValue repeats
     * these checks, so doing them here mainly makes the log name this method.
     */
    public static void trackTutorialCompletion(Context context) {
        if(!isInitSuccess) {
            if(SwsdkAPI.getAppsFlyerDevKey() != null && SwsdkAPI.getAppsFlyerDevKey().length() > 0) {
                SwsdkAPI.debugLog("AppsflyerHelper:trackTutorialCompletion");
                SwsdkAPI.errorLog("Error:AppsflyerHelper is not init!!");
                SwsdkAPI.errorLog("Error:please log event after SWSDK init success callback!!");
            }
            return;
        }

        SwsdkAPI.debugLog("AppsflyerHelper:trackTutorialCompletion");
        if(!enableHelper) {
            SwsdkAPI.debugLog("AppsflyerHelper is disabled");
            return;
        }

        Map<String, Object> tutorialValue = new HashMap<String, Object>();
        tutorialValue.put("af_success", true);
        trackCustomEventWithValue(context, "af_tutorial_completion", tutorialValue);
    }

    /**
     * Sends af_level_achieved with af_level set to the given level and af_score always 0. For
     * example, level 12 gives af_level=12 and af_score=0.
     */
    public static void trackLevelAchieved(Context context, int level) {
        if(!isInitSuccess) {
            if(SwsdkAPI.getAppsFlyerDevKey() != null && SwsdkAPI.getAppsFlyerDevKey().length() > 0) {
                SwsdkAPI.debugLog("AppsflyerHelper:trackLevelAchieved:" + level);
                SwsdkAPI.errorLog("Error:AppsflyerHelper is not init!!");
                SwsdkAPI.errorLog("Error:please log event after SWSDK init success callback!!");
            }
            return;
        }

        SwsdkAPI.debugLog("AppsflyerHelper:trackLevelAchieved:" + level);
        if(!enableHelper) {
            SwsdkAPI.debugLog("AppsflyerHelper is disabled");
            return;
        }

        Map<String, Object> eventValues = new HashMap<String ,Object>();
        eventValues.put("af_level", level);
        eventValues.put("af_score", 0);
        trackCustomEventWithValue(context, "af_level_achieved", eventValues);
    }

    /**
     * Sends af_purchase with the amount as af_revenue and the currency code as af_currency. The
     * product ID goes into both af_content_type and af_content_id. For example, "gem_100" with
     * 1.99 and "JPY" gives af_revenue 1.99, with both content fields set to gem_100.
     */
    public static void trackIapPurchase(Context context, String productId, double amount, String currencycode) {
        if(!isInitSuccess) {
            if(SwsdkAPI.getAppsFlyerDevKey() != null && SwsdkAPI.getAppsFlyerDevKey().length() > 0) {
                SwsdkAPI.debugLog("AppsflyerHelper:trackIapPurchase:" + productId + " " + amount + " " + currencycode);
                SwsdkAPI.errorLog("Error:AppsflyerHelper is not init!!");
                SwsdkAPI.errorLog("Error:please log event after SWSDK init success callback!!");
            }
            return;
        }

        SwsdkAPI.debugLog("AppsflyerHelper:trackIapPurchase:" + productId + " " + amount + " " + currencycode);
        if(!enableHelper) {
            SwsdkAPI.debugLog("AppsflyerHelper is disabled");
            return;
        }

        Map<String, Object> eventValues = new HashMap<String ,Object>();
        eventValues.put("af_revenue", amount);
        eventValues.put("af_content_type", productId);
        eventValues.put("af_content_id", productId);
        eventValues.put("af_currency", currencycode);
        trackCustomEventWithValue(context, "af_purchase", eventValues);
    }

    /**
     * An amount exactly equal to zero counts as a gift and is sent as sw_webshop_gift with an
     * empty value map. Any other amount, negatives included, is sent as sw_webshop_purchase with
     * the same four fields as trackIapPurchase. So 0.0 gives the gift event and 3.0 the purchase
     * event. On the enabled path this method logs nothing before sending.
     */
    public static void trackWebShopIapPurchase(Context context, String productId, double amount, String currencycode) {
        if(!isInitSuccess) {
            if(SwsdkAPI.getAppsFlyerDevKey() != null && SwsdkAPI.getAppsFlyerDevKey().length() > 0) {
                SwsdkAPI.debugLog("AppsflyerHelper:trackWebShopIapPurchase:" + productId + " " + amount + " " + currencycode);
                SwsdkAPI.errorLog("Error:AppsflyerHelper is not init!!");
                SwsdkAPI.errorLog("Error:please log event after SWSDK init success callback!!");
            }
            return;
        }

        if(!enableHelper) {
            SwsdkAPI.debugLog("AppsflyerHelper is disabled");
            return;
        }

        if(amount == 0) {
            Map<String, Object> eventValues = new HashMap<String ,Object>();
            trackCustomEventWithValue(context, "sw_webshop_gift", eventValues);
            return;
        }

        Map<String, Object> eventValues = new HashMap<String ,Object>();
        eventValues.put("af_revenue", amount);
        eventValues.put("af_content_type", productId);
        eventValues.put("af_content_id", productId);
        eventValues.put("af_currency", currencycode);
        trackCustomEventWithValue(context, "sw_webshop_purchase", eventValues);
    }

    /**
     * Every track method ends here. The map is passed unchanged to AppsFlyerLib.logEvent(Context,
     * String, Map). HashMap iteration order is not fixed, so the debug log may list keys in any
     * order.
     */
    public static void trackCustomEventWithValue(Context context, String eventName, Map<String, Object> eventValues) {
        if(!isInitSuccess) {
            if(SwsdkAPI.getAppsFlyerDevKey() != null && SwsdkAPI.getAppsFlyerDevKey().length() > 0) {
                SwsdkAPI.debugLog("AppsflyerHelper:trackCustomEventWithValue:" + eventName + " " + eventValues);
                SwsdkAPI.errorLog("Error:AppsflyerHelper is not init!!");
                SwsdkAPI.errorLog("Error:please log event after SWSDK init success callback!!");
            }
            return;
        }

        SwsdkAPI.debugLog("AppsflyerHelper:trackCustomEventWithValue:" + eventName + " " + eventValues);
        if(!enableHelper) {
            SwsdkAPI.debugLog("AppsflyerHelper is disabled");
            return;
        }

        try {
            Class afLibClazz = Class.forName("com.appsflyer.AppsFlyerLib");
            Method getInstance = afLibClazz.getMethod("getInstance");
            Object afLib = getInstance.invoke(null, null);

            Method logEvent = afLibClazz.getMethod("logEvent", Context.class, String.class, Map.class);
            logEvent.invoke(afLib, context, eventName, eventValues);
        } catch (ClassNotFoundException e){
            SwsdkAPI.debugLog("No Sdk detected: AppsflyerHelper class not found");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the customer user ID back from AppsFlyerProperties. The static APP_USER_ID field, read
     * with a null receiver, supplies the key, and getString on the properties singleton returns
     * the stored value unchanged. This needs no successful init. A missing class or any other
     * failure returns "Missing SDK".
     */
    public static String getCustomerUserId(Context context){
        if(!enableHelper) {
            return "disabled";
        }
        try {
            Class appsFlyerPropertiesClazz = Class.forName("com.appsflyer.AppsFlyerProperties");
            Method getInstance = appsFlyerPropertiesClazz.getMethod("getInstance");
            Object appsFlyerProperties = getInstance.invoke(null, null);
            Field field = appsFlyerPropertiesClazz.getDeclaredField("APP_USER_ID");
            Object appUserIdKey = field.get(null);
            Method getString = appsFlyerPropertiesClazz.getMethod("getString",String.class);
            return (String)getString.invoke(appsFlyerProperties,appUserIdKey);
        } catch (ClassNotFoundException e){
            SwsdkAPI.debugLog("No Sdk detected: AppsFlyerProperties: Class not found");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Missing SDK";
    }

    /**
     * Passes the uuid to setCustomerIdAndLogSession, supplying the customer user ID that
     * appsflyer_init told the library to wait for. Only enableHelper is checked, so this runs even
     * if init has not succeeded.
     */
    public static void setCustomerIdAndLogSession(Context context, String uuid){
        if(!enableHelper) {
            return;
        }
        try {
            Class afLibClazz = Class.forName("com.appsflyer.AppsFlyerLib");
            Method getInstance = afLibClazz.getMethod("getInstance");
            Object afLib = getInstance.invoke(null, null);
            Method setCustomerIdAndLogSession = afLibClazz.getMethod("setCustomerIdAndLogSession", String.class, Context.class);
            setCustomerIdAndLogSession.invoke(afLib,  uuid, context);
        } catch (ClassNotFoundException e){
            SwsdkAPI.debugLog("No Sdk detected: AppsflyerHelper class not found");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes the token to updateServerUninstallToken and writes it in full to the info log. Each
     * catch after the first only prints the stack trace, just as the final catch does.
     */
    public static void registerUninstall(Context context,String token) {
        if(!enableHelper) {
            return;
        }
        try {
            // AppsflyerをFCMs Tokenで登録
            Class afLibClazz = Class.forName("com.appsflyer.AppsFlyerLib");
            Method getInstance = afLibClazz.getMethod("getInstance");
            Object afLib = getInstance.invoke(null, null);
            Method updateServerUninstallToken = afLibClazz.getMethod("updateServerUninstallToken", Context.class, String.class);
            updateServerUninstallToken.invoke(afLib,context, token);
            SwsdkAPI.infoLog("AppsflyerHelper:registerUninstall with FCM Token: \n" + token);
        } catch (ClassNotFoundException e){
            SwsdkAPI.debugLog("No Sdk detected: AppsFlyerProperties: Class not found");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches AppsFlyer debug logging at any time. It checks neither flag, so it runs even after
     * disableHelper.
     */
    public static void setIsDebug(boolean boo){
        try {
            Class afLibClazz = Class.forName("com.appsflyer.AppsFlyerLib");
            Method getInstance = afLibClazz.getMethod("getInstance");
            Object afLib = getInstance.invoke(null, null);
            Method setDebugLog = afLibClazz.getMethod("setDebugLog",boolean.class);
            setDebugLog.invoke(afLib, boo);
        } catch (ClassNotFoundException e){
            SwsdkAPI.debugLog("No Sdk detected: AppsflyerHelper class not found");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Calls enableTCFDataCollection(true) on the singleton. Only enableHelper is checked, not
     * isInitSuccess.
     */
    public static void enableTCFDataCollection(){
        if(!enableHelper) {
            return;
        }

        try {
            Class afLibClazz = Class.forName("com.appsflyer.AppsFlyerLib");
            Method getInstance = afLibClazz.getMethod("getInstance");
            Object afLib = getInstance.invoke(null, null);
            Method enableTCFDataCollection = afLibClazz.getMethod("enableTCFDataCollection", boolean.class);
            enableTCFDataCollection.invoke(afLib, true);
            SwsdkAPI.infoLog("AppsflyerHelper:enableTCFDataCollection: True");
        } catch (ClassNotFoundException e){
            SwsdkAPI.debugLog("No Sdk detected: AppsFlyerProperties: Class not found");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
