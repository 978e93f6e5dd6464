// Stand-in for the Adjust SDK (not served): the app token, environment and app secret.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    final String appToken;
    final String environment;
    long secretId;
    private final Logger logger = new Logger();

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        this.secretId = secretId;
    }

    Logger logger() {
        return logger;
    }
}
