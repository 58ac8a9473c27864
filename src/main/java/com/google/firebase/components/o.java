package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Buffers published events until a() is called. After that, each event goes to every subscriber
 * registered under event.a(), each on that subscriber's own executor.
 */
class o implements com.google.firebase.a.c, com.google.firebase.a.d {
    /**
     * This outer map is guarded by this object's lock. The inner maps are concurrent, so dispatch
     * can iterate them after the lock is released while registrations go on.
     */
    private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.a.b<Object>, Executor>> a = new HashMap<>();

    // Events published before a() runs are held here; null once they have been delivered.
    private Queue<com.google.firebase.a.a<?>> b = new ArrayDeque<>();

    private final Executor c;

    o(Executor executor) {
        this.c = executor;
    }

    /**
     * Registers with the executor given at construction.
     */
    @Override
    public <T> void a(Class<T> type, com.google.firebase.a.b<? super T> subscriber) {
        a(type, this.c, subscriber);
    }

    @Override
    public synchronized <T> void a(Class<T> type, Executor executor, com.google.firebase.a.b<? super T> subscriber) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(executor);
        // Registering the same subscriber again for a type keeps one entry and replaces its
        // executor.
        if (!this.a.containsKey(type)) {
            this.a.put(type, new ConcurrentHashMap<>());
        }
        ((ConcurrentHashMap) this.a.get(type)).put(subscriber, executor);
    }

    /**
     * Before a() runs, events are only queued. After that they are dispatched outside the lock, so
     * no subscriber executor runs while this monitor is held. With no subscribers nothing happens.
     */
    public void a(com.google.firebase.a.a<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }
        for (Map.Entry<com.google.firebase.a.b<Object>, Executor> entry : b(event)) {
            entry.getValue().execute(() -> ((com.google.firebase.a.b) entry.getKey()).a(event));
        }
    }

    /**
     * Delivers the buffered events once, in publish order. The queue is detached under the lock,
     * so later calls do nothing and later events go straight to dispatch.
     */
    final void a() {
        Queue<com.google.firebase.a.a<?>> pending;
        synchronized (this) {
            if (this.b != null) {
                pending = this.b;
                this.b = null;
            } else {
                pending = null;
            }
        }
        if (pending != null) {
            for (com.google.firebase.a.a<?> event : pending) {
                a(event);
            }
        }
    }

    /**
     * Returns the live entry set of a concurrent map. Callers iterate it without the lock and may
     * see registrations made meanwhile.
     */
    private synchronized Set<Map.Entry<com.google.firebase.a.b<Object>, Executor>> b(com.google.firebase.a.a<?> event) {
        Map map;
        map = (Map) this.a.get(event.a());
        return map == null ? Collections.emptySet() : map.entrySet();
    }
}
