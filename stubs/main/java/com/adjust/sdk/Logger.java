// Stand-in for the Adjust SDK (not served): the SDK's logger, which writes under the tag "Adjust".
package com.adjust.sdk;

import android.util.Log;

public class Logger {
    private LogLevel logLevel = LogLevel.INFO;

    public void setLogLevel(LogLevel logLevel, boolean isProductionEnvironment) {
        this.logLevel = logLevel;
        Log.i("Adjust", "log level " + logLevel);
    }

    void info(String message) {
        if (logLevel.compareTo(LogLevel.INFO) <= 0) {
            Log.i("Adjust", message);
        }
    }
}
