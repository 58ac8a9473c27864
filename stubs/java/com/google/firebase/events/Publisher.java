// Plain stand-in for the Firebase event type com.google.firebase.events.Publisher: it publishes an event.
package com.google.firebase.events;

public interface Publisher {

    void publish(Event<?> event);
}
