// Stand-in for Google Play services' GoogleCloudMessaging (GCM is not served): a plain stand-in,
// written from the app's callers. register gives this install one registration id, made once
// (a random UUID-based string) and kept in the stand-in's own SharedPreferences file, so later
// calls give the same id.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static final String PREFS = "gcm_standin";
    private static final String KEY_REG_ID = "registration_id";
    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /** One instance per application object (a new one when the application object changes). */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new GoogleCloudMessaging(app);
        return instance;
    }

    /**
     * senderIds are ignored and nothing goes over the network; the SDK's register contacts the GCM
     * servers for these senders.
     */
    public String register(String... senderIds) throws IOException {
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_REG_ID, null);
            if (id == null) {
                id = "standin-" + UUID.randomUUID();
                if (!prefs.edit().putString(KEY_REG_ID, id).commit()) {
                    throw new IOException("could not keep the registration id");
                }
            }
            return id;
        }
    }
}
