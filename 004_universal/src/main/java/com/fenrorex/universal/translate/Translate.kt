/*
 * Routes translation requests to ITranslate engines registered by provider id, either on
 * ExecutorManager's translate thread through putTask or on the caller's thread through
 * synchTranslate. Both paths go through translateAndRespond, which calls doTranslate and then
 * builds the response. doTranslate picks a provider, returns the text unchanged when source and
 * target map to the same ISO code, calls the engine, and may retry once on another provider.
 * translateAndRespond joins the result segments and decodes a few HTML entities. Failures go to
 * the single ITranslateCallback through notifyError and to ExceptionManage, and destroy disposes
 * every engine and empties the registry.
 */
package com.fenrorex.universal.translate

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.util.SparseArray

import com.fenrorex.logger.Logger
import com.fenrorex.universal.app.Framework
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
import com.fenrorex.universal.utils.ConfigUtils
import com.fenrorex.universal.utils.Engine

class Translate(private val context: Context) {
    /**
     * Keyed by provider id. A missing id makes getTranslateProvider return null, and doTranslate
     * only switches to the provider NetworkDetector suggests if it is present here.
     */
    val translates: SparseArray<ITranslate> = SparseArray()

    /**
     * Only one listener is held and callback() replaces it; while it is null, results and errors
     * are dropped without notice.
     */
    private var callbackListener: ITranslateCallback? = null

    /**
     * Cleared by destroy() and by notifyError() for the service-level error codes; set again by
     * start(). putTask drops requests while it is cleared.
     */
    private var running = true

    /**
     * 注册翻译引擎
     * @param provider service provider
     * @param translate  具体业务引擎
     */
    fun register(provider: Int, translate: ITranslate) {
        // put replaces an engine already registered under this provider without calling its
        // onDestroy.
        translates.put(provider, translate)
        // The provider is also handed to NetworkDetector, and unregister does not undo this.
        NetworkDetector.addNMTDetect(provider)
        Logger.d("translate, register : $provider , object = ${translate.hashCode()}")
    }

    /**
     * 注销翻译引擎
     * @param provider engine provider
     */
    fun unregister(provider: Int) {
        // Only the map entry goes; the engine's onDestroy is not called.
        translates.remove(provider)
        Logger.d("translate, unregister : $provider")
    }

    /**
     * 翻译结果结果回调
     * @param callback ITranslateCallback?
     */
    fun callback(callback: ITranslateCallback?) {
        this.callbackListener = callback
    }

    /**
     * 搭建环境
     */
    fun start() {
        // Only the flag is set again; engines removed by destroy have to be registered again.
        this.running = true
    }

    /**
     * 销毁
     */
    fun destroy() {
        // Cleared before teardown so putTask calls made from now on are dropped.
        this.running = false
        for (index in 0 until translates.size()) {
            val provider = translates.keyAt(index)
            val translate = translates[provider]
            translate.onDestroy()
        }
        translates.clear();
        ExecutorManager.build().shutdownTranslateThread()
    }

    /**
     * 异步翻译
     * @param request
     */
    fun putTask(request: TransRequest) {
        // Checked only when the task is queued; a task already queued still runs after running is
        // cleared.
        if (!running) return
        val sendRunnable = Runnable {
            val startTime = SystemClock.uptimeMillis()
            val respone = translateAndRespond(request)
            val endTime = SystemClock.uptimeMillis()
            Logger.d("translate time : ${endTime - startTime}")
            // A null response means notifyError has already reported the failure, so onResult
            // fires only on success.
            if (respone != null) {
                callbackListener?.onResult(respone)
            }
        }
        ExecutorManager.build().getTranslateThread().execute(sendRunnable)
    }

    /**
     * 同步翻译
     * @param request TransRequest
     */
    fun synchTranslate(request: TransRequest): TransRespone? {
        // Runs on the caller's thread and ignores running, but failures are still pushed to the
        // callback through notifyError.
        return translateAndRespond(request)
    }

    /**
     * A miss is logged to ExceptionManage with modules 3, and callers treat the null as having no
     * result.
     */
    private fun getTranslateProvider(providerId: Int, srcId: Int, dstId: Int): ITranslate? {
        val translate = translates[providerId];
        if (translate == null) {
            val exceptionBody = ExceptionBody()
            exceptionBody.modules = 3
            exceptionBody.detail = "Provider ${providerId} does not support src language ${srcId}, dst language : ${dstId}"
            ExceptionManage.putException(exceptionBody)
        }
        return translate;
    }

