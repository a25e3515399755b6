// Stand-in for the Facebook SDK's AppEventsLogger: a plain stand-in. App events have nowhere to go
// here, so marking the app active or inactive does nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    private AppEventsLogger() {}

    /**
     * Empty here; the SDK's version logs an app-activation event.
     */
    public static void activateApp(Context context) {}

    public static void deactivateApp(Context context) {}
}
