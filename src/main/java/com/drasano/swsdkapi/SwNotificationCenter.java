package com.drasano.swsdkapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Event Notification Class
 */
public class SwNotificationCenter {

    /**
     * Each constant's name() is the broadcast action, so observers match on the name and the
     * ordinal is not used. A rename changes the action string seen by any code that filters on the
     * literal.
     */
    public enum NotificationType
    {
        // SDK Init
        SdkInitSuccess,
        SdkInitFail,

        // Login
        LoginInitSuccess,
        LoginInitFail,
        LoginGetUserSuccess,
        LoginGetUserFail,
        LoginNewUserSuccess,
        LoginNewUserFail,
        LoginRestoreUserSuccess,
        LoginRestoreUserFail,

        // Log Event
        LogTutorialCompleteSuccess,
        LogTutorialCompleteFail,
        LogLevelSuccess,
        LogLevelFail,
        LogIapPurchaseSuccess,
        LogIapPurchaseFail,
        LogItemDeliverySuccess,
        LogItemDeliveryFail,
        LogViPurchaseSuccess,
        LogViPurchaseFail,
        LogFtueSuccess,
        LogFtueFail,

        //Push
        SdkAutoFcmToken,
        SdkManualFcmToken,
        SdkManualFcmTokenFail,
        SdkReceivePushMsg,

        //IAP
        IAPHelperInitialized,
        BillingSetupFinished,
        BillingServiceDisconnected,
        FetchProductsSucceeded,
        FetchProductsFailed,
        TransactionStatePurchased,
        TransactionStateFailed,
        TransactionStateCancelled,
        TransactionStateRestored,
        ConsumeFinished,
        ConsumeFailed,
        AcknowledgePurchaseFinished,
        AcknowledgePurchaseFailed,
        StoreNotAvailable,

        //UMP
        UMPConsentRequestFailed,
        UMPConsentCompleted,
        UMPPrivacyOptionsRequestFailed,
        UMPPrivacyOptionsCompleted
    };

    /**
     * addObserver : Add an observer to be called when a specific event is posted
     * @param context
     * @param eventType Event detail
     * @param receiver Observer
     */
    public static void addObserver(Context context, NotificationType eventType, BroadcastReceiver  receiver) {
        // In-process broadcast only. Observing several types needs one call per type, with the
        // same receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(eventType.name()));
    }

    /**
     * removeObserver : Remove an observer to be called
     * @param context
     * @param receiver Observer
     */
    public static void removeObserver(Context context, BroadcastReceiver  receiver) {
        // Unregisters the receiver from every type it was added for.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * postNotification : Send an event notification.
     * @param context
     * @param eventType Event detail
     * @param data Data that send to observers'.
     */
    public static void postNotification(Context context, NotificationType eventType, HashMap<String, String> data) {
        SwsdkAPI.debugLog("APICallback:on" + eventType.name());
        Intent intent = new Intent(eventType.name());
        // Null data sends an intent with no extras. Values are String extras, read with
        // getStringExtra.
        if(data != null){
            for (Map.Entry<String, String> entry : data.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                intent.putExtra(key,value);
            }
        }
        // Delivery is asynchronous. Receivers run later on the main thread, not inside this call.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
