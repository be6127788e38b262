/*
 * Wraps a subject so that events can be sent from any thread and observed as a plain Observable.
 * send logs each event at verbose level under the bus name and then emits it. asObservable hides
 * the subject, so subscribers cannot emit.
 */
package com.obdaro.android.tools.rx;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;
import timber.log.Timber;

/**
 * A named event bus: what is sent reaches the current subscribers only.
 */
public class RxBus<T> {
    private final String name;
    private final Subject<T, T> subject;

    private RxBus(String name, Subject<T, T> subject) {
        this.name = name;
        // SerializedSubject makes onNext calls from different threads arrive one at a time, as Rx
        // requires, so send may be called from any thread.
        this.subject = new SerializedSubject<>(subject);
    }

    public static <T> RxBus<T> publishBus(String name) {
        return new RxBus<>(name, PublishSubject.<T>create());
    }

    public void send(T event) {
        Timber.v("%s: %s", name, event);
        subject.onNext(event);
    }

    public Observable<T> asObservable() {
        return subject.asObservable();
    }
}
