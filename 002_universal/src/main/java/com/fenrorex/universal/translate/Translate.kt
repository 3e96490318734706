/*
 * Routes translation requests to engines registered under integer provider ids, and returns the
 * outcome either directly or through a callback run on the translate thread pool. putTask and
 * synchTranslate both go through translateWithText, which calls translateRequest. translateRequest
 * skips translation when both languages match. Otherwise it picks a provider from configured
 * pairs, the languages' own provider fields and NetworkDetector, retries once with a fallback
 * provider, and reports failures to ExceptionManage. translateWithText then joins the result
 * segments and unescapes a few entities, or sends the error code to onException or onError. The
 * translates map is filled by register and emptied by destroy.
 */
package com.fenrorex.universal.translate

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.util.SparseArray

import com.fenrorex.logger.Logger
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.entity.logger.ExceptionBody
import com.fenrorex.universal.entity.pair.TranslatePair
import com.fenrorex.universal.entity.translate.Result
import com.fenrorex.universal.entity.translate.TransRequest
import com.fenrorex.universal.entity.translate.TransRespone
import com.fenrorex.universal.entity.translate.TransResult
import com.fenrorex.universal.logger.ExceptionManage
import com.fenrorex.universal.network.Network
import com.fenrorex.universal.network.NetworkDetector
import com.fenrorex.universal.thread.ExecutorManager
import com.fenrorex.universal.utils.ConfigUtils
import com.fenrorex.universal.utils.Engine

import java.util.concurrent.ThreadPoolExecutor

/**
 * @Description:    翻译引擎、翻译方式选择
 */
class Translate(private val context: Context) {

    //翻译引擎
    val translates = SparseArray<ITranslate>()

    /**
     * Set by start, and cleared by destroy and by notifyError for the error codes it routes to
     * onException.
     */
    private var started = false

    //翻译引擎注册
    fun register(provider: Int, translate: ITranslate) {
        // put replaces any engine already registered under the same id; the id is also passed to
        // NetworkDetector.addDetect.
        translates.put(provider, translate)
        Logger.d("translate, register : $provider , object = $translate")
        NetworkDetector.addDetect(provider)
    }

    fun unregister(provider: Int) {
        // Only the map entry is removed here; unlike destroy, the engine's onDestroy is not
        // called.
        translates.remove(provider)
        Logger.d("translate, unregister : $provider")
    }

    /**
     * May be null, in which case results and errors are dropped through the safe calls.
     */
    private var translateCallback: ITranslateCallback? = null

    fun callback(callback: ITranslateCallback?) {
        this@Translate.translateCallback = callback
    }

    //开始翻译
    fun start() {
        started = true
    }

    fun destroy() {
        started = false
        // Each registered engine gets onDestroy before the map is cleared; with no engines the
        // range 0..-1 is empty. The shared translate pool is then shut down.
        for (index in 0..translates.size() - 1) {
            val key = translates.keyAt(index)
            translates.get(key).onDestroy()
        }
        translates.clear()
        ExecutorManager.build().shutdownTranslateThread()
    }

    fun putTask(request: TransRequest) {
        // Only non-null responses reach onResult, because every failure path has already called
        // onError or onException inside translateWithText.
        val runnable = Runnable {
            val startTime = SystemClock.uptimeMillis()
            val respone = translateWithText(request)
            Logger.d("translate time : ${SystemClock.uptimeMillis() - startTime}")
            if (respone != null)
                translateCallback?.onResult(respone)
        }
        translateExecutor().execute(runnable)
    }

    /**
     * Same path as putTask but on the caller's thread; returns null after notifying the callback
     * on failure.
     */
    fun synchTranslate(request: TransRequest): TransRespone? {
        return translateWithText(request)
    }

    /**
     * True when the ids match, or when any one of the google, microsoft, youdao or baidu codes is
     * non-empty on the destination and equal on the source. With a null srcLang each comparison is
     * against null, so only the id check could match.
     */
    private fun isSameLanguage(request: TransRequest): Boolean {
        val srcTranslate = request.srcLang?.translate
        val dstTranslate = request.dstLang.translate
        if (request.srcLang?.id == request.dstLang.id
                || (!dstTranslate?.google.isNullOrEmpty() && dstTranslate?.google == srcTranslate?.google)
                || (!dstTranslate?.microsoft.isNullOrEmpty() && dstTranslate?.microsoft == srcTranslate?.microsoft)
                || (!dstTranslate?.youdao.isNullOrEmpty() && dstTranslate?.youdao == srcTranslate?.youdao)
                || (!dstTranslate?.baidu.isNullOrEmpty() && dstTranslate?.baidu == srcTranslate?.baidu)) {
            return true
        }
        return false
    }

