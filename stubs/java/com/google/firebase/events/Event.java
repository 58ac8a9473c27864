// Plain stand-in for the Firebase event type com.google.firebase.events.Event: it names its type.
package com.google.firebase.events;

/**
 * Firebase's Event is a class that also carries a payload; this interface has only the type.
 */
public interface Event<T> {

    /**
     * The event type, under which subscribers are registered.
     */
    Class<T> getType();
}
