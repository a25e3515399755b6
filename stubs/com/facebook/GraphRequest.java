// Stand-in for the Facebook SDK's GraphRequest: a plain stand-in, written from the app's callers.
// The `me` and `my friends` requests answer from what the token's sign-in carried (no server);
// without a token they answer null. A GraphRequestBatch delivers the answers on the main thread.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback objectCallback,
                         GraphJSONArrayCallback arrayCallback) {
        this.accessToken = accessToken;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    /** Answers this request and calls its callback; runs on the main thread. */
    void complete() {
        try {
            if (objectCallback != null) {
                JSONObject me = accessToken == null ? null : new JSONObject(accessToken.user.toString());
                objectCallback.onCompleted(me, new GraphResponse(this, me));
            } else if (arrayCallback != null) {
                JSONArray friends = accessToken == null ? null : new JSONArray(accessToken.friends.toString());
                arrayCallback.onCompleted(friends, new GraphResponse(this, friends));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
