/*
 * Reads the phone number and a carrier category from TelephonyManager, but only if
 * READ_PHONE_STATE was granted when the object was built. Otherwise the manager stays null, and
 * the methods return "" or TelecomType.other.
 */
package org.cocos2dx.lib;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.util.PermissionUtil;

public class SIMCardInfo {
    private TelephonyManager telephonyManager;
    private String IMSI;

    public SIMCardInfo(Context context){
        if (PermissionUtil.checkPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE}))
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getNativePhoneNumber() {
        if (telephonyManager != null) {
            return telephonyManager.getLine1Number();
        }
        return "";
    }

    /**
     * Matches the subscriber ID against fixed prefixes. A null ID, a prefix with no match, or any
     * exception such as a SecurityException leaves the result as other.
     */
    public TelecomType getProvidersType() {
        TelecomType type = TelecomType.other;
        if (telephonyManager != null) {
            try {
                IMSI = telephonyManager.getSubscriberId();
                if (IMSI == null) {
                    return type;
                }
                System.out.println(IMSI);
                if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                    type = TelecomType.yidong;
                } else if (IMSI.startsWith("46001")) {
                    type = TelecomType.liantong;
                } else if (IMSI.startsWith("46003")) {
                    type = TelecomType.dianxin;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return type;
    }
}
