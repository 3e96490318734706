/*
 * Measures whether recognize, synthesis and translate engine endpoints can be reached and how fast
 * they connect, then uses the results to choose a provider for each request. startDetect launches
 * one coroutine per engine item, and each stores a TcpingState in the matching states map. It then
 * waits until no item's lock is set and calls refreshLists, which copies each map into a list
 * sorted by elapsed time. The get*Best methods read only those sorted lists. They return the
 * caller's provider unchanged while detection is disabled or a refresh is running. A network
 * callback restarts detection one second after a connection and clears the maps on disconnect.
 */
package com.fenrorex.universal.network

import android.os.Handler
import android.os.Looper
import android.util.SparseBooleanArray
import com.fenrorex.logger.Logger
import com.fenrorex.universal.utils.Engine
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object NetworkDetector {

  /**
   * filterConnected and isResponsive use this elapsed value to treat a probed item as too slow.
   */
  private const val ELAPSED_LIMIT = 800
  /**
   * Milliseconds slept after the probes are launched and before their locks are polled.
   */
  private const val RETRY_INTERVAL = 500

  /**
   * Main-thread handler, used only to delay startDetect after a reconnect.
   */
  private val handler = Handler(Looper.getMainLooper())

  /**
   * Latest probe result per provider id. Probe coroutines write these maps concurrently.
   */
  internal val translateStates = ConcurrentHashMap<Int, TcpingState>()
  internal val recognizeStates = ConcurrentHashMap<Int, TcpingState>()
  internal val synthesisStates = ConcurrentHashMap<Int, TcpingState>()

  /**
   * Sorted snapshots rebuilt by refreshLists, and null until a refresh finds a non-empty map. The
   * get*Best methods read these rather than the live maps, so new probe results take effect only
   * after the next refresh.
   */
  private var translateList: List<TcpingState>? = null
  private var recognizeList: List<TcpingState>? = null
  private var synthesisList: List<TcpingState>? = null

  /**
   * Set by startDetect's compareAndSet and cleared after the refresh, so startDetect launches at
   * most one detection run at a time.
   */
  internal val running = AtomicBoolean(false)
  /**
   * True only while refreshLists rebuilds the lists, and the get*Best methods skip selection
   * during that time.
   */
  private val detecting = AtomicBoolean(false)

  /**
   * Provider ids marked by addDetect. Only filterRecognize reads this, and SparseBooleanArray.get
   * returns false for absent keys. A recognize provider that was never added is therefore never
   * chosen as a replacement.
   */
  private val enabledProviders = SparseBooleanArray()
  var isEnabled = true

  /**
   * Runs on first access to the object, so the callback is registered only once some member of
   * NetworkDetector has been touched.
   */
  init {
    Network.register(javaClass.name, object : Network.ICallback {
      override fun onNetworkTransform(connected: Boolean, type: Int) {
        if (connected) {
          // startDetect launches its own coroutine, so the delayed call does not block the main
          // thread.
          handler.postDelayed({ startDetect() }, 1000)
        } else {
          // Only the maps are cleared here; the sorted lists keep their old contents until the
          // next refresh.
          cleanHistory()
        }
      }
    })
  }

  fun addDetect(provider: Int) {
    enabledProviders.put(provider, true)
  }

  /**
   * A provider of -1 probes every engine item, and any other value probes only items with that id.
   * In both cases the refresh rebuilds all three lists from the maps.
   */
  @JvmOverloads
  fun startDetect(provider: Int = -1) {
    // A call rejected here is dropped, not queued.
    if (isEnabled && running.compareAndSet(false, true)) {
      // running is set before the coroutine is launched, so the guard blocks any call made while
      // a run is pending or in progress.
      GlobalScope.launch {
        running.set(true)
        detect(provider)
        // give the probes time to take their locks before waiting on them
        sleep(RETRY_INTERVAL.toLong())
        // Returns once all locks clear or the poll limit is reached. The refresh runs in both
        // cases and uses whatever results are already stored.
        waitForCompletion()
        refreshLists()
        running.set(false)
      }
    }
  }

  /**
   * Membership test over a fixed set of error codes. It reads no detector state and starts no
   * detection itself.
   */
  fun isRedetect(error: Int): Boolean {
    return when (error) {
      5025,
      1007,
      1006,
      52001,
      5015,
      5002,
      5008,
      5001,
      10004,
      10002,
      10001,
      502,
      404,
      401 -> {
        true
      }
      else -> {
        false
      }
    }
  }

  /**
   * Returns at once, because each probe runs in its own coroutine.
   */
  private fun detect(provider: Int) {
    startRecognizeDetect(provider)
    startSynthesisDetect(provider)
    startTranslateDetect(provider)
  }

  fun cleanHistory() {
    translateStates.clear()
    recognizeStates.clear()
    synthesisStates.clear()
  }

  /**
   * An empty map produces a null list, which the get*Best methods treat as having no candidates.
   */
  internal fun refreshLists() {
    detecting.set(true)

    recognizeList = toSortedList(recognizeStates)
    Logger.d("recognize list")
    recognizeList?.apply { logList(this) }

    synthesisList = toSortedList(synthesisStates)
    Logger.d("syntheis list")
    synthesisList?.apply { logList(this) }

    translateList = toSortedList(translateStates)
    Logger.d("translate list")
    translateList?.apply { logList(this) }

    detecting.set(false)
  }

  private fun logList(list: List<TcpingState>) {
    for (item in list) {
      Logger.d("item : $item")
    }
  }

  /**
   * Linear scan that returns the first item with the given provider id. It returns null for a null
   * or empty list or when nothing matches.
   */
  private fun findByProvider(list: List<TcpingState>?, provider: Int) : TcpingState? {
    var state : TcpingState? = null
    if (!list.isNullOrEmpty()) {
      for (item in list) {
        if (item.provider == provider) {
          state = item
          break
        }
      }
    }
    return state
  }

  /**
   * Returns null for null or empty input, but returns an empty list when no item passes, so
   * callers check isNullOrEmpty. For example, an elapsed of 800 is kept and 801 is dropped.
   */
  private fun filterConnected(list: List<TcpingState>?) : List<TcpingState>? {
    var listTemp: ArrayList<TcpingState>? = null
    if (!list.isNullOrEmpty()) {
      listTemp = ArrayList()
      for (item in list) {
        if (item.connect && item.elapsed <= ELAPSED_LIMIT) {  // drop unreachable or slow items
          listTemp.add(item)
        }
      }
    }
    return listTemp
  }

  /**
   * The first item becomes the candidate, and a later item replaces it only when both are
   * connected and the later one is faster. The inputs come from the sorted lists after connect
   * filtering, so the first item already has the smallest elapsed.
   */
  private fun pickFastest(list: List<TcpingState>?): TcpingState? {
    var fastest: TcpingState? = null
    if (!list.isNullOrEmpty()) {
      for (item in list) {
        if (fastest != null) {
          if (fastest.connect && item.connect && fastest.elapsed > item.elapsed) {
            fastest = item
          }
        } else {
          fastest = item
        }
      }
    }
    return fastest
  }

  /**
   * A provider with no probe result (null) counts as unresponsive.
   */
  private fun isResponsive(state : TcpingState?): Boolean {
    return state != null && state.connect && state.elapsed < ELAPSED_LIMIT
  }

  /**
   * Keeps connected recognize items that were enabled through addDetect and support langId, in
   * sorted order. Returns null when no list exists and may return an empty list.
   */
  private fun filterRecognize(langId: Int): List<TcpingState>? {
    var listTemp: ArrayList<TcpingState>? = null
    if (!recognizeList.isNullOrEmpty()) {
      listTemp = ArrayList()
      for (item in recognizeList!!) {
        if (enabledProviders.get(item.provider) && item.connect) {
          if (Engine.isRecognizeSupport(item.provider, langId)) {
            listTemp.add(item)
          }
        }
      }
    }
    return listTemp
  }

  /**
   * Same shape as filterRecognize, but it checks the language pair and does not consult
   * enabledProviders.
   */
  private fun filterTranslate(srcLangId: Int, dstLangId: Int): List<TcpingState>? {
    var listTemp: ArrayList<TcpingState>? = null
    if (!translateList.isNullOrEmpty()) {
      listTemp = ArrayList()
      for (item in translateList!!) {
        if (item.connect) {
          if (Engine.isTranslateSupport(item.provider, srcLangId, dstLangId)) {
            listTemp.add(item)
          }
        }
      }
    }
    return listTemp
  }

  /**
   * Same as filterTranslate, with a single language and the synthesis list.
   */
  private fun filterSynthesis(langId: Int): List<TcpingState>? {
    var listTemp: ArrayList<TcpingState>? = null
    if (!synthesisList.isNullOrEmpty()) {
      listTemp = ArrayList()
      for (item in synthesisList!!) {
        if (item.connect) {
          if (Engine.isSynthesisSupport(item.provider, langId)) {
            listTemp.add(item)
          }
        }
      }
    }
    return listTemp
  }

  /**
   * The order of Engine.recognizeEngines decides the choice, not latency. For example, with
   * engines [A, B] and a list of [B 100, A 300], A is returned. Returns -1 when no engine id
   * appears in the list.
   */
  private fun pickRecognizeProvider(list: List<TcpingState>?): Int {
    var provider = -1
    for (engineItem in Engine.recognizeEngines) {
      val state = findByProvider(list, engineItem.provider)
      provider = state?.provider ?: -1
      if (provider != -1) break
    }
    return provider
  }

  private fun pickTranslateProvider(list: List<TcpingState>?): Int {
    var provider = -1
    for (engineItem in Engine.translateEngines) {
      val state = findByProvider(list, engineItem.provider)
      provider = state?.provider ?: -1
      if (provider != -1) break
    }
    return provider
  }

  private fun pickSynthesisProvider(list: List<TcpingState>?): Int {
    var provider = -1
    for (engineItem in Engine.synthesisEngines) {
      val state = findByProvider(list, engineItem.provider)
      provider = state?.provider ?: -1
      if (provider != -1) break
    }
    return provider
  }

  /**
   * Keeps the given provider when its latest probe is responsive and it supports langId. Otherwise
   * the candidates are enabled, connected, language-supporting items. Among those within the
   * limit, the first in engine order wins; if none is within the limit, the fastest candidate
   * wins. With no candidates, the given provider is kept.
   */
  fun getRecognizeBest(provider: Int, langId: Int): Int {
    if (!isEnabled) {
      return provider
    }
    // Ids of 20 and above, and id 9, skip selection and are returned as given.
    if (provider >= 20) {
      return provider
    }
    if (provider == 9) {
      return provider
    }
    var currentProvider = provider

    // Skips selection while the lists are being replaced.
    if (!detecting.get()) {
      if (!isResponsive(findByProvider(recognizeList, provider)) || !Engine.isRecognizeSupport(provider, langId)) {
        val filteredList = filterRecognize(langId)
        if (!filteredList.isNullOrEmpty()) {
          val sReachableItems = filterConnected(filteredList)
          if (!sReachableItems.isNullOrEmpty()) {
            Logger.i("get recognize best")
            currentProvider = pickRecognizeProvider(sReachableItems)
          } else {
            Logger.i("get recognize quickly")
            currentProvider = pickFastest(filteredList)?.provider ?: provider
          }
        }
      } else {
        Logger.i("current provider is valid")
      }
    } else {
      Logger.i("detect transform...")
    }
    Logger.i("recognize provider : $currentProvider")
    return currentProvider
  }

  /**
   * Same selection as getRecognizeBest, but checks the source and target language pair and does
   * not require addDetect.
   */
  fun getTranslateBest(provider: Int, srcLangId: Int, dstLangId: Int): Int {
    if (!isEnabled) {
      return provider
    }
    if (provider >= 20) {
      return provider
    }
    if (provider == 9) {
      return provider
    }
    var currentProvider = provider

    if (!detecting.get()) {
      if (!isResponsive(findByProvider(translateList, provider)) || !Engine.isTranslateSupport(provider, srcLangId, dstLangId)) {
        val filteredList = filterTranslate(srcLangId, dstLangId)
        if (!filteredList.isNullOrEmpty()) {
          val sReachableItems = filterConnected(filteredList)
          if (!sReachableItems.isNullOrEmpty()) {
            Logger.i("get translate best")
            currentProvider = pickTranslateProvider(sReachableItems)
          } else {
            Logger.i("get translate quickly")
            currentProvider = pickFastest(filteredList)?.provider ?: provider
          }
        }
      } else {
        Logger.i("current provider is valid")
      }
    } else {
      Logger.i("detect transform...")
    }
    Logger.i("translate provider : $currentProvider")
    return currentProvider
  }

  /**
   * Same selection again, with only the bypass for ids of 20 and above.
   */
  fun getSynthesisBest(provider: Int, langId: Int): Int {
    if (!isEnabled) {
      return provider
    }
    if (provider >= 20) {
      return provider
    }
    var currentProvider = provider
    if (!detecting.get()) {
      if (!isResponsive(findByProvider(synthesisList, provider)) || !Engine.isSynthesisSupport(provider, langId)) {
        val filteredList = filterSynthesis(langId)
        if (!filteredList.isNullOrEmpty()) {
          val sReachableItems = filterConnected(filteredList)
          if (!sReachableItems.isNullOrEmpty()) {
            Logger.i("get synthesis best")
            currentProvider = pickSynthesisProvider(sReachableItems)
          } else {
            Logger.i("get synthesis quickly")
            currentProvider = pickFastest(filteredList)?.provider ?: provider
          }
        }
      } else {
        Logger.i("current provider is valid")
      }
    } else {
      Logger.i("detect transform...")
    }
    Logger.i("synthesis provider : $currentProvider")
    return currentProvider
  }

  /**
   * Copies each entry with provider set to its map key, so list items carry the id they were
   * stored under. Sorts ascending by elapsed; sortedWith is stable, so ties keep iteration order.
   */
  private fun toSortedList(map: ConcurrentMap<Int, TcpingState>): List<TcpingState>? {
    if (map.size > 0) {
      val list: ArrayList<TcpingState> = arrayListOf()
      var iterator: MutableIterator<MutableMap.MutableEntry<Int, TcpingState>>? = map.iterator()
      while (iterator!!.hasNext()) {
        var item = iterator!!.next()
        list.add(item.value.copy(provider = item.key))
      }
      return list.sortedWith(Comparator { first, second -> first.elapsed.compareTo(second.elapsed) })
    } else {
      return null
    }
  }

  /**
   * One coroutine per matching item. The lock stays set for the duration of the probe so that
   * waitForCompletion sees it as pending.
   */
  private fun startTranslateDetect(provider: Int) {
    for (item in Engine.translateEngines) {
      if (provider == -1 || provider == item.provider) {
        GlobalScope.launch {
          item.lock.set(true)
          translateStates[item.provider] = probe(item)
          item.lock.set(false)
        }
      }
    }
  }

  private fun startSynthesisDetect(provider: Int) {
    for (item in Engine.synthesisEngines) {
      if (provider == -1 || provider == item.provider) {
        GlobalScope.launch {
          item.lock.set(true)
          synthesisStates[item.provider] = probe(item)
          item.lock.set(false)
        }
      }
    }
  }

  private fun startRecognizeDetect(provider: Int) {
    for (item in Engine.recognizeEngines) {
      if (provider == -1 || provider == item.provider) {
        GlobalScope.launch {
          item.lock.set(true)
          recognizeStates[item.provider] = probe(item)
          item.lock.set(false)
        }
      }
    }
  }

  /**
   * The token endpoint is probed only when tokenUrl is non-empty, and the host endpoint is always
   * probed.
   */
  private fun probe(item: Item) : TcpingState {
    var state: TcpingState? = null
    if (!item.tokenUrl.isNullOrEmpty()) {
      state = Tcping.execute(item.tokenUrl, item.tokenPort)
    }
    val hostState = Tcping.execute(item.hostUrl, item.hostPort)
    return if (state != null) pickBetter(state, hostState) else hostState
  }

  /**
   * Polls the locks of all three engine lists every 100 ms for up to 300 polls and returns early
   * once none is set. On timeout it only logs and returns normally.
   */
  internal fun waitForCompletion() {
    var count = 0
    do {
      val finished = !(Engine.translateEngines.any { it.lock.get() } || Engine.synthesisEngines.any { it.lock.get() } || Engine.recognizeEngines.any { it.lock.get() })
      if (finished) {
        Logger.i("network detect completed")
        return
      }
      count++
      sleep(100)
    } while (count < 300)// wait 30s
    Logger.w("network detect timeout")
  }

  private fun pickBetter(first: TcpingState, second: TcpingState) : TcpingState {
    return if (first.connect && first.connect == second.connect) {
      if (first.elapsed > second.elapsed) first else second
    } else if (first.connect) {
      second
    } else if (second.connect) {
      first
    } else {
      first
    }
  }

  /**
   * An interruption is caught and printed, so the caller continues early with the thread's
   * interrupt status cleared.
   */
  private fun sleep(timeout: Long) {
    try {
      Thread.sleep(timeout)
    } catch (e: InterruptedException) {
      e.printStackTrace()
    }
  }
}
