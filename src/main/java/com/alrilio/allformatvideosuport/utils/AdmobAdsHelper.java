/*
 * Declares a public static log tag and a Context field, with no methods.
 */
package com.alrilio.allformatvideosuport.utils;

import android.content.Context;

public class AdmobAdsHelper {

    public static String TAG = "AdmobAdsHelper";

    Context context;
}
