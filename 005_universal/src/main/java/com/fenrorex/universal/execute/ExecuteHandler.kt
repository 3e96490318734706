/*
 * Runs IExecute tasks on a scheduler and routes their results back through it. execute stores the
 * request and a wrapping callback on the task, then submits the task's execute() as a Runnable.
 * The wrapper sends onSuccess and onError to the scheduler's onResponse and onError, so the
 * scheduler decides how results reach the caller. One lazily built instance, backed by a thread
 * pool scheduler, is shared.
 */
package com.fenrorex.universal.execute

import com.fenrorex.universal.execute.IExecute.ICallback
import com.fenrorex.universal.execute.IExecute.IRequest
import com.fenrorex.universal.execute.IExecute.IResponse

class ExecuteHandler private constructor(private val scheduler: ExecuteScheduler) {

    private class Callback<V : IResponse>(private val callback: ICallback<V>,
                                          private val handler: ExecuteHandler) : ICallback<V> {

        override fun onSuccess(response: V) {
            handler.dispatchResponse(response, callback)
        }

        override fun onError(code: Int) {
            handler.dispatchError(code, callback)
        }

    }

    companion object {

        @Volatile
        private var instance: ExecuteHandler? = null

        /**
         * The volatile field and the second null check inside the lock let only the first caller
         * construct the instance when several threads race here.
         */
        fun build(): ExecuteHandler {
            if (instance == null) {
                synchronized(ExecuteHandler::class.java) {
                    if (instance == null) {
                        instance = ExecuteHandler(ExecuteThreadPoolScheduler())
                    }
                }
            }
            return instance!!
        }
    }

    fun <Q : IRequest, R : IResponse> execute(execute: IExecute<Q, R>, request: Q, callback: ICallback<R>) {
        // Request and callback are set before submission, because the runnable may start on
        // another thread at once.
        execute.mRequest = request
        execute.mCallback = Callback(callback, this)
        scheduler.execute(Runnable { execute.execute() })
    }

    private fun <V : IResponse> dispatchResponse(response: V, callback: ICallback<V>) {
        scheduler.onResponse(response, callback)
    }

    private fun <V : IResponse> dispatchError(code: Int, callback: ICallback<V>) {
        scheduler.onError(code, callback)
    }
}
