// Stand-in for the Helpshift SDK (not served): the SDK's context holding the device.
package com.helpshift.core;

public class HSContext {
    private static HSContext instance;
    private final AndroidDevice device = new AndroidDevice();

    public static HSContext getInstance() {
        if (instance == null) {
            instance = new HSContext();
        }
        return instance;
    }

    public AndroidDevice getDevice() {
        return device;
    }
}
