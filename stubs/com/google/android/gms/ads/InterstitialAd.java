/*
 * Stand-in for the Google Mobile Ads SDK, written for this project: there is no ad server here, so
 * a load never completes, isLoaded stays false and show does nothing. Only the members that the
 * app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
