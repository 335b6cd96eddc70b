/*
 * A stand-in for Firebase's FirebaseInstanceId, which on a phone gets a push token for this
 * app instance from Google's servers through the Google Play services app; here the token is
 * made on this device (a random UUID) and kept in a private preferences file of its own, one
 * token per sender id and scope, so that later calls give the same one.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS_NAME = "com.google.firebase.iid.stand-in";

    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    /**
     * This makes a new object on every call, unlike Firebase, which keeps one instance per app.
     */
    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        return new FirebaseInstanceId(app);
    }

    public synchronized String getToken(String senderId, String scope) throws IOException {
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String key = "token|" + senderId + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            if (!prefs.edit().putString(key, token).commit()) {
                throw new IOException("the instance token could not be kept");
            }
        }
        return token;
    }
}
