// Stand-in for the Facebook SDK's sign-in activity (FacebookActivity): a plain stand-in.
// LoginManager starts it for result. The sign-in service can't be reached here, so it renders
// nothing and finishes at once: RESULT_CANCELED, unless its start intent already carries a user
// (EXTRA_USER_ID), which it then hands back with RESULT_OK. The keys below are those of the
// result intent that CallbackManager.onActivityResult reads; a test builds the same result.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    /** Request code LoginManager starts this activity with. */
    public static final int REQUEST_CODE = 0x1F0B;
    /** Start intent: the read permissions asked for (String ArrayList). */
    public static final String EXTRA_PERMISSIONS = "com.facebook.standin.PERMISSIONS";
    /** Result intent: the signed-in user's id (String). Without it there is no user. */
    public static final String EXTRA_USER_ID = "com.facebook.standin.USER_ID";
    public static final String EXTRA_FIRST_NAME = "com.facebook.standin.FIRST_NAME";
    public static final String EXTRA_LAST_NAME = "com.facebook.standin.LAST_NAME";
    /** Left out when the user declined the email permission. */
    public static final String EXTRA_EMAIL = "com.facebook.standin.EMAIL";
    /** "male" / "female". */
    public static final String EXTRA_GENDER = "com.facebook.standin.GENDER";
    /** Friends who use the app: ids and names, two String arrays of the same length. */
    public static final String EXTRA_FRIEND_IDS = "com.facebook.standin.FRIEND_IDS";
    public static final String EXTRA_FRIEND_NAMES = "com.facebook.standin.FRIEND_NAMES";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent start = getIntent();
        if (start != null && start.getStringExtra(EXTRA_USER_ID) != null) {
            setResult(RESULT_OK, new Intent().putExtras(start));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
