/*
 * Loads the shortcut list from the JSON config file named below through the inherited parser and
 * indexes each entry by its own index in a SparseArray. It also broadcasts a change intent when
 * notified. One shared instance is kept, and it is created with the application context.
 * loadConfig caches both the parsed bean and its list. getShortcutList calls getConfigs and then
 * returns the cached list, and shortcutBean returns the cached bean.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.logger.Logger
import com.fenrorex.universal.entity.shortcut.Shortcut
import com.fenrorex.universal.entity.shortcut.ShortcutBean
import com.google.gson.reflect.TypeToken
import java.lang.ref.WeakReference

class ShortcutHelper private constructor(context: Context) : BaseConfigHelper<Shortcut>(context) {

  companion object {
    private var instance: ShortcutHelper? = null
    /**
     * Runs under the class lock so only one instance is ever created. If the weak context has been
     * cleared, it is rebound to the context passed in, which may be an Activity rather than the
     * application context.
     */
    fun build(context: Context): ShortcutHelper = synchronized(ShortcutHelper::class.java) {
      if (instance == null)
        instance = ShortcutHelper(context.applicationContext)
      if (instance!!.contextRef.get() == null)
        instance!!.contextRef = WeakReference(context)
      instance!!
    }
  }

  override val name: String
    get() = "mono_shortcut_config.json"

  private var shortcuts: List<Shortcut>? = null
  private var bean: ShortcutBean? = null

  override fun notifyChanged() {
    contextRef.get()?.run {
      sendBroadcast(Intent("com.fenrorex.universal.ShortcutChange"))
    }
  }

  override fun loadConfig(): SparseArray<Shortcut> {
    val sparse = SparseArray<Shortcut>()
    contextRef.get()?.run {
      val type = object : TypeToken<ShortcutBean>() {}.type
      bean = parser(this, type) as ShortcutBean?
      bean?.run {
        shortcuts = config
        if (shortcuts?.isNotEmpty() == true) {
          // Entries that share an index overwrite each other, so the last one in the list wins.
          for (s in shortcuts!!) sparse.put(s.index, s)
        } else Logger.w("shortcuts config is null")
      } ?: Logger.w("shortcuts bean is null")
    } ?: Logger.w("shortcuts context is null")
    // This is empty when the context, bean or list is missing. If the context is gone, the cached
    // bean and list keep their earlier values.
    return sparse
  }

  fun getShortcutList() = run {
    getConfigs()
    shortcuts
  }

  val shortcutBean: ShortcutBean?
    get() = bean
}
