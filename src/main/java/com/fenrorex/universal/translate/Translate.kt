/*
 * Routes text translation requests to `ITranslate` implementations, which are registered by
 * provider number. Requests run either on the caller's thread or as tasks on the shared
 * translation thread pool. For each request, `selectProvider` picks a provider from several
 * sources: the request's default, configured language pairs, per-language settings and network
 * detection results. `doTranslate` then returns same-language text unchanged, or runs the chosen
 * translator with at most one fallback retry and records failures. `buildResponse` turns a
 * successful result into a `TransRespone` and reports errors. Errors and queued results go to the
 * single callback set through `callback()`, and anything produced while no callback is set is
 * dropped.
 */
package com.fenrorex.universal.translate

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.util.SparseArray
import com.fenrorex.logger.Logger
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.common.Error
import com.fenrorex.universal.entity.IndateBean
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.entity.logger.ExceptionBody
import com.fenrorex.universal.entity.translate.Result
import com.fenrorex.universal.entity.translate.TransRequest
import com.fenrorex.universal.entity.translate.TransRespone
import com.fenrorex.universal.entity.translate.TransResult
import com.fenrorex.universal.logger.ExceptionManage
import com.fenrorex.universal.network.Network
import com.fenrorex.universal.network.NetworkDetector
import com.fenrorex.universal.thread.ExecutorManager
import com.fenrorex.universal.thread.IndateTask
import com.fenrorex.universal.utils.ConfigUtils
import com.fenrorex.universal.utils.Engine
import java.util.concurrent.ThreadPoolExecutor

class Translate(private val context: Context) {

    /**
     * Translators keyed by provider number; `selectProvider` also uses this map to reject a
     * detector choice that has no registered translator.
     */
    private val translators = SparseArray<ITranslate>()
    private var translateCallback: ITranslateCallback? = null

    /**
     * Compares the ISO codes that the config maps for this provider; it returns false when the
     * source language is missing, has a negative id or has no mapped code.
     */
    private fun isSameLanguage(request: TransRequest, provider: Int): Boolean {
        var equal = false
        val srcLang = request.srcLang
        if (srcLang != null && srcLang.id >= 0) {
            var engine = provider
            // 这几个provider统一按provider 1的语言代码比较
            if (provider == 4 ||
                    provider == 20 || provider == 16 || provider == 17) {
                engine = 1
            }
            val srcResult = ConfigUtils.getTranslateISO(engine, srcLang.id)
            val dstResult = ConfigUtils.getTranslateISO(engine, request.dstLang.id)
            val srcLanguage = srcResult?.language
            val dstLanguage = dstResult?.language
            // True only when the source code exists and equals the destination code, so a missing
            // destination mapping never counts as equal.
            equal = !(srcLanguage == null || srcLanguage != dstLanguage)
            if (equal) {
                Logger.i("translate src language equal dst language")
            }
        }
        return equal
    }


