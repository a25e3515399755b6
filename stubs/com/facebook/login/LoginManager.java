// Stand-in for the Facebook SDK's LoginManager: a plain stand-in, written from the app's callers.
// Logging in starts the sign-in activity (com.facebook.FacebookActivity) for result; the result
// reaches the CallbackManager the app passes it in onActivityResult. Logging out clears the
// current AccessToken.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {}

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Permissions go unchecked here; the SDK throws FacebookException for a publish
        // permission.
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, FacebookActivity.REQUEST_CODE);
    }

    public void logOut() {
        // The SDK's logOut also clears the current Profile; this one does not.
        AccessToken.setCurrentAccessToken(null);
    }
}
