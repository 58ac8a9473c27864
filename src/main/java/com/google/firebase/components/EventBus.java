/*
 * Subscribers are registered per event class in handlerMap, with their executors, under this
 * object's monitor, and publish either queues an event or dispatches it. To dispatch, publish gets
 * the live handler set from getHandlers, then posts one handle call per handler to that handler's
 * executor. Before enablePublishingAndFlushPending runs, pendingEvents is non-null and publish
 * only appends to it. enablePublishingAndFlushPending swaps the queue out and replays it through
 * publish. Both handlerMap and pendingEvents are shared across threads and are read or changed
 * only while holding the monitor.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Buffers published events until enablePublishingAndFlushPending() is called. After that, each
 * event goes to every subscriber registered under event.getType(), each on that subscriber's own
 * executor.
 */
class EventBus implements Publisher, Subscriber {
    /**
     * This outer map is guarded by this object's lock. The inner maps are concurrent, so dispatch
     * can iterate them after the lock is released while registrations go on.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap<>();

    // Events published before enablePublishingAndFlushPending() runs are held here; null once they have been delivered.
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

    /**
     * Used by the two-argument subscribe; if it is null, each such call fails the executor null
     * check in the three-argument subscribe.
     */
    private final Executor defaultExecutor;

    EventBus(Executor executor) {
        this.defaultExecutor = executor;
    }

    /**
     * Registers with the executor given at construction.
     */
    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> subscriber) {
        subscribe(type, this.defaultExecutor, subscriber);
    }

    @Override
    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> subscriber) {
        // All three checks run before handlerMap is touched, so a null argument leaves the
        // registrations unchanged.
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(executor);
        // Registering the same subscriber again for a type keeps one entry and replaces its
        // executor.
        if (!this.handlerMap.containsKey(type)) {
            // Keys are matched against event.getType() by exact Class, so a handler registered for
            // a supertype receives no events whose type is a subtype.
            this.handlerMap.put(type, new ConcurrentHashMap<>());
        }
        ((ConcurrentHashMap) this.handlerMap.get(type)).put(subscriber, executor);
    }

    /**
     * Before enablePublishingAndFlushPending() runs, events are only queued. After that they are dispatched outside the lock, so
     * no subscriber executor runs while this monitor is held. With no subscribers nothing happens.
     */
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        // Handlers are reached in the concurrent map's iteration order, which is unspecified; an
        // executor that runs tasks inline calls handle on the publishing thread.
        for (Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
            // The raw cast lets a handler declared for T receive the event; pairing is by
            // getType(), so an event must report the class its handlers were registered under.
            entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }

    /**
     * Delivers the buffered events once, in publish order. The queue is detached under the lock,
     * so later calls do nothing and later events go straight to dispatch.
     */
    final void enablePublishingAndFlushPending() {
        Queue<Event<?>> pending;
        synchronized (this) {
            if (this.pendingEvents != null) {
                pending = this.pendingEvents;
                // Nulling the field is what switches publish to direct dispatch; from here on
                // another thread's event can be delivered before the remaining queued ones.
                this.pendingEvents = null;
            } else {
                pending = null;
            }
        }
        if (pending != null) {
            for (Event<?> event : pending) {
                // pendingEvents is already null here, so publish dispatches each event instead of
                // queueing it again.
                publish(event);
            }
        }
    }

    /**
     * Returns the live entry set of a concurrent map. Callers iterate it without the lock and may
     * see registrations made meanwhile.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        Map<EventHandler<Object>, Executor> map = this.handlerMap.get(event.getType());
        return map == null ? Collections.emptySet() : map.entrySet();
    }
}
