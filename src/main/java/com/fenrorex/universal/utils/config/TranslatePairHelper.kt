/*
 * Keeps one shared loader for translate pair settings stored under a fixed JSON name, on top of
 * BaseConfigHelper. build makes the instance once and refreshes its weak context if it was
 * cleared. loadConfig parses the file into a position-keyed SparseArray and a matching list.
 * notifyChanged broadcasts a fixed action, and sends nothing once the context is gone.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.universal.entity.pair.TranslatePair
import com.fenrorex.universal.entity.pair.TranslatePairBean
import com.fenrorex.universal.utils.Utils
import java.lang.ref.WeakReference

class TranslatePairHelper private constructor(context:Context):BaseConfigHelper<TranslatePair>(context){

    companion object {
        @Volatile
        private var instance:TranslatePairHelper?=null
        fun build(context: Context):TranslatePairHelper{
            if(instance==null){
                synchronized(TranslatePairHelper::class.java){
                    if(instance==null){
                        instance = TranslatePairHelper(context.applicationContext)
                    }
                }
            }
            // If the weak context was cleared, the caller's own context replaces it, not its
            // application context.
            if(instance?.contextRef?.get()==null){
                instance?.contextRef = WeakReference(context)
            }
            return instance!!
        }
    }

    val translatePairs:MutableList<TranslatePair>?
        get() = _translatePairs
    /**
     * Stays null until a load finds a non-empty config, and is not reset when a later load finds
     * none.
     */
    private var _translatePairs:MutableList<TranslatePair>? = null

    override fun getName(): String {
        return "mono_translate_pair_config.json"
    }

    override fun notifyChanged() {
        contextRef?.get()?.sendBroadcast(Intent("com.fenrorex.universal.TranslatePairChange"))
    }

    override fun loadConfig(): SparseArray<TranslatePair> {
        val sparseArray = SparseArray<TranslatePair>()
        contextRef?.get()?.let {
           val bean = parser(it, Utils.genericType<TranslatePairBean>()) as TranslatePairBean?
            if(bean !=null && bean.config?.isNotEmpty()==true){
                _translatePairs = mutableListOf()
                var index = 0
                bean.config?.forEach {
                   if(it !=null){
                       sparseArray.put(index,it)
                       _translatePairs?.add(it)
                   }
                    // The index advances for null entries too, so [a, null, b] gives keys 0 and 2
                    // while the list holds a and b.
                    index++
                }
            }
        }
        return sparseArray
    }


}
