package com.drasano.swsdkumpconsenthelper;

/**
 * What the UMP consent module reports. Error codes are UMP's FormError codes as text.
 */
public interface SWUMPConsentHelperCallback {
    void onUMPConsentCompleted();

    void onUMPConsentFormRequestFailed(String errorCode, String errorMessage);

    void onUMPPrivacyOptionsConsentCompleted();

    void onUMPPrivacyOptionsFormRequestFailed(String errorCode, String errorMessage);
}
