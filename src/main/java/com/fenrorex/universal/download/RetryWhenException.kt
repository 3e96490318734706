package com.fenrorex.universal.download

import com.fenrorex.logger.Logger
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class RetryWhenException : Function<Observable<out Throwable>, Observable<*>> {
    private var count: Int = 3
    private var delay: Long = 3000
    private var increaseDelay: Long = 3000

    constructor() {
        count = 3
        delay = 3000
    }

    constructor(count: Int, delay: Long) {
        this.count = count
        this.delay = delay
    }

    constructor(count: Int, delay: Long, increaseDelay: Long) {
        this.count = count
        this.delay = delay
        this.increaseDelay = increaseDelay
    }


    override fun apply(observable: Observable<out Throwable>): Observable<*> {
        Logger.w("download, retry when excepiton")
        // Errors are numbered 1 to count + 1 by range(1, count + 1), so at most count retries
        // happen. The error after the last retry is passed on. The first retry waits delay, and
        // each later one waits increaseDelay longer than the one before.
        val observable1 = observable.zipWith<Int, Wrapper>(Observable.range(1, count + 1), BiFunction<Throwable,Int,Wrapper> { t, integer ->  Wrapper(t, integer)})
                .flatMap { wrapper ->
                    if ((wrapper.throwable is ConnectException || wrapper.throwable is SocketTimeoutException || wrapper.throwable is TimeoutException)
                            && wrapper.index < count + 1) {
                        Observable.timer(delay + (wrapper.index - 1) * increaseDelay, TimeUnit.MILLISECONDS)
                    } else
                        Observable.error<Any>(wrapper.throwable)
                }


        return observable1
    }

    private inner class Wrapper(val throwable: Throwable, val index: Int)
}
