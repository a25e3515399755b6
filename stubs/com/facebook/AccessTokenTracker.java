// Stand-in for the Facebook SDK's AccessTokenTracker: a plain stand-in, written from the app's
// callers. While tracking, it is told each change of the current AccessToken.
package com.facebook;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Not tracking until startTracking is called, unlike the SDK's tracker, whose constructor starts
 * tracking.
 */
public abstract class AccessTokenTracker {
    static final CopyOnWriteArrayList<AccessTokenTracker> TRACKING = new CopyOnWriteArrayList<>();

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        TRACKING.addIfAbsent(this);
    }

    public void stopTracking() {
        TRACKING.remove(this);
    }
}
