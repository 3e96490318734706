package com.fenrorex.universal.network

import android.os.Handler
import android.os.Looper
import android.util.SparseBooleanArray
import com.fenrorex.logger.Logger
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.common.Error
import com.fenrorex.universal.utils.Engine
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Process-wide singleton. Detection coroutines write its maps, lists and flags, and the get*Best
 * methods read them on the callers' threads.
 */
object NetworkDetector {
    /**
     * Upper bound on a ping's elapsed value for a provider to count as good. filterConnected
     * accepts values up to and including it; isFast accepts only values below it.
     */
    private const val MAX_ELAPSED = 800
    /**
     * Pause, in milliseconds, after the pings are launched and before their locks are polled.
     */
    private const val DETECT_DELAY = 500
    /**
     * Sentinel language id. Passed to the candidate filters, it turns off the language check, so
     * isRetry counts every enabled, connected provider.
     */
    private const val ANY_LANG = 65535
    /**
     * Latest ping result per provider id for each kind of engine. Each ping replaces its entry,
     * and only cleanHistory removes entries.
     */
    private val translateMap = ConcurrentHashMap<Int, TcpingState>()
    private val recognizeMap = ConcurrentHashMap<Int, TcpingState>()
    private val synthesisMap = ConcurrentHashMap<Int, TcpingState>()
    /**
     * Snapshots built from the maps by refreshList and sorted by ascending elapsed. Each is null
     * until the first refresh, and again whenever its map was empty at refresh time. get*Best and
     * isRetry read only these lists, never the maps.
     */
    private var translateList: List<TcpingState>? = null
    private var recognizeList: List<TcpingState>? = null
    private var synthesisList: List<TcpingState>? = null
    /**
     * True while a detection round is in flight; the compareAndSet in startDetect keeps rounds
     * from overlapping.
     */
    private val isRunning = AtomicBoolean(false)
    /**
     * Set while refreshList swaps the lists. get*Best then skip the lookup and return the provider
     * they were given.
     */
    private val isRefreshing = AtomicBoolean(false)
    /**
     * Providers registered through the add*Detect methods. SparseBooleanArray.get yields false for
     * an absent key, so a provider never added is neither pinged nor chosen.
     */
    private val recognizeEnabled = SparseBooleanArray()
    private val synthesisEnabled = SparseBooleanArray()
    private val translateEnabled = SparseBooleanArray()
    var isEnabled = true
    /**
     * Request for one more round once the current one ends. add*Detect sets it for a provider with
     * no result yet, isRetry sets it too, and it is cleared before the retry is posted.
     */
    private var isAnewDetect = false
    /**
     * Main-looper handler used only for delayed restarts. Its callbacks just call startDetect,
     * which returns quickly after launching its coroutine.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * If a round is running and this provider has no result yet, the provider cannot join that
     * round, so a follow-up round is flagged instead. Otherwise startDetect is tried; while a
     * round runs it returns at once, so a provider that already has a result keeps it.
     */
    fun addASRDetect(provider: Int) {
        recognizeEnabled.put(provider, true)
        if (isRunning.get() && recognizeMap[provider] == null) {
            isAnewDetect = true
        } else {
            startDetect(provider)
        }
    }

    /**
     * Same flow as addASRDetect, for synthesis providers.
     */
    fun addTTSDetect(provider: Int) {
        synthesisEnabled.put(provider, true)
        if (isRunning.get() && synthesisMap[provider] == null) {
            isAnewDetect = true
        } else {
            startDetect(provider)
        }
    }

    /**
     * Same flow as addASRDetect, for translation providers.
     */
    fun addNMTDetect(provider: Int) {
        translateEnabled.put(provider, true)
        if (isRunning.get() && translateMap[provider] == null) {
            isAnewDetect = true
        } else {
            startDetect(provider)
        }
    }

    /**
     * Both the public switch and the framework setting must be on. When either is off, no round
     * starts and get*Best hand back the provider unchanged.
     */
    private val isDetectAllowed: Boolean
        get() = isEnabled && Framework.isDetectNetwork()

    /**
     * Runs on first access to the object. A reconnect starts a full round after 2 s. A disconnect
     * drops the per-provider results, but the sorted lists keep their old contents until the next
     * refresh.
     */
    init {
        Network.register(javaClass.name, object : Network.ICallback {
            override fun onNetworkTransform(connected: Boolean, type: Int) {
                if (connected) {
                    mHandler.postDelayed({ startDetect() }, 2000)
                } else {
                    cleanHistory()
                }
            }
        })
    }

