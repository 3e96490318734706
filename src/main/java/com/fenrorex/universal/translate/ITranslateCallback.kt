package com.fenrorex.universal.translate

import com.fenrorex.universal.entity.translate.TransRespone

/**
 * 翻译结果回调
 */
interface ITranslateCallback {
    /**
     * 翻译结果
     * @param result TransRespone
     */
    fun onResult(result: TransRespone)

    /**
     * 翻译异常
     * @param code Int 错误码
     */
    fun onError(session: Int, code: Int)

    /**
     * 服务异常
     * @param code Int 错误码
     * @param session Int 会话ID
     */
    fun onException(session: Int, code: Int);
}
