// Plain stand-in for the Firebase messaging message type com.google.firebase.messaging.RemoteMessage: its data and notification.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    /**
     * The library has no such public constructor; it builds messages from a Bundle or a
     * RemoteMessage.Builder.
     */
    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    /**
     * The data payload.
     */
    public Map<String, String> getData() {
        return data;
    }

    /**
     * The notification part, or null.
     */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        /**
         * The title.
         */
        public String getTitle() {
            return title;
        }

        /**
         * The body.
         */
        public String getBody() {
            return body;
        }
    }
}
