// Stand-in for the Facebook SDK's AccessToken: a plain stand-in, written from the app's callers.
// A token carries the user its sign-in returned (profile and friends), which GraphRequest answers
// from. Setting the current token tells every AccessTokenTracker that is tracking.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccessToken {
    private static AccessToken current;

    private final String userId;
    final JSONObject user;
    final JSONArray friends;

    AccessToken(String userId, JSONObject user, JSONArray friends) {
        this.userId = userId;
        this.user = user;
        this.friends = friends;
    }

    public String getUserId() { return userId; }

    public static AccessToken getCurrentAccessToken() {
        synchronized (AccessToken.class) { return current; }
    }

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
