package com.parse;

/**
 * Reaches the Parse SDK's package-private hooks: Robolectric makes a new Application, and so a new
 * Parse.initialize, for every test.
 */
public final class ParseTesting {
    public static void destroy() {
        // Robolectric grants no manifest permission, so the SDK's offline queue was made without
        // its connectivity listener, and its onDestroy would fail on that.
        Parse.eventuallyQueue = null;
        Parse.destroy();
    }

    public static void setInitialRetryDelay(long millis) {
        ParseRequest.setDefaultInitialRetryDelay(millis);
    }
}
