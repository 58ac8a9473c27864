// Plain stand-in for the Firebase event type com.google.firebase.a.c (a publisher): it publishes an event.
package com.google.firebase.a;

public interface c {

    void a(a<?> event);
}
