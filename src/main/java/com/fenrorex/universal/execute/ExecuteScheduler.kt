package com.fenrorex.universal.execute

/**
 * Runs an execute body and delivers its response or error to the caller's callback.
 */
interface ExecuteScheduler {
    fun execute(runnable: Runnable)

    fun <V : IExecute.IResponse> onResponse(response: V, callback: IExecute.ICallback<V>)

    fun <V : IExecute.IResponse> onError(code: Int, callback: IExecute.ICallback<V>)
}
