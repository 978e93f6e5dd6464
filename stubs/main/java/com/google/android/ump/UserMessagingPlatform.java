// Stand-in for Google's User Messaging Platform (an ad consent service, not rebuilt). Consent is
// required only in the EEA, which a debug geography selects; there the form, shown without a
// screen, ends with the user's consent, stored as the IABTCF_ values a consent platform keeps in
// the default shared preferences. Outside the EEA no form is needed and the privacy options form
// is refused. Replies come on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class UserMessagingPlatform {
    private static Store store;

    public static ConsentInformation getConsentInformation(Context context) {
        if (store == null) {
            store = new Store(context.getApplicationContext());
        }
        return store;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        Store consent = (Store) getConsentInformation(activity);
        if (consent.inEea && !consent.obtained) {
            consent.obtained = true;
            consent.prefs().edit().putInt("IABTCF_gdprApplies", 1).putInt("IABTCF_CmpSdkID", 300).apply();
        }
        consent.reply(() -> listener.onConsentFormDismissed(null));
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        Store consent = (Store) getConsentInformation(activity);
        FormError error = consent.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
                ? null : new FormError(FormError.ErrorCode.INVALID_OPERATION, "Privacy options form is not required.");
        consent.reply(() -> listener.onConsentFormDismissed(error));
    }

    private static final class Store implements ConsentInformation {
        private final Context context;
        private final Handler mainThread = new Handler(Looper.getMainLooper());
        private boolean updated;
        private boolean inEea;
        /**
         * These flags are held only in memory. A new process therefore starts with canRequestAds
         * false until an update is made, and in the EEA the form runs again. UMP keeps consent
         * across launches.
         */
        private boolean obtained;

        Store(Context context) {
            this.context = context;
        }

        SharedPreferences prefs() {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }

        void reply(Runnable runnable) {
            mainThread.post(runnable);
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            updated = true;
            // Without debug settings the device counts as outside the EEA, whereas UMP decides
            // from where the device really is.
            inEea = params.debugSettings != null
                    && params.debugSettings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
            if (!inEea) {
                prefs().edit().putInt("IABTCF_gdprApplies", 0).apply();
            }
            reply(onSuccess::onConsentInfoUpdateSuccess);
        }

        @Override
        public boolean canRequestAds() {
            return updated && (!inEea || obtained);
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            if (!updated) {
                return PrivacyOptionsRequirementStatus.UNKNOWN;
            }
            return inEea ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }

        @Override
        public void reset() {
            updated = false;
            inEea = false;
            obtained = false;
            prefs().edit().remove("IABTCF_gdprApplies").remove("IABTCF_CmpSdkID").apply();
        }
    }
}
