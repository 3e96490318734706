/*
 * Loads translate pairs from a JSON config file, keys each one by its position in a SparseArray,
 * and rebuilds translatePairs from the non-null entries. It broadcasts a change intent when
 * notified. The companion keeps one shared instance and rebinds the weak context when it has been
 * cleared, the same way the shortcut helper does.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.universal.entity.pair.TranslatePair
import com.fenrorex.universal.entity.pair.TranslatePairBean
import com.google.gson.reflect.TypeToken
import java.lang.ref.WeakReference

class TranslatePairHelper private constructor(context: Context) : BaseConfigHelper<TranslatePair>(context) {

  companion object {
    private var instance: TranslatePairHelper? = null
    fun build(context: Context): TranslatePairHelper = synchronized(TranslatePairHelper::class.java) {
      if (instance == null)
        instance = TranslatePairHelper(context.applicationContext)
      if (instance!!.contextRef.get() == null)
        instance!!.contextRef = WeakReference(context)
      instance!!
    }
  }

  override val name: String
    get() = "mono_translate_pair_config.json"

  var translatePairs: MutableList<TranslatePair>? = null
    private set

  override fun notifyChanged() {
    contextRef.get()?.run {
      sendBroadcast(Intent("com.fenrorex.universal.TranslatePairChange"))
    }
  }

  override fun loadConfig(): SparseArray<TranslatePair> {
    val sparse = SparseArray<TranslatePair>()
    contextRef.get()?.run {
      val type = object : TypeToken<TranslatePairBean>() {}.type
      var bean = parser(this, type) as TranslatePairBean?

      if (bean == null || bean.config == null || bean.config?.size == 0) return sparse

      // Each successful load replaces the list instead of appending to it.
      translatePairs = arrayListOf()
      var i = 0
      for (pair in bean.config) {
        // A null entry still uses up its position, so keys match list positions. For example, [a,
        // null, b] gives keys 0 and 2 and the list [a, b].
        if (pair == null) {
          i++
          continue
        }
        sparse.put(i++, pair)
        translatePairs?.add(pair)
      }
    }
    return sparse
  }

}
