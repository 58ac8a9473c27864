// Plain stand-in for the Firebase event type com.google.firebase.a.b (an event handler): it handles one event.
package com.google.firebase.a;

public interface b<T> {

    void a(a<T> event);
}
