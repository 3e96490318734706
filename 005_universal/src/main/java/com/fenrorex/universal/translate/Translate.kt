/*
 * Routes each translation request to one of several registered engines keyed by integer provider
 * ids. The engine is chosen from a configured language-pair table, then from the languages' own
 * provider fields, and that choice is passed through NetworkDetector. putTask runs buildResponse
 * on a shared executor and sends results and errors to the listener. synchTranslate runs the same
 * path on the caller's thread and returns the response. The running flag gates putTask only:
 * destroy clears it, and a set of fatal error codes clears it until start is called.
 */
package com.fenrorex.universal.translate

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.util.SparseArray
import com.fenrorex.logger.Logger
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.entity.translate.Result
import com.fenrorex.universal.entity.translate.TransRequest
import com.fenrorex.universal.entity.translate.TransRespone
import com.fenrorex.universal.entity.translate.TransResult
import com.fenrorex.universal.network.NetworkDetector
import com.fenrorex.universal.thread.ExecutorManager
import com.fenrorex.universal.utils.ConfigUtils
import java.util.concurrent.ThreadPoolExecutor

class Translate(private val context: Context) {

    /**
     * Read only by putTask; synchTranslate ignores it. Set by start, cleared by destroy and by the
     * fatal codes in notifyError.
     */
    private var running: Boolean = true
    /**
     * Provider id to engine; registering an id again replaces the earlier engine because
     * SparseArray.put overwrites.
     */
    private val translates: SparseArray<ITranslate> = SparseArray()
    private var listener: ITranslateCallback? = null

    fun register(provider: Int, translate: ITranslate) {
        translates.put(provider, translate)
        Logger.d("translate, register : $provider , object = $translate")
    }

    fun unregister(provider: Int) {
        translates.remove(provider)
        Logger.d("translate, unregister : $provider")
    }

    /**
     * Returns the live map itself, so changes made through it affect routing.
     */
    fun getTranslates(): SparseArray<ITranslate> = translates

    fun callback(callback: ITranslateCallback?) {
        listener = callback
    }

    fun start() {
        running = true
    }

    /**
     * The flag is cleared first so putTask drops new work. Each engine gets onDestroy before the
     * map is emptied, then the translate executor is shut down.
     */
    fun destroy() {
        running = false
        (0 until translates.size()).forEach {
            val key = translates.keyAt(it)
            translates[key].onDestroy()
        }
        translates.clear()
        ExecutorManager.build().shutdownTranslateThread()
    }

    fun putTask(request: TransRequest) {
        if (!running) return
        // The listener is read when the task finishes, so a callback swapped mid-flight receives
        // the result.
        getExecutor().execute {
            val time = SystemClock.uptimeMillis()
            val respone = buildResponse(request)
            Logger.d("translate time : ${SystemClock.uptimeMillis() - time}")
            if (null != respone) listener?.onResult(respone)
        }
    }

    /**
     * Errors still reach the listener through notifyError, and this then returns null.
     */
    fun synchTranslate(request: TransRequest): TransRespone? {
        return buildResponse(request)
    }

    /**
     * Also true when both sides share a non-empty google or microsoft code. With a null source
     * only those codes are compared, and they cannot match.
     */
    private fun isSameLanguage(request: TransRequest): Boolean {
        val srcTrans = request.srcLang?.translate
        val dstTrans = request.dstLang.translate
        if (null != request.srcLang && request.srcLang!!.id == request.dstLang.id) return true
        else if (null != dstTrans && !dstTrans.google.isNullOrEmpty() && dstTrans.google == srcTrans?.google) return true
        else if (null != dstTrans && !dstTrans.microsoft.isNullOrEmpty() && dstTrans.microsoft == srcTrans?.microsoft) return true
        return false
    }

