/*
 * The base for a job: the handler fills mRequest and mCallback, then run() passes mRequest to the
 * subclass's execute, which reports through mCallback.
 */
package com.fenrorex.universal.execute

abstract class IExecute<Q : IExecute.IRequest, R : IExecute.IResponse> {

    interface IRequest

    interface IResponse

    interface ICallback<C> {
        fun onSuccess(response: C)
        fun onError(code: Int)
    }

    var mRequest: Q? = null
    var mCallback: ICallback<R>? = null

    abstract fun execute(request: Q?)

    internal fun run() {
        execute(mRequest)
    }
}
