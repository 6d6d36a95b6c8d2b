// Stand-in for the ad SDK's AdSize: the ad SDK is not served here. Only the members the app calls.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
