/*
 * Wraps Google's User Messaging Platform for one activity. initialise stores the callback and gets
 * the ConsentInformation that every later call reads, so it must run first. gatherConsent and
 * debugConsent both go through requestConsent, which refreshes the consent information and then
 * loads and shows the form only if UMP says one is required, reporting completion or a FormError
 * to the callback. The privacy options form, the reset and the TCF reading work on their own
 * beside that flow.
 */
package com.drasano.swsdkumpconsenthelper;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's consent module over Google's User Messaging Platform, which the SDK's
 * SWUMPConsentHelper loads by name and drives by reflection. Gathering consent updates the
 * consent information and then shows the consent form when one is required.
 */
public class SWUMPConsentHelper {
    private static final String TAG = "SWUMPConsentHelper";
    /**
     * Created lazily by getSharedInstance and reused after that.
     */
    private static SWUMPConsentHelper sharedInstance;

    private SWUMPConsentHelperCallback callback;
    private ConsentInformation consentInformation;
    private boolean isDebug;

    public SWUMPConsentHelper() {
    }

    public static SWUMPConsentHelper getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SWUMPConsentHelper();
        }
        return sharedInstance;
    }

    public void initialise(SWUMPConsentHelperCallback callback, Activity activity) {
        this.callback = callback;
        // Both fields are overwritten on each call, and the lambdas read the fields when they
        // fire.
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
    }

    public void toggleUtilDebug(boolean toggle) {
        isDebug = toggle;
    }

    public void gatherConsent(Activity activity, boolean underAgeOfConsent) {
        // Tags the request for users under the age of consent; no debug settings are attached.
        requestConsent(activity, new ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(underAgeOfConsent)
            .build());
    }

    /**
     * Gathers consent as a test device that acts as being in the EEA or not.
     */
    public void debugConsent(Activity activity, String testDeviceHashedId, boolean inEEA) {
        // The forced geography applies only when the hashed id matches this device; this request
        // carries no under-age tag.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
            .setDebugGeography(inEEA ? ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
                : ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA)
            .addTestDeviceHashedId(testDeviceHashedId)
            .build();
        requestConsent(activity, new ConsentRequestParameters.Builder()
            .setConsentDebugSettings(debugSettings)
            .build());
    }

    public void resetConsent() {
        debug("resetConsent");
        // Clears the stored consent state, so the next gather asks again when consent is required.
        consentInformation.reset();
    }

    public void presentPrivacyOptionsForm(Activity activity) {
        // Reports to the privacy-options callbacks, not the consent ones; a null formError counts
        // as completed.
        UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {
            if (formError != null) {
                callback.onUMPPrivacyOptionsFormRequestFailed(String.valueOf(formError.getErrorCode()), formError.getMessage());
            } else {
                callback.onUMPPrivacyOptionsConsentCompleted();
            }
        });
    }

    public boolean isPrivacyOptionsRequired() {
        // True only for REQUIRED; NOT_REQUIRED and UNKNOWN both give false.
        return consentInformation.getPrivacyOptionsRequirementStatus()
            == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /**
     * The IAB TCF values that the consent platform stored, each as text.
     */
    public HashMap<String, String> retrieveAllTCFStringFromSharedPreferences(Activity activity) {
        HashMap<String, String> result = new HashMap<>();
        // Reads the default SharedPreferences and keeps only keys with the IABTCF_ prefix;
        // String.valueOf turns an integer 1 into "1" and a null into "null".
        for (Map.Entry<String, ?> entry : PreferenceManager.getDefaultSharedPreferences(activity).getAll().entrySet()) {
            if (entry.getKey().startsWith("IABTCF_")) {
                result.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return result;
    }

    private void requestConsent(Activity activity, ConsentRequestParameters params) {
        // On a successful update the form step runs, and it completes without showing anything
        // when no form is required. The update and the form both report failures through
        // consentFailed, so the callback cannot tell which step failed.
        consentInformation.requestConsentInfoUpdate(activity, params,
            () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                if (formError != null) {
                    consentFailed(formError);
                } else {
                    debug("consent gathered, canRequestAds " + consentInformation.canRequestAds());
                    callback.onUMPConsentCompleted();
                }
            }),
            this::consentFailed);
    }

    private void consentFailed(FormError formError) {
        debug("consent failed " + formError.getErrorCode() + " " + formError.getMessage());
        // The error code is sent as text; for example, code 2 becomes "2".
        callback.onUMPConsentFormRequestFailed(String.valueOf(formError.getErrorCode()), formError.getMessage());
    }

    private void debug(String message) {
        if (isDebug) {
            Log.d(TAG, message);
        }
    }
}