    /**
     * -1 selects every enabled provider of every kind.
     */
    fun startDetect() {
        startDetect(-1)
    }

    fun startDetect(provider: Int) {
        Logger.i("start detect, isEnabled : $isDetectAllowed, isRunning : ${isRunning.get()}")
        if (!isDetectAllowed) {
            return
        }
        // Only the caller that flips the flag from false to true launches a round. Any other call
        // is dropped, even one for a different provider.
        if (!isRunning.compareAndSet(false, true)) {
            return
        }
        // The round runs on a GlobalScope coroutine, and sleep plus waitDetectFinished block its
        // thread for up to roughly 30.5 s. refreshList must follow the wait so the lists hold this
        // round's results, and isRetry reads those lists. isRunning is cleared before the retry is
        // posted so the retry's own startDetect can take the flag.
        GlobalScope.launch {
            isRunning.set(true)
            detect(provider)
            sleep(DETECT_DELAY.toLong())
            waitDetectFinished()
            refreshList()
            val retry = isRetry()
            isRunning.set(false)
            if (retry) {
                isAnewDetect = false
                // The retry always covers every enabled provider, not only the one first asked
                // for, and waits 5 s on the main looper so unreachable providers are not probed
                // again at once without end.
                mHandler.postDelayed({ startDetect() }, 5000)
            }
        }
    }

    /**
     * Launches one ping coroutine per selected engine and returns without waiting.
     * waitDetectFinished observes completion through the engine locks. With no network, the map
     * keeps its previous entry for that provider.
     */
    private fun detect(provider: Int) {
        for (item in Engine.recognizeEngines) {
            if ((provider == -1 || provider == item.provider) && recognizeEnabled.get(item.provider)) {
                // Only one ping per engine runs at a time. If the lock is already held, this pass
                // skips the engine. The lock is taken before the launch, so waitDetectFinished sees
                // it held, and released whether or not a network is present.
                if (item.lock.compareAndSet(false, true)) {
                    GlobalScope.launch {
                        if (Network.hasNetwork) {
                            recognizeMap[item.provider] = getState(item)
                        }
                        item.lock.set(false)
                    }
                }
            }
        }
        // Same lock pattern as the recognize loop, writing into synthesisMap.
        for (item in Engine.synthesisEngines) {
            if ((provider == -1 || provider == item.provider) && synthesisEnabled.get(item.provider)) {
                if (item.lock.compareAndSet(false, true)) {
                    GlobalScope.launch {
                        if (Network.hasNetwork) {
                            synthesisMap[item.provider] = getState(item)
                        }
                        item.lock.set(false)
                    }
                }
            }
        }
        // Same lock pattern, writing into translateMap.
        for (item in Engine.translateEngines) {
            if ((provider == -1 || provider == item.provider) && translateEnabled.get(item.provider)) {
                if (item.lock.compareAndSet(false, true)) {
                    GlobalScope.launch {
                        if (Network.hasNetwork) {
                            translateMap[item.provider] = getState(item)
                        }
                        item.lock.set(false)
                    }
                }
            }
        }
    }

    /**
     * Pings the token host (if any) and the service host; returns the failed or the slower of the two.
     */
    private fun getState(item: Item): TcpingState {
        // Token 120 ms and host 300 ms, both connected, gives the host result; token 400 ms and
        // host 300 ms gives the token result. If only one ping fails, the failed result is
        // returned; if both fail, the token result is. With a null or empty token URL, only the
        // host is pinged.
        var state: TcpingState? = null
        val tokenUrl = item.tokenUrl
        if (tokenUrl != null && tokenUrl.isNotEmpty()) {
            state = Tcping.execute(tokenUrl, item.tokenPort)
        }
        val hostState = Tcping.execute(item.hostUrl, item.hostPort)
        if (state != null) {
            if (state.connect && state.connect == hostState.connect) {
                if (state.elapsed <= hostState.elapsed) {
                    return hostState
                }
            } else {
                if (state.connect) {
                    return hostState
                }
            }
            return state
        }
        return hostState
    }

    /**
     * Polls the engine locks every 100 ms, giving up after 300 attempts.
     */
    private fun waitDetectFinished() {
        // Scans translation, synthesis and recognition engines in that order and stops at the
        // first held lock. 300 polls of 100 ms cap the wait near 30 s. On timeout only a warning
        // is logged, and the caller goes on with whatever the maps hold.
        var count = 0
        do {
            var finished = true
            for (item in Engine.translateEngines) {
                if (item.lock.get()) {
                    finished = false
                    break
                }
            }
            if (finished) {
                for (item in Engine.synthesisEngines) {
                    if (item.lock.get()) {
                        finished = false
                        break
                    }
                }
            }
            if (finished) {
                for (item in Engine.recognizeEngines) {
                    if (item.lock.get()) {
                        finished = false
                        break
                    }
                }
            }
            if (finished) {
                Logger.i("network detect completed")
                return
            }
            count++
            sleep(100)
        } while (count < 300)
        Logger.w("network detect timeout")
    }

