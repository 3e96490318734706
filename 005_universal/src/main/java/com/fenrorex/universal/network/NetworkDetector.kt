/*
 * Probes provider hosts over TCP and keeps per-service latency tables that the get*Best methods
 * use to pick a speech recognition, translation or synthesis provider. A detection run launches
 * one probe per provider, each guarded by its own AtomicBoolean that stays set until that probe
 * has written its result into the provider-keyed maps. The run polls those flags, then
 * refreshStates turns each map into a list sorted by latency. The get*Best methods read only those
 * lists: they keep the caller's provider if it answered quickly, otherwise choose among connected
 * providers that support the languages, using a fixed per-service order among fast ones and
 * falling back to the lowest latency.
 */
package com.fenrorex.universal.network

import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.LanguageUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Network latency detection for speech, translation and tts services
 */
object NetworkDetector {
    /**
     * Latency bound in the same unit as TcpingState.elapsed; filterExcellent accepts elapsed up to
     * and including it, while isFast needs elapsed strictly below it, so a provider at exactly
     * 1000 is excellent but not fast.
     */
    private const val EXCELLENT_LATENCY = 1000
    private const val SLOW_LATENCY = 500
    /**
     * Probe results keyed by the provider number each detect method writes under (for example 1
     * from detectGoogle, 4 from detectFenrorex); concurrent maps because probes write from
     * coroutines and callbacks while other threads may clear them.
     */
    private val translateMap = ConcurrentHashMap<Int, TcpingState>()
    private val recognizeMap = ConcurrentHashMap<Int, TcpingState>()
    private val synthesisMap = ConcurrentHashMap<Int, TcpingState>()
    /**
     * Sorted snapshots rebuilt only by refreshStates; the get*Best methods read these, never the
     * maps, so a map write shows up in selection only after the next refresh.
     */
    private var translateStates: List<TcpingState>? = null
    private var recognizeStates: List<TcpingState>? = null
    private var synthesisStates: List<TcpingState>? = null
    /**
     * Set by compareAndSet at the start of a run and cleared on every exit path, so overlapping
     * runs are dropped rather than queued.
     */
    private val isRunning = AtomicBoolean(false)
    /**
     * True while refreshStates is swapping the three lists; the get*Best methods check it and then
     * return the caller's provider unchanged instead of reading lists that are being replaced.
     */
    private val transforming = AtomicBoolean(false)
    /**
     * One flag per probe: set when the probe starts, cleared once its result is stored or its own
     * wait runs out; a second detect call while set does nothing, and awaitDetection polls these
     * flags.
     */
    private val googleLock = AtomicBoolean(false)
    private val microsoftLock = AtomicBoolean(false)
    private val nuanceLock = AtomicBoolean(false)
    private val youdaoLock = AtomicBoolean(false)
    private val iflytekLock = AtomicBoolean(false)
    private val fenrorexLock = AtomicBoolean(false)
    private val baiduLock = AtomicBoolean(false)
    private val classiiiLock = AtomicBoolean(false)

    /**
     * Runs on first use of the object: it subscribes to network changes and starts a run straight
     * away when a network is already present.
     */
    init {
        Network.register(javaClass.name, object : Network.ICallback {
            override fun onNetworkTransform(eventType: Boolean, type: Int) {
                // A true event starts a full run; a false event empties the result maps, though
                // the sorted lists keep their contents until the next refresh.
                if (eventType) {
                    startDetect()
                } else {
                    cleanHistory()
                }
            }
        })
        if (Network.hasNetwork) {
            startDetect()
        }
    }

    fun startDetect() {
        startDetect(-1)
    }

    /**
     * Returns at once; the whole run, including its blocking waits, happens in a GlobalScope
     * coroutine. A provider of -1 means every provider.
     */
    fun startDetect(provider: Int) {
        GlobalScope.launch { startDetectBody(provider) }
    }

    private fun startDetectBody(provider: Int) {
        // Only the caller that flips the flag from false to true goes on; the rest log and return.
        if (!isRunning.compareAndSet(false, true)) {
            Logger.i("duplicate operation, network detect")
            return
        }

        // A single-provider request goes ahead only if isRedetect allows it, and the flag is
        // released before returning so later runs are not blocked.
        if (provider != -1 && !isRedetect(provider)) {
            Logger.i("not need redetect of $provider")
            isRunning.set(false)
            return
        }

        if (provider == -1) {
            // run all
            detectAll()
        } else {
            // run special
            detect(provider)
        }
        // The detect calls only start probes and return, so the run has to wait for the flags to
        // clear before refreshStates; refreshing earlier would sort maps that are still missing
        // results.
        awaitDetection()
        refreshStates()
        isRunning.set(false)
    }

