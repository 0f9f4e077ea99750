/* Stand-in for the ad service's request (the ad service is not served here). */
package com.google.android.gms.ads;

public class AdRequest {
}
