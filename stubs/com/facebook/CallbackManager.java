// Stand-in for the Facebook SDK's CallbackManager: a plain stand-in, written from the app's callers.
// It takes the sign-in activity's result: RESULT_OK with a user makes the AccessToken (carrying
// that user), sets it as current (telling the tracking AccessTokenTrackers) and calls the
// registered FacebookCallback's onSuccess; any other result calls onCancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {}

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Stand-in hook (not app API): LoginManager.registerCallback keeps the login callback here. */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FacebookActivity.REQUEST_CODE) return false;
        String userId = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_USER_ID);
        // Every failure ends in onCancel here; the SDK reports sign-in errors through onError.
        if (resultCode != Activity.RESULT_OK || userId == null) {
            if (loginCallback != null) loginCallback.onCancel();
            return true;
        }
        AccessToken token = new AccessToken(user(data, userId), friends(data));
        AccessToken.setCurrentAccessToken(token);
        if (loginCallback != null) loginCallback.onSuccess(new LoginResult(token));
        return true;
    }

    private static JSONObject user(Intent data, String userId) {
        try {
            String first = data.getStringExtra(FacebookActivity.EXTRA_FIRST_NAME);
            String last = data.getStringExtra(FacebookActivity.EXTRA_LAST_NAME);
            JSONObject user = new JSONObject().put("id", userId);
            if (first != null) user.put("first_name", first);
            if (last != null) user.put("last_name", last);
            if (first != null || last != null) {
                user.put("name", first == null ? last : last == null ? first : first + " " + last);
            }
            String email = data.getStringExtra(FacebookActivity.EXTRA_EMAIL);
            if (email != null) user.put("email", email);
            String gender = data.getStringExtra(FacebookActivity.EXTRA_GENDER);
            if (gender != null) user.put("gender", gender);
            return user;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray friends(Intent data) {
        String[] ids = data.getStringArrayExtra(FacebookActivity.EXTRA_FRIEND_IDS);
        String[] names = data.getStringArrayExtra(FacebookActivity.EXTRA_FRIEND_NAMES);
        JSONArray friends = new JSONArray();
        if (ids == null) return friends;
        try {
            for (int i = 0; i < ids.length; i++) {
                String name = names != null && i < names.length ? names[i] : null;
                JSONObject friend = new JSONObject().put("id", ids[i]);
                if (name != null) friend.put("name", name);
                friends.put(friend);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return friends;
    }
}
