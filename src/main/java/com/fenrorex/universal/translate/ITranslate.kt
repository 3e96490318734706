/*
 * Engine contract: Translate calls translate on the chosen provider, and calls onDestroy when it
 * is destroyed.
 */
package com.fenrorex.universal.translate

import com.fenrorex.universal.entity.translate.TransResult

interface ITranslate {
    /**
     * 翻译返回
     */
    fun translate(session: Int, query: String, fromId: Int, toId: Int): TransResult;

    /**
     * 设置重试次数
     */
    fun retryCount(count: Int);

    /**
     * 销毁
     */
    fun onDestroy();
}
