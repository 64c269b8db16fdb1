package com._1c.installer.logic.impl.session;

import com.google.inject.Key;
import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;
import com.google.inject.Scope;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The scope of {@link SessionScoped} objects. While a session is entered every key has one instance, seen from any
 * thread: the session is not bound to the thread that entered it, because the installation runs on an executor
 * thread. Outside a session the scoped objects cannot be obtained.
 */
@ThreadSafe
public class SessionScope implements Scope {

    private static final Logger LOGGER = LoggerFactory.getLogger(SessionScope.class);

    private final Object lock = new Object();

    /**
     * The instances of the entered session; null when no session is entered.
     */
    @GuardedBy("lock")
    private Map<Key<?>, Object> instances;

    /**
     * Starts a new session with no instances.
     *
     * @throws IllegalStateException when a session is already entered
     */
    public void enter() {
        synchronized (lock) {
            if (instances != null) {
                throw new IllegalStateException("session scope is already entered");
            }
            instances = new HashMap<>();
        }
        LOGGER.debug("Session scope entered");
    }

    /**
     * Drops the session and its instances; does nothing when no session is entered.
     */
    public void leave() {
        synchronized (lock) {
            if (instances == null) {
                return;
            }
            instances = null;
        }
        LOGGER.debug("Session scope left");
    }

    @Override
    public <T> Provider<T> scope(Key<T> key, Provider<T> unscoped) {
        return new Provider<T>() {
            @Override
            public T get() {
                synchronized (lock) {
                    Map<Key<?>, Object> session = current(key);
                    // get/put rather than computeIfAbsent: creating this object may create other scoped
                    // objects, which enter this method again on the same thread (the lock is reentrant).
                    @SuppressWarnings("unchecked")
                    T instance = (T) session.get(key);
                    if (instance == null) {
                        instance = unscoped.get();
                        session.put(key, instance);
                    }
                    return instance;
                }
            }

            @Override
            public String toString() {
                return unscoped + "[SessionScoped]";
            }
        };
    }

    @Override
    public String toString() {
        return "SessionScoped";
    }

    @GuardedBy("lock")
    private Map<Key<?>, Object> current(Key<?> key) {
        if (instances == null) {
            throw new OutOfScopeException("Cannot access " + key + " outside of a session");
        }
        return instances;
    }
}
