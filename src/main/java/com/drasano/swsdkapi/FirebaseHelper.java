/*
 * Forwards analytics events, the user ID and FCM topic calls to Firebase through reflection, so
 * the code compiles and runs whether or not the Firebase libraries are present. Each public method
 * first checks the shared static enableHelper flag and returns early when it is false. Analytics
 * calls look up FirebaseAnalytics, obtain its instance with getInstance(context) and invoke
 * setUserId or logEvent. FCM calls invoke static methods on a FirebaseFcmHelper module class. A
 * missing class is logged at debug level, and other reflection failures are printed rather than
 * thrown to the caller.
 */
package com.drasano.swsdkapi;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;

import java.lang.reflect.Method;

public class FirebaseHelper {
    // Firebaseの各イベントを有効にするかどうかのフラグ
    public static boolean enableHelper = true;

    /**
     * No method shown sets the flag back to true. The public field can still be set directly.
     */
    public static void disableHelper() {
        enableHelper = false;
    }

    /**
     * リソースに設定したProject idが取得できるか確認し、Firebase Debugの方法を出力する
     * Androidは自動的にFirebaseの初期化を行う
     * @param context
     */
    public static void firebase_init(Context context) {
        SwsdkAPI.infoLog("FirebaseHelper: Firebase has automatic init in android");
        SwsdkAPI.infoLog("Firebase Log: adb shell setprop debug.firebase.analytics.app package_name");
        // getIdentifier returns 0 when no "project_id" string resource exists. getString(0) then
        // throws Resources.NotFoundException, which the catch below turns into an error log.
        int project_id_res_id = context.getResources().getIdentifier("project_id", "string", context.getApplicationContext().getPackageName());
        try {
            String project_id =  context.getResources().getString(project_id_res_id);
            if (project_id != null) {
                SwsdkAPI.infoLog("Firebase project id:" + project_id);
            } else {
                SwsdkAPI.errorLog("cannot find firebase project id");
            }
        } catch (Resources.NotFoundException e) {
            SwsdkAPI.errorLog("cannot find firebase project id");
        }
    }

