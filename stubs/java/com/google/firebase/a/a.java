// Plain stand-in for the Firebase event type com.google.firebase.a.a (an event): it names its type.
package com.google.firebase.a;

public interface a<T> {

    /**
     * The event type, under which subscribers are registered.
     */
    Class<T> a();
}
