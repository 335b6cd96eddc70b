/*
 * A stand-in for Firebase's FirebaseMessagingService, the service to which on a phone the
 * Google Play services app delivers the push messages that Google's servers send; here the
 * delivering side (a run or a test) creates the service and calls onMessageReceived with a
 * RemoteMessage made from a Bundle.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
