/*
 * Wraps an in-app purchase SDK that is reached only through reflection, so this class loads and
 * runs whether or not the SDK classes are present. Initialization parses a JSON config into
 * swIAPConfig, stores the SDK's shared instance, and gives it a dynamic proxy that turns each SDK
 * callback into a SwNotificationCenter notification with a string map. Most SDK-facing methods
 * check enableHelper, then isIAPReady, then look up the SDK method by name and invoke it on the
 * stored instance. Reflection failures are caught and printed, so callers see a no-op, null, false
 * or "Missing Helper" rather than an exception. One of the two initializers must run before the
 * other calls, and item delivery config is prepared separately.
 */
package com.drasano.swsdkapi;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * A lazily created singleton whose state (the SDK instance and both configs) lives in instance
 * fields, while the on/off switches are static and shared by all callers.
 */
public class SWIAPHelper {

  /**
   * Created on the first getSharedInstance call and reused after that.
   */
  private static SWIAPHelper sharedInstance;
  /**
   * Holds the SDK's own shared instance and stays null until setupIAPCallback succeeds; isIAPReady
   * and setIsDebug test it for null before any reflective call.
   */
  private Object swGooglePlayIAPHelperClazzInstance; //using Object to hold the class instance to avoid
  // strict declaration before ClassLoader really loaded the iap sdk

  public static String GOOGLEPLAY_BILLING_SERVICE_STATUS_PARMS = "ok";
  /**
   * Keys under which the proxy stores each callback's payload in a notification map, next to a
   * "platform" entry. Purchased and restored share "purchasesJson", and consume and acknowledge
   * share "consumeListenerJson", so listeners must tell them apart by notification type, not by
   * key.
   */
  public static String GOOGLEPLAY_FETCH_PRODUCTS_SUCCESSFUL_PARMS = "productsJson";
  public static String GOOGLEPLAY_TRANSACTION_STATE_PURCHASED_PARMS = "purchasesJson";
  public static String GOOGLEPLAY_TRANSACTION_STATE_RESTORED_PARMS = "purchasesJson";
  public static String GOOGLEPLAY_CONSUME_SUCCESSFUL_PARMS = "consumeListenerJson";
  public static String GOOGLEPLAY_ACKNOWLEDGE_SUCCESSFUL_PARMS = "consumeListenerJson";
  public static String GOOGLEPLAY_ERROR_CODE_PARMS = "errorCode";

  /**
   * Read only at the end of each initializer and passed to setIsDebug, so changing it later has no
   * effect unless setIsDebug is called again.
   */
  public static boolean isForceLogging = false;//enable debug logging


  /**
   * Global switch; when false, the guarded methods log and return their default result without
   * touching reflection.
   */
  public static boolean enableHelper = true;
  /**
   * Cleared by prepareForItemDelivery when no config file can be loaded, and set again by
   * prepareForItemDeliveryWithConfig.
   */
  public static boolean enableItemDelivery = true;
  /**
   * Both item delivery prepare methods return early unless this is true, so it must be set before
   * they run.
   */
  public static boolean requireItemDeliveryConfig = false;

  /**
   * Assigned at the start of setupIAPCallback. retrieveProducts and getSWIAPConfigItem dereference
   * it, so it must be set by an initializer first.
   */
  public SWIAPConfig swIAPConfig;
  /**
   * Assigned only by the two prepare methods; getSWItemDeliveryItem reads it without a null check.
   */
  public SWIAPConfig swItemDeliveryConfig;

  public StoreType defaultStoreType = StoreType.GOOGLE_PLAY;

  /**
   * Returns the same instance on every call after the first.
   */
  public static SWIAPHelper getSharedInstance() {
    if (sharedInstance == null) {
      sharedInstance = new SWIAPHelper();
    }
    return sharedInstance;
  }

  /**
   * Static and usable before initialization, because it calls the SDK's static getVersion. Result
   * is "disabled" when the helper is off, the SDK's string on success, or "Missing Helper" after
   * any reflection failure.
   */
  public static String getVersion() {
    if (!enableHelper) {
      SwsdkAPI.infoLog("IAPHelper is disabled");
      return "disabled";
    }

    try {
      Class swGooglePlayIAPClazz = Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelper");

      Method getVersionMethod =
          swGooglePlayIAPClazz.getMethod("getVersion");
      // A null receiver works only because the SDK method is static.
      return (String) getVersionMethod.invoke(null);

    } catch (ClassNotFoundException e) {
      SwsdkAPI.debugLog("No sdk detected: SWGooglePlayIAPHelper: Class not found");
      e.printStackTrace();

    } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
      e.printStackTrace();
    }

