/*
 * Process-wide event bus: posted objects reach current subscribers only, filtered by class in
 * toObservable.
 */
package com.welvivo.network.bus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxBus{

    private val bus = PublishSubject.create<Any>()

    fun post(o:Any){
        bus.onNext(o)
    }

    fun<T> toObservable(type:Class<T>):Observable<T>{
        return bus.ofType(type)//用过滤的能力取出指定类型对象
    }
}
