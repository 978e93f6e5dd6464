// Stand-in for the AppsFlyer SDK (not served): the SDK's stored properties.
package com.appsflyer;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike AppsFlyer's own class, this stub's set is package-private, not public.
 */
public class AppsFlyerProperties {
    public static final String APP_USER_ID = "AppUserId";
    private static AppsFlyerProperties instance;
    private final Map<String, String> values = new HashMap<>();

    public static AppsFlyerProperties getInstance() {
        if (instance == null) {
            instance = new AppsFlyerProperties();
        }
        return instance;
    }

    public String getString(String key) {
        return values.get(key);
    }

    void set(String key, String value) {
        values.put(key, value);
    }
}
