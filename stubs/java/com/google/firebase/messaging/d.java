// Plain stand-in for the Firebase messaging message type com.google.firebase.messaging.d (a remote message): its data and notification.
package com.google.firebase.messaging;

import java.util.Map;

public class d {

    private final Map<String, String> data;
    private final Notification notification;

    public d(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    /**
     * The data payload.
     */
    public Map<String, String> a() {
        return data;
    }

    /**
     * The notification part, or null.
     */
    public Notification b() {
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
        public String a() {
            return title;
        }

        /**
         * The body.
         */
        public String b() {
            return body;
        }
    }
}