    fun isRedetect(@Suppress("UNUSED_PARAMETER") error: Int): Boolean {
        return false
    }

    private fun detect(provider: Int) {
        when (provider) {
            0 -> {
                detectIflytek()
            }
            1 -> {
                detectGoogle()
            }
            2 -> {
                detectMicrosoft()
            }
            3 -> {
                detectBaidu()
            }
            4 -> {
                detectFenrorex()
            }
            5 -> {
                detectYoudao()
            }
            8 -> {
                detectNuance()
            }
            else -> {
            }
        }
    }

    /**
     * Clears only the maps; the sorted lists and any probe still running are left as they are, and
     * a running probe may write into a map again after this.
     */
    fun cleanHistory() {
        translateMap.clear()
        recognizeMap.clear()
        synthesisMap.clear()
    }

    /**
     * Starts each provider probe in turn; each call returns straight away if that provider's probe
     * is already running.
     */
    private fun detectAll() {
        detectGoogle()
        detectMicrosoft()
        detectBaidu()
        detectIflytek()
        detectYoudao()
        detectFenrorex()
        detectNuance()
    }

    /**
     * refresh all data for get best provider
     */
    private fun refreshStates() {
        // Each list is built fully by toListAndSorted before being assigned, so a reader that gets
        // past the transforming check sees either the old list or the new one.
        transforming.set(true)

        recognizeStates = toListAndSorted(recognizeMap)
        Logger.i("recognize list")
        recognizeStates?.forEach { Logger.i("item : $it") }

        // refresh synthesis network state
        synthesisStates = toListAndSorted(synthesisMap)
        Logger.i("syntheis list")
        synthesisStates?.forEach { Logger.i("item : $it") }

        // refresh translate network state
        translateStates = toListAndSorted(translateMap)
        Logger.i("translate list")
        translateStates?.forEach { Logger.i("item : $it") }

        transforming.set(false)
    }

    /**
     * Linear search by provider number; returns null for a null or empty list or when the provider
     * was never probed.
     */
    private fun findState(states: List<TcpingState>?, provider: Int): TcpingState? {
        if (states.isNullOrEmpty()) return null
        for (state in states) {
            if (state.provider == provider) {
                return state
            }
        }
        return null
    }

    /**
     * Keeps connected states with elapsed at most EXCELLENT_LATENCY, in input order, and returns
     * null rather than an empty list when none qualify.
     */
    private fun filterExcellent(states: List<TcpingState>?): List<TcpingState>? {
        if (states.isNullOrEmpty()) return null
        var list: MutableList<TcpingState>? = null
        for (state in states) {
            if (state.connect && state.elapsed <= EXCELLENT_LATENCY) {
                if (list == null) {
                    list = mutableListOf()
                }
                list.add(state)
                Logger.i("excellent list : $state")
            }
        }
        return list
    }

    /**
     * Starts from the first element and only replaces it when both states are connected and the
     * new one is quicker; the callers pass only connected candidates, so this yields the lowest
     * elapsed. Example: elapsed 700, 300, 900 gives the 300 entry.
     */
    private fun findFastest(states: List<TcpingState>?): TcpingState? {
        if (states.isNullOrEmpty()) return null
        var ret: TcpingState? = null
        for (item in states) {
            if (ret == null) {
                ret = item
                continue
            }
            if (ret.connect && item.connect && ret.elapsed > item.elapsed) ret = item
        }
        return ret
    }

    /**
     * Null or disconnected counts as not fast, so a provider that was never probed always goes on
     * to the candidate search.
     */
    private fun isFast(state: TcpingState?): Boolean {
        return state != null && state.connect && state.elapsed < EXCELLENT_LATENCY
    }

    /**
     * A provider supports a language when LanguageUtil has an ISO code for that provider and
     * language id.
     */
    private fun isRecognizeSupported(provider: Int, langId: Int): Boolean {
        return LanguageUtil.getRecognizeISO(provider, langId) != null
    }

