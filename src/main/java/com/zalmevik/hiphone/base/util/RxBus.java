/*
 * Process-wide event bus. post pushes each event into one shared subject, and toObservable filters
 * that stream by class, so a subscriber sees only events posted after it subscribes.
 */
package com.zalmevik.hiphone.base.util;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Event bus on rx: post hands an event to every current subscriber of toObservable for its type.
 */
public class RxBus {
    /**
     * volatile lets the double-checked lazy creation in getInstance hand other threads a fully
     * built instance.
     */
    private static volatile RxBus sInstance;
    private final Subject<Object, Object> mBus;

    private RxBus() {
        // SerializedSubject lets post be called from several threads at once.
        mBus = new SerializedSubject<Object, Object>(PublishSubject.create());
    }

    public static RxBus getInstance() {
        if (sInstance == null) {
            synchronized (RxBus.class) {
                if (sInstance == null) {
                    sInstance = new RxBus();
                }
            }
        }
        return sInstance;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return mBus.ofType(eventType);
    }
}
