/*
 * Bridges the SDK to an optional UMP consent module that is reached only through reflection, so
 * this code runs whether or not that module is packaged. initialiseConsentUMPHelper fetches the
 * module's shared instance into a static field and registers a dynamic-proxy callback that turns
 * the module's callbacks into SwNotificationCenter broadcasts. Every later call runs three guards
 * in order (UMP library present, enableHelper true, instance stored), then looks up and invokes a
 * matching method on that stored instance. Initialisation must come first: until then the other
 * calls do nothing or return false or null, and reflection errors are logged rather than thrown.
 */
package com.drasano.swsdkapi;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

/**
 * UMP Consent Helper Class
 */
public class SWUMPConsentHelper {

    /**
     * Read on every call rather than cached, so setting it to false at any time turns every later
     * call into a no-op or a false/null result, including initialisation.
     */
    public static boolean enableHelper = true;
    private static SWUMPConsentHelper sharedInstance;
    private static final String TAG = "SwsdkConsentUMPHelper";

    /**
     * Lazily builds the single wrapper on first call; the wrapper holds no state of its own
     * because the module instance lives in a static field.
     */
    public static SWUMPConsentHelper getSharedInstance(){
        if (sharedInstance == null){
            sharedInstance = new SWUMPConsentHelper();
        }
        return sharedInstance;
    }

    /**
     * Logs only when disabled, so the enabled path stays silent.
     */
    private boolean isConsentHelperEnabled(){
        if(enableHelper == false){
            Log.d(TAG,"SWUMPConsentHelper is disabled");
        }

        return enableHelper;
    }

    /**
     * Detects the UMP library by loading its ConsentInformation class and finding its
     * canRequestAds method; if either is missing it logs and returns false.
     */
    private boolean hasUMPLibraryImported(){
        // Check UMP lib class
        try {
            Class<?> clazz = Class.forName("com.google.android.ump.ConsentInformation");
            clazz.getMethod("canRequestAds");
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Log.d(TAG,"UserMessagingPlatform is not included as dependency");
            return false;
        }
    }
    /**
     * Null until initialisation reaches the getSharedInstance call; it is assigned before the
     * module's initialise runs, so it stays set even if that later call throws.
     */
    private static Object swUMPConsentHelperClazzInstance;
    /**
     * This null check is the guard that makes initialiseConsentUMPHelper a precondition for every
     * other public method.
     */
    private  boolean isUMPConsentHelperInitialised() {
        if(swUMPConsentHelperClazzInstance == null){
            Log.d(TAG,"SWUMPConsentHelper is not initialized");
            return false;
        }
        return true;
    }

