/*
 * Runs text translation on ITranslate engines registered under provider numbers, either on the
 * caller's thread or on a shared translate pool. Pooled results go to a single ITranslateCallback.
 * Each request passes through doTranslate, which returns the text itself for same-language pairs,
 * picks the provider both languages share, and turns a missing engine into an error result.
 * translateToResponse then joins the result lines after the request prefix and unescapes entities,
 * or sends the error code to reportError. isRunning is set by start and cleared by destroy or by
 * the fatal error codes, while putTask and synchTranslate run regardless of it.
 */
package com.fenrorex.universal.offline

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.util.SparseArray

import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Error
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.entity.translate.Result
import com.fenrorex.universal.entity.translate.TransRequest
import com.fenrorex.universal.entity.translate.TransRespone
import com.fenrorex.universal.entity.translate.TransResult
import com.fenrorex.universal.thread.ExecutorManager
import com.fenrorex.universal.translate.ITranslate
import com.fenrorex.universal.translate.ITranslateCallback

import java.util.concurrent.ThreadPoolExecutor

class LocalTranslate(private val context: Context) {

    /**
     * Keys are the provider numbers used by chooseProvider and getProviderText; registering an
     * existing key replaces its engine.
     */
    val translates: SparseArray<ITranslate> = SparseArray()
    private var callback: ITranslateCallback? = null
    var isRunning = false
        private set

    fun register(provider: Int, translate: ITranslate) {
        translates.put(provider, translate)
        Logger.d("translate, register : " + provider + " , object = " + translate)
    }

    fun unregister(provider: Int) {
        translates.remove(provider)
        Logger.d("translate, unregister : " + provider)
    }

    fun callback(callback: ITranslateCallback?) {
        this.callback = callback
    }

    fun start() {
        this.isRunning = true
    }

    fun destroy() {
        isRunning = false
        var i = 0
        val size = translates.size()
        // Calls onDestroy on every engine before the array is cleared.
        while (i < size) {
            val key = translates.keyAt(i)
            translates.get(key).onDestroy()
            i++
        }
        translates.clear()
        // Shuts down the same executor that putTask submits to.
        ExecutorManager.build().shutdownTranslateThread()
    }

    fun putTask(request: TransRequest) {
        // Runs on a pool thread, so the callback is invoked from that thread; only successes reach
        // onResult here, and failures were already reported inside translateToResponse.
        val runnable = Runnable {
            val start = SystemClock.uptimeMillis()
            val respone = translateToResponse(request)
            Logger.d("translate time : " + (SystemClock.uptimeMillis() - start))
            // The callback is read when the task runs, so one set after putTask still receives the
            // result.
            if (respone != null) callback?.onResult(respone)
        }
        getTranslateExecutor().execute(runnable)
    }

    /**
     * Blocks the caller; errors still reach the callback through reportError, but a success is
     * only returned.
     */
    fun synchTranslate(request: TransRequest): TransRespone? {
        return translateToResponse(request)
    }

    private fun isSameLanguage(request: TransRequest): Boolean {
        val srcLang = request.srcLang
        // Compared by id; a null source language never counts as the same language.
        return srcLang != null && srcLang.id == request.dstLang.id
    }

    // Uses the common provider of both languages, otherwise falls back to provider 22
    private fun chooseProvider(request: TransRequest): Int {
        // Missing language or translate info counts as -1. For example, providers 7 and 7 give 7,
        // and 7 and 5 give 22, but both missing give -1, so no engine matches.
        val providerSrc = request.srcLang?.translate?.provider ?: -1
        val providerDst = request.dstLang.translate?.provider ?: -1

        return if (providerSrc == providerDst) providerSrc else 22
    }

