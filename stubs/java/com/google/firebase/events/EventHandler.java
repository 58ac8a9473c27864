// Plain stand-in for the Firebase event type com.google.firebase.events.EventHandler: it handles one event.
package com.google.firebase.events;

public interface EventHandler<T> {

    void handle(Event<T> event);
}