    private fun isSynthesisSupported(provider: Int, langId: Int): Boolean {
        return LanguageUtil.getSynthesisISO(provider, langId) != null
    }

    /**
     * Both the source and target language must map to a code for this provider.
     */
    private fun isTranslateSupported(provider: Int, srcLangId: Int, dstLangId: Int): Boolean {
        return LanguageUtil.getTranslateISO(provider, srcLangId) != null
                && LanguageUtil.getTranslateISO(provider, dstLangId) != null
    }

    /**
     * Puts connected states first in ascending elapsed order and leaves unconnected ones after
     * them, equal to each other. Example: A connected 800, B disconnected, C connected 200 sorts
     * to C, A, B.
     */
    private val latencyComparator =
        Comparator<TcpingState> { o1, o2 ->
            if (o1.connect) {
                if (o2.connect) {
                    return@Comparator o1.elapsed.compareTo(o2.elapsed)
                }
                return@Comparator -1
            } else {
                if (o2.connect) {
                    return@Comparator 1
                }
                return@Comparator 0
            }
        }

    /**
     * Walks the sorted recognize list, so the result stays in latency order, keeping connected
     * providers that support langId; returns null if none match.
     */
    private fun recognizeCandidates(langId: Int): List<TcpingState>? {
        if (recognizeStates.isNullOrEmpty()) return null
        var list: MutableList<TcpingState>? = null
        for (state in recognizeStates!!) {
            // A disconnected entry is skipped before the language lookup, so LanguageUtil is asked
            // only about reachable providers.
            if (!state.connect
                || !isRecognizeSupported(
                    state.provider,
                    langId
                )
            ) continue
            if (list == null) {
                list = mutableListOf()
            }
            Logger.i("recognize support, langId : $langId, state : $state")
            list.add(state)
        }
        return list
    }

    private fun translateCandidates(srcLangId: Int, dstLangId: Int): List<TcpingState>? {
        if (translateStates.isNullOrEmpty()) return null
        var list: MutableList<TcpingState>? = null
        for (state in translateStates!!) {
            if (!state.connect
                || !isTranslateSupported(state.provider, srcLangId, dstLangId)
            ) continue
            if (list == null) {
                list = mutableListOf()
            }
            Logger.i("translate support, langId : $srcLangId, state : $state")
            list.add(state)
        }
        return list
    }

    private fun synthesisCandidates(langId: Int): List<TcpingState>? {
        if (synthesisStates.isNullOrEmpty()) return null
        var list: MutableList<TcpingState>? = null
        for (state in synthesisStates!!) {
            if (!state.connect
                || !isSynthesisSupported(state.provider, langId)
            ) continue
            if (list == null) {
                list = mutableListOf()
            }
            Logger.i("synthesis support, langId : $langId, state : $state")
            list.add(state)
        }
        return list
    }

    /**
     * Returns the first provider in the preference order 0, 1, 2, 4 that appears in the list, or
     * -1 when none does; providers outside this order, such as 8, can still be chosen by the
     * fastest fallback.
     */
    private fun pickRecognizeProvider(list: List<TcpingState>?): Int {
        // Once a provider has been found, later calls pass it through, so only the first present
        // entry in the order counts.
        fun getProvider(current: Int, provider: Int): Int {
            return if (current != -1) {
                current
            } else {
                findState(list, provider)?.provider ?: -1
            }
        }

        var ret = -1
        if (list != null) {
            ret = getProvider(ret, 0) // iflytek
            ret = getProvider(ret, 1) // google
            ret = getProvider(ret, 2) // microsoft
            ret = getProvider(ret, 4) // fenrorex
        }
        return ret
    }

    /**
     * Translation preference order is 1, 2, 5, 3, 4; the result is -1 when the list holds none of
     * these.
     */
    private fun pickTranslateProvider(list: List<TcpingState>?): Int {
        fun getProvider(current: Int, provider: Int): Int {
            return if (current != -1) {
                current
            } else {
                findState(list, provider)?.provider ?: -1
            }
        }

        var ret = -1
        if (list != null) {
            ret = getProvider(ret, 1) // google
            ret = getProvider(ret, 2) // microsoft
            ret = getProvider(ret, 5) // youdao
            ret = getProvider(ret, 3) // baidu
            ret = getProvider(ret, 4) // fenrorex
        }
        return ret
    }

