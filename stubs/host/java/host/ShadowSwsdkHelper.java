// Native side of the game (the engine's C++ code, not rebuilt): every native callback of
// SwsdkHelper is recorded by NativeSide with its arguments.
package host;

import com.drasano.SwsdkHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SwsdkHelper.class)
public class ShadowSwsdkHelper {

    @Implementation
    protected static void nativeOnIAPHelperInitialized(String platform) {
        NativeSide.record("nativeOnIAPHelperInitialized", platform);
    }

    @Implementation
    protected static void nativeOnBillingSetupFinished(String platform, boolean isOk) {
        NativeSide.record("nativeOnBillingSetupFinished", platform, isOk);
    }

    @Implementation
    protected static void nativeOnBillingServiceDisconnected(String platform) {
        NativeSide.record("nativeOnBillingServiceDisconnected", platform);
    }

    @Implementation
    protected static void nativeOnFetchProductsSucceeded(String platform, String products_json) {
        NativeSide.record("nativeOnFetchProductsSucceeded", platform, products_json);
    }

    @Implementation
    protected static void nativeOnFetchProductsFailed(String platform, int responseCode) {
        NativeSide.record("nativeOnFetchProductsFailed", platform, responseCode);
    }

    @Implementation
    protected static void nativeOnTransactionStatePurchased(String platform, String purchases_json) {
        NativeSide.record("nativeOnTransactionStatePurchased", platform, purchases_json);
    }

    @Implementation
    protected static void nativeOnTransactionStateFailed(String platform, int errorCode) {
        NativeSide.record("nativeOnTransactionStateFailed", platform, errorCode);
    }

    @Implementation
    protected static void nativeOnTransactionStateCancelled(String platform) {
        NativeSide.record("nativeOnTransactionStateCancelled", platform);
    }

    @Implementation
    protected static void nativeOnTransactionStateRestored(String platform, String purchases_json) {
        NativeSide.record("nativeOnTransactionStateRestored", platform, purchases_json);
    }

    @Implementation
    protected static void nativeOnConsumeFinished(String platform, String consumeResult_json) {
        NativeSide.record("nativeOnConsumeFinished", platform, consumeResult_json);
    }

    @Implementation
    protected static void nativeOnConsumeFailed(String platform, int errorCode) {
        NativeSide.record("nativeOnConsumeFailed", platform, errorCode);
    }

    @Implementation
    protected static void nativeOnAcknowledgePurchaseFinished(String platform, String acknowledgeResult_json) {
        NativeSide.record("nativeOnAcknowledgePurchaseFinished", platform, acknowledgeResult_json);
    }

    @Implementation
    protected static void nativeOnAcknowledgePurchaseFailed(String platform, int errorCode) {
        NativeSide.record("nativeOnAcknowledgePurchaseFailed", platform, errorCode);
    }

    @Implementation
    protected static void nativeOnStoreNotAvailable(String platform) {
        NativeSide.record("nativeOnStoreNotAvailable", platform);
    }

    @Implementation
    protected static void nativeOnSwsdkUMPConsentCompleted() {
        NativeSide.record("nativeOnSwsdkUMPConsentCompleted");
    }

    @Implementation
    protected static void nativeOnSwsdkUMPConsentRequestFailed(int errorCode, String errorMessage) {
        NativeSide.record("nativeOnSwsdkUMPConsentRequestFailed", errorCode, errorMessage);
    }

    @Implementation
    protected static void nativeOnSwsdkUMPPrivacyOptionsCompleted() {
        NativeSide.record("nativeOnSwsdkUMPPrivacyOptionsCompleted");
    }

    @Implementation
    protected static void nativeOnSwsdkUMPPrivacyOptionsRequestFailed(int errorCode, String errorMessage) {
        NativeSide.record("nativeOnSwsdkUMPPrivacyOptionsRequestFailed", errorCode, errorMessage);
    }

    @Implementation
    protected static void nativeOnSdkInitSuccess() {
        NativeSide.record("nativeOnSdkInitSuccess");
    }

