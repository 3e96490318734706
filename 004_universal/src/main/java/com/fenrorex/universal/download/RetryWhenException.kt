package com.fenrorex.universal.download

import com.fenrorex.logger.Logger

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * download retry when connect or timeout exception
 */
class RetryWhenException : Function<Observable<out Throwable?>, Observable<*>> {

    private var count: Int = 3
    private var delay: Long = 3000L
    private var increaseDelay: Long = 3000L

    constructor()
    constructor(count: Int, delay: Long) {
        this.count = count
        this.delay = delay
    }

    constructor(count: Int, delay: Long, increaseDelay: Long) {
        this.count = count
        this.delay = delay
        this.increaseDelay = increaseDelay
    }

    override fun apply(observable: Observable<out Throwable?>): Observable<*> {
        Logger.w("download, retry when excepiton")
        // Each upstream error is paired with an index from 1 to count + 1; the error at count + 1
        // is re-emitted before the range runs out.
        return observable.zipWith<Int, Wrapper>(Observable.range(1, count + 1), object : BiFunction<Throwable?, Int?, Wrapper> {
            override fun apply(throwable: Throwable?, integer: Int?): Wrapper = Wrapper(throwable!!, integer!!)
        }).flatMap(object : Function<Wrapper, ObservableSource<*>> {
            override fun apply(wrapper: Wrapper): ObservableSource<*> {
                // Only connect and timeout failures are retried; any other error is re-emitted at
                // once and ends the retries.
                if ((wrapper.throwable is ConnectException || wrapper.throwable is SocketTimeoutException || wrapper.throwable is TimeoutException) && wrapper.index < count + 1) {
                    // With the defaults the waits are 3000 ms, then 6000 ms, then 9000 ms.
                    return Observable.timer(delay + (wrapper.index - 1) * increaseDelay, TimeUnit.MILLISECONDS)
                }
                return Observable.error(wrapper.throwable)
            }
        })
    }

    private inner class Wrapper internal constructor(val throwable: Throwable, val index: Int)
}
