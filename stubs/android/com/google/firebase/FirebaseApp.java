/*
 * A stand-in for Firebase's FirebaseApp, which on a phone sets up the app's Firebase project
 * for the Firebase services that go through the Google Play services app to Google's servers;
 * here it only keeps the application context for the stand-ins beside it.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
