// Stand-in for the Facebook SDK (FacebookSdk): a plain stand-in, written from the app's callers.
// There is nothing to set up here, so initializing does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {}

    /**
     * Empty here; the SDK's version reads the app ID and sets the SDK up.
     */
    public static synchronized void sdkInitialize(Context context) {}
}