    @Implementation
    protected static void nativeOnSdkInitFail() {
        NativeSide.record("nativeOnSdkInitFail");
    }

    @Implementation
    protected static void nativeOnLoginInitSuccess() {
        NativeSide.record("nativeOnLoginInitSuccess");
    }

    @Implementation
    protected static void nativeOnLoginInitFail(String code, String message) {
        NativeSide.record("nativeOnLoginInitFail", code, message);
    }

    @Implementation
    protected static void nativeOnLoginGetUserSuccess() {
        NativeSide.record("nativeOnLoginGetUserSuccess");
    }

    @Implementation
    protected static void nativeOnLoginGetUserFail(String code, String message) {
        NativeSide.record("nativeOnLoginGetUserFail", code, message);
    }

    @Implementation
    protected static void nativeOnLoginNewUserSuccess() {
        NativeSide.record("nativeOnLoginNewUserSuccess");
    }

    @Implementation
    protected static void nativeOnLoginNewUserFail(String code, String message) {
        NativeSide.record("nativeOnLoginNewUserFail", code, message);
    }

    @Implementation
    protected static void nativeOnLoginRestoreUserSuccess() {
        NativeSide.record("nativeOnLoginRestoreUserSuccess");
    }

    @Implementation
    protected static void nativeOnLoginRestoreUserFail(String code, String message) {
        NativeSide.record("nativeOnLoginRestoreUserFail", code, message);
    }

    @Implementation
    protected static void nativeOnLogFtueSuccess() {
        NativeSide.record("nativeOnLogFtueSuccess");
    }

    @Implementation
    protected static void nativeOnLogFtueFail(String code, String message) {
        NativeSide.record("nativeOnLogFtueFail", code, message);
    }

    @Implementation
    protected static void nativeOnLogTutorialCompleteSuccess() {
        NativeSide.record("nativeOnLogTutorialCompleteSuccess");
    }

    @Implementation
    protected static void nativeOnLogTutorialCompleteFail(String code, String message) {
        NativeSide.record("nativeOnLogTutorialCompleteFail", code, message);
    }

    @Implementation
    protected static void nativeOnLogLevelSuccess() {
        NativeSide.record("nativeOnLogLevelSuccess");
    }

    @Implementation
    protected static void nativeOnLogLevelFail(String code, String message) {
        NativeSide.record("nativeOnLogLevelFail", code, message);
    }

    @Implementation
    protected static void nativeOnLogIapPurchaseSuccess() {
        NativeSide.record("nativeOnLogIapPurchaseSuccess");
    }

    @Implementation
    protected static void nativeOnLogIapPurchaseFail(String code, String message) {
        NativeSide.record("nativeOnLogIapPurchaseFail", code, message);
    }

    @Implementation
    protected static void nativeOnLogItemDeliverySuccess() {
        NativeSide.record("nativeOnLogItemDeliverySuccess");
    }

    @Implementation
    protected static void nativeOnLogItemDeliveryFail(String code, String message) {
        NativeSide.record("nativeOnLogItemDeliveryFail", code, message);
    }

    @Implementation
    protected static void nativeOnLogViPurchaseSuccess() {
        NativeSide.record("nativeOnLogViPurchaseSuccess");
    }

    @Implementation
    protected static void nativeOnLogViPurchaseFail(String code, String message) {
        NativeSide.record("nativeOnLogViPurchaseFail", code, message);
    }

    @Implementation
    protected static void nativeOnAutoFcmToken(String token) {
        NativeSide.record("nativeOnAutoFcmToken", token);
    }

    @Implementation
    protected static void nativeOnManualFcmTokenSuccess(String token) {
        NativeSide.record("nativeOnManualFcmTokenSuccess", token);
    }

    @Implementation
    protected static void nativeOnManualFcmTokenFail() {
        NativeSide.record("nativeOnManualFcmTokenFail");
    }

    @Implementation
    protected static void nativeOnReceivePushMessage(String swPushMessage) {
        NativeSide.record("nativeOnReceivePushMessage", swPushMessage);
    }
}
