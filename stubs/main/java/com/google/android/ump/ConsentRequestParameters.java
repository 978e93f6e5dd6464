// Stand-in for Google's User Messaging Platform (not served): what a consent update asks for.
package com.google.android.ump;

public class ConsentRequestParameters {
    /**
     * UMP offers a public isTagForUnderAgeOfConsent getter for this flag; this stub has none, so
     * only code in this package can read it.
     */
    final boolean underAgeOfConsent;
    final ConsentDebugSettings debugSettings;

    private ConsentRequestParameters(boolean underAgeOfConsent, ConsentDebugSettings debugSettings) {
        this.underAgeOfConsent = underAgeOfConsent;
        this.debugSettings = debugSettings;
    }

    public static class Builder {
        private boolean underAgeOfConsent;
        private ConsentDebugSettings debugSettings;

        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            this.underAgeOfConsent = underAgeOfConsent;
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            this.debugSettings = debugSettings;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(underAgeOfConsent, debugSettings);
        }
    }
}