    private fun chooseProvider(request: TransRequest): Int {
        // fromId falls back to -1 when srcLang or its id is null; -1 skips priorityEngine and is
        // passed on unchanged to Engine and NetworkDetector.
        val fromId = if (request.srcLang?.id != null)
            request.srcLang?.id ?: -1
        else
            -1
        val toId = request.dstLang.id

        //先按优先级选取引擎
        var provider = if (fromId != -1) priorityEngine(fromId, toId) else -1
        // With no configured pair, equal provider fields are used directly, including -1 when
        // neither language has one. Otherwise the first entry in Engine.translateEngines that
        // matches either side and supports the pair wins, else 2. Example: src 1 and dst 3, with 3
        // listed first and supported, gives 3.
        if (provider == -1) {
            //双方都选择同一个平台的条件下，则直接用这个平台
            val srcProvider = request.srcLang?.translate?.provider ?: -1
            val dstProvider = request.dstLang.translate?.provider ?: -1
            if (srcProvider != dstProvider) {
                for (item in Engine.translateEngines) {
                    if ((srcProvider == item.provider || dstProvider == item.provider) && Engine.isTranslateSupport(item.provider, fromId, toId)) {
                        provider = item.provider
                        break
                    }
                }
                if (provider == -1) {
                    provider = 2
                }
            } else {
                provider = srcProvider
            }
        }
        //最优网络选择
        val best = provider
        // A suggestion from NetworkDetector is used only if an engine is registered under it;
        // otherwise the earlier choice stands even when it is not registered.
        val detectProvider = NetworkDetector.getTranslateBest(best, fromId, request.dstLang.id)
        return if (translates.get(detectProvider) != null) detectProvider else provider
    }

    private fun getTranslateFor(provider: Int, src: Int, dst: Int): ITranslate? {
        val translate = translates.get(provider)
        //到这里一定要不为空
        if (translate == null) {
            val body = ExceptionBody()
            body.modules = 3
            body.detail = "Provider $provider does not support src language $src, dst language : $dst"
            ExceptionManage.putException(body)
        }
        return translate
    }

    private fun translateRequest(request: TransRequest): TransResult {
        //获取正确的翻译引擎
        var result: TransResult? = null

        // Returns the text unchanged as a single Result with error code 0. The `!!` throws if
        // dstLang.translate is null.
        if (isSameLanguage(request)) {
            Logger.i("The translation language is the same and returns directly")
            return TransResult(request.session,
                    getTranslateKey(request.dstLang, request.srcLang?.translate?.provider ?: -1),
                    getTranslateKey(request.dstLang, request.dstLang.translate!!.provider),
                    0, "", arrayOf(
                    Result(request.text, request.text)))
        }

        val src = request.srcLang?.id ?: -1
        val dst = request.dstLang.id
        var provider = chooseProvider(request)
        Logger.i("translate provider : $provider")
        // Provider 7 translates only when isDefaultLanguage holds, with no retry. Any other
        // provider gets one retry: 4 falls back to 3, and any other value falls back to 4. After a
        // retry, provider holds the fallback, so keys and logs refer to it.
        when (provider) {
            7 -> {
                if (isDefaultLanguage(src, dst)) {
                    val translate = getTranslateFor(provider, src, dst)
                    Logger.d("translate provider : $provider, translate : $translate")
                    result = translate?.translate(request.session, request.text, src, dst)
                }
            }
            else -> {
                val translate = getTranslateFor(provider, src, dst)
                Logger.d("translate provider : $provider, translate : $translate")
                result = translate?.translate(request.session, request.text, src, dst)
                if (result != null && result.error_code == 0) {
                    //success
                } else {
                    Logger.d("translate failure, code : ${result?.error_code}")
                    //尝试另一种翻译
                    provider = when (provider) {
                        4 -> 3
                        else -> 4
                    }
                    result = getTranslateFor(provider, src, dst)?.translate(request.session, request.text, src, dst)
                }
            }
        }

        // A null result, from a missing engine or a skipped provider-7 path, becomes error 59003,
        // with both keys taken from dstLang for that provider.
        if (result == null)
            result = TransResult(request.session, getTranslateKey(request.dstLang, provider), getTranslateKey(request.dstLang, provider), 59003)

        // Any non-zero code may restart detection for the provider, and is always reported to
        // ExceptionManage along with Network.description.
        if (result.error_code != 0) {
            //异常
            if (NetworkDetector.isRedetect(result.error_code)) {
                NetworkDetector.startDetect(provider)
            }

            val body = ExceptionBody()
            body.modules = 3
            body.detail = "translate failure, error code : ${result.error_code}, " +
                    "provider : $provider, " +
                    "source language : $src, target language : $dst;" +
                    "network info : ${Network.description} "
            //发送到外层打log
            ExceptionManage.putException(body)
        }
        return result
    }