    /**
     *  provider选择有以下优先级，`engineHigh`是选中的provider
     *  1. 指定的provider（如果该provider支持此语言对）
     *  2. 配置文件根据语言指定的provider
     *  3. 根据源语言和目标语言配置的provider
     *  4. 选择网络检测结果中最优的provider
     *  5.（兜底）如果上面几个provider都不可行，使用provider 17
     */
    private fun selectProvider(request: TransRequest): Int {
        // A missing source language becomes -1, which skips the language-pair lookup below.
        val srcId = request.srcLang?.id ?: -1
        val dstId = request.dstLang.id
        val provider = request.defaultProvider
        // 指定的provider支持该语言对时直接使用
        if (provider >= 0 && Engine.isTranslateSupport(provider, srcId, dstId)) {
            return provider
        }

        // SRC或者DST被配置了指定的provider
        var engineHigh = if (srcId != -1) findPriorityEngine(srcId, dstId) else -1

        if (engineHigh == -1) { // 配置文件没有配置，那么选择优先级高的provider
            // Each side without its own translate config counts as provider 17.
            val engineSrc = request.srcLang?.translate?.provider ?: 17
            val engineDst = request.dstLang.translate?.provider ?: 17

            if (engineSrc == engineDst) {
                engineHigh = engineSrc

            } else { // 如果source engine和dst engine具备重要性大于普通的provider，则选择重要性更高的provider
                // The order of `Engine.translateEngines` decides ties. If the source side wants
                // provider A and the destination side wants provider B, and B comes first in that
                // list and supports the pair, B wins.
                for (engine in Engine.translateEngines) {
                    if ((engineSrc == engine.provider || engineDst == engine.provider)
                            && Engine.isTranslateSupport(engine.provider, srcId, dstId)) {
                        engineHigh = engine.provider
                        break
                    }
                }
            }

            // src和dst都不可行，不存在重要性更高的provider，则使用默认provider
            if (engineHigh == -1) {
                engineHigh = 17
            }
        }

        // 除provider 7外，选择网络检测结果中最优的同类NMT
        var bestEngine = engineHigh
        // Provider 7 bypasses network detection and is used exactly as selected.
        if (engineHigh != 7) {
            bestEngine = NetworkDetector.getTranslateBest(engineHigh, srcId, dstId)
        }

        // 如果选中的优先级最高的provider不存在(未注册)，则使用原先选中的，虽然可能也不可用
        if (translators.get(bestEngine) == null) {
            // If the detector suggests an unregistered provider, the earlier choice is kept.
            bestEngine = engineHigh
        }

        return bestEngine
    }

    /**
     * Returns null when no translator is registered under the provider and records an exception
     * for the NMT module; callers use safe calls on the result.
     */
    private fun findTranslate(provider: Int, srcId: Int, dstId: Int): ITranslate? {
        val translate = translators.get(provider)
        if (translate == null) {
            val body = ExceptionBody()
            body.modules = Constant.MODULE_NMT
            body.detail = "Provider $provider does not support src language $srcId, dst language : $dstId"
            ExceptionManage.putException(body)
        }
        return translate
    }

