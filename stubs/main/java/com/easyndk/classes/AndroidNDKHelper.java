// Stand-in for EasyNDK's Java half (engine code, not served). Script messages go to the native
// side through nativeSendMessage, which the host side records.
package com.easyndk.classes;

public class AndroidNDKHelper {
    private static Object callHandler;

    private static native void nativeSendMessage(String message);

    public static void SetNDKReciever(Object receiver) {
        callHandler = receiver;
    }

    /** The receiver that the native side calls by method name. */
    public static Object getReceiver() {
        return callHandler;
    }

    public static void SendMessage(String message) {
        nativeSendMessage(message);
    }
}
