package com.pelmebex.experimentalprediction;

import java.util.HashMap;

import io.reactivex.Observable;

/**
 * Sticky events per receiving page: an event kept for a page until that page takes it (observe)
 * and removes it; null from observe when none is kept.
 */
public class StickyEvents {
    public static final StickyEvents INSTANCE = new StickyEvents();

    private final HashMap<Class<?>, Object> events = new HashMap<>();

    public <T> Observable<T> observe(Class<?> owner, Class<T> eventType) {
        Object event = events.get(owner);
        return eventType.isInstance(event) ? Observable.just(eventType.cast(event)) : null;
    }

    public void remove(Class<?> owner) {
        events.remove(owner);
    }
}