    /**
     * Synthesis preference order puts 1 ahead of 0, the reverse of recognition, then 2 and 4.
     */
    private fun pickSynthesisProvider(list: List<TcpingState>?): Int {
        fun getProvider(current: Int, provider: Int): Int {
            return if (current != -1) {
                current
            } else {
                findState(list, provider)?.provider ?: -1
            }
        }

        var ret = -1
        if (list != null) {
            ret = getProvider(ret, 1) // google priority
            ret = getProvider(ret, 0) // iflytek
            ret = getProvider(ret, 2) // microsoft
            ret = getProvider(ret, 4) // fenrorex
        }
        return ret
    }

    /**
     * @param langId lang id (recognize service)
     */
    fun getRecognizeBest(provider: Int, langId: Int): Int {
        // Unless a better one is found, the provider passed in is returned, including while lists
        // are being refreshed or when no candidate supports the language.
        var ret = provider

        if (transforming.get()) {
            Logger.i("detect transform...")
        } else if (isFast(findState(recognizeStates, provider))) {
            Logger.i("current provider is valid")
        } else {
            // Example: caller provider 2 at 1200 is not fast; candidates 1 at 300, 4 at 800 and 2
            // at 1200 give excellent 1 and 4; the order check finds 1 before 4, so 1 is returned.
            var target = provider
            do {
                val candidates = recognizeCandidates(langId)
                if (candidates.isNullOrEmpty()) {
                    // no support
                    break
                }
                // The do-while(false) block lets each outcome leave with break: no candidates
                // keeps the caller's provider, and a preferred excellent provider skips the
                // fastest fallback.
                val excellentCandidates = filterExcellent(candidates)
                if (!excellentCandidates.isNullOrEmpty()) {
                    // all excellent candidates
                    Logger.i("get recognize best")
                    // When every excellent provider is outside the preference table, the fastest
                    // candidate below is used.
                    val picked = pickRecognizeProvider(excellentCandidates)
                    // -1 here means the excellent providers were all outside the preference order,
                    // so control falls through to the fastest candidate overall.
                    if (picked != -1) {
                        target = picked
                        break
                    }
                }
                Logger.i("get recognize quickly")
                // Candidates come from the sorted list, so this is the lowest-latency connected
                // provider that supports the language, even if it is slower than
                // EXCELLENT_LATENCY.
                val fastest = findFastest(candidates)
                if (fastest != null) {
                    target = fastest.provider
                }
            } while (false)
            ret = target
        }
        Logger.i("recognize provider : $ret")
        return ret
    }

    /**
     * @param srcLangId lang id (translate service)
     * @param dstLangId lang id (translate service)
     */
    fun getTranslateBest(provider: Int, srcLangId: Int, dstLangId: Int): Int {
        // Same flow as getRecognizeBest, but candidates must support both languages and the
        // translation preference order is used.
        var ret = provider

        if (transforming.get()) {
            Logger.i("detect transform...")
        } else if (isFast(findState(translateStates, provider))) {
            Logger.i("current provider is valid")
        } else {
            var target = provider
            do {
                val candidates = translateCandidates(srcLangId, dstLangId)
                if (candidates.isNullOrEmpty()) {
                    // no support
                    break
                }
                val excellentCandidates = filterExcellent(candidates)
                if (!excellentCandidates.isNullOrEmpty()) {
                    // all excellent candidates
                    Logger.i("get translate best")
                    val picked = pickTranslateProvider(excellentCandidates)
                    if (picked != -1) {
                        target = picked
                        break
                    }
                }
                Logger.i("get translate quickly")
                val fastest = findFastest(candidates)
                if (fastest != null) {
                    target = fastest.provider
                }
            } while (false)
            ret = target
        }
        Logger.i("translate provider : $ret")
        return ret
    }