    private fun doTranslate(request: TransRequest): TransResult {
        if (isSameLanguage(request)) {
            Logger.i("The translation language is the same and returns directly")
            // Echo result with error code 0 and one Result whose source and destination are both
            // the input text, so the response is the prefix followed by the unchanged text.
            return TransResult(request.session,
                    getProviderText(request.srcLang!!, request.srcLang?.translate?.provider ?: -1),
                    getProviderText(request.dstLang, request.dstLang.translate!!.provider),
                    0, "",
                    arrayOf(Result(request.text, request.text)))
        }
        // A null source language with a non-null destination was already excluded as not
        // same-language, so translateSrc is null here and no engine is called.
        val translateSrc = request.srcLang?.id
        val translateDst = request.dstLang.id
        val provider = chooseProvider(request)
        Logger.i("translate provider : " + provider)
        var translate: ITranslate? = null
        var result: TransResult? = null
        // With no source language, no engine registered for the provider, or a null engine
        // result, code 59003 is returned rather than throwing.
        translate = translates.get(provider)
        Logger.d("translate provider : " + provider + ", translate : " + translate)
        // The engine is called only when one is registered for the provider and the source id is
        // known.
        if (translate != null && translateSrc != null) result = translate.translate(request.session, request.text, translateSrc, translateDst)
        if (result == null) {
            result = TransResult(request.session,
                    getProviderText(request.dstLang, provider),
                    getProviderText(request.dstLang, provider),
                    Error.ERR_TRANS_NONSUPPORT_PROVIDER)
        }
        return result
    }

    private fun getProviderText(language: Language, provider: Int): String {
        var result = ""
        // Providers outside these cases, such as -1, give "". For example, 21 reads the google
        // field and 22 reads the microsoft field.
        when (provider) {
            1, 21 -> result = language.translate!!.google
            7 -> result = language.translate!!.hcicloud
            5 -> result = language.translate!!.youdao
            3 -> result = language.translate!!.baidu
            2, 22 -> result = language.translate!!.microsoft
        }
        return result
    }

    /**
     * Translates the request and joins the result lines into a response.
     */
    private fun translateToResponse(request: TransRequest): TransRespone? {
        val result = doTranslate(request)
        var respone: TransRespone? = null
        // Any non-zero code, including the 59003 from doTranslate, is reported and yields null.
        if (result.error_code == 0) {
            if (result.trans_result != null) {
                var prefix = request.prefix
                if (prefix == null) prefix = ""
                // The prefix goes before the first line with no separator. For example, prefix
                // "A:" with lines "x" and "y" gives "A:x\ny".
                val stringBuilder = StringBuilder(prefix)
                var isFirst = true
                for (tr in result.trans_result) {
                    if (!isFirst) stringBuilder.append("\n")
                    stringBuilder.append(tr.dst)
                    isFirst = false
                }
                var dst = stringBuilder.toString()
                if (!TextUtils.isEmpty(dst)) {
                    // Turns numeric HTML entities for quote, apostrophe, ampersand and angle
                    // brackets back into characters; the ampersand is handled last, so
                    // "&#38;#60;" becomes "&#60;", not "<".
                    dst = dst.replace("&#34;".toRegex(), "\"")
                    dst = dst.replace("&#39;".toRegex(), "'")
                    dst = dst.replace("&#60;".toRegex(), "<")
                    dst = dst.replace("&#62;".toRegex(), ">")
                    dst = dst.replace("&#38;".toRegex(), "&")
                }
                respone = TransRespone(request.session, request.srcLang, request.dstLang, dst)
            } else {
                Logger.w("translate result is null")
                reportError(request.session, Error.ERR_TRANS_NULL_RESULT)
            }
        } else {
            Logger.w("translate failure, code = " + result.error_code)
            reportError(request.session, result.error_code)
        }
        return respone
    }

    private fun reportError(session: Int, errorCode: Int) {
        // These codes are treated as fatal: they clear isRunning and go to onException, while any
        // other code goes to onError.
        if (errorCode == Error.ERR_TRANS_CLIENT_IP_ILLEGAL
                || errorCode == Error.ERR_TRANS_NONSUPPORT_LANGUAGE
                || errorCode == Error.ERR_TRANS_NOT_SUFFICENT_FUNDS
                || errorCode == Error.ERR_TRANS_SIGNATURE
                || errorCode == Error.ERR_TRANS_SYSTEM
                || errorCode == Error.ERR_TRANS_UNAUTHORIZED) {
            isRunning = false
            callback?.onException(session, errorCode)
        } else {
            callback?.onError(session, errorCode)
        }
    }

    private fun getTranslateExecutor(): ThreadPoolExecutor {
        return ExecutorManager.build().translateThread
    }

}