    private fun selectProvider(request: TransRequest): Int {
        val srcLang = request.srcLang
        val srcTrans = srcLang?.translate
        val srcProvider = srcTrans?.provider ?: -1

        val dstLang = request.dstLang
        val dstTrans = dstLang.translate
        val dstProvider = dstTrans?.provider ?: -1

        // Provider ids of 20 and above skip the pair table and the fallback chain. srcLang must be
        // non-null here.
        if (srcProvider >= 20 || dstProvider >= 20) return NetworkDetector.getTranslateBest(srcProvider, srcLang!!.id, dstLang.id)

        // A configured pair beats the languages' own providers.
        val priority = if (null != srcLang) findPriorityEngine(srcLang.id, dstLang.id) else -1

        var provider = priority
        // Example: source provider 2 and destination provider 1, both with microsoft codes, gives
        // 2. If nothing matches, -1 is passed on.
        if (provider < 0) {
            // No configured pair: pick an engine that both languages support
            if (srcProvider == dstProvider) provider = dstProvider
            else if ((srcProvider == 7 || dstProvider == 7)
                    && !srcTrans?.hcicloud.isNullOrEmpty() && !dstTrans?.hcicloud.isNullOrEmpty()) provider = 7
            else if ((srcProvider == 2 || dstProvider == 2)
                    && !srcTrans?.microsoft.isNullOrEmpty() && !dstTrans?.microsoft.isNullOrEmpty()) provider = 2
            else if (srcProvider == 4 || dstProvider == 4) provider = 4
            else if ((srcProvider == 5 || dstProvider == 5)
                    && !srcTrans?.youdao.isNullOrEmpty() && !dstTrans?.youdao.isNullOrEmpty()) provider = 5
            else if ((srcProvider == 1 || dstProvider == 1)
                    && !srcTrans?.google.isNullOrEmpty() && !dstTrans?.google.isNullOrEmpty()) provider = 1
            else if ((srcProvider == 3 || dstProvider == 3)
                    && !srcTrans?.baidu.isNullOrEmpty() && !dstTrans?.baidu.isNullOrEmpty()) provider = 3
        }
        return NetworkDetector.getTranslateBest(provider, srcLang!!.id, dstLang.id)
    }

    private fun translateRequest(request: TransRequest): TransResult {
        // Identical languages skip every engine and echo the text as a single segment with code 0.
        if (isSameLanguage(request)) {
            Logger.i("The translation language is the same and returns directly")
            return TransResult(request.session, getLanguageCode(request.dstLang, request.srcLang?.translate?.provider ?: -1),
                getLanguageCode(request.dstLang, request.dstLang.translate.provider), 0, "", arrayOf(Result(request.text, request.text)))
        }
        val srcId = request.srcLang!!.id
        val dstId = request.dstLang.id

        var provider = selectProvider(request)
        Logger.i("translate provider : $provider")
        // Engine 7 is only used when both ids are 108 or 0. For any other pair it yields null and
        // falls through to 59003.
        var result: TransResult? = when (provider) {
            7 -> {
                if (isAutoLanguagePair(srcId, dstId)) {
                    val translate = translates[provider]
                    Logger.d("translate provider : $provider, translate : $translate")
                    translate?.translate(request.session, request.text, srcId, dstId)
                } else null
            }
            else -> {
                val translate = translates[provider]
                Logger.d("translate provider : $provider, translate : $translate")
                var transResult = translate?.translate(request.session, request.text, srcId, dstId)
                // A missing engine gives a null result, and null != 0, so it also triggers the
                // retry. A failure on 4 retries with 3; any other failure retries with 4. For
                // example, provider 1 failing retries on 4.
                if (transResult?.error_code != 0) {
                    Logger.d("translate failure, code : ${transResult?.error_code}")
                    // Retry once with the alternate engine
                    provider = if (provider == 4) 3 else 4
                    val transProvider = translates[provider]
                    transResult = transProvider?.translate(request.session, request.text, srcId, dstId)
                }
                transResult
            }
        }
        if (null == result) {
            // Language codes here come from the provider last tried, after any retry.
            result = TransResult(request.session, getLanguageCode(request.dstLang, provider), getLanguageCode(request.dstLang, provider), 59003)
        }
        if (result.error_code != 0 && NetworkDetector.isRedetect(result.error_code)) {
            // Re-detection targets the provider last tried, not the first choice.
            NetworkDetector.startDetect(provider)
        }
        return result
    }

