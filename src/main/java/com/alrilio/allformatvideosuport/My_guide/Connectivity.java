package com.alrilio.allformatvideosuport.My_guide;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Tells whether the active network is connected and fast enough for the online ad config.
 */
public class Connectivity {

    /**
     * No ConnectivityManager, no active network, or a network that is still connecting all count
     * as not fast.
     */
    public static boolean isConnectedFast(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype());
    }

    /**
     * Wi-Fi and Ethernet are fast; mobile is fast from 3G on, while 2G (GPRS, EDGE, CDMA, 1xRTT,
     * iDEN) and an unknown subtype are slow.
     */
    static boolean isConnectionFast(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET)
            return true;
        // Any other type, such as Bluetooth or a VPN, counts as slow.
        if (type != ConnectivityManager.TYPE_MOBILE)
            return false;
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            // Every other mobile subtype, including ones added after this list, counts as fast.
            default:
                return true;
        }
    }
}
