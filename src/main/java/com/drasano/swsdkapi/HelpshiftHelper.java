/*
 * Drives the Helpshift support library only through reflection, so the app compiles and runs
 * without it, and a missing library only produces printed exceptions. helpshift_init installs the
 * library with the id and domain from SwsdkAPI and records success in isInitSuccess. showContactUs
 * and showFaq return early until that flag is set. Setting enableHelper to false from outside
 * makes the install, the two screens and the version query skip the library.
 */
package com.drasano.swsdkapi;

import android.app.Activity;
import android.app.Application;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class HelpshiftHelper {

    //for external set
    public static boolean enableHelper = true;
    /**
     * When true, install turns library logging on even while SwsdkAPI.isDebug is false.
     */
    public static boolean isForceLogging = false;

    /**
     * Set only after install returns without an exception, and never cleared, so disabling the
     * helper later is handled by the enableHelper checks instead.
     */
    private static boolean isInitSuccess = false;

    public static void disableHelper(){
        enableHelper = false;
    }

    public static void helpshift_init(Application app) {
        SwsdkAPI.infoLog("HelpshiftHelper:helpshift_init");

        if(!HelpshiftHelper.enableHelper) {
            SwsdkAPI.infoLog("HelpshiftHelper is disabled");
            return;
        }

        // Only a null app key skips install here, leaving isInitSuccess false; an empty key still
        // goes on to install.
        if(SwsdkAPI.getHelpshiftAppKey() == null) {
            SwsdkAPI.infoLog("HelpshiftHelper:HelpshiftAppKey is null! return");
            return;
        }

        try {
            Class<?> helpshiftClass = Class.forName("com.helpshift.Helpshift");
            Class<?> applicationClass = Class.forName("android.app.Application");
            Class<?> stringClass = Class.forName("java.lang.String");
            Class<?> mapClass = Class.forName("java.util.Map");

            // Looks up install(Application, String, String, Map). If the signature does not match,
            // NoSuchMethodException is thrown and caught below.
            Method installMethod = helpshiftClass.getMethod("install", applicationClass,stringClass,stringClass,mapClass);
            // install
            Map<String, Object> extraConfig = new HashMap<>();// extra configs
            extraConfig.put("enableLogging",SwsdkAPI.isDebug || HelpshiftHelper.isForceLogging);
            // The method is static, so the receiver is null. The arguments follow the looked-up
            // order: the application, then the app id, then the domain, then the config map.
            installMethod.invoke(null, app, SwsdkAPI.getHelpshiftAndroidAppId(), SwsdkAPI.getHelpshiftDomainName(), extraConfig);

            isInitSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows HSContext.getInstance().getDevice().getSDKVersion() by reflection. Any failure along
     * that chain, including an absent library, returns Missing SDK.
     */
    public static String getSdkVersion() {
        if (!enableHelper)
            return "disabled";

        try {
            Class<?> hsContextClass = Class.forName("com.helpshift.core.HSContext");
            Method hsContextGetInstance = hsContextClass.getMethod("getInstance");

            Object hsContextIns = hsContextGetInstance.invoke(null);
            Method fetchDeviceMethod = hsContextClass.getMethod("getDevice");
            Object deviceIns = fetchDeviceMethod.invoke(hsContextIns);
            Class<?> androidDeviceClass = Class.forName("com.helpshift.core.AndroidDevice");
            Method getSdkVerMethod = androidDeviceClass.getMethod("getSDKVersion");
            return (String)getSdkVerMethod.invoke(deviceIns);
        } catch (Exception e) {
            e.printStackTrace();

            return "Missing SDK";
        }
    }

    public static void showContactUs(Activity applicationContext, Map<String,Object> customMetaData) {
        //no init before
        if (!isInitSuccess){
            if(SwsdkAPI.getHelpshiftAppKey() != null && SwsdkAPI.getHelpshiftAppKey().length() > 0){
                SwsdkAPI.debugLog("HelpshiftHelper:showContactUs");
                SwsdkAPI.errorLog("Error:HelpshiftHelper is not init!!");
                SwsdkAPI.errorLog("Error:please log event after SWSDK init success callback!!");
            }
            return;
        }


        SwsdkAPI.debugLog("HelpshiftHelper:showContactUs");

        if(!HelpshiftHelper.enableHelper) {
            SwsdkAPI.debugLog("HelpshiftHelper is disabled");
            return;
        }

        // Writes into the caller's map, so it must be mutable. The caller sees these keys
        // afterwards, and any existing 6wUserId or 6wTrackId entry is overwritten.
        if (SwsdkAPI.getUserID() != null && SwsdkAPI.getUserID().length() > 0)
            customMetaData.put("6wUserId", SwsdkAPI.getUserID());

        if (SwsdkAPI.getTrackId() != null && SwsdkAPI.getTrackId().length() > 0)
            customMetaData.put("6wTrackId", SwsdkAPI.getTrackId());

        SwsdkAPI.debugLog("MetaData:\n"+customMetaData);

        // showConversation receives a config map whose only entry, customMetadata, holds the
        // metadata map.
        final Map<String,Map<String,Object> > dic = new HashMap<>();
        dic.put("customMetadata",customMetaData);

        try {
            Class<?> helpshiftClass = Class.forName("com.helpshift.Helpshift");
            Class<?> contextClass = Class.forName("android.app.Activity");
            Class<?> mapClass = Class.forName("java.util.Map");
            Method showConversationMethod = helpshiftClass.getMethod("showConversation",contextClass,mapClass);

            showConversationMethod.invoke(null,applicationContext,dic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showFaq(Activity applicationContext) {
        //no init before
        if (!isInitSuccess){
            if(SwsdkAPI.getHelpshiftAppKey() != null && SwsdkAPI.getHelpshiftAppKey().length() > 0){
                SwsdkAPI.debugLog("HelpshiftHelper:showFaq");
                SwsdkAPI.errorLog("Error:HelpshiftHelper is not init!!");
                SwsdkAPI.errorLog("Error:please log event after SWSDK init success callback!!");
            }
            return;
        }

        SwsdkAPI.debugLog("HelpshiftHelper:showFaq");

        if(!HelpshiftHelper.enableHelper) {
            SwsdkAPI.debugLog("HelpshiftHelper is disabled");
            return;
        }

        // Uses the same reflection pattern as showContactUs, calling showFAQs(Activity, Map) with
        // this config.
        Map<String,Object> config = new HashMap<>();
        config.put("enableContactUs","NEVER");// disable contact us

        try {
            Class<?> helpshiftClass = Class.forName("com.helpshift.Helpshift");
            Class<?> contextClass = Class.forName("android.app.Activity");
            Class<?> mapClass = Class.forName("java.util.Map");
            Method showFaqsMethod = helpshiftClass.getMethod("showFAQs",contextClass,mapClass);

            showFaqsMethod.invoke(null,applicationContext,config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
