/*
 * Listens for system battery broadcasts and forwards the battery level to the native side as a
 * "FUNCLIB.onBatteryChange(n)" message through AndroidNDKHelper. initBattery creates one shared
 * instance that keeps the activity used for registration. registerBattery and unRegisterBattery
 * then attach and detach the receiver against that activity, and a static flag records whether it
 * is attached. initBattery must run before the other static methods, because they dereference the
 * shared instance.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;

public class BatteryReceiver {

    /**
     * Last level received, which stays 0 until the first battery-changed broadcast arrives.
     * registerBattery sends it again when the receiver is already attached.
     */
    private static int batteryLevel = 0;
    private static IntentFilter batteryLevelFilter;
    private static BatteryChangedReceiver batteryChangedReceiver;
    private static BatteryReceiver batterReceiver;
    /**
     * Set only after registerReceiver succeeds and cleared only after unregisterReceiver succeeds,
     * so a failed call leaves it unchanged.
     */
    private static boolean isRegister = false;
    private Activity m_registActivity;

    public  BatteryReceiver (Activity activity){
        m_registActivity = activity;

        batteryChangedReceiver = new BatteryChangedReceiver();

        batteryLevelFilter = new IntentFilter();
        batteryLevelFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryLevelFilter.addAction(Intent.ACTION_BATTERY_LOW);
        batteryLevelFilter.addAction(Intent.ACTION_BATTERY_OKAY);
    }

    /**
     * Only ACTION_BATTERY_CHANGED leads to a message. The low and okay actions are in the filter
     * but their branches do nothing.
     */
    public class BatteryChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                // The raw EXTRA_LEVEL extra is forwarded without dividing by the scale extra. It is
                // -1 when the extra is absent.
                batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                AndroidNDKHelper.SendMessage(String.format("FUNCLIB.onBatteryChange(%d)",batteryLevel));
            } else if(action.equalsIgnoreCase(Intent.ACTION_BATTERY_LOW)) {
            } else if(action.equalsIgnoreCase(Intent.ACTION_BATTERY_OKAY)) {

            }
        }
    }

    /**
     * Later calls return the same instance, and the activity they pass is ignored.
     */
    public static BatteryReceiver initBattery(Activity activity) {
        if (batterReceiver == null)
            batterReceiver = new BatteryReceiver(activity);
        return batterReceiver;
    }

    /**
     * When the receiver is not attached, this attaches it, and Android then delivers the sticky
     * battery-changed broadcast to onReceive. When it is already attached, it sends the stored
     * level instead: a last broadcast of 57 produces "FUNCLIB.onBatteryChange(57)".
     */
    public static void registerBattery() {
        try {
            if (!isRegister) {
                batterReceiver.m_registActivity.registerReceiver(batteryChangedReceiver, batteryLevelFilter);
                isRegister = true;
            }
            else {
                //先给一个初始化的电量
                AndroidNDKHelper.SendMessage(String.format("FUNCLIB.onBatteryChange(%d)",batteryLevel));
            }
        }
        catch(Exception e) {
            // On failure a toast is shown and isRegister stays false, so a later call tries again.
            Toast.makeText(batterReceiver.m_registActivity,"register battery receiver erro ----------", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isRegistered() {
        return isRegister;
    }

    /**
     * Unregistering a receiver that is not attached throws IllegalArgumentException. That case
     * ends in the toast with the flag left as it was.
     */
    public static void unRegisterBattery() {
        try {
                batterReceiver.m_registActivity.unregisterReceiver(batteryChangedReceiver);
                isRegister = false;
        }
        catch(Exception e) {
            Toast.makeText(batterReceiver.m_registActivity,"unregister err receiver erro ----------", Toast.LENGTH_SHORT).show();
        }
    }
}