    private fun doTranslate(request: TransRequest): TransResult {
        var provider = selectProvider(request)
        Logger.i("translate provider : $provider")
        // 查看源语言和目标语言是否一致
        // 如果一致，则直接将结果转换后返回
        if (isSameLanguage(request, provider)) {
            Logger.i("The translation language is the same and returns directly")
            val session = request.session
            // `isSameLanguage` returned true only with a non-null source language, so the
            // `srcLang!!` here holds. Each code is looked up with that language's own configured
            // provider, and the source uses -1 when it has none.
            val srcLang = getLanguageCode(request.srcLang!!, request.srcLang?.translate?.provider ?: -1)
            val dstLang = getLanguageCode(request.dstLang, request.dstLang.translate!!.provider)
            // Error code 0 with a single segment whose source and translation are both the input
            // text.
            return TransResult(session, srcLang, dstLang, 0, "",
                    arrayOf(Result(request.text, request.text)))
        }

        val srcId = request.srcLang?.id ?: -1
        val dstId = request.dstLang.id
        var result: TransResult? = null

        // For provider 7, a translator runs only when both ids pass `isAutoDetect`; otherwise
        // `result` stays null and becomes the unsupported-provider error below.
        if (provider != 7) {
            var translate = findTranslate(provider, srcId, dstId)
            Logger.d("translate provider : $provider, translate : $translate")
            result = translate?.translate(request.session, request.text, srcId, dstId)

            if (result == null || result.error_code != 0) {
                // 选择原本由classiii引擎作为provider，且该provider是用户手动指定的，则不需要额外多选一次
                if (provider == 13 && provider == request.defaultProvider) {
                    Logger.d("classiii translate failure, Don't try again")

                } else { // 否则如果使用自动选择的provider进行翻译失败了，则使用默认兜底引擎再翻译一次
                    Logger.d("translate failure, code : ${result?.error_code}")
                    // Only one retry happens: provider 17, or 22 when 17 itself failed. The retry
                    // provider then becomes the one named in redetection and failure reports.
                    if (Framework.retryTranslate) {
                        // 再次尝试翻译，改用provider 17，若已是17则改用22
                        provider = if (provider != 17) 17 else 22
                        Logger.d("retry translate, provider : $provider")
                        translate = findTranslate(provider, srcId, dstId)
                        result = translate?.translate(request.session, request.text, srcId, dstId)
                    }
                }
            }

        } else if (isAutoDetect(srcId, dstId)) {
            val translate = findTranslate(provider, srcId, dstId)
            Logger.d("translate provider : $provider, translate : $translate")
            result = translate?.translate(request.session, request.text, srcId, dstId)
        }

        // Covers a missing translator or a translator that returned null.
        if (result == null) {
            result = TransResult(request.session, getLanguageCode(request.dstLang, provider),
                    getLanguageCode(request.dstLang, provider), Error.ERR_TRANS_NONSUPPORT_PROVIDER)
        }

        if (result.error_code != 0) {
            // Only the error codes accepted by `isRedetect` restart network detection, and only
            // for the provider that produced the failure.
            if (NetworkDetector.isRedetect(result.error_code)) {
                NetworkDetector.startDetect(provider)
            }

            val body = ExceptionBody()
            body.modules = Constant.MODULE_NMT
            body.detail = ("translate failure, error code : ${result.error_code}, "
                           + "provider : $provider, source language : $srcId, "
                           + "target language : $dstId" + ';'
                           + "network info : ${Network.description} ")
            ExceptionManage.putException(body)
        }

        return result
    }

    /**
     * Both ids must be 108 or 0. For example, (0, 108) gives true and (0, 5) gives false.
     */
    private fun isAutoDetect(srcId: Int, dstId: Int): Boolean {
        return (srcId == 108 || srcId == 0)
                && (dstId == 108 || dstId == 0)
    }

    private fun getLanguageCode(language: Language, provider: Int): String {
        // Yields an empty string when the config has no mapping for the language.
        return ConfigUtils.getTranslateISO(provider, language.id)?.language ?: ""
    }

    /**
     * Returns null on any failure after reporting the error through `notifyError`; queued tasks
     * therefore deliver only successes.
     */
    private fun buildResponse(request: TransRequest): TransRespone? {
        val result = doTranslate(request)
        var response: TransRespone? = null
        if (result.error_code == 0) {

            val resultArr = result.trans_result
            if (resultArr != null) {
                // The prefix starts the buffer and segments are joined by newlines. For example,
                // prefix "P:" with segments "a" and "b" gives "P:a\nb".
                val prefix = request.prefix ?: ""
                val sb = StringBuilder(prefix)

                // 处理分段的文本
                var isFirst = true
                for (r in resultArr) {
                    if (!isFirst) {
                        sb.append("\n")
                    }
                    sb.append(r.dst)
                    isFirst = false
                }

                var text = sb.toString()

                if (!TextUtils.isEmpty(text)) {
                    // 替换结果中的转义字符
                    text = text.replace("&#34;".toRegex(), "\"")
                    text = text.replace("&#39;".toRegex(), "'")
                    text = text.replace("&#60;".toRegex(), "<")
                    text = text.replace("&#62;".toRegex(), ">")
                    text = text.replace("&#38;".toRegex(), "&")
                }

                // 构建翻译结果
                response = TransRespone(request.session, request.srcLang, request.dstLang, text, request.text)
            } else {
                Logger.w("translate result is null")
                notifyError(request.session, Error.ERR_TRANS_NULL_RESULT)
            }

        } else {
            Logger.w("translate failure, code = ${result.error_code}")
            notifyError(request.session, result.error_code)
        }

        // 设置源文本
        response?.srcText = request.text
        return response
    }

