/*
 * Starts the Adjust SDK and passes lifecycle and event calls to it through reflection, so the app
 * still runs when the Adjust classes are not bundled. adjust_init builds an AdjustConfig from the
 * app token and the optional app secret, then hands it to Adjust.onCreate. isInitSuccess becomes
 * true only when that whole sequence finishes. The other methods read the shared static flags
 * enableHelper and isInitSuccess and return early unless both allow the call, so adjust_init must
 * run first, and disableHelper turns every later call into a no-op. A missing class is logged, and
 * any other reflection failure is printed and swallowed.
 */
package com.drasano.swsdkapi;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AdjustHelper {

    /**
     * Public and mutable. disableHelper clears it, and init, version, lifecycle and tracking calls
     * all check it.
     */
    public static boolean enableHelper = true;
    /**
     * When true, adjust_init turns on verbose Adjust logging even if SwsdkAPI.isDebug is false.
     */
    public static boolean isForceLogging = false;

    //初始化失敗または無効の場合は、このフラグをfalseにします。
    private static boolean isInitSuccess = false;

    public static void disableHelper() {
        enableHelper = false;
    }

    //adjustをinit
    public static void adjust_init(Context context) {
        SwsdkAPI.infoLog("AdjustHelper:adjust_init");

        if(!enableHelper) {
            SwsdkAPI.infoLog("AdjustHelper is disabled");
            return;
        }

        // Without an app token nothing is configured and isInitSuccess stays false, so every later
        // call returns early.
        if (SwsdkAPI.getAdjustAppToken() == null) {
            SwsdkAPI.infoLog("AdjustHelper:AdjustAppToken is null! return");
            return;
        }

        try {
            //constructorの構築
            Class adjustConfigClazz = Class.forName("com.adjust.sdk.AdjustConfig");
            Class adjustClazz = Class.forName("com.adjust.sdk.Adjust");
            // The config is built from the context, the app token and an environment. The
            // environment is fixed to "production", even when SwsdkAPI.isDebug is set.
            Constructor config_constructor = adjustConfigClazz.getConstructor(Context.class,String.class,String.class);
            Object adjustConfig = config_constructor.newInstance(context, SwsdkAPI.getAdjustAppToken(),"production");

            if(SwsdkAPI.isDebug || isForceLogging) {
                // The logger is a private field of the config, so it is read with setAccessible
                // and switched to VERBOSE. The false second argument is passed straight to
                // Logger.setLogLevel.
                Field field = adjustConfigClazz.getDeclaredField("logger");
                field.setAccessible(true);
                Object loggerobj = field.get(adjustConfig);

                Class loggerClass = Class.forName("com.adjust.sdk.Logger");
                Class logLevel = Class.forName("com.adjust.sdk.LogLevel");
                Enum logLevelVerbose = java.lang.Enum.valueOf(logLevel, "VERBOSE");
                Method setLogLevel = loggerClass.getMethod("setLogLevel", logLevel, boolean.class);
                setLogLevel.invoke(loggerobj, logLevelVerbose, false);
            }

            // The secret ID and its four info parts are used only when the ID is set. Each is
            // parsed with Long.parseLong, so any value that is not a decimal long throws
            // NumberFormatException. The generic catch swallows it, and isInitSuccess stays false.
            if (SwsdkAPI.getAdjustAppSecretId() != null) {
                Method adjustSetAppSecret = adjustConfigClazz.getMethod("setAppSecret",
                        long.class, long.class, long.class, long.class, long.class);
                adjustSetAppSecret.invoke(adjustConfig,
                        Long.parseLong(SwsdkAPI.getAdjustAppSecretId()),
                        Long.parseLong(SwsdkAPI.getAdjustAppSecretInfo1()),
                        Long.parseLong(SwsdkAPI.getAdjustAppSecretInfo2()),
                        Long.parseLong(SwsdkAPI.getAdjustAppSecretInfo3()),
                        Long.parseLong(SwsdkAPI.getAdjustAppSecretInfo4()));
            }

            // onCreate is static, hence the null receiver. isInitSuccess is set only after it
            // returns, so a failure at any earlier step keeps the helper uninitialised.
            Method adjustOnCreate = adjustClazz.getMethod("onCreate",adjustConfigClazz);
            adjustOnCreate.invoke(null,adjustConfig);
            isInitSuccess = true;

        } catch (ClassNotFoundException e){
            // ClassNotFoundException means the Adjust SDK is not bundled, so it is only logged,
            // with no stack trace.
            SwsdkAPI.infoLog("No Sdk detected: AdjustHelper: Class not found");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "disabled" both when the helper is off and when init never succeeded. A reflection
     * failure gives "Missing SDK".
     */
    public static String getSdkVersion() {
        if(enableHelper  && isInitSuccess) {
            try {
                Class adjustClass = Class.forName("com.adjust.sdk.Adjust");
                Method getSdkVersion = adjustClass.getMethod("getSdkVersion");
                return (String)getSdkVersion.invoke(null, null);
            } catch (Exception e) {
                return "Missing SDK";
            }
        }
        return "disabled";
    }

    /**
     * Passes the resume to the static Adjust.onResume. Calls made before a successful adjust_init
     * are dropped without any log.
     */
    public static void onResume() {
        SwsdkAPI.debugLog("AdjustHelper:onResume");
        if(!enableHelper) {
            SwsdkAPI.debugLog("AdjustHelper is disabled");
            return;
        }

        if(!isInitSuccess) {
            return;
        }

        try {
            Class<?> clazz = Class.forName("com.adjust.sdk.Adjust");
            Method onResume = clazz.getMethod("onResume");
            onResume.invoke(null, null);
        } catch (ClassNotFoundException e){
            SwsdkAPI.debugLog("No Sdk detected: AdjustHelper: Class not found");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like onResume but calls Adjust.onPause, with the same flag checks and the same silent
     * return before init.
     */
    public static void onPause() {
        SwsdkAPI.debugLog("AdjustHelper:onPause");
        if(!enableHelper) {
            SwsdkAPI.debugLog("AdjustHelper is disabled");
            return;
        }

        if(!isInitSuccess) {
            return;
        }

        try {
            Class<?> clazz = Class.forName("com.adjust.sdk.Adjust");
            Method onPause = clazz.getMethod("onPause");
            onPause.invoke(null, null);
        } catch (ClassNotFoundException e){
            SwsdkAPI.debugLog("No Sdk detected: AdjustHelper: Class not found");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The init check comes before the enable check. If the app token is non-empty, a call made
     * before init logs errors and the event is lost; if there is no token, the call returns
     * silently. Otherwise an AdjustEvent is built from the token and passed to the static
     * Adjust.trackEvent.
     */
    public static void trackEvent(String eventToken) {
        if(!isInitSuccess) {
            if(SwsdkAPI.getAdjustAppToken() != null && SwsdkAPI.getAdjustAppToken().length() > 0) {
                SwsdkAPI.debugLog("AdjustHelper:trackEvent:" + eventToken);
                SwsdkAPI.errorLog("Error:AdjustHelper is not init!!");
                SwsdkAPI.errorLog("Error:please log event after SWSDK init success callback!!");
            }
            return;
        }

        SwsdkAPI.debugLog("AdjustHelper:trackEvent:" + eventToken);
        if(!enableHelper) {
            SwsdkAPI.debugLog("AdjustHelper is disabled");
            return;
        }

        try {
            Class adjustEventClass = Class.forName("com.adjust.sdk.AdjustEvent");
            Class adjustClass = Class.forName("com.adjust.sdk.Adjust");
            Constructor cons = adjustEventClass.getConstructor(String.class);
            Object adjustEvent = cons.newInstance(eventToken);

            Method trackEvent = adjustClass.getMethod("trackEvent", adjustEventClass);
            trackEvent.invoke(null, adjustEvent);
        } catch (ClassNotFoundException e){
            SwsdkAPI.debugLog("No Sdk detected: AdjustHelper: Class not found");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as trackEvent, except that setRevenue attaches the amount and currency to the
     * event before it is tracked. For example, a token with 4.99 and "USD" sends one event
     * carrying 4.99 USD. A missing class here also prints its stack trace.
     */
    public static void trackRevenueEvent(String eventToken, double revenuedouble, String currency) {
        if(!isInitSuccess) {
            if(SwsdkAPI.getAdjustAppToken() != null && SwsdkAPI.getAdjustAppToken().length() > 0) {
                SwsdkAPI.debugLog("AdjustHelper:trackRevenueEvent:" + eventToken + " " + revenuedouble + " " + currency);
                SwsdkAPI.errorLog("Error:AdjustHelper is not init!!");
                SwsdkAPI.errorLog("Error:please log event after SWSDK init success callback!!");
            }
            return;
        }

        SwsdkAPI.debugLog("AdjustHelper:trackRevenueEvent:" + eventToken + " " + revenuedouble + " " + currency);
        if(!enableHelper) {
            SwsdkAPI.debugLog("AdjustHelper is disabled");
            return;
        }
        try {
            Class adjustEventClass = Class.forName("com.adjust.sdk.AdjustEvent");
            Class adjustClass = Class.forName("com.adjust.sdk.Adjust");
            Constructor cons = adjustEventClass.getConstructor(String.class);
            Object adjustEvent = cons.newInstance(eventToken);

            Method setRevenue = adjustEventClass.getMethod("setRevenue", double.class,String.class);
            setRevenue.invoke(adjustEvent, revenuedouble, currency);

            Method trackEvent = adjustClass.getMethod("trackEvent", adjustEventClass);
            trackEvent.invoke(null, adjustEvent);
        } catch (ClassNotFoundException e){
            SwsdkAPI.debugLog("No sdk detected: AdjustHelper: Class not found");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
