/*
 * Lets one receiver handle many Single requests at once. Each subscriber keeps the key it was
 * created with and passes that key along with the value or the error, so the receiver can tell
 * which request has finished.
 */
package com.obdaro.android.tools.rx;

import rx.SingleSubscriber;

/**
 * Hands a Single's outcome to a receiver together with the key it was requested for.
 */
public class KeyedSingleSubscriber<K, V> extends SingleSubscriber<V> {
    public interface Receiver<K, V> {
        void onSuccess(K key, V value);

        void onError(K key, Throwable throwable);
    }

    private final Receiver<K, V> receiver;
    private final K key;

    private KeyedSingleSubscriber(Receiver<K, V> receiver, K key) {
        this.receiver = receiver;
        this.key = key;
    }

    /**
     * The constructor is private, so instances come only from here; create one per request, each
     * with the key that request is for.
     */
    public static <K, V> KeyedSingleSubscriber<K, V> create(Receiver<K, V> receiver, K key) {
        return new KeyedSingleSubscriber<>(receiver, key);
    }

    @Override
    public void onSuccess(V value) {
        receiver.onSuccess(key, value);
    }

    @Override
    public void onError(Throwable error) {
        receiver.onError(key, error);
    }
}