    /**
     * @param langId lang id (synthesis service)
     */
    fun getSynthesisBest(provider: Int, langId: Int): Int {
        // Same flow as getRecognizeBest over the synthesis list with the synthesis preference
        // order.
        var ret = provider

        if (transforming.get()) {
            Logger.i("detect transform...")
        } else if (isFast(findState(synthesisStates, provider))) {
            Logger.i("current provider is valid")
        } else {
            var target = provider
            do {
                val candidates = synthesisCandidates(langId)
                if (candidates.isNullOrEmpty()) {
                    // no support
                    break
                }
                val excellentCandidates = filterExcellent(candidates)
                if (!excellentCandidates.isNullOrEmpty()) {
                    // all excellent candidates
                    Logger.i("get synthesis best")
                    val picked = pickSynthesisProvider(excellentCandidates)
                    if (picked != -1) {
                        target = picked
                        break
                    }
                }
                Logger.i("get synthesis quickly")
                val fastest = findFastest(candidates)
                if (fastest != null) {
                    target = fastest.provider
                }
            } while (false)
            ret = target
        }
        Logger.i("synthesis provider : $ret")
        return ret
    }

    /**
     * Returns null for an empty map, not an empty list, which the callers treat as having no
     * states.
     */
    private fun toListAndSorted(map: ConcurrentMap<Int, TcpingState>): MutableList<TcpingState>? {
        var list: MutableList<TcpingState>? = null
        if (map.size > 0) {
            list = mutableListOf<TcpingState>()
            for ((key, value) in map) {
                // Copies each state with its provider set to the map key, so findState and the
                // pick methods match on the key it was stored under.
                list.add(value.copy(provider = key))
            }
            // Sorting here lets the candidate methods keep latency order simply by filtering in
            // sequence.
            list.sortWith(latencyComparator)
        }
        return list
    }

    /**
     * Polls every 100 ms for up to 300 rounds, about 30 seconds, then logs a timeout and lets the
     * run refresh with whatever results exist.
     */
    private fun awaitDetection() {
        var count = 0
        do {
            // Returns as soon as every listed probe flag is clear.
            if (!(googleLock.get()
                        || microsoftLock.get()
                        || baiduLock.get()
                        || iflytekLock.get()
                        || youdaoLock.get()
                        || fenrorexLock.get()
                        || nuanceLock.get())
            ) {
                Logger.i("network detect completed")
                return
            }
            count++
            sleep(100)
        } while (count < 300)
        Logger.w("network detect timeout")
    }

    /**
     * Probes port 443 first and stores it for recognition and translation, then probes port 80 and
     * stores the worse of the two for synthesis.
     */
    private fun detectGoogle() {
        if (googleLock.compareAndSet(false, true)) {
            GlobalScope.launch {
                val location = "translate.google.com"
                val port1 = 443
                val port2 = 80
                // This call returns its state directly, so it has to finish before the maps get
                // the 443 result.
                val port1State = Tcping.execute(location, port1)
                recognizeMap[1] = port1State
                translateMap[1] = port1State
                var done = false
                // The port 80 result comes back through onCompleted, which sets done; the loop
                // below polls that flag.
                Tcping.execute(location, port2, object : Tcping.ICallback {
                    override fun onCompleted(state: TcpingState) {
                        synthesisMap[1] = getInferior(port1State, state)
                        done = true
                    }
                })
                var timeout = 0
                do {
                    if (done) {
                        Logger.i("google detect translate completed")
                        break
                    }
                    // Gives up after about 30 seconds of 100 ms sleeps; synthesis then keeps
                    // whatever it had before, and the lock is still released below so
                    // awaitDetection can finish.
                    if (timeout++ >= 300) {
                        Logger.w("google detect translate timeout")
                        break
                    }
                    sleep(100)
                } while (true)
                // Released whether the port 80 probe finished or timed out, so the next run can
                // probe this provider again.
                googleLock.set(false)
            }
        }
    }

    private fun detectMicrosoft() {
        if (microsoftLock.compareAndSet(false, true)) {
            GlobalScope.launch {
                val location = "dev.microsofttranslator.com"
                val port1 = 443
                val port2 = 80
                val port1State = Tcping.execute(location, port1)
                recognizeMap[2] = port1State
                translateMap[2] = port1State
                var done = false
                Tcping.execute(location, port2, object : Tcping.ICallback {
                    override fun onCompleted(state: TcpingState) {
                        synthesisMap[2] = getInferior(port1State, state)
                        done = true
                    }
                })
                var timeout = 0
                do {
                    if (done) {
                        Logger.i("microsoft detect translate completed")
                        break
                    }
                    if (timeout++ >= 300) {
                        Logger.w("microsoft detect translate timeout")
                        break
                    }
                    sleep(100)
                } while (true)
                microsoftLock.set(false)
            }
        }
    }

