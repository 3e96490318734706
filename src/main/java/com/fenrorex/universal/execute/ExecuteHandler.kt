/*
 * Runs an IExecute job on a scheduler and sends its result back through that same scheduler.
 * execute stores the request and a wrapping Callback on the job, then gives the scheduler a
 * Runnable that calls run(). When the job reports through mCallback, the wrapper forwards to
 * dispatchResponse or dispatchError, so the scheduler decides where the caller's callback runs.
 */
package com.fenrorex.universal.execute

import com.fenrorex.universal.execute.IExecute.ICallback
import com.fenrorex.universal.execute.IExecute.IRequest
import com.fenrorex.universal.execute.IExecute.IResponse

class ExecuteHandler private constructor(private val scheduler: ExecuteScheduler) {

    /**
     * 执行调度
     * @param execute 执行体
     * @param request 请求体
     * @param callback 请求完成回调
     */
    fun <Q : IRequest, R : IResponse> execute(execute: IExecute<Q, R>, request: Q, callback: ICallback<R>) {
        execute.run {
            // Both fields are set before the Runnable is queued so run() reads them; a second call
            // on the same job object replaces them.
            mRequest = request
            mCallback = Callback(callback, this@ExecuteHandler)
            scheduler.execute(Runnable { run() })
        }
    }

    private fun <V : IResponse> dispatchResponse(response: V, callback: ICallback<V>) {
        scheduler.onResponse(response, callback)
    }

    private fun <V : IResponse> dispatchError(code: Int, callback: ICallback<V>) {
        scheduler.onError(code, callback)
    }


    private class Callback<V : IResponse>(private val callback: ICallback<V>, private val handler: ExecuteHandler) : ICallback<V> {
        override fun onSuccess(response: V) {
            handler.dispatchResponse(response, callback)
        }

        override fun onError(code: Int) {
            handler.dispatchError(code, callback)
        }
    }


    companion object {

        /**
         * Volatile plus the two null checks lets build skip the lock once the instance exists and
         * still create it only once.
         */
        @Volatile
        private var instance: ExecuteHandler? = null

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
}