    return "Missing Helper";
  }

  /**
   * Loads the config JSON from the app's assets and then initializes. Only the context is checked
   * for null; the activity is passed on as given.
   */
  public void initializeIAPHelper(final Activity activity, final Context context) {
    if (!enableHelper) {
      SwsdkAPI.infoLog("IAPHelper is disabled");
      return;
    }

    if (context == null) {
      SwsdkAPI.debugLog("Cant pass null value to iap helper initializer");
      return;
    }

    try {
      // setupIAPCallback catches its own reflection errors, so when the SDK classes are missing
      // execution still reaches setIsDebug, which then logs that the SDK is not initialized.
      String jsonStr = GeneralUtil.loadIAPConfigJSONFromAsset(context);
      setupIAPCallback(activity, context, jsonStr);

    } catch (IOException e) {
      SwsdkAPI.debugLog("IAP Helper config file not found.");
      return;
    }
    // Runs after setup so the SDK instance exists to receive the logging flag; skipped when the
    // asset cannot be read.
    setIsDebug(isForceLogging);
  }

  /**
   * Same flow as initializeIAPHelper but with caller-supplied JSON, so no asset is read; both
   * context and JSON must be non-null.
   */
  public void initializeIAPHelperWithConfig(final Activity activity, final Context context,
                                            final String configJsonStr) {
    if (!enableHelper) {
      SwsdkAPI.infoLog("IAPHelper is disabled");
      return;
    }

    if ((context == null) || (configJsonStr == null)) {
      SwsdkAPI.debugLog("Cant pass null value to iap helper initializer");
      return;
    }

    setupIAPCallback(activity, context, configJsonStr);

    setIsDebug(isForceLogging);
  }

  public void setAccountId(String accountId) {
    if (!enableHelper) {
      SwsdkAPI.infoLog("IAPHelper is disabled");
      return;
    }

    // isIAPReady also requires the SDK to report payment authorization, so this call is dropped
    // silently until then.
    if (!isIAPReady()) {
      return;
    }

    try {
      // The method is looked up on every call. Its name and parameter types must match the SDK
      // signature exactly, or NoSuchMethodException is printed and the call is ignored.
      Method setAccountIdMethod =
          Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelper").getMethod("setAccountId", String.class);
      setAccountIdMethod.invoke(swGooglePlayIAPHelperClazzInstance, accountId);

    } catch (ClassNotFoundException e) {
      SwsdkAPI.debugLog("No sdk detected: SWGooglePlayIAPHelper: Class not found");
      e.printStackTrace();

    } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends the configured itemsMap to the SDK and returns nothing; product results come back
   * through the proxy's onFetchProductsSucceeded and onFetchProductsFailed branches as
   * notifications.
   */
  public void retrieveProducts() {
    if (!enableHelper) {
      SwsdkAPI.infoLog("IAPHelper is disabled");
      return;
    }

    if (!isIAPReady()) {
      return;
    }

    try {
      Method retrieveProductsMethod =
          Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelper").getMethod("retrieveProducts", Map.class);
      retrieveProductsMethod.invoke(swGooglePlayIAPHelperClazzInstance, swIAPConfig.itemsMap);

    } catch (ClassNotFoundException e) {
      SwsdkAPI.debugLog("No sdk detected: SWGooglePlayIAPHelper: Class not found");
      e.printStackTrace();

    } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
      e.printStackTrace();
    }

  }

  /**
   * Uses the activity given here, not the one passed at initialization.
   */
  public void purchase(Activity activity, String productId) {
    if (!enableHelper) {
      SwsdkAPI.infoLog("IAPHelper is disabled");
      return;
    }

    if (!isIAPReady()) {
      return;
    }

    try {
      Method purchaseMethod =
          Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelper").getMethod("purchase", Activity.class, String.class);
      purchaseMethod.invoke(swGooglePlayIAPHelperClazzInstance, activity, productId);

    } catch (ClassNotFoundException e) {
      SwsdkAPI.debugLog("No sdk detected: SWGooglePlayIAPHelper: Class not found");
      e.printStackTrace();

    } catch (NoSuchMethodException | SecurityException | IllegalAccessException | InvocationTargetException e) {
      e.printStackTrace();
    }

  }

  /**
   * Forwards the caller's JSON string to the SDK as is; this class does not parse or check it.
   */
  public void finishTransaction(String consumeJSON) {
    if (!enableHelper) {
      SwsdkAPI.infoLog("IAPHelper is disabled");
      return;
    }

    if (!isIAPReady()) {
      return;
    }

    try {
      Method finishTransactionMethod =
          Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelper").getMethod("finishTransaction",
              String.class);
      finishTransactionMethod.invoke(swGooglePlayIAPHelperClazzInstance, consumeJSON);

    } catch (ClassNotFoundException e) {
      SwsdkAPI.debugLog("No sdk detected: SWGooglePlayIAPHelper: Class not found");
      e.printStackTrace();

    } catch (NoSuchMethodException | SecurityException | IllegalAccessException | InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  /**
   * Asks the SDK to restore purchases; restored items come back through the proxy's
   * onTransactionStateRestored branch.
   */
  public void restorePurchases() {
    if (!enableHelper) {
      SwsdkAPI.infoLog("IAPHelper is disabled");
      return;
    }

    if (!isIAPReady()) {
      return;
    }

    try {
      Method restorePurchasesMethod =
          Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelper").getMethod("restorePurchases");
      restorePurchasesMethod.invoke(swGooglePlayIAPHelperClazzInstance);

    } catch (ClassNotFoundException e) {
      SwsdkAPI.debugLog("No sdk detected: SWGooglePlayIAPHelper: Class not found");
      e.printStackTrace();

    } catch (NoSuchMethodException | SecurityException | IllegalAccessException | InvocationTargetException e) {
      e.printStackTrace();
    }

  }

  /**
   * Forwards to the SDK's no-argument resumePurchases and returns nothing.
   */
  public void resumePurchases() {
    if (!enableHelper) {
      SwsdkAPI.infoLog("IAPHelper is disabled");
      return;
    }

    if (!isIAPReady()) {
      return;
    }

    try {
      Method resumePurchasesMethod =
          Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelper").getMethod("resumePurchases");
      resumePurchasesMethod.invoke(swGooglePlayIAPHelperClazzInstance);

    } catch (ClassNotFoundException e) {
      SwsdkAPI.debugLog("No sdk detected: SWGooglePlayIAPHelper: Class not found");
      e.printStackTrace();

    } catch (NoSuchMethodException | SecurityException | IllegalAccessException | InvocationTargetException e) {
      e.printStackTrace();
    }

  }

  /**
   * Returns the SDK's string, or null when disabled, not ready or after a reflection failure, so a
   * null result does not say which of these happened.
   */
  public String getQueryTransactions(boolean includeHistory) {
    if (!enableHelper) {
      SwsdkAPI.infoLog("IAPHelper is disabled");
      return null;
    }

    if (!isIAPReady()) {
      return null;
    }

    try {
      Method getQueryTransactionsMethod =
          Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelper").getMethod("getQueryTransactions",
              boolean.class);
      return (String) getQueryTransactionsMethod.invoke(swGooglePlayIAPHelperClazzInstance, includeHistory);


    } catch (ClassNotFoundException e) {
      SwsdkAPI.debugLog("No sdk detected: SWGooglePlayIAPHelper: Class not found");
      e.printStackTrace();

    } catch (NoSuchMethodException | SecurityException | IllegalAccessException | InvocationTargetException e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Checks only that the SDK instance exists, not isIAPReady, so logging can be set even before
   * payments are authorized.
   */
  public void setIsDebug(boolean isDebug) {
    if (!enableHelper) {
      SwsdkAPI.infoLog("IAPHelper is disabled");
      return;
    }

    if (swGooglePlayIAPHelperClazzInstance == null) {
      SwsdkAPI.debugLog("SWGooglePlayIAPHelper is not initialized.");
      return;
    }
    try {
      Method setIsDebugMethod =
          Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelper").getMethod("setIsDebug",
              boolean.class);
      setIsDebugMethod.invoke(swGooglePlayIAPHelperClazzInstance, isDebug);

    } catch (ClassNotFoundException e) {
      SwsdkAPI.debugLog("No sdk detected: SWGooglePlayIAPHelper: Class not found");
      e.printStackTrace();

    } catch (NoSuchMethodException | SecurityException | IllegalAccessException | InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  /**
   * Ready means the helper is enabled, the SDK instance exists, and the SDK's
   * isAuthorizedForPayments returns true; any reflection failure counts as not ready.
   */
  public boolean isIAPReady() {
    if (!enableHelper) {
      SwsdkAPI.infoLog("IAPHelper is disabled");
      return false;
    }

    if (swGooglePlayIAPHelperClazzInstance == null) {
      SwsdkAPI.debugLog("SWGooglePlayIAPHelper is not initialized.");
      return false;
    }
    try {
      Method isAuthorizedForPaymentsMethod =
          Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelper").getMethod("isAuthorizedForPayments");
      // The Boolean result is unboxed into the primitive return value.
      return (Boolean) isAuthorizedForPaymentsMethod.invoke(swGooglePlayIAPHelperClazzInstance);

    } catch (ClassNotFoundException e) {
      SwsdkAPI.debugLog("No sdk detected: SWGooglePlayIAPHelper: Class not found");
      e.printStackTrace();

    } catch (NoSuchMethodException | SecurityException | IllegalAccessException | InvocationTargetException e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Linear scan of swIAPConfig.items that returns the first item whose productId has the same
   * characters, or null if none matches. productId must not be null, since contentEquals is called
   * with it.
   */
  public SWIAPConfig.SWIAPConfigItem getSWIAPConfigItem(String productId) {
    if (!enableHelper) {
      SwsdkAPI.infoLog("IAPHelper is disabled");
      return null;
    }

    for (SWIAPConfig.SWIAPConfigItem ci : swIAPConfig.items) {
      if (ci.productId.contentEquals(productId)) {
        return ci;
      }

    }
    return null;
  }

  /**
   * Does not check enableHelper or enableItemDelivery, and matches uniqueId against each item's
   * productId field. Callers must have loaded the delivery config first.
   */
  public SWIAPConfig.SWIAPConfigItem getSWItemDeliveryItem(String uniqueId) {
    for (SWIAPConfig.SWIAPConfigItem ci : swItemDeliveryConfig.items) {
      if (ci.productId.contentEquals(uniqueId)) {
        return ci;
      }
    }
    return null;
  }

  /**
   * Parses the config before any reflection, so swIAPConfig is set even when the SDK classes are
   * missing. It then gets the SDK singleton, builds the callback proxy and passes it to the SDK's
   * initialize method.
   */
  private void setupIAPCallback(final Activity activity, final Context context, String jsonStr) {
    try {
      //prepare for IAP config
      swIAPConfig = new SWIAPConfig(jsonStr);

      //prepare for the SDK callback handler
      Class swGooglePlayIAPClazz = Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelper");
      Class swGooglePlayIAPCallBackClazz =
          Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelperCallback");
      // This class's loader is used for the proxy, so the callback interface must be visible to
      // it.
      ClassLoader loader = SWIAPHelper.class.getClassLoader();

      //prepare the SDK class instance
      Object swGooglePlayIAPClazzNewInstance =
          swGooglePlayIAPClazz.newInstance();
      // getSharedInstance is invoked with the new object as receiver, and its return value, not
      // that object, becomes the stored SDK instance.
      Method getInstanceMethod = swGooglePlayIAPClazz.getMethod("getSharedInstance");
      swGooglePlayIAPHelperClazzInstance = getInstanceMethod.invoke(swGooglePlayIAPClazzNewInstance);

      //proxy implementing the SDK callback interface, forwarding each callback as a notification
      Object proxy = Proxy.newProxyInstance(loader,
          new Class[]{swGooglePlayIAPCallBackClazz}, (p, method, args) -> {

            // Branches compare the method name only, so overloads with the same name would share
            // one branch.
            String actionType = method.getName();

            if (actionType.contentEquals("onInitialized")) {
              HashMap<String, String> info = new HashMap<>();
              // Single-argument callbacks carry only the platform string, in position 0.
              info.put("platform", (String) args[0]);
              SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.IAPHelperInitialized, info);

            } else if (actionType.contentEquals("onBillingSetupFinished")) {
              //status
              HashMap<String, String> info = new HashMap<>();
              // Uses toString so the status can be any object type; the platform is the second
              // argument here.
              info.put(GOOGLEPLAY_BILLING_SERVICE_STATUS_PARMS, (args[0].toString()));
              info.put("platform", (String) args[1]);
              SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.BillingSetupFinished, info);

            } else if (actionType.contentEquals("onBillingServiceDisconnected")) {
              HashMap<String, String> info = new HashMap<>();
              info.put("platform", (String) args[0]);
              SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.BillingServiceDisconnected, info);

            } else if (actionType.contentEquals("onFetchProductsSucceeded")) {
              // <productsJsonString, platform>
              HashMap<String, String> info = new HashMap<>();
              // Product JSON is cast to String and also logged below, which makes fetch results
              // visible in debug logs.
              info.put(GOOGLEPLAY_FETCH_PRODUCTS_SUCCESSFUL_PARMS, ((String) args[0]));
              info.put("platform", (String) args[1]);
              SwsdkAPI.debugLog("swsdk, onFetchProductsSucceeded called : " + String.valueOf(args[0]));
              SwsdkAPI.debugLog("swsdk, platform : " + String.valueOf(args[1]));
              SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.FetchProductsSucceeded, info);

            } else if (actionType.contentEquals("onFetchProductsFailed")) {
              //<errorCode, platform>
              HashMap<String, String> info = new HashMap<>();
              // Error codes go through toString, so a numeric code arrives as its decimal text,
              // for example 3 becomes "3".
              info.put(GOOGLEPLAY_ERROR_CODE_PARMS, (args[0].toString()));
              info.put("platform", (String) args[1]);
              SwsdkAPI.debugLog("swsdk, onFetchProductsFailed called : " + String.valueOf(args[0]));
              SwsdkAPI.debugLog("swsdk, platform : " + String.valueOf(args[1]));
              SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.FetchProductsFailed, info);

            } else if (actionType.contentEquals("onTransactionStatePurchased")) {
              //<purchasesJson, platform>
              HashMap<String, String> info = new HashMap<>();
              info.put(GOOGLEPLAY_TRANSACTION_STATE_PURCHASED_PARMS, ((String) args[0]));
              info.put("platform", (String) args[1]);
              SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.TransactionStatePurchased, info);

            } else if (actionType.contentEquals("onTransactionStateFailed")) {
              //<errorCode, platform>
              HashMap<String, String> info = new HashMap<>();
              info.put(GOOGLEPLAY_ERROR_CODE_PARMS, (args[0].toString()));
              info.put("platform", (String) args[1]);
              SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.TransactionStateFailed, info);

            } else if (actionType.contentEquals("onTransactionStateCancelled")) {
              //<platform>
              HashMap<String, String> info = new HashMap<>();
              // Cancellation carries no payload, so the map holds only the platform.
              info.put("platform", (String) args[0]);
              SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.TransactionStateCancelled, info);

            } else if (actionType.contentEquals("onTransactionStateRestored")) {
              //<purchasesJson, platform>
              HashMap<String, String> info = new HashMap<>();
              // Written under the same "purchasesJson" key as a purchase; only the
              // TransactionStateRestored type tells them apart.
              info.put(GOOGLEPLAY_TRANSACTION_STATE_RESTORED_PARMS, (String) args[0]);
              info.put("platform", (String) args[1]);
              SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.TransactionStateRestored, info);

            } else if (actionType.contentEquals("onConsumeFinished")) {
              //<consumeListenerJson, platform>
              HashMap<String, String> info = new HashMap<>();
              info.put(GOOGLEPLAY_CONSUME_SUCCESSFUL_PARMS, (String) args[0]);
              info.put("platform", (String) args[1]);
              SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.ConsumeFinished, info);

            } else if (actionType.contentEquals("onConsumeFailed")) {
              //<errorCode, platform>
              HashMap<String, String> info = new HashMap<>();
              info.put(GOOGLEPLAY_ERROR_CODE_PARMS, (args[0].toString()));
              info.put("platform", (String) args[1]);
              SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.ConsumeFailed, info);

            } else if (actionType.contentEquals("onAcknowledgePurchaseFinished")) {
              //<acknowledgePurchaseListenerJson, platform>
              HashMap<String, String> info = new HashMap<>();
              // Acknowledgement payload reuses the consume key "consumeListenerJson".
              info.put(GOOGLEPLAY_ACKNOWLEDGE_SUCCESSFUL_PARMS, (String) args[0]);
              info.put("platform", (String) args[1]);
              SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.AcknowledgePurchaseFinished, info);

            } else if (actionType.contentEquals("onAcknowledgePurchaseFailed")) {
              //<errorCode, platform>
              HashMap<String, String> info = new HashMap<>();
              info.put(GOOGLEPLAY_ERROR_CODE_PARMS, (args[0].toString()));
              info.put("platform", (String) args[1]);
              SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.AcknowledgePurchaseFailed, info);

            } else if (actionType.contentEquals("onStoreNotAvailable")) {
              HashMap<String, String> info = new HashMap<>();
              info.put("platform", (String) args[0]);
              SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.StoreNotAvailable, info);
            }

            // Returning null fits callback methods declared void; the proxy produces no other
            // value.
            return null;
          });

      // getDeclaredMethod finds only methods declared on that class itself, unlike the getMethod
      // lookups elsewhere, which find public methods including inherited ones.
      Method initializeMethod =
          swGooglePlayIAPClazz.getDeclaredMethod("initialize", Activity.class, Context.class, swGooglePlayIAPCallBackClazz);

      // The proxy captures the context given here and uses it for every notification it posts.
      initializeMethod.invoke(swGooglePlayIAPHelperClazzInstance, activity, context, proxy);

    } catch (ClassNotFoundException e) {
      SwsdkAPI.debugLog("No sdk detected: SWGooglePlayIAPHelper: Class not found");
      e.printStackTrace();

    } catch (NoSuchMethodException | SecurityException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
      e.printStackTrace();
    }

  }

  /**
   * Loads the delivery config from assets only when both enableItemDelivery and
   * requireItemDeliveryConfig are true. A missing or empty file turns item delivery off until
   * prepareForItemDeliveryWithConfig turns it back on.
   */
  public void prepareForItemDelivery(Context context) {
    if (!enableItemDelivery) {
      SwsdkAPI.infoLog("Item Delivery is disabled");
      return;
    }

    if (!requireItemDeliveryConfig) {
      SwsdkAPI.infoLog("Item Delivery Config is not required, SWSDK will not auto-fetch IDC.");
      return;
    }

    // Starting from "" means a failed read leaves the string empty, so the isEmpty check below
    // covers both a missing file and an empty one.
    String iDCJsonString = "";
    try {
      iDCJsonString = GeneralUtil.loadItemDeliveryJSONFromAsset(context);
    } catch (IOException e) {
      //no item delivery json
      e.printStackTrace();
    }

    if (iDCJsonString.isEmpty()) {
      SwsdkAPI.debugLog("Item delivery config file not found, Item Delivery will be disabled");
      enableItemDelivery = false;
      return;
    }

    swItemDeliveryConfig = new SWIAPConfig(iDCJsonString);

  }

  /**
   * Caller-supplied variant: an empty string returns early and a null string throws from isEmpty.
   * It does not check enableItemDelivery first, and on success it sets that flag back to true.
   */
  public void prepareForItemDeliveryWithConfig(String configJsonStr) {
    if (configJsonStr.isEmpty()) {
      SwsdkAPI.debugLog("Item delivery config json is null.");
      return;
    }

    if (!requireItemDeliveryConfig) {
      SwsdkAPI.infoLog("Item Delivery Config is not required, SWSDK will not fetch IDC");
      return;
    }

    // Replaces any config loaded earlier from assets.
    swItemDeliveryConfig = new SWIAPConfig(configJsonStr);
    enableItemDelivery = true;
  }

  /**
   * Has a single constant, GOOGLE_PLAY.
   */
  public enum StoreType {
    GOOGLE_PLAY
  }

}