    /**
     * Same two-port pattern as detectGoogle, storing under key 8 in all three maps.
     */
    private fun detectNuance() {
        if (nuanceLock.compareAndSet(false, true)) {
            GlobalScope.launch {
                val location = "tts.nuancemobility.net"
                val port1 = 443
                val port2 = 80
                val port1State = Tcping.execute(location, port1)
                recognizeMap[8] = port1State
                translateMap[8] = port1State
                var done = false
                Tcping.execute(location, port2, object : Tcping.ICallback {
                    override fun onCompleted(state: TcpingState) {
                        synthesisMap[8] = getInferior(port1State, state)
                        done = true
                    }
                })
                var count = 0
                do {
                    if (done) {
                        Logger.i("nuance detect translate completed")
                        break
                    }
                    if (count++ >= 300) {
                        Logger.w("nuance detect translate timeout")
                        break
                    }
                    sleep(100)
                } while (true)
                nuanceLock.set(false)
            }
        }
    }

    /**
     * Stores the Youdao result for translation only and releases the lock once the probe reports,
     * so the lock stays set until then.
     */
    private class YoudaoCallback : Tcping.ICallback {
        override fun onCompleted(state: TcpingState) {
            translateMap[5] = state
            youdaoLock.set(false)
        }
    }

    private fun detectYoudao() {
        if (youdaoLock.compareAndSet(false, true)) {
            Tcping.execute("openapi.youdao.com", 443, YoudaoCallback())
        }
    }

    private class ClassiiiCallback : Tcping.ICallback {
        override fun onCompleted(state: TcpingState) {
            translateMap[13] = state
            classiiiLock.set(false)
        }
    }

    /**
     * Stores results under key 13 for translation; the host and port come from the caller.
     */
    private fun detectClassiii(host: String, port: Int) {
        if (classiiiLock.compareAndSet(false, true)) {
            Tcping.execute(host, port, ClassiiiCallback())
        }
    }

    /**
     * One port 80 probe serves all three services for provider 0.
     */
    private class IflytekCallback : Tcping.ICallback {
        override fun onCompleted(state: TcpingState) {
            recognizeMap[0] = state
            translateMap[0] = state
            synthesisMap[0] = state
            iflytekLock.set(false)
        }
    }

    private fun detectIflytek() {
        if (iflytekLock.compareAndSet(false, true)) {
            Tcping.execute("openapi.openspeech.cn", 80, IflytekCallback())
        }
    }

    /**
     * Probes two hosts on port 80 one after the other and stores the worse result under key 4 for
     * every service.
     */
    private fun detectFenrorex() {
        if (fenrorexLock.compareAndSet(false, true)) {
            GlobalScope.launch {
                val location = "www.speech.service.example"
                val hk = "hk.speech.service.example"
                val port = 80
                val state1 = Tcping.execute(location, port)
                val state2 = Tcping.execute(hk, port)
                // Taking the worse state means both hosts must be reachable for this provider to
                // count as connected. Example: 120 and 400 store the 400 state.
                val result = getInferior(state1, state2)
                translateMap[4] = result
                recognizeMap[4] = result
                synthesisMap[4] = result
                fenrorexLock.set(false)
            }
        }
    }

    /**
     * Translation only, on port 443, with the lock released in the callback.
     */
    private fun detectBaidu() {
        if (baiduLock.compareAndSet(false, true)) {
            Tcping.execute("fanyi-api.baidu.com", 443, object : Tcping.ICallback {
                override fun onCompleted(state: TcpingState) {
                    translateMap[3] = state
                    baiduLock.set(false)
                }
            })
        }
    }

    // returns the slower connected state, or the unconnected one
    private fun getInferior(state1: TcpingState, state2: TcpingState): TcpingState {
        // If only one state is connected the other one is returned, and if neither is, state1.
        // Example: 200 and 350, both connected, give the 350 state.
        return if (state1.connect) {
            if (state2.connect) {
                if (state1.elapsed > state2.elapsed) {
                    state1
                } else {
                    state2
                }
            } else {
                state2
            }
        } else if (state2.connect) {
            state1
        } else {
            state1
        }
    }

    /**
     * An interrupt is printed and ignored, so polling loops keep going instead of ending early.
     */
    private fun sleep(millis: Long) {
        try {
            Thread.sleep(millis)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

    }
}
