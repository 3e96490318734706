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
        // Errors are numbered 0, 1, 2 by range(0, 3), so at most three retries happen whatever
        // count is. On a fourth error the zip completes, which ends retrying without an error. The
        // first error waits delay - increaseDelay, which is 0 with the defaults, then 3000 and
        // 6000 ms.
        val observable1 = observable.zipWith<Int, Wrapper>(Observable.range(0, 3), BiFunction<Throwable,Int,Wrapper> { t, integer ->  Wrapper(t, integer)})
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
