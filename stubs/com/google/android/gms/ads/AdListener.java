package com.google.android.gms.ads;

/** Stand-in for the ad service's listener (the ad service is not served here). */
public class AdListener {
    public void onAdClosed() {
    }
}
