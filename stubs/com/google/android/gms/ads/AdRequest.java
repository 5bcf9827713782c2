/*
 * Stand-in for the Google Mobile Ads SDK, written for this project: there is no ad server to send
 * a request to, so it carries nothing. Only the members that the app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