    /**
     * Each list is rebuilt from a fresh copy of its map, so later map writes do not change a list
     * until the next refresh.
     */
    private fun refreshList() {
        isRefreshing.set(true)
        recognizeList = toListAndSorted(recognizeMap)
        Logger.d("recognize list")
        if (recognizeList != null) {
            logList(recognizeList!!)
        }
        synthesisList = toListAndSorted(synthesisMap)
        Logger.d("syntheis list")
        if (synthesisList != null) {
            logList(synthesisList!!)
        }
        translateList = toListAndSorted(translateMap)
        Logger.d("translate list")
        if (translateList != null) {
            logList(translateList!!)
        }
        isRefreshing.set(false)
    }

    /**
     * Asks for a new detection when half or more (and more than one) of the enabled providers
     * of a kind could not be reached.
     */
    private fun isRetry(): Boolean {
        // If a follow-up round was already requested, the counting is skipped and true is
        // returned. Without a network, no retry is asked for.
        if (!isAnewDetect && Network.hasNetwork) {
            // With ANY_LANG, these counts are the enabled providers marked connected in the last
            // refresh. A provider that was enabled but never pinged counts as failed.
            val recognizeCount = recognizeCandidates(ANY_LANG)?.size ?: 0
            val synthesisCount = synthesisCandidates(ANY_LANG)?.size ?: 0
            val translateCount = translateCandidates(ANY_LANG, ANY_LANG)?.size ?: 0
            val recognizeTotal = recognizeEnabled.size()
            val synthesisTotal = synthesisEnabled.size()
            val translateTotal = translateEnabled.size()
            if (recognizeTotal == recognizeCount && synthesisTotal == synthesisCount && translateTotal == translateCount) {
                isAnewDetect = false
            } else {
                if (recognizeTotal > 0) {
                    val failed = recognizeTotal - recognizeCount
                    // Uses integer division. 5 enabled with 3 reachable gives failed 2 >= 2, so
                    // retry; 3 enabled with 1 reachable gives 2 >= 1, so retry. 2 enabled with 1
                    // reachable gives failed 1, which fails the > 1 test, so no retry.
                    if (failed >= recognizeTotal / 2 && failed > 1) {
                        isAnewDetect = true
                    }
                }
                // Later kinds are checked only while no retry has been requested yet.
                if (!isAnewDetect && synthesisTotal > 0) {
                    val failed = synthesisTotal - synthesisCount
                    if (failed >= synthesisTotal / 2 && failed > 1) {
                        isAnewDetect = true
                    }
                }
                if (!isAnewDetect && translateTotal > 0) {
                    val failed = translateTotal - translateCount
                    if (failed >= translateTotal / 2 && failed > 1) {
                        isAnewDetect = true
                    }
                }
            }
            if (isAnewDetect) {
                Logger.d("detect result invalid, retry")
            }
        }
        return isAnewDetect
    }

    /**
     * The copy stamps each state with its map key as provider, so list entries carry their id.
     * Sorting is ascending by elapsed and includes failed entries. An empty map yields null, not
     * an empty list.
     */
    private fun toListAndSorted(map: ConcurrentMap<Int, TcpingState>): List<TcpingState>? {
        return if (map.size > 0) {
            val temp = ArrayList<TcpingState>()
            map.forEach { entry ->
                entry.value.copy(provider = entry.key).let {
                    temp.add(it)
                }
            }
            temp.sortedWith(Comparator { first, second -> first.elapsed.compareTo(second.elapsed) })
        } else null
    }

