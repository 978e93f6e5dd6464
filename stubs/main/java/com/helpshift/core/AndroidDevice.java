// Stand-in for the Helpshift SDK (not served): the device facts, of which the SDK version is read.
package com.helpshift.core;

public class AndroidDevice {
    public String getSDKVersion() {
        return "10.standin";
    }
}