    private fun isAutoLanguagePair(srcId: Int, dstId: Int): Boolean {
        return (srcId == 108 || srcId == 0) && (dstId == 108 || dstId == 0)
    }

    /**
     * 21 and 22 share the google and microsoft codes with 1 and 2. Provider 4 and unknown ids give
     * an empty string.
     */
    private fun getLanguageCode(language: Language, provider: Int): String {
        return when (provider) {
            1, 21 -> language.translate.google
            2, 22 -> language.translate.microsoft
            3 -> language.translate.baidu
            5 -> language.translate.youdao
            7 -> language.translate.hcicloud
            else -> ""
        }
    }

    private fun buildResponse(request: TransRequest): TransRespone? {
        val result = translateRequest(request)
        if (result.error_code == 0) {
            val results = result.trans_result
            if (null != results) {
                val prefix = request.prefix ?: ""
                // Segments are joined by newlines after the prefix. For example, prefix "> " with
                // segments "a" and "b" gives "> a\nb".
                val dst = StringBuilder(prefix)
                var sign = false
                results.forEach { result ->
                    if (sign) dst.append("\n")
                    dst.append(result.dst)
                    sign = true
                }
                var dstString = dst.toString()
                if (!TextUtils.isEmpty(dstString)) {
                    // Only these five numeric entities are decoded. "&#38;" is replaced after the
                    // other entities, so "&#38;#60;" becomes "&#60;" and is not turned into "<".
                    dstString = dstString.replace("&#34;".toRegex(), "\"")
                        .replace("&#39;".toRegex(), "'")
                        .replace("&#60;".toRegex(), "<")
                        .replace("&#62;".toRegex(), ">")
                        .replace("&#38;".toRegex(), "&")
                }
                // The response carries the request's Language objects rather than the codes the
                // engine used.
                return TransRespone(request.session, request.srcLang,  request.dstLang, dstString)
            } else {
                Logger.w("translate result is null")
                // A success code with no segments is reported as 59001.
                notifyError(request.session, 59001)
            }
        } else {
            Logger.w("translate failure, code = ${result.error_code}")
            notifyError(request.session, result.error_code)
        }
        return null
    }

    private fun notifyError(session: Int, code: Int) {
        // These six codes stop queued work and go to onException. Every other code goes to onError
        // and leaves running unchanged.
        if (code == 58000 || code == 58001
            || code == 54004 || code == 54001
            || code == 52002 || code == 52003) {
            running = false
            listener?.onException(session, code)
        } else listener?.onError(session, code)
    }

    /**
     * The pair list is reloaded from ConfigUtils on every call, and the first matching entry wins.
     * For example, an entry src 1, dst 2, engine 3, reverse 5 answers 3 for 1→2 and 5 for 2→1.
     */
    private fun findPriorityEngine(srcId: Int, dstId: Int): Int {
        var priority = -1
        val pairs = ConfigUtils.getTranslatePairs(context)
        if (null != pairs && pairs.isNotEmpty()) {
            for (pair in pairs) {
                if (pair.src == srcId && pair.dst == dstId) {
                    priority = pair.engine
                    break
                } else if (pair.dst == srcId && pair.src == dstId) {
                    priority = pair.reverse
                    break
                }
            }
        }
        Logger.i("priority engine $priority, src: $srcId, dst: $dstId")
        return priority
    }

    /**
     * Fetched from ExecutorManager on each call instead of being cached.
     */
    private fun getExecutor(): ThreadPoolExecutor = ExecutorManager.build().getTranslateThread()
}