    private fun isDefaultLanguage(src: Int, dst: Int): Boolean {
        // True only when both src and dst are each 108 or 0.
        return (src == 108 || src == 0) && (dst == 108 || dst == 0)
    }

    private fun getTranslateKey(language: Language, provider: Int): String {
        // Picks the field of language.translate for the provider; unlisted ids, including -1, give
        // an empty string. Example: 22 reads microsoft.
        return when (provider) {
            1, 21 -> {
                language.translate.google
            }
            2, 22 -> {
                language.translate.microsoft
            }
            3 -> {
                language.translate.baidu
            }
            5 -> {
                language.translate.youdao
            }
            7 -> {
                language.translate.hcicloud
            }
            else -> {
                ""
            }
        }
    }

    private fun translateWithText(request: TransRequest): TransRespone? {

        val result = translateRequest(request)
        // On success the segments are joined by newlines after the optional prefix. Example:
        // prefix "A: " with segments "x" and "y" gives "A: x\ny". A null trans_result is reported
        // as 59001.
        if (result.error_code == 0) {
            val transResult = result.trans_result
            if (transResult != null) {
                //翻译结果
                val prefix = request.prefix ?: ""
                val sb = StringBuilder(prefix)
                var first = true
                transResult.forEach { trans ->
                    if (!first)
                        sb.append("\n")
                    sb.append(trans.dst)
                    first = false
                }
                var resultText = sb.toString()
                //过滤一些异常字
                if (!TextUtils.isEmpty(resultText)) {
                    resultText = resultText.replace("&#34;", "\"")
                    resultText = resultText.replace("&#39;", "'")
                    // Only these five numeric entities are turned back into characters; "&#38;" is
                    // replaced last, so "&#38;#60;" becomes "&#60;", not "<".
                    resultText = resultText.replace("&#60;", "<")
                    resultText = resultText.replace("&#62;", ">")
                    resultText = resultText.replace("&#38;", "&")
                }

                return TransRespone(request.session, request.srcLang, request.dstLang, resultText)
            } else {
                Logger.w("translate result is null")
                notifyError(request.session, 59001)
            }
        } else {
            Logger.w("translate failure, code = ${result.error_code}")
            notifyError(request.session, result.error_code)
        }
        return null
    }

    private fun notifyError(sessionId: Int, errorCode: Int) {
        // The listed codes clear started and go to onException; every other code goes to onError.
        when (errorCode) {
            58000, 58001, 54004, 54001, 52002, 52003 -> {
                started = false
                translateCallback?.onException(sessionId, errorCode)
            }
            else -> {
                translateCallback?.onError(sessionId, errorCode)
            }
        }
    }

    /**
     * Scans the configured pairs in order and stops at the first match. A forward match returns
     * engine; a reversed match returns reverse. Example: a pair src 1, dst 5, reverse 3 gives 3
     * for a 5→1 request. A null or empty list gives -1.
     */
    private fun priorityEngine(src: Int, dst: Int): Int {
        var priority = -1
        val engines: List<TranslatePair>? = ConfigUtils.getTranslatePairs(context)
        if (engines != null && engines.isNotEmpty()) {
            for (engine in engines) {
                if (engine.src == src && engine.dst == dst) {
                    priority = engine.engine
                    break
                } else if (engine.dst == src && engine.src == dst) {
                    priority = engine.reverse
                    break
                }
            }
        }
        Logger.i("priority engine $priority, src: $src, dst: $dst")
        return priority
    }

    private fun translateExecutor(): ThreadPoolExecutor {
        // The pool comes from ExecutorManager.build(); destroy shuts it down through the same
        // manager.
        return ExecutorManager.build().translateThread
    }

}