    private fun notifyError(session: Int, code: Int) {
        // Six error codes go to `onException` and every other code goes to `onError`; with no
        // callback set, the error is dropped.
        when (code) {
            Error.ERR_TRANS_CLIENT_IP_ILLEGAL, Error.ERR_TRANS_NONSUPPORT_LANGUAGE,
            Error.ERR_TRANS_NOT_SUFFICENT_FUNDS, Error.ERR_TRANS_SIGNATURE,
            Error.ERR_TRANS_SYSTEM, Error.ERR_TRANS_UNAUTHORIZED ->
                translateCallback?.onException(session, code)

            else -> translateCallback?.onError(session, code)
        }
    }

    /**
     * Scans configured pairs in order, and the first match in either direction wins. A pair with
     * src A and dst B gives `engine` for A→B and `reverse` for B→A. It yields -1 when the config
     * is null, empty or has no match.
     */
    private fun findPriorityEngine(srcId: Int, dstId: Int): Int {
        var engine = -1
        val pairPriority = ConfigUtils.getTranslatePairs(context)
        if (pairPriority != null && pairPriority.isNotEmpty()) {
            for (pair in pairPriority) {
                if (pair.src == srcId && pair.dst == dstId) {
                    engine = pair.engine
                    break
                } else if (pair.dst == srcId && pair.src == dstId) {
                    engine = pair.reverse
                    break
                }
            }
        }
        Logger.d("priority engine $engine, src: $srcId, dst: $dstId")

        return engine
    }

    private fun getTranslateExecutor(): ThreadPoolExecutor {
        // All queued tasks share this executor, so `clearTask` and `destroy` affect every pending
        // request.
        return ExecutorManager.build().translateThread
    }

    /********************** interface **********************/

    fun register(provider: Int, translate: ITranslate) {
        // A second registration under the same provider replaces the earlier translator. The
        // provider is also added to network detection so `getTranslateBest` can consider it.
        translators.put(provider, translate)
        NetworkDetector.addNMTDetect(provider)
        Logger.d("translate, register : $provider , object = ${translate.hashCode()}")
    }

    fun unregister(provider: Int) {
        // Only removes the translator; nothing here removes the provider from network detection.
        translators.remove(provider)
        Logger.d("translate, unregister : $provider")
    }

    fun getTranslates(): SparseArray<ITranslate> {
        return translators
    }

    fun callback(callback: ITranslateCallback?) {
        this.translateCallback = callback
    }

    fun start() {}

    fun destroy() {
        // Each translator gets `onDestroy` before the map is cleared, and then the translation
        // thread pool is shut down.
        for (i in 0..translators.size() - 1) {
            translators.get(translators.keyAt(i)).onDestroy()
        }
        translators.clear()

        ExecutorManager.build().shutdownTranslateThread()
    }

    fun putTask(request: TransRequest) {
        putTask(request, false)
    }

    fun putTask(request: TransRequest, clearTask: Boolean) {
        if (clearTask) {
            // Drops tasks still waiting in the queue without any callback for them; a task that is
            // already running continues.
            getTranslateExecutor().queue.clear()
        }

        val task = object : IndateTask(request) {
            override fun onExecuted(params: IndateBean) {
                val startTime = SystemClock.uptimeMillis()
                val response = buildResponse(request)
                Logger.d("translate time : ${SystemClock.uptimeMillis() - startTime}")
                // Failures were already reported inside `buildResponse`, so only non-null
                // responses are delivered here.
                if (response != null && translateCallback != null) {
                    translateCallback?.onResult(response)
                }
            }
        }
        getTranslateExecutor().execute(task)
    }

    fun synchTranslate(request: TransRequest): TransRespone? {
        // Runs on the caller's thread, yet still reports errors through the registered callback
        // while returning null.
        return buildResponse(request)
    }

}
