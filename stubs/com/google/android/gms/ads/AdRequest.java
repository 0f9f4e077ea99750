package com.google.android.gms.ads;

/** Stand-in for the ad service's request (the ad service is not served here). */
public class AdRequest {
}