    /**
     * Blocks the calling thread. An interrupt is printed and the rest of the delay is skipped
     * rather than propagated.
     */
    private fun sleep(millis: Long) {
        try {
            Thread.sleep(millis)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * Pure membership test on the error code; it starts no detection itself.
     */
    fun isRedetect(error: Int): Boolean = (error == Error.ERR_SPEECH_SRVICE_ERROR
            || error == Error.ERR_NETWORK_EXCEPTION
            || error == Error.ERR_REPLY_TIMEOUT
            || error == Error.ERR_TRANS_TIMEOUT
            || error == Error.ERR_SPEECH_REPLY_TIMEOUT
            || error == Error.ERR_SPEECH_NETWORK
            || error == Error.ERR_SPEECH_NOT_CONNECTED
            || error == Error.ERR_SPEECH_AUTH_FAIL
            || error == Error.ERR_PUSH_OFFLINE
            || error == Error.ERR_PUSH_UNUNITED
            || error == Error.ERR_PUSH_UNINIT
            || error == 502
            || error == 404
            || error == 401)

    /**
     * Leaves the enabled flags and the sorted lists untouched.
     */
    fun cleanHistory() {
        translateMap.clear()
        recognizeMap.clear()
        synthesisMap.clear()
    }

    private fun logList(list: List<TcpingState>) {
        list.forEach { item ->
            Logger.d("item : $item")
        }
    }

    /**
     * Linear scan that returns the first entry with the given id. It returns null for a null or
     * empty list, or when nothing matches.
     */
    private fun findByProvider(list: List<TcpingState>?, provider: Int): TcpingState? {
        list?.let {
            if (it.isNotEmpty()) {
                it.forEach { item ->
                    if (item.provider == provider) {
                        return item
                    }
                }
            }
        }
        return null
    }

    /**
     * Returns null for a null or empty input, but an empty list when nothing passes, so callers
     * test with isNullOrEmpty.
     */
    private fun filterConnected(list: List<TcpingState>?): List<TcpingState>? {
        return list?.let {
            if (it.isNotEmpty()) {
                ArrayList<TcpingState>().apply {
                    it.forEach { item ->
                        if (item.connect && item.elapsed <= MAX_ELAPSED) {
                            add(item)
                        }
                    }
                }
            } else null
        }
    }

    /**
     * Once an unconnected item is held, it is kept. Among connected items it moves only to a
     * strictly smaller elapsed, so ties keep the earlier item. For the sorted, connected candidate
     * lists passed in, this is the first entry: elapsed 850, 900, 1200 yields 850.
     */
    private fun fastest(list: List<TcpingState>?): TcpingState? {
        var min: TcpingState? = null
        list?.let {
            if (it.isNotEmpty()) {
                it.forEach { item ->
                    min?.let {
                        if (!it.connect || !item.connect || it.elapsed <= item.elapsed) {
                            return@forEach
                        }
                    }
                    min = item
                }
            }
        }
        return min
    }

    /**
     * Strict bound: 799 ms counts as fast and 800 ms does not. A null state is not fast.
     */
    private fun isFast(state: TcpingState?): Boolean {
        return state?.let {
            if (it.connect && it.elapsed < MAX_ELAPSED) {
                true
            } else {
                false
            }
        } ?: false
    }

    /**
     * Keeps the sorted order of recognizeList, so results run fastest first. It returns null when
     * the list is null or empty, and may return an empty list when nothing passes.
     */
    private fun recognizeCandidates(langId: Int): List<TcpingState>? {
        return recognizeList?.let { l ->
            if (l.isNotEmpty()) {
                ArrayList<TcpingState>().apply {
                    l.forEach { t ->
                        if (recognizeEnabled.get(t.provider) && t.connect) {
                            if (langId == ANY_LANG) {
                                add(t)
                            } else {
                                if (Engine.isRecognizeSupport(t.provider, langId)) {
                                    add(t)
                                }
                            }
                        }
                    }
                }
            } else null
        }
    }

    private fun translateCandidates(srcLangId: Int, dstLangId: Int): List<TcpingState>? {
        return translateList?.let { l ->
            if (l.isNotEmpty()) {
                ArrayList<TcpingState>().apply {
                    l.forEach { t ->
                        if (translateEnabled.get(t.provider) && t.connect) {
                            // Setting either side to ANY_LANG turns off the support check for the
                            // language pair.
                            if (srcLangId == ANY_LANG || dstLangId == ANY_LANG) {
                                add(t)
                            } else {
                                if (Engine.isTranslateSupport(t.provider, srcLangId, dstLangId)) {
                                    add(t)
                                }
                            }
                        }
                    }
                }
            } else null
        }
    }

    private fun synthesisCandidates(langId: Int): List<TcpingState>? {
        return synthesisList?.let { l ->
            if (l.isNotEmpty()) {
                ArrayList<TcpingState>().apply {
                    l.forEach { t ->
                        if (synthesisEnabled.get(t.provider) && t.connect) {
                            if (langId == ANY_LANG) {
                                add(t)
                            } else {
                                if (Engine.isSynthesisSupport(t.provider, langId)) {
                                    add(t)
                                }
                            }
                        }
                    }
                }
            } else null
        }
    }

    /**
     * Returns the given provider unchanged when detection is off, when the provider is 20 or
     * above, when it is 9, or while the lists are being refreshed.
     */
    fun getRecognizeBest(provider: Int, langId: Int): Int {
        if (!isDetectAllowed)
            return provider
        if (provider >= 20)
            return provider
        if (provider == 9)
            return provider
        var temp = provider
        if (!isRefreshing.get()) {
            val p = findByProvider(recognizeList, provider)
            // The current provider is kept when its last result is connected under 800 ms and it
            // supports the language.
            if (isFast(p) && Engine.isRecognizeSupport(provider, langId)) {
                Logger.i("current provider is valid")
            } else {
                val candidates = recognizeCandidates(langId)
                if (candidates.isNullOrEmpty()) {
                    temp = provider
                } else {
                    // When no candidate is within the bound, the connected candidate with the
                    // lowest elapsed is taken.
                    val normal = filterConnected(candidates)
                    if (normal.isNullOrEmpty()) {
                        Logger.i("get recognize quickly")
                        val min = fastest(candidates)
                        temp = min?.provider ?: provider
                    } else {
                        Logger.i("get recognize best")
                        var best = -1
                        // Otherwise the order of Engine.recognizeEngines decides, not speed. With
                        // current provider 7 at 1200 ms, candidates 5 at 200 ms and 3 at 600 ms,
                        // and engine order 3 then 5, provider 3 is returned. best stays -1 if no
                        // engine entry matches.
                        for (e in Engine.recognizeEngines) {
                            val match = findByProvider(normal, e.provider)
                            best = match?.provider ?: -1
                            if (best != -1) break
                        }
                        temp = best
                    }
                }
            }
        } else {
            Logger.i("detect transform...")
        }
        Logger.i("recognize provider : $temp")
        return temp
    }

    /**
     * Same selection as getRecognizeBest, using the translation list and the source/target
     * language pair.
     */
    fun getTranslateBest(provider: Int, srcLangId: Int, dstLangId: Int): Int {
        if (!isDetectAllowed)
            return provider
        if (provider >= 20)
            return provider
        if (provider == 9)
            return provider
        var temp = provider
        if (!isRefreshing.get()) {
            val p = findByProvider(translateList, provider)
            if (isFast(p) && Engine.isTranslateSupport(provider, srcLangId, dstLangId)) {
                Logger.i("current provider is valid")
            } else {
                val candidates = translateCandidates(srcLangId, dstLangId)
                if (candidates.isNullOrEmpty()) {
                    temp = provider
                } else {
                    val normal = filterConnected(candidates)
                    if (normal.isNullOrEmpty()) {
                        Logger.i("get translate quickly")
                        val min = fastest(candidates)
                        temp = min?.provider ?: provider
                    } else {
                        Logger.i("get translate best")
                        var best = -1
                        for (e in Engine.translateEngines) {
                            val match = findByProvider(normal, e.provider)
                            best = match?.provider ?: -1
                            if (best != -1) break
                        }
                        temp = best
                    }
                }
            }
        } else {
            Logger.i("detect transform...")
        }
        Logger.i("translate provider : $temp")
        return temp
    }

    /**
     * Same selection as getRecognizeBest for synthesis, except that there is no early return for
     * provider 9.
     */
    fun getSynthesisBest(provider: Int, langId: Int): Int {
        if (!isDetectAllowed)
            return provider
        if (provider >= 20)
            return provider
        var temp = provider
        if (!isRefreshing.get()) {
            val p = findByProvider(synthesisList, provider)
            if (isFast(p) && Engine.isSynthesisSupport(provider, langId)) {
                Logger.i("current provider is valid")
            } else {
                val candidates = synthesisCandidates(langId)
                if (candidates.isNullOrEmpty()) {
                    temp = provider
                } else {
                    val normal = filterConnected(candidates)
                    if (normal.isNullOrEmpty()) {
                        Logger.i("get synthesis quickly")
                        val min = fastest(candidates)
                        temp = min?.provider ?: provider
                    } else {
                        Logger.i("get synthesis best")
                        var best = -1
                        for (e in Engine.synthesisEngines) {
                            val match = findByProvider(normal, e.provider)
                            best = match?.provider ?: -1
                            if (best != -1) break
                        }
                        temp = best
                    }
                }
            }
        } else {
            Logger.i("detect transform...")
        }
        Logger.i("synthesis provider : $temp")
        return temp
    }
}