    public void initialiseConsentUMPHelper(Activity activity){
        if(!hasUMPLibraryImported()) return;
        // The library check runs first, so the disabled message is logged only when the UMP
        // library is present.
        if(!isConsentHelperEnabled()) return;

        try {
            Class<?> clazz = Class.forName("com.drasano.swsdkumpconsenthelper.SWUMPConsentHelper");
            Class<?> callbackClazz = Class.forName("com.drasano.swsdkumpconsenthelper.SWUMPConsentHelperCallback");
            Method method = clazz.getMethod("getSharedInstance");
            // A receiver object from the public no-argument constructor is passed to the
            // getSharedInstance invocation; a missing or inaccessible constructor ends up in the
            // catch below.
            Object instance = clazz.newInstance();
            swUMPConsentHelperClazzInstance = method.invoke(instance);

            // The proxy implements the module's callback interface using this class's loader, and
            // its handler dispatches on the method name alone; any other name falls through and
            // returns null.
            Object proxy = Proxy.newProxyInstance(
                    SWUMPConsentHelper.class.getClassLoader(),
                    new Class<?>[]{ callbackClazz },
                    (proxy1, method1, args) -> {
                        String methodName = method1.getName();

                        // Assumes the first two callback arguments are Strings and copies them
                        // into errorCode and errorMessage extras for observers of the failure
                        // notification.
                        if(methodName.contentEquals("onUMPConsentFormRequestFailed")){
                            HashMap<String, String> notificationPayload = new HashMap<>();
                            notificationPayload.put("errorCode",(String)args[0]);
                            notificationPayload.put("errorMessage",(String)args[1]);
                            SwNotificationCenter.postNotification(activity,SwNotificationCenter.NotificationType.UMPConsentRequestFailed, notificationPayload);
                        }
                        else if(methodName.contentEquals("onUMPConsentCompleted")){
                            // Completion notifications carry a null payload, so the broadcast
                            // intent has no extras.
                            SwNotificationCenter.postNotification(activity,SwNotificationCenter.NotificationType.UMPConsentCompleted, null);
                        }
                        else if(methodName.contentEquals("onUMPPrivacyOptionsFormRequestFailed")){
                            HashMap<String, String> notificationPayload = new HashMap<>();
                            notificationPayload.put("errorCode",(String)args[0]);
                            notificationPayload.put("errorMessage",(String)args[1]);
                            SwNotificationCenter.postNotification(activity,SwNotificationCenter.NotificationType.UMPPrivacyOptionsRequestFailed, notificationPayload);
                        }
                        else if(methodName.contentEquals("onUMPPrivacyOptionsConsentCompleted")){
                            SwNotificationCenter.postNotification(activity,SwNotificationCenter.NotificationType.UMPPrivacyOptionsCompleted, null);
                        }
                        return null;
                    }
            );

            // Uses getDeclaredMethod, which matches only methods declared directly on the module
            // class, and requires the exact parameter types callback interface then Activity.
            Method initMethod = clazz.getDeclaredMethod("initialise", new Class<?>[]{ callbackClazz, Activity.class});
            // Hands the proxy and the activity to the module; the activity captured by the proxy
            // is also the context used for every later broadcast.
            initMethod.invoke(swUMPConsentHelperClazzInstance,proxy, activity);
        } catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No sdk detected: SWUMPConsentHelper: Class not found");
        } catch (RuntimeException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the flag to the module's toggleUtilDebug method.
     */
    public void toggleDebug(boolean toggle){
        if(!hasUMPLibraryImported()) return;
        if(!isConsentHelperEnabled()) return;
        if(!isUMPConsentHelperInitialised()) return;

        try {
            Class<?> clazz = Class.forName("com.drasano.swsdkumpconsenthelper.SWUMPConsentHelper");
            // The lookup needs the primitive boolean.class; the boxed Boolean.class would not
            // match, and invoke unboxes the argument.
            Method method = clazz.getMethod("toggleUtilDebug", new Class[]{boolean.class});
            method.invoke(swUMPConsentHelperClazzInstance, toggle);
        } catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No sdk detected: SWUMPConsentHelper: Class not found");
            e.printStackTrace();
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the module to gather consent for the given activity, passing the under-age flag through
     * unchanged.
     */
    public void gatherConsent(Activity activity, boolean underAgeOfConsent){
        if(!hasUMPLibraryImported()) return;
        if(!isConsentHelperEnabled()) return;
        if(!isUMPConsentHelperInitialised()) return;

        try {
            Class<?> clazz = Class.forName("com.drasano.swsdkumpconsenthelper.SWUMPConsentHelper");
            Method method = clazz.getMethod("gatherConsent", new Class[]{Activity.class, boolean.class});
            method.invoke(swUMPConsentHelperClazzInstance, activity, underAgeOfConsent);
        } catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No sdk detected: SWUMPConsentHelper: Class not found");
            e.printStackTrace();
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a test device id and an EEA flag to the module's debugConsent, in that parameter
     * order after the activity.
     */
    public void debugConsent(Activity activity, String testDeviceId, boolean inEEA) {
        if(!hasUMPLibraryImported()) return;
        if(!isConsentHelperEnabled()) return;
        if(!isUMPConsentHelperInitialised()) return;

        try {
            Class<?> clazz = Class.forName("com.drasano.swsdkumpconsenthelper.SWUMPConsentHelper");
            Method method = clazz.getMethod("debugConsent", new Class[]{Activity.class, String.class, boolean.class});
            method.invoke(swUMPConsentHelperClazzInstance, activity, testDeviceId, inEEA);
        } catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No sdk detected: SWUMPConsentHelper: Class not found");
            e.printStackTrace();
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Invokes the module's no-argument resetConsent on the stored instance.
     */
    public void resetConsent(){
        if(!hasUMPLibraryImported()) return;
        if(!isConsentHelperEnabled()) return;
        if(!isUMPConsentHelperInitialised()) return;

        try {
            Class<?> clazz = Class.forName("com.drasano.swsdkumpconsenthelper.SWUMPConsentHelper");
            Method method = clazz.getMethod("resetConsent");
            method.invoke(swUMPConsentHelperClazzInstance);
        } catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No sdk detected: SWUMPConsentHelper: Class not found");
            e.printStackTrace();
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the module's privacy options form on the given activity; results arrive through the
     * proxy callbacks as notifications, not as a return value.
     */
    public void presentPrivacyOptionsForm(Activity activity){
        if(!hasUMPLibraryImported()) return;
        if(!isConsentHelperEnabled()) return;
        if(!isUMPConsentHelperInitialised()) return;

        try {
            Class<?> clazz = Class.forName("com.drasano.swsdkumpconsenthelper.SWUMPConsentHelper");
            Method method = clazz.getMethod("presentPrivacyOptionsForm", new Class[]{ Activity.class});
            method.invoke(swUMPConsentHelperClazzInstance, activity);
        } catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No sdk detected: SWUMPConsentHelper: Class not found");
            e.printStackTrace();
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    /**
     * A false result does not tell "not required" apart from a failed guard or a reflection error,
     * since every failure path also ends in false.
     */
    public boolean isPrivacyOptionsRequired(){
        if(!hasUMPLibraryImported()) return false;
        if(!isConsentHelperEnabled()) return false;
        if(!isUMPConsentHelperInitialised()) return false;
        try {
            Class<?> clazz = Class.forName("com.drasano.swsdkumpconsenthelper.SWUMPConsentHelper");
            Method method = clazz.getMethod("isPrivacyOptionsRequired");
            return (boolean) method.invoke(swUMPConsentHelperClazzInstance);
        } catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No sdk detected: SWUMPConsentHelper: Class not found");
            e.printStackTrace();
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Callers gating ad requests on this get false whenever the helper is disabled, uninitialised
     * or the UMP library is absent, not only when consent is lacking.
     */
    public boolean canRequestAds(){
        if(!hasUMPLibraryImported()) return false;
        if(!isConsentHelperEnabled()) return false;
        if(!isUMPConsentHelperInitialised()) return false;
        try {
            Class<?> clazz = Class.forName("com.drasano.swsdkumpconsenthelper.SWUMPConsentHelper");
            Method method = clazz.getMethod("canRequestAds");
            return (boolean) method.invoke(swUMPConsentHelperClazzInstance);
        } catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No sdk detected: SWUMPConsentHelper: Class not found");
            e.printStackTrace();
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null on any failed guard or reflection error; otherwise it returns the map from the
     * module's retrieveAllTCFStringFromSharedPreferences.
     */
    public HashMap<String, String> getTCFStringFromSharedPreferences(Activity activity){
        if(!hasUMPLibraryImported()) return null;
        if(!isConsentHelperEnabled()) return null;
        if(!isUMPConsentHelperInitialised()) return null;

        try {
            Class<?> clazz = Class.forName("com.drasano.swsdkumpconsenthelper.SWUMPConsentHelper");
            Method method = clazz.getMethod("retrieveAllTCFStringFromSharedPreferences", Activity.class);
            // The cast is unchecked, so a value of another type would fail only when a caller
            // reads that entry, not here.
            return (HashMap<String, String>) method.invoke(swUMPConsentHelperClazzInstance, activity);
        } catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No sdk detected: SWUMPConsentHelper: Class not found");
            e.printStackTrace();
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}
