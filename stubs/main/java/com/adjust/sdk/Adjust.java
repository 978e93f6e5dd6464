// Stand-in for the Adjust SDK (an attribution service, not rebuilt). It records the session and
// each tracked event in the log under the tag "Adjust"; nothing is sent anywhere.
package com.adjust.sdk;

public class Adjust {
    private static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        config.logger().info("onCreate " + config.appToken + " " + config.environment + " secret " + config.secretId);
    }

    public static void onResume() {
        if (config != null) {
            config.logger().info("onResume");
        }
    }

    public static void onPause() {
        if (config != null) {
            config.logger().info("onPause");
        }
    }

    public static void trackEvent(AdjustEvent event) {
        if (config != null) {
            config.logger().info("trackEvent " + event.eventToken
                    + (event.revenue == null ? "" : " revenue " + event.revenue + " " + event.currency));
        }
    }

    public static String getSdkVersion() {
        return "android-standin1.0";
    }
}
