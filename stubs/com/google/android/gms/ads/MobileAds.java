/*
 * Stand-in for the Google Mobile Ads SDK, written for this project: there is no ad service here, so
 * initialising does nothing. Only the members that the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