    /**
     * 执行翻译, 如果翻译失败且允许重试将换引擎重试
     * @param request TransRequest
     * @return TransResult
     */
    private fun doTranslate(request: TransRequest): TransResult {
        // Later steps read srcLang with !!, so in practice a request needs a non-null source
        // language even though -1 is allowed here.
        val src = request.srcLang?.id ?: -1
        val dst = request.dstLang.id
        var translateProvider = request.defaultProvider

        // A usable default provider is taken as is, skipping both the pair table and
        // NetworkDetector.
        if (translateProvider < 0 || !Engine.isTranslateSupport(translateProvider, src, dst)) {
            //查询语言对配置的优先引擎
            var priorityProvider = -1
            if (src != -1) {
                val pairs = ConfigUtils.getTranslatePairs(context)
                if (pairs?.isNotEmpty() == true) {
                    // The first matching pair wins, and a pair stored in the reverse direction
                    // supplies its reverse engine. Example: with pair src 1, dst 5, engine 3,
                    // reverse 4, a request from 5 to 1 picks 4.
                    for (pair in pairs) {
                        if (pair.src == src && pair.dst == dst) {
                            priorityProvider = pair.engine
                            break
                        }
                        if (pair.dst == src && pair.src == dst) {
                            priorityProvider = pair.reverse
                            break
                        }
                    }
                }
                Logger.d("priority engine ${priorityProvider}, src: $src, dst: $dst")
            }

            translateProvider = priorityProvider;
            if (priorityProvider == -1) {
                //比较引擎优先级
                val srcTranslateProvider = (request.srcLang?.translate?.provider ?: -1)
                val dstTranslateProvider = (request.dstLang.translate?.provider ?: -1)

                // When both languages name the same provider, including both -1, that value is
                // used directly, so translateProvider can still be -1 here.
                if (srcTranslateProvider != dstTranslateProvider) {
                    run {
                        // Walks Engine.translateEngines in list order. The first engine that
                        // belongs to either language and supports the pair wins, and 2 is used
                        // when none does.
                        for (engine in Engine.translateEngines) {
                            if ((srcTranslateProvider == engine.provider || dstTranslateProvider == engine.provider) && Engine.isTranslateSupport(engine.provider, src, dst)) {
                                translateProvider = engine.provider
                                return@run
                            }
                        }
                    }
                    if (translateProvider == -1) {
                        translateProvider = 2
                    }
                } else {
                    translateProvider = srcTranslateProvider
                }
            }
            var bestProvider = translateProvider
            // Provider 7 bypasses NetworkDetector; any other value, -1 included, is passed to
            // getTranslateBest.
            if (translateProvider != 7) {
                bestProvider = NetworkDetector.getTranslateBest(translateProvider, request.srcLang!!.id, request.dstLang.id)
            }
            //仅在该引擎已注册时采用
            if (translates[bestProvider] != null) {
                translateProvider = bestProvider
            }
        }

        Logger.i("translate provider : $translateProvider");



        val provider = translateProvider
        //检测翻译的语言是否和目前的语言相同
        var srcDstSmaller = false
        if ((request.srcLang?.id ?: -1) >= 0) {
            // Providers 4, 20, 16 and 17 look up ISO codes under provider 1; every other provider
            // uses its own. Example: for provider 16, if both languages map to "en" under provider
            // 1, the text comes back untranslated.
            val tmpProvider = when (provider) {
                4, 20, 16, 17 -> 1
                else -> translateProvider
            }
            val srcIso = ConfigUtils.getTranslateISO(tmpProvider, request.srcLang!!.id)?.language
            val dstIso = ConfigUtils.getTranslateISO(tmpProvider, request.dstLang.id)?.language
            if (srcIso != null && srcIso == dstIso) {
                srcDstSmaller = true
            }

            if (srcDstSmaller) {
                Logger.i("translate src language equal dst language")
            }
        }

        //source == translate
        if (srcDstSmaller) {
            Logger.i("The translation language is the same and returns directly")
            // Error code 0 with a single Result pairing the text with itself; no engine is called.
            return TransResult(request.session, getLanguageCode(request.srcLang!!, request.srcLang?.translate?.provider ?: -1), getLanguageCode(request.dstLang, request.dstLang.translate.provider), 0, "", arrayOf(Result(request.text, request.text)))
        }

        val srcId = request.srcLang!!.id
        val dstId = request.dstLang.id
        var providerResult: TransResult? = null
        when (translateProvider) {
            // With provider 7, any language pair outside this check leaves providerResult null,
            // which becomes 59003 below with no retry.
            7 -> {
                //仅支持语言 108 与 0 之间互译
                if ((srcId == 108 || srcId == 0) && (dstId == 108 || dstId == 0)) {
                    val translate = getTranslateProvider(translateProvider, srcId, dstId)
                    Logger.d("translate provider : $translateProvider, translate : $translate")
                    providerResult = translate?.translate(request.session, request.text, srcId, dstId)
                }
            }
            else -> {
                val translate = getTranslateProvider(translateProvider, srcId, dstId)
                Logger.d("translate provider : $translateProvider, translate : $translate")
                providerResult = translate?.translate(request.session, request.text, srcId, dstId)
                // null here means no engine was registered for the chosen provider.
                if (providerResult == null || providerResult.error_code != 0) {
                    // Only provider 13 used as the request's own default skips the retry.
                    if (translateProvider == 13 && translateProvider == request.defaultProvider) {
                        //该引擎作为默认引擎失败时不再重试
                        Logger.d("classiii translate failure, Don't try again")
                    } else {
                        Logger.d("translate failure, code : ${providerResult?.error_code}")
                        //失败后换引擎重试
                        if (Framework.retryTranslate) {
                            // One retry only: 17 falls back to 2, and every other provider falls
                            // back to 17. The retry's result replaces the first even if it fails
                            // too.
                            translateProvider = when (translateProvider) {
                                17 -> 2
                                else -> 17
                            }
                            Logger.d("retry translate, provider : $translateProvider")
                            val translate = getTranslateProvider(translateProvider, srcId, dstId)
                            providerResult = translate?.translate(request.session, request.text, srcId, dstId)
                        }
                    }
                }
            }
        }

        if (providerResult == null) {
            // Both language code slots are filled from dstLang using the last provider tried.
            providerResult = TransResult(request.session, getLanguageCode(request.dstLang, translateProvider), getLanguageCode(request.dstLang, translateProvider), 59003)
        }

        if (providerResult.error_code != 0) {
            //需要时重新检测网络
            if (NetworkDetector.isRedetect(providerResult.error_code))
                NetworkDetector.startDetect(translateProvider)
            //异常
            val exceptionBody = ExceptionBody()
            exceptionBody.modules = 3
            exceptionBody.detail = "translate failure, error code : ${providerResult.error_code}, provider : ${translateProvider}, source language : ${srcId}, target language : ${dstId};network info : ${Network.description} "
            ExceptionManage.putException(exceptionBody)
        }

        return providerResult
    }

