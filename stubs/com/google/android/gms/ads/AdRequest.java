// Stand-in for the ad SDK's AdRequest: the ad SDK is not served here. Only the members the app calls.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The code a load reports when no ad can be had: this stand-in has no network to ask. */
    static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
