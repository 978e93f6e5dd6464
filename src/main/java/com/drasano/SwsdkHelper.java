/*
 * Bridges a Cocos2d-x game and SwsdkAPI in both directions. Outgoing, most static methods forward
 * a call to SwsdkAPI: some run on the caller's thread, the screen and consent helpers are posted
 * to the activity's UI thread, and purchase is posted to the GL thread. Incoming,
 * internal_sdk_start registers BroadcastReceiver fields with SwNotificationCenter, one per
 * NotificationType, and then starts the SDK; each receiver logs, posts a Runnable to the GL thread
 * and passes intent extras to a matching native method. All of this shares the lazily created
 * singleton and its appActivity, so sdk_java_init must run on that singleton before sdk_start or
 * any helper that touches the activity.
 */
package com.drasano;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drasano.swsdkapi.SwNotificationCenter;
import com.drasano.swsdkapi.SwNotificationCenter.NotificationType;
import com.drasano.swsdkapi.SwsdkAPI;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Works as a single shared instance reached through getInstance. Its receiver fields are built
 * when that instance is constructed, and each one reads appActivity when it fires, not when it is
 * registered.
 */
public class SwsdkHelper {
    /**
     * Created on the first getInstance call and never cleared. purchase reads this field directly
     * instead of calling getInstance, so some earlier call must already have created the instance.
     */
    private static SwsdkHelper s_instance;
    /**
     * Set only by sdk_java_init and null until then. internal_sdk_start, every UI-thread helper
     * and every receiver's runOnGLThread call read it, so init has to come first. It also supplies
     * the application context for registration and the Activity passed to the consent calls.
     */
    private Cocos2dxActivity appActivity;

    // ========================== Constants for GooglePlay Callback Parms
    // ============================
    public static String GOOGLEPLAY_BILLING_SERVICE_STATUS_PARMS = "ok";
    /**
     * These keys name the string extras the receivers read. They are public, static and not final,
     * so reassigning one changes which extra the matching receiver reads from then on. The billing
     * status key declared just above is read by onBillingSetupFinished and parsed as a boolean.
     */
    public static String GOOGLEPLAY_FETCH_PRODUCTS_SUCCESSFUL_PARMS = "productsJson";
    /**
     * Shared by the fetch, transaction and consume/acknowledge failure receivers, which each parse
     * the value with Integer.parseInt. For example, an extra of "3" reaches native code as 3.
     */
    public static String GOOGLEPLAY_ERROR_CODE_PARMS = "errorCode";
    /**
     * The purchased and restored receivers read this same extra name. Only the NotificationType
     * each receiver was registered for tells the two cases apart.
     */
    public static String GOOGLEPLAY_TRANSACTION_STATE_PURCHASED_PARMS = "purchasesJson";
    public static String GOOGLEPLAY_TRANSACTION_STATE_RESTORED_PARMS = "purchasesJson";
    /**
     * The consume and acknowledge success receivers both read consumeListenerJson. Changing one
     * key without the other makes them read different extras.
     */
    public static String GOOGLEPLAY_COMSUME_SUCCESSFUL_PARMS = "consumeListenerJson";
    public static String GOOGLEPLAY_ACKNOWLEDGE_SUCCESSFUL_PARMS = "consumeListenerJson";

    /**
     * Returns the same object on every call after the first. It does not set appActivity; that is
     * left to sdk_java_init.
     */
    public static SwsdkHelper getInstance() {
        if (s_instance == null) {
            s_instance = new SwsdkHelper();
        }
        return s_instance;
    }

    /**
     * Call it on the singleton, as in getInstance().sdk_java_init(activity), before sdk_start. A
     * later call replaces the activity used by future posts and receivers. The context that
     * observers were registered with was already read, once, in internal_sdk_start.
     */
    public void sdk_java_init(Cocos2dxActivity activity) {
        SwsdkAPI.debugLog("SwsdkHelper:sdk_java_init");
        appActivity = activity;
    }

    /**
     * Writes SwsdkAPI.isDebug directly and needs no activity, so it may be called before
     * sdk_java_init.
     */
    public static void setDebug(boolean debug) {
        SwsdkAPI.isDebug = debug;
        SwsdkAPI.debugLog("SwsdkHelper:setDebug:" + debug);
    }

    /**
     * Goes through getInstance, so a skipped sdk_java_init shows up as a null appActivity inside
     * internal_sdk_start.
     */
    public static void sdk_start() {
        SwsdkHelper.getInstance().internal_sdk_start();
    }

