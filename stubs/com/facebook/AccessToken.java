// Stand-in for the Facebook SDK's AccessToken: a plain stand-in, written from the app's callers.
// A token carries the user its sign-in returned (profile and friends), which GraphRequest answers
// from. Setting the current token tells every AccessTokenTracker that is tracking.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccessToken {
    private static AccessToken current;

    final JSONObject user;
    final JSONArray friends;

    AccessToken(JSONObject user, JSONArray friends) {
        this.user = user;
        this.friends = friends;
    }

    /**
     * Kept in memory only; the SDK also saves the current token, so it outlives the process.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = current;
            current = accessToken;
        }
        if (old == accessToken) return;
        for (AccessTokenTracker tracker : AccessTokenTracker.TRACKING) {
            tracker.onCurrentAccessTokenChanged(old, accessToken);
        }
    }
}
