package com.norrano.laucher.event

import rx.Subscription
import rx.functions.Action1
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

/**
 * The app's event bus. A posted event reaches every subscriber on the poster's thread.
 */
object RxBus {
    private val bus = SerializedSubject<Any, Any>(PublishSubject.create())

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun handleMessage(action: Action1<Any>): Subscription {
        return bus.subscribe(action)
    }
}