    public void internal_sdk_start() {
        // All registration and the SDK start happen inside one Runnable on the UI thread, in the
        // order written, whichever thread called sdk_start. This method returns before any of it
        // has run.
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sdk Init
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.SdkInitSuccess, onSdkInitSuccess);
                // Each addObserver pairs a NotificationType with the receiver field for that
                // topic. A type with no line here is never forwarded to native code by this class.
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.SdkInitFail, onSdkInitFail);

                // Login
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.LoginInitSuccess, onLoginInitSuccess);
                // The login failure receivers forward the code and message extras as strings; the
                // success receivers forward nothing.
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.LoginInitFail, onLoginInitFail);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.LoginGetUserSuccess, onLoginGetUserSuccess);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.LoginGetUserFail, onLoginGetUserFail);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.LoginNewUserSuccess, onLoginNewUserSuccess);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.LoginNewUserFail, onLoginNewUserFail);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.LoginRestoreUserSuccess, onLoginRestoreUserSuccess);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.LoginRestoreUserFail, onLoginRestoreUserFail);

                // Analytics
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.LogViPurchaseFail, onLogViPurchaseFail);
                // The analytics receivers follow the same pattern as login: the success ones pass
                // no arguments, the failure ones pass a code and a message read from extras.
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.LogViPurchaseSuccess, onLogViPurchaseSuccess);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.LogIapPurchaseSuccess, onLogIapPurchaseSuccess);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.LogIapPurchaseFail, onLogIapPurchaseFail);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.LogItemDeliverySuccess, onLogItemDeliverySuccess);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.LogItemDeliveryFail, onLogItemDeliveryFail);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.LogFtueFail, onLogFtueFail);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.LogFtueSuccess, onLogFtueSuccess);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.LogTutorialCompleteFail, onLogTutorialCompleteFail);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.LogTutorialCompleteSuccess, onLogTutorialCompleteSuccess);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.LogLevelSuccess, onLogLevelSuccess);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.LogLevelFail, onLogLevelFail);

                // Push
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.SdkReceivePushMsg, onRecevivePush);
                // The automatic and manual token receivers both read the SwfcmToken extra; the
                // manual failure receiver passes nothing.
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.SdkAutoFcmToken, onAutoFcmTokenSuccess);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.SdkManualFcmToken, onManualFcmTokenSuccess);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.SdkManualFcmTokenFail, onManualFcmTokenFail);

                // GooglePlay
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.IAPHelperInitialized, onIAPHelperInitialized);
                // Every Google Play receiver passes the platform extra first. The failure variants
                // add an int parsed from errorCode, and the success variants add a raw JSON
                // string.
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.BillingSetupFinished, onBillingSetupFinished);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.BillingServiceDisconnected, onBillingServiceDisconnected);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.FetchProductsSucceeded, onFetchProductsSucceeded);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.FetchProductsFailed, onFetchProductsFailed);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.TransactionStatePurchased, onTransactionStatePurchased);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.TransactionStateFailed, onTransactionStateFailed);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.TransactionStateCancelled, onTransactionStateCancelled);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.TransactionStateRestored, onTransactionStateRestored);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.ConsumeFinished, onConsumeFinished);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.ConsumeFailed, onConsumeFailed);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.AcknowledgePurchaseFinished, onAcknowledgePurchaseFinished);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.AcknowledgePurchaseFailed, onAcknowledgePurchaseFailed);

                // Store Not Available
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.StoreNotAvailable, onStoreNotAvailable);

                // Consent and privacy-options outcomes arrive as these four notifications. Their
                // failure receivers parse the error code text into an int.
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.UMPConsentCompleted, onSwsdkUMPConsentCompleted);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.UMPConsentRequestFailed, onSwsdkUMPConsentRequestFailed);

                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.UMPPrivacyOptionsCompleted, onSwsdkUMPPrivacyOptionsCompleted);
                SwNotificationCenter.addObserver(appActivity.getApplicationContext(),
                        NotificationType.UMPPrivacyOptionsRequestFailed, onSwsdkUMPPrivacyOptionsRequestFailed);

                // Called last, after all observers are registered, so that notifications posted
                // while the SDK starts already have receivers waiting.
                SwsdkAPI.sdk_start(appActivity);
            }
        });
    }

    /**
     * Runs on the caller's thread, like the other IAP forwards except purchase. It returns
     * nothing.
     */
    public static void initializeIAPHelper() {
        SwsdkAPI.debugLog("SwsdkAPIUnityWrapper:initializeIAPHelper");
        SwsdkAPI.initializeIAPHelper();
    }

    /**
     * Forwards config unchanged; this layer does not read or check its format.
     */
    public static void initializeIAPHelperWithConfig(String config) {
        SwsdkAPI.debugLog("SwsdkAPIUnityWrapper:initializeIAPHelper");
        SwsdkAPI.initializeIAPHelperWithConfig(config);
    }

    /**
     * Runs synchronously on the caller's thread and returns nothing itself.
     */
    public static void retrieveProducts() {
        SwsdkAPI.debugLog("SwsdkAPIUnityWrapper:retrieveProducts");
        SwsdkAPI.retrieveProducts();
    }

    public static void purchase(String productIdentifier) {
        SwsdkAPI.debugLog("SwsdkAPIUnityWrapper:purchase");
        // The call is queued on the GL thread through the activity read from s_instance, so
        // purchase returns before SwsdkAPI.purchase runs.
        s_instance.appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // productIdentifier is captured by the Runnable and passed on unchanged; it is not
                // checked for null here.
                SwsdkAPI.purchase(productIdentifier);
            }
        });
    }

    public static void finishTransaction(String productIdentifier) {
        SwsdkAPI.debugLog("SwsdkAPIUnityWrapper:finishTransaction");
        // Forwarded on the caller's thread without checking productIdentifier.
        SwsdkAPI.finishTransaction(productIdentifier);
    }

    public static void restorePurchases() {
        SwsdkAPI.debugLog("SwsdkAPIUnityWrapper:restorePurchases");
        // Runs on the caller's thread and returns nothing; resumePurchases below is handled the
        // same way.
        SwsdkAPI.restorePurchases();
    }

    public static void resumePurchases() {
        SwsdkAPI.debugLog("SwsdkAPIUnityWrapper:resumePurchases");
        SwsdkAPI.resumePurchases();
    }

    /**
     * One of the two methods here that return a value. The string comes straight from SwsdkAPI,
     * computed on the caller's thread, and remainUnFinished is passed through unchanged.
     */
    public static String getQueryTransactions(boolean remainUnFinished) {
        SwsdkAPI.debugLog("SwsdkAPIUnityWrapper:getQueryTransactions");
        return SwsdkAPI.getQueryTransactions(remainUnFinished);
    }

    /**
     * Separate from setDebug: it forwards to SwsdkAPI.setIAPDebug and leaves SwsdkAPI.isDebug
     * untouched.
     */
    public static void setIAPDebug(boolean enabled) {
        SwsdkAPI.debugLog("SwsdkAPIUnityWrapper:setIAPDebug");
        SwsdkAPI.setIAPDebug(enabled);
    }

    // ------------------------ Faq & Contact Us ----------------------------
    public static void showFaq() {
        // Posted to the UI thread, so showFaq returns before SwsdkAPI.showFaq runs. Because it
        // goes through getInstance().appActivity, sdk_java_init must already have run.
        getInstance().appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SwsdkAPI.showFaq();
            }
        });
    }

    /**
     * info is final so the Runnable can capture it, and it is passed on unchanged.
     */
    public static void showContactUs(final String info) {
        getInstance().appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SwsdkAPI.showContactUs(info);
            }
        });
    }

    // ------------------------ Restore Transaction ----------------------------
    public static void copyRestoreCodeToClipBoard() {
        // Posted to the UI thread like the other helpers in this section; nothing is returned to
        // the caller.
        getInstance().appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SwsdkAPI.copyRestoreCodeToClipBoard();
            }
        });
    }

    // ------------------------ UMP Consent ----------------------------
    public static void gatherConsent(boolean isUnderage) {
        // The activity is read inside the Runnable, so the one set when the Runnable runs is
        // passed, not the one set at call time. isUnderage is captured as given.
        getInstance().appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SwsdkAPI.gatherConsent(getInstance().appActivity, isUnderage);
            }
        });
    }

    /**
     * hashedId and inEEA are captured by the Runnable and passed through unchanged.
     */
    public static void debugConsent(String hashedId, boolean inEEA) {
        // Uses the same posting as gatherConsent. The activity is fetched again through
        // getInstance when the Runnable runs.
        getInstance().appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SwsdkAPI.debugConsent(getInstance().appActivity, hashedId, inEEA);
            }
        });
    }

    public static void triggerPrivacyOptionsForm() {
        // The Java entry point is triggerPrivacyOptionsForm, but it calls
        // SwsdkAPI.triggerPrivacyForm and passes the current activity.
        getInstance().appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SwsdkAPI.triggerPrivacyForm(getInstance().appActivity);
            }
        });
    }

    public static String retrieveAllTCStringFromLocalStorage() {
        // Unlike the consent helpers, this runs synchronously on the caller's thread and returns
        // SwsdkAPI's string directly. It still reads appActivity, so init must have happened.
        return SwsdkAPI.retrieveAllTCStringFromLocalStorage(getInstance().appActivity);
    }

    // ========================== IAP Callback from Java to Scripts
    // ============================
    private static native void nativeOnIAPHelperInitialized(String platform);

    /**
     * isOk comes from Boolean.parseBoolean of the billing status extra. Only "true", in any letter
     * case, gives true; "false", "1" or a missing extra give false.
     */
    private static native void nativeOnBillingSetupFinished(String platform, boolean isOk);

    private static native void nativeOnBillingServiceDisconnected(String platform);

    /**
     * products_json is the productsJson extra passed without parsing, or null if the intent lacks
     * it.
     */
    private static native void nativeOnFetchProductsSucceeded(String platform, String products_json);

    /**
     * responseCode is Integer.parseInt of the errorCode extra. Unlike the consent failures, there
     * is no -1 default here.
     */
    private static native void nativeOnFetchProductsFailed(String platform, int responseCode);

    /**
     * purchases_json is the raw purchasesJson extra, the same key the restored callback reads.
     */
    private static native void nativeOnTransactionStatePurchased(String platform, String purchases_json);

    /**
     * errorCode is parsed from the errorCode extra in the same way as the fetch failure.
     */
    private static native void nativeOnTransactionStateFailed(String platform, int errorCode);

    /**
     * Cancellation carries only the platform string.
     */
    private static native void nativeOnTransactionStateCancelled(String platform);

    private static native void nativeOnTransactionStateRestored(String platform, String purchases_json);

    /**
     * consumeResult_json is read from consumeListenerJson, the same key acknowledgeResult_json
     * uses below.
     */
    private static native void nativeOnConsumeFinished(String platform, String consumeResult_json);

    private static native void nativeOnConsumeFailed(String platform, int errorCode);

    private static native void nativeOnAcknowledgePurchaseFinished(String platform, String acknowledgeResult_json);

    /**
     * Parsed from errorCode like the other Google Play failures.
     */
    private static native void nativeOnAcknowledgePurchaseFailed(String platform, int errorCode);

    /**
     * Carries only the platform string.
     */
    private static native void nativeOnStoreNotAvailable(String platform);

    // ========================== UMP Consent Callback from Java to Scripts
    // ============================
    private static native void nativeOnSwsdkUMPConsentCompleted();

    /**
     * These error codes are parsed from a string extra, with -1 when the extra is absent.
     */
    private static native void nativeOnSwsdkUMPConsentRequestFailed(int errorCode, String errorMessage);

    /**
     * Privacy-options completion, like consent completion, carries no arguments.
     */
    private static native void nativeOnSwsdkUMPPrivacyOptionsCompleted();

    /**
     * Takes the same arguments as the consent failure above, built by the same -1 rule.
     */
    private static native void nativeOnSwsdkUMPPrivacyOptionsRequestFailed(int errorCode, String errorMessage);

    // ========================== Login Callback from Java to Scripts
    // ============================
    private static native void nativeOnSdkInitSuccess();

    /**
     * Carries no detail about the cause.
     */
    private static native void nativeOnSdkInitFail();

    private static native void nativeOnLoginInitSuccess();

    /**
     * code and message are the raw extras cast to String. Here the code stays text, unlike the int
     * codes of the IAP and consent callbacks.
     */
    private static native void nativeOnLoginInitFail(String code, String message);

    private static native void nativeOnLoginGetUserSuccess();

    private static native void nativeOnLoginGetUserFail(String code, String message);

    private static native void nativeOnLoginNewUserSuccess();

    private static native void nativeOnLoginNewUserFail(String code, String message);

    private static native void nativeOnLoginRestoreUserSuccess();

    private static native void nativeOnLoginRestoreUserFail(String code, String message);

    // ========================== Analytic Callback from Java to Scripts
    // ============================
    private static native void nativeOnLogFtueSuccess();

    /**
     * The analytics failures share this shape: two strings taken from the code and message extras.
     */
    private static native void nativeOnLogFtueFail(String code, String message);

    private static native void nativeOnLogTutorialCompleteSuccess();

    private static native void nativeOnLogTutorialCompleteFail(String code, String message);

    private static native void nativeOnLogLevelSuccess();

    private static native void nativeOnLogLevelFail(String code, String message);

    private static native void nativeOnLogIapPurchaseSuccess();

    private static native void nativeOnLogIapPurchaseFail(String code, String message);

    private static native void nativeOnLogItemDeliverySuccess();

    private static native void nativeOnLogItemDeliveryFail(String code, String message);

    private static native void nativeOnLogViPurchaseSuccess();

    private static native void nativeOnLogViPurchaseFail(String code, String message);

    // ========================== Push Callback from Java to Scripts
    // ============================
    private static native void nativeOnAutoFcmToken(String token);

    /**
     * Both token callbacks receive the SwfcmToken extra as a string, or null if it is absent.
     */
    private static native void nativeOnManualFcmTokenSuccess(String token);

    /**
     * The failure carries no token and no error detail.
     */
    private static native void nativeOnManualFcmTokenFail();

    /**
     * Receives the SwPush extra unparsed.
     */
    private static native void nativeOnReceivePushMessage(String swPushMessage);

    // ========================== Sdk Broadcast receiver Declare
    // ============================
    // Sdk Init
    private BroadcastReceiver onSdkInitSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onSdkInitSuccess");
            // onReceive only logs and queues work. The native call runs later on the GL thread, so
            // native code is entered from that thread rather than from the one that delivered the
            // notification.
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnSdkInitSuccess();
                }
            });
        }
    };

    private BroadcastReceiver onSdkInitFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onLoginInitFail");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // No extras are read, so this runs the same whatever the intent carries.
                    nativeOnSdkInitFail();
                }
            });
        }
    };

    // Login
    private BroadcastReceiver onLoginInitSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onLoginInitSuccess");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnLoginInitSuccess();
                }
            });
        }
    };

    private BroadcastReceiver onLoginInitFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onLoginInitFail");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The intent must carry extras, because getExtras() returns null otherwise and
                    // this line throws on the GL thread. A missing code or message key just gives
                    // null; a value of another type fails the String cast.
                    nativeOnLoginInitFail((String) intent.getExtras().get("code"),
                            (String) intent.getExtras().get("message"));
                }
            });
        }
    };

    private BroadcastReceiver onLoginGetUserSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onLoginGetUserSuccess");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnLoginGetUserSuccess();
                }
            });
        }
    };

    private BroadcastReceiver onLoginGetUserFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onLoginGetUserFail");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Reads code and message exactly as onLoginInitFail does, with the same
                    // requirement that the intent carry extras.
                    nativeOnLoginGetUserFail((String) intent.getExtras().get("code"),
                            (String) intent.getExtras().get("message"));
                }
            });
        }
    };

    private BroadcastReceiver onLoginNewUserSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onLoginNewUserSuccess");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnLoginNewUserSuccess();
                }
            });
        }
    };

    private BroadcastReceiver onLoginNewUserFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onLoginNewUserFail");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Same extraction again; the intent captured in onReceive is read only when
                    // the GL thread runs this.
                    nativeOnLoginNewUserFail((String) intent.getExtras().get("code"),
                            (String) intent.getExtras().get("message"));
                }
            });
        }
    };

    private BroadcastReceiver onLoginRestoreUserSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onLoginRestoreUserSuccess");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnLoginRestoreUserSuccess();
                }
            });
        }
    };

    private BroadcastReceiver onLoginRestoreUserFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onLoginRestoreUserFail");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The restore-user failure uses the same two keys, code and message.
                    nativeOnLoginRestoreUserFail((String) intent.getExtras().get("code"),
                            (String) intent.getExtras().get("message"));
                }
            });
        }
    };

    // Analytics
    private BroadcastReceiver onLogFtueSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onLogFtueSuccess");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Success receivers like this one ignore the intent entirely.
                    nativeOnLogFtueSuccess();
                }
            });
        }
    };

    private BroadcastReceiver onLogFtueFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onLogFtueFail");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The same code and message extraction as the login failures, so the same
                    // non-null extras rule applies.
                    nativeOnLogFtueFail((String) intent.getExtras().get("code"),
                            (String) intent.getExtras().get("message"));
                }
            });
        }
    };

    private BroadcastReceiver onLogTutorialCompleteSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onLogTutorialCompleteSuccess");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnLogTutorialCompleteSuccess();
                }
            });
        }
    };

    private BroadcastReceiver onLogTutorialCompleteFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onLogTutorialCompleteFail");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Forwards the tutorial failure's code and message strings unchanged.
                    nativeOnLogTutorialCompleteFail((String) intent.getExtras().get("code"),
                            (String) intent.getExtras().get("message"));
                }
            });
        }
    };

    private BroadcastReceiver onLogLevelSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onLogLevelSuccess");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnLogLevelSuccess();
                }
            });
        }
    };

    private BroadcastReceiver onLogLevelFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onLogLevelFail");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The level failure uses the identical two-key read.
                    nativeOnLogLevelFail((String) intent.getExtras().get("code"),
                            (String) intent.getExtras().get("message"));
                }
            });
        }
    };

    private BroadcastReceiver onLogIapPurchaseSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onLogIapPurchaseSuccess");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnLogIapPurchaseSuccess();
                }
            });
        }
    };

    private BroadcastReceiver onLogIapPurchaseFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onLogIapPurchaseFail");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The IAP-purchase analytics failure forwards strings, unlike the Google Play
                    // transaction failure, which parses an int.
                    nativeOnLogIapPurchaseFail((String) intent.getExtras().get("code"),
                            (String) intent.getExtras().get("message"));
                }
            });
        }
    };

    private BroadcastReceiver onLogItemDeliverySuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onLogItemDeliverySuccess");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnLogItemDeliverySuccess();
                }
            });
        }
    };

    private BroadcastReceiver onLogItemDeliveryFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onLogItemDeliveryFail");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Same two-string extraction for item delivery.
                    nativeOnLogItemDeliveryFail((String) intent.getExtras().get("code"),
                            (String) intent.getExtras().get("message"));
                }
            });
        }
    };

    private BroadcastReceiver onLogViPurchaseSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onLogViPurchaseSuccess");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnLogViPurchaseSuccess();
                }
            });
        }
    };

    private BroadcastReceiver onLogViPurchaseFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onLogViPurchaseFail");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Same extraction for the VI purchase failure.
                    nativeOnLogViPurchaseFail((String) intent.getExtras().get("code"),
                            (String) intent.getExtras().get("message"));
                }
            });
        }
    };

    // Push
    private BroadcastReceiver onAutoFcmTokenSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onAutoFcmTokenSuccess");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The automatic and manual receivers read the same SwfcmToken key and differ
                    // only in which native method they call. getExtras must be non-null here.
                    nativeOnAutoFcmToken((String) intent.getExtras().get("SwfcmToken"));
                }
            });
        }
    };

    private BroadcastReceiver onManualFcmTokenSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onManualFcmTokenSuccess");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnManualFcmTokenSuccess((String) intent.getExtras().get("SwfcmToken"));
                }
            });
        }
    };

    private BroadcastReceiver onManualFcmTokenFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onManualFcmTokenFail");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // No intent data is used, so the failure reaches native code without detail.
                    nativeOnManualFcmTokenFail();
                }
            });
        }
    };

    private BroadcastReceiver onRecevivePush = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onRecevivePush");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The SwPush extra is passed through as-is; a missing key gives null, while an
                    // intent with no extras at all throws here.
                    nativeOnReceivePushMessage((String) intent.getExtras().get("SwPush"));
                }
            });
        }
    };

    private BroadcastReceiver onIAPHelperInitialized = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onIAPHelperInitialized");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // getStringExtra returns null when the intent has no extras instead of
                    // throwing, which is why the Google Play receivers from here on tolerate a
                    // missing platform.
                    nativeOnIAPHelperInitialized(intent.getStringExtra("platform"));
                }
            });
        }
    };

    // ---------------------------------- Google Play Specific
    // ------------------------------------
    private BroadcastReceiver onBillingSetupFinished = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onBillingSetupFinished");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // For example, an ok extra of "TRUE" gives true, and "yes" or no extra gives
                    // false, so a missing status reports a failed setup rather than an error.
                    boolean flag = Boolean
                            .parseBoolean(
                                    intent.getStringExtra(SwsdkHelper.GOOGLEPLAY_BILLING_SERVICE_STATUS_PARMS));
                    nativeOnBillingSetupFinished(intent.getStringExtra("platform"), flag);
                }
            });
        }
    };

    private BroadcastReceiver onBillingServiceDisconnected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onBillingServiceDisconnected");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Passes only the platform, which may be null.
                    nativeOnBillingServiceDisconnected(intent.getStringExtra("platform"));
                }
            });
        }
    };

    private BroadcastReceiver onFetchProductsSucceeded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onFetchProductsSucceeded");
            // The same extras are read twice, once here for logging and again inside the Runnable.
            // Both reads see the same intent object.
            SwsdkAPI.debugLog("Cocos2dx android wrapper, onFetchProductsSucceeded called : "
                    + intent.getStringExtra(
                            SwsdkHelper.GOOGLEPLAY_FETCH_PRODUCTS_SUCCESSFUL_PARMS));
            SwsdkAPI.debugLog(
                    "Cocos2dx android wrapper, platform : " + intent.getStringExtra("platform"));
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The JSON is handed over as a string; any parsing happens on the native side.
                    nativeOnFetchProductsSucceeded(intent.getStringExtra("platform"),
                            intent.getStringExtra(
                                    SwsdkHelper.GOOGLEPLAY_FETCH_PRODUCTS_SUCCESSFUL_PARMS));
                }
            });
        }
    };

    private BroadcastReceiver onFetchProductsFailed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onFetchProductsFailed");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Integer.parseInt turns "3" into 3. A missing extra (null) or text such as
                    // "3.0" throws NumberFormatException on the GL thread, and the native call is
                    // skipped.
                    nativeOnFetchProductsFailed(intent.getStringExtra("platform"), Integer
                            .parseInt(intent.getStringExtra(SwsdkHelper.GOOGLEPLAY_ERROR_CODE_PARMS)));
                }
            });
        }
    };

    private BroadcastReceiver onTransactionStatePurchased = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:TransactionStatePurchased");
            SwsdkAPI.debugLog("Cocos2dx android wrapper, onTransactionStatePurchased called : "
                    + intent.getStringExtra(
                            SwsdkHelper.GOOGLEPLAY_TRANSACTION_STATE_PURCHASED_PARMS));
            SwsdkAPI.debugLog(
                    "Cocos2dx android wrapper, platform : " + intent.getStringExtra("platform"));
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnTransactionStatePurchased(intent.getStringExtra("platform"),
                            intent.getStringExtra(
                                    SwsdkHelper.GOOGLEPLAY_TRANSACTION_STATE_PURCHASED_PARMS));
                }
            });
        }
    };

    private BroadcastReceiver onTransactionStateFailed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:TransactionStateFailed");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Parsed the same way as onFetchProductsFailed, with the same exception on
                    // missing or non-numeric text.
                    nativeOnTransactionStateFailed(intent.getStringExtra("platform"), Integer
                            .parseInt(intent.getStringExtra(SwsdkHelper.GOOGLEPLAY_ERROR_CODE_PARMS)));
                }
            });
        }
    };

    private BroadcastReceiver onTransactionStateCancelled = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onTransactionStateCancelled");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Only the platform is forwarded; no reason or code is read.
                    nativeOnTransactionStateCancelled(intent.getStringExtra("platform"));
                }
            });
        }
    };

    private BroadcastReceiver onTransactionStateRestored = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onTransactionStateRestored");
            SwsdkAPI.debugLog("Cocos2dx android wrapper, onTransactionStateRestored called : "
                    + intent.getStringExtra(
                            SwsdkHelper.GOOGLEPLAY_TRANSACTION_STATE_RESTORED_PARMS));
            SwsdkAPI.debugLog(
                    "Cocos2dx android wrapper, platform : " + intent.getStringExtra("platform"));
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Reads the purchasesJson key, the same one the purchased receiver reads.
                    nativeOnTransactionStateRestored(intent.getStringExtra("platform"),
                            intent.getStringExtra(
                                    SwsdkHelper.GOOGLEPLAY_TRANSACTION_STATE_RESTORED_PARMS));
                }
            });
        }
    };

    private BroadcastReceiver onConsumeFinished = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onConsumeFinished");
            SwsdkAPI.debugLog("Cocos2dx android wrapper, onConsumeFinished called : "
                    + intent.getStringExtra(SwsdkHelper.GOOGLEPLAY_COMSUME_SUCCESSFUL_PARMS));
            SwsdkAPI.debugLog(
                    "Cocos2dx android wrapper, platform : " + intent.getStringExtra("platform"));
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Passes the consumeListenerJson string, or null if it is absent.
                    nativeOnConsumeFinished(intent.getStringExtra("platform"),
                            intent.getStringExtra(
                                    SwsdkHelper.GOOGLEPLAY_COMSUME_SUCCESSFUL_PARMS));
                }
            });
        }
    };

    private BroadcastReceiver onConsumeFailed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onConsumeFailed");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Same int parse of errorCode as the other Google Play failures.
                    nativeOnConsumeFailed(intent.getStringExtra("platform"), Integer
                            .parseInt(intent.getStringExtra(SwsdkHelper.GOOGLEPLAY_ERROR_CODE_PARMS)));
                }
            });
        }
    };

    private BroadcastReceiver onAcknowledgePurchaseFinished = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onAcknowledgePurchaseFinished");
            SwsdkAPI.debugLog("Cocos2dx android wrapper, onAcknowledgePurchaseFinished called : "
                    + intent.getStringExtra(SwsdkHelper.GOOGLEPLAY_ACKNOWLEDGE_SUCCESSFUL_PARMS));
            SwsdkAPI.debugLog(
                    "Cocos2dx android wrapper, platform : " + intent.getStringExtra("platform"));
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The acknowledge result is read from the same key as the consume result.
                    nativeOnAcknowledgePurchaseFinished(intent.getStringExtra("platform"),
                            intent.getStringExtra(
                                    SwsdkHelper.GOOGLEPLAY_ACKNOWLEDGE_SUCCESSFUL_PARMS));
                }
            });
        }
    };

    private BroadcastReceiver onAcknowledgePurchaseFailed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onAcknowledgePurchaseFailed");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Same parse as the other Google Play failures; a missing errorCode throws
                    // before the native call.
                    nativeOnAcknowledgePurchaseFailed(intent.getStringExtra("platform"), Integer
                            .parseInt(intent.getStringExtra(SwsdkHelper.GOOGLEPLAY_ERROR_CODE_PARMS)));
                }
            });
        }
    };

    // Store Not Available
    private BroadcastReceiver onStoreNotAvailable = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onStoreNotAvailable");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Only the platform string is forwarded.
                    nativeOnStoreNotAvailable(intent.getStringExtra("platform"));
                }
            });
        }
    };

    // ConsentForm Complete
    private BroadcastReceiver onSwsdkUMPConsentCompleted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onSwsdkUMPConsentCompleted");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Consent completion carries no data to native code.
                    nativeOnSwsdkUMPConsentCompleted();
                }
            });
        }
    };

    // ConsentForm Request Failed
    private BroadcastReceiver onSwsdkUMPConsentRequestFailed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onSwsdkUMPConsentCompleted");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The code is posted as text and parsed here, for example "3" gives 3. Unlike
                    // the Google Play error codes, a missing extra gives -1. A missing
                    // errorMessage reaches native as null.
                    String errorCode = intent.getStringExtra("errorCode");
                    // A code that is present but not numeric, such as "abc", still throws
                    // NumberFormatException here; only a missing extra maps to -1.
                    nativeOnSwsdkUMPConsentRequestFailed(errorCode == null ? -1 : Integer.parseInt(errorCode),
                            intent.getStringExtra("errorMessage"));
                }
            });
        }
    };

    // PrivacyOptionsForm Complete
    private BroadcastReceiver onSwsdkUMPPrivacyOptionsCompleted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onSwsdkUMPPrivacyOptionsCompleted");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Privacy-options completion, like consent completion, forwards nothing from
                    // the intent.
                    nativeOnSwsdkUMPPrivacyOptionsCompleted();
                }
            });
        }
    };

    // PrivacyOptionsForm Request Failed
    private BroadcastReceiver onSwsdkUMPPrivacyOptionsRequestFailed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onSwsdkUMPPrivacyOptionsRequestFailed");
            SwsdkHelper.this.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Same rules as in onSwsdkUMPConsentRequestFailed: the code text parsed, -1
                    // when absent, plus an errorMessage that may be null.
                    String errorCode = intent.getStringExtra("errorCode");
                    // As with the consent failure, non-numeric text throws while a missing code
                    // gives -1.
                    nativeOnSwsdkUMPPrivacyOptionsRequestFailed(errorCode == null ? -1 : Integer.parseInt(errorCode),
                            intent.getStringExtra("errorMessage"));
                }
            });
        }
    };
}
