/*
 * Schedules a one-shot timeout for each session key on a shared timer executor and calls onTimeout
 * when it fires, unless the session was cancelled or replaced first. Each pending RequestTask is
 * kept in a concurrent map keyed by session and removes itself when it runs.
 */
package com.fenrorex.universal.thread

import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class TimeoutManager<T>(private val callback: ICallback<in T>) {

    private var cancelResult: Long = 0
    private val defaultResult: Long = 1

    private val resultCallable = Callable<Long> {
        defaultResult
    }

    private val requestTasks = ConcurrentHashMap<T, RequestTask>()
    private val timerExecutor: ScheduledExecutorService = ExecutorManager.build().timerThread

    interface ICallback<T> {
        fun onTimeout(session: T)
    }

    private inner class RequestTask: FutureTask<Long>, Runnable {
        var future: Future<*>? = null
        val session: T

        constructor(session: T) : super(resultCallable) {
            this.session = session
        }

        override fun run() {
            super.run()
            // The two-argument remove deletes the entry only if it still maps to this task, so a
            // newer task for the same session stays.
            requestTasks.remove(session, this)
            callback.onTimeout(session)
        }

        /**
         * Cancels the scheduled run and completes the future with cancelResult.
         */
        fun remove() {
            future?.cancel(true)
            set(cancelResult)
        }
    }

    fun addTask(session: T, timeoutMs: Int) {
        var task = RequestTask(session)
        // A second task for the same session replaces the map entry and cancels the earlier
        // scheduled one.
        requestTasks.put(session, task)?.remove()
        task.future = timerExecutor.schedule(task, timeoutMs.toLong(), TimeUnit.MILLISECONDS)
    }

    fun cancel(session: T) {
        requestTasks.remove(session)?.remove()
    }

    fun destroy() {
        for (entry in requestTasks.entries) cancel(entry.key)
    }


}
