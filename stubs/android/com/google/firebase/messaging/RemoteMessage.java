/*
 * A stand-in for Firebase's RemoteMessage, a push message that on a phone the Google Play
 * services app receives from Google's servers; here the delivering side (a run or a test)
 * makes it from a Bundle of strings:
 * - "from": the sender (getFrom);
 * - "gcm.notification.title" and "gcm.notification.body": the notification part
 *   (getNotification is null when neither is there);
 * - every other key: the data map (getData), as the server's data payload.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String FROM = "from";
    private static final String TITLE = "gcm.notification.title";
    private static final String BODY = "gcm.notification.body";

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        from = bundle.getString(FROM);
        for (String key : bundle.keySet()) {
            // Firebase also keeps keys starting with "google." or "gcm." out of getData; here
            // those keys stay in the data map.
            if (!key.equals(FROM) && !key.equals(TITLE) && !key.equals(BODY)) {
                data.put(key, bundle.getString(key));
            }
        }
        String title = bundle.getString(TITLE);
        String body = bundle.getString(BODY);
        notification = title != null || body != null ? new Notification(title, body) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