    /**
     * ユーザーIDをセットする
     * @param context
     * @param userID ユーザーID
     */
    public static void setUserID(Context context, String userID) {
        SwsdkAPI.debugLog("FirebaseHelper:setUserID");
        if (!FirebaseHelper.enableHelper) {
            SwsdkAPI.debugLog("FirebaseHelper is disabled");
            return;
        }
        try {
            // Loading by name avoids a compile-time dependency; without the analytics library this
            // throws ClassNotFoundException.
            Class<?> analyticsClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            // getInstance is static, so invoke gets null as its receiver.
            Object analytics =
                    analyticsClass
                            .getMethod("getInstance", Context.class)
                            .invoke(null, context);
            Method method = analyticsClass.getMethod("setUserId", String.class);
            method.invoke(analytics, userID);
        } catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No Sdk detected: FirebaseAnalytics class not found");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ログインイベントを送信
     * @param context
     */
    public static void logLogin(Context context) {
        SwsdkAPI.debugLog("FirebaseHelper:logLogin");
        if (!FirebaseHelper.enableHelper) {
            SwsdkAPI.debugLog("FirebaseHelper is disabled");
            return;
        }
        // A null bundle sends the event with no parameters.
        logEventWithValue(context, "login", null);
    }

    /**
     * チュートリアル完了イベントを送信
     * @param context
     */
    public static void logTutorialComplete(Context context) {
        SwsdkAPI.debugLog("FirebaseHelper:logTutorialComplete");
        if (!FirebaseHelper.enableHelper) {
            SwsdkAPI.debugLog("FirebaseHelper is disabled");
            return;
        }
        logEventWithValue(context, "tutorial_complete", null);
    }

    /**
     * レベルアップイベントを送信
     * @param context
     * @param level アップ後のレベル
     * @param character レベルを上げたキャラクター名
     */
    public static void logLevelUp(Context context, int level, String character) {
        SwsdkAPI.debugLog("FirebaseHelper:logLevelUp:" + level + " " + character);
        if (!FirebaseHelper.enableHelper) {
            SwsdkAPI.debugLog("FirebaseHelper is disabled");
            return;
        }
        Bundle bundle = new Bundle();
        // level is stored as an int and character as a string; a null character is passed on as a
        // null value.
        bundle.putInt("level", level);
        bundle.putString("character", character);
        logEventWithValue(context, "level_up", bundle);
    }

    /**
     * 課金アイテム配信イベントを送信
     * @param context
     * @param itemID アイテムID
     * @param price アイテム値段
     * @param currency 通貨
     * @param txnID トランザクションID
     */
    public static void logItemDelivery(Context context, String itemID, double price, String currency, String txnID) {
        SwsdkAPI.debugLog("FirebaseHelper:logItemDelivery:" + txnID + " " + itemID);
        if (!FirebaseHelper.enableHelper) {
            SwsdkAPI.debugLog("FirebaseHelper is disabled");
            return;
        }
        // 追加情報をbundleに含める
        Bundle bundle = new Bundle();
        bundle.putString("transaction_id", txnID);
        bundle.putString("currency", currency);
        // The full price becomes the event value, which suits the single item of quantity 1 built
        // below.
        bundle.putDouble("value", price);

        // itemsには1商品分のパラメーター（数量1）を入れる
        Bundle extModelBundle = new Bundle();
        extModelBundle.putString("item_id", itemID);
        extModelBundle.putDouble("price", price);
        // The copy constructor copies item_id and price into a new bundle, which then gains
        // quantity. For price 1.99, items holds one entry {item_id, price=1.99, quantity=1}.
        Bundle parameters = new Bundle(extModelBundle);
        parameters.putLong("quantity", 1);
        // Bundle stores arrays of parcelables, so the single item bundle is wrapped in a
        // one-element array.
        Parcelable[] Items = {parameters};
        bundle.putParcelableArray("items", Items);
        logEventWithValue(context, "purchase", bundle);
    }

    /**
     * 上記以外のイベントを送信する場合
     * @param context
     * @param name イベントの名前（既存のイベントと重複しないように）
     * @param bundle イベントの内容 {key, value}, 特に省略可能
     */
    public static void logEventWithValue(Context context, String name, Bundle bundle) {
        SwsdkAPI.debugLog("FirebaseHelper:logEventWithValue:" + name + " " + bundle);
        if (!FirebaseHelper.enableHelper) {
            SwsdkAPI.debugLog("FirebaseHelper is disabled");
            return;
        }
        try {
            // Repeats the same reflective lookup as setUserID on every call; nothing is cached
            // between events.
            Class<?> analyticsClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            Object analytics =
                    analyticsClass
                            .getMethod("getInstance", Context.class)
                            .invoke(null, context);
            Method logMethod = analyticsClass.getMethod("logEvent", String.class, Bundle.class);
            // logEvent takes the event name and the bundle, which may be null.
            logMethod.invoke(analytics, name, bundle);
        } catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No Sdk detected: FirebaseAnalytics class not found");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FCMトークン取得
     * @param context
     */
    public static void fetchFcmToken(Context context) {
        if (!FirebaseHelper.enableHelper) {
            SwsdkAPI.debugLog("FirebaseHelper is disabled");
            return;
        }
        try {
            // Targets a separate module class, so FCM features work only when that class is
            // packaged. invoke(null, ...) requires fetchFcmToken to be static.
            Class<?> fcmClass = Class.forName("com.drasano.swsdkapi.module.FirebaseFcmHelper");
            Method method = fcmClass.getMethod("fetchFcmToken", Context.class);
            method.invoke(null, context);
        } catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No Sdk detected: FirebaseFcmHelper class not found");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FCMメッセージの購読
     * @param topicGroup 購読したいグループ名
     */
    public static void subscribeToTopic(String topicGroup) {
        // Applies the same enable check as the analytics calls, so disableHelper also stops topic
        // subscriptions.
        if (!FirebaseHelper.enableHelper) {
            SwsdkAPI.debugLog("FirebaseHelper is disabled");
            return;
        }
        try {
            Class<?> fcmClass = Class.forName("com.drasano.swsdkapi.module.FirebaseFcmHelper");
            Method method = fcmClass.getMethod("subscribeToTopic", String.class);
            // The topic name goes to the module as given; there is no check here for null or empty
            // names.
            method.invoke(null, topicGroup);
        } catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No Sdk detected: FirebaseFcmHelper class not found");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FCMメッセージの購読をキャンセル
     * @param topicGroup 購読をキャンセルするグループ名
     */
    public static void unsubscribeFromTopic(String topicGroup) {
        if (!FirebaseHelper.enableHelper) {
            SwsdkAPI.debugLog("FirebaseHelper is disabled");
            return;
        }
        try {
            Class<?> fcmClass = Class.forName("com.drasano.swsdkapi.module.FirebaseFcmHelper");
            Method method = fcmClass.getMethod("unsubscribeFromTopic", String.class);
            // Mirrors subscribeToTopic, calling the module's static unsubscribeFromTopic with the
            // same single String argument.
            method.invoke(null, topicGroup);
        } catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No Sdk detected: FirebaseFcmHelper class not found");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