    private fun translateAndRespond(request: TransRequest): TransRespone? {
        var respone: TransRespone? = null
        val result = doTranslate(request)
        if (result.error_code == 0) {
            // An error code of 0 with a null trans_result is reported as 59001.
            if (result.trans_result != null) {
                // The prefix goes before the first segment with no separator, and segments are
                // joined by newlines. Example: prefix "> " with segments "a" and "b" gives ">
                // a\nb".
                var prefix = request.prefix
                if (prefix == null)
                    prefix = ""
                val translate = StringBuilder(prefix)
                var head = true
                for (item in result.trans_result!!) {
                    if (!head)
                        translate.append("\n")
                    translate.append(item.dst)
                    head = false
                }

                var result_string = translate.toString()
                if (!TextUtils.isEmpty(result_string)) {
                    // Entities are decoded one after another in this order, "&#38;" last, so
                    // "&#38;#60;" ends as "&#60;", not as "<".
                    result_string = result_string.replace("&#34;".toRegex(), "\"")
                    result_string = result_string.replace("&#39;".toRegex(), "'")
                    result_string = result_string.replace("&#60;".toRegex(), "<")
                    result_string = result_string.replace("&#62;".toRegex(), ">")
                    result_string = result_string.replace("&#38;".toRegex(), "&")
                }

                respone = TransRespone(request.session, request.srcLang, request.dstLang, result_string, request.text)
            } else {
                Logger.w("translate result is null")
                notifyError(request.session, 59001)
            }
        } else {
            Logger.w("translate failure, code = ${result.error_code}")
            notifyError(request.session, result.error_code)
        }
        respone?.srcText = request.text;
        return respone;
    }

    /**
     * 返回异常
     * @param session Int
     * @param errorCode Int
     */
    private fun notifyError(session: Int, errorCode: Int) {
        // The listed codes go to onException and stop further putTask work until start(); all
        // other codes go to onError.
        when (errorCode) {
            58000, 58001, 54004, 54001, 52002, 52003 -> {
                this.running = false
                this.callbackListener?.onException(session, errorCode)
            }
            else -> {
                this.callbackListener?.onError(session, errorCode)
            }
        }
    }

    companion object {

        /**
         * 获取语言代码
         * @param language Language
         * @param engine engine provider
         * @return String
         */
        private fun getLanguageCode(language: Language, engine: Int): String {
            // Returns "" when the provider has no ISO entry for the language.
            val info = ConfigUtils.getTranslateISO(engine, language.id)
            return info?.language ?: ""
        }
    }
}
