// Plain stand-in for the Firebase event type com.google.firebase.a.d (a subscriber): it registers handlers by event type.
package com.google.firebase.a;

import java.util.concurrent.Executor;

public interface d {

    <T> void a(Class<T> type, b<? super T> handler);

    <T> void a(Class<T> type, Executor executor, b<? super T> handler);
}
