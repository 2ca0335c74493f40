/*
 * Process-wide event bus. post wraps the tag and event in a Pair on one serialized PublishSubject,
 * and toObservable filters that stream by tag and type. Nothing is replayed, so events posted
 * before a subscription are lost.
 */
package com.melroto.nongjilianmeng.util

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * 描述：基于RxJava2的事件总线，事件按tag投递，只发给投递之后订阅了该tag的观察者
 */
class RxBus private constructor() {

    companion object {
        private val instance = RxBus()

        @JvmStatic
        fun getInstance(): RxBus = instance
    }

    /** tag与事件成对投递；serialized，可在任意线程post */
    private val bus: Subject<Pair<String, Any>> = PublishSubject.create<Pair<String, Any>>().toSerialized()

    /** 投递事件 */
    fun post(tag: String, event: Any) {
        bus.onNext(Pair(tag, event))
    }

    /**
     * 订阅某个tag下类型为[type]的事件；同tag但类型不符的事件被跳过
     */
    fun <T : Any> toObservable(tag: String, type: Class<T>): Observable<T> {
        // isInstance also accepts subclasses of type, and the cast after it cannot fail.
        return bus.filter { it.first == tag && type.isInstance(it.second) }
            .map { type.cast(it.second) }
    }
}
