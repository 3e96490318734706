/*
 * A scheduler that runs jobs on the common pool ExecutorManager returns for threadType and
 * delivers results by calling the callback directly, on whichever thread reported them.
 */
package com.fenrorex.universal.execute

import com.fenrorex.universal.execute.IExecute.IResponse
import com.fenrorex.universal.thread.ExecutorManager

import java.util.concurrent.ThreadPoolExecutor

class ExecuteThreadPoolScheduler : ExecuteScheduler {

    private val threadType: Int = 5

    override fun execute(runnable: Runnable) {
        getExecutor().execute(runnable)
    }

    override fun <V : IResponse> onResponse(response: V, callback: IExecute.ICallback<V>) {
        callback.onSuccess(response)
    }

    override fun <V : IResponse> onError(code: Int, callback: IExecute.ICallback<V>) {
        callback.onError(code)
    }

    /**
     * get the common thread pool for [threadType]
     */
    private fun getExecutor(): ThreadPoolExecutor {
        // The pool is fetched on every call rather than cached.
        return ExecutorManager.build().getCommonThread(threadType)
    }
}
