/*
 * Gives one entry point to the library's parsed configuration: language, key, flag, OCR, offline,
 * image, translate-pair, shortcut and scene configs, each read through its helper's
 * build(context). initConfigs runs eight of those builds on a background thread, and every getter
 * calls build again on the caller's own thread. Getters return either the helper's SparseArray
 * keyed by id, a single entry looked up by key, or a List. Lists come from sparseToList or from a
 * list method on the helper.
 */
package com.fenrorex.universal.utils

import android.content.Context
import android.util.SparseArray
import com.fenrorex.logger.Logger
import com.fenrorex.universal.entity.flag.Flag
import com.fenrorex.universal.entity.image.Image
import com.fenrorex.universal.entity.key.KeyConfig
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.entity.language.LocalLanguage
import com.fenrorex.universal.entity.ocr.OCRConfig
import com.fenrorex.universal.entity.pair.TranslatePair
import com.fenrorex.universal.entity.scene.SceneConfig
import com.fenrorex.universal.entity.shortcut.Shortcut
import com.fenrorex.universal.utils.config.FlagHelper
import com.fenrorex.universal.utils.config.ImageHelper
import com.fenrorex.universal.utils.config.KeyHelper
import com.fenrorex.universal.utils.config.LanguageHelper
import com.fenrorex.universal.utils.config.LocalHelper
import com.fenrorex.universal.utils.config.OCRHelper
import com.fenrorex.universal.utils.config.SceneHelper
import com.fenrorex.universal.utils.config.ShortcutHelper
import com.fenrorex.universal.utils.config.TranslatePairHelper
import java.util.ArrayList

/**
 * Description : 工具库配置文件相关工具
 */
object ConfigUtils {

    /**
     * 开始解析
     * 在子线程初始化配置文件解析
     */
    fun initConfigs(context: Context) {
        // The thread is started and never joined, so initConfigs returns at once and callers get
        // no signal when the builds finish. The builds run one after another in the order written.
        // SceneHelper is not among them, so its first build happens inside getSceneConfig.
        Thread {
            Logger.i("start parser config")
            LanguageHelper.build(context)
            FlagHelper.build(context)
            KeyHelper.build(context)
            OCRHelper.build(context)
            LocalHelper.build(context)
            ImageHelper.build(context)
            TranslatePairHelper.build(context)
            ShortcutHelper.build(context)
            Logger.i("finish parser config")
        }.start()
    }
    //////////////////////////////////////////////////////////////////////////////////////
    // 语言信息
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * 获取语言配置
     */
    fun getLanguages(context: Context): SparseArray<Language>? {
        return LanguageHelper.build(context).configs
    }

    /**
     * 获取语言配置
     * @param id 语言id [com.fenrorex.universal.utils.LanguageUtil]
     */
    fun getLanguage(context: Context, id: Int): Language? {
        // Every single-entry getter follows this pattern: it fetches the whole SparseArray through
        // build and then calls get(key). It returns null both when the helper has no configs and
        // when the key is absent.
        val configs = getLanguages(context)
        return configs?.get(id)
    }

    /**
     * 获取语言配置
     */
    fun getLanguageList(context: Context): List<Language>? {
        // Unlike getKeyList and the other lists built with sparseToList, this list comes from the
        // helper's own getLanguages. Its order and its empty-case result are whatever that method
        // gives. The same holds for getTranslatePairs, getImagesList and getShortcuts.
        return LanguageHelper.build(context).getLanguages()
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // 密钥相关
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * 获取密钥配置
     */
    fun getKeys(context: Context): SparseArray<KeyConfig>? {
        return KeyHelper.build(context).configs
    }

    /**
     * 依据厂商ID获取密钥配置
     * @param provider 厂商ID，参考 [com.fenrorex.universal.utils.ProviderUtil]
     */
    fun getKey(context: Context, provider: Int): KeyConfig? {
        val configs = getKeys(context)
        return configs?.get(provider)
    }

    /**
     * 获取密钥配置
     */
    fun getKeyList(context: Context): List<KeyConfig>? {
        return sparseToList(getKeys(context))
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // 国旗相关
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * 获取国旗配置
     */
    fun getFlags(context: Context): SparseArray<Flag>? {
        return FlagHelper.build(context).configs
    }

    /**
     * 依据国旗ID(其实是语言ID)获取国旗配置
     * @param id 国旗ID(其实是语言ID)，参考 [com.fenrorex.universal.utils.LanguageUtil]
     */
    fun getFlag(context: Context, id: Int): Flag? {
        val configs = getFlags(context)
        return configs?.get(id)
    }

    /**
     * 获取国旗配置
     */
    fun getFlagList(context: Context): List<Flag>? {
        return sparseToList(getFlags(context))
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // OCR相关
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * 获取OCR配置
     */
    fun getOCRConfigs(context: Context): SparseArray<OCRConfig>? {
        return OCRHelper.build(context).configs
    }

    /**
     * 依据语言ID获取OCR配置
     * @param id 语言ID，参考 [com.fenrorex.universal.utils.LanguageUtil]
     */
    fun getOCRConfig(context: Context, id: Int): OCRConfig? {
        val configs = getOCRConfigs(context)
        return configs?.get(id)
    }

    /**
     * 获取OCR配置
     */
    fun getOCRConfigList(context: Context): List<OCRConfig>? {
        return sparseToList(getOCRConfigs(context))
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // local 本地(离线翻译)相关
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * 获取本地离线翻译配置
     */
    fun getOfflineConfigs(context: Context): SparseArray<LocalLanguage>? {
        return LocalHelper.build(context).configs
    }

    /**
     * 获取本地离线翻译配置
     */
    fun getOfflineConfigList(context: Context): List<LocalLanguage>? {
        return sparseToList(getOfflineConfigs(context))
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // 翻译对相关
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * 获取语言对
     */
    fun getTranslatePairs(context: Context): List<TranslatePair>? {
        return TranslatePairHelper.build(context).getTranslatePairs()
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // image 图片
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * 获取图片配置信息
     */
    fun getImages(context: Context): SparseArray<Image>? {
        return ImageHelper.build(context).configs
    }

    /**
     * 通过id获取图片配置信息
     */
    fun getImage(context: Context, key: Int): Image? {
        val configs = getImages(context)
        return configs?.get(key)
    }

    /**
     * 获取图片配置信息(有序)
     */
    fun getImagesList(context: Context): List<Image>? {
        return ImageHelper.build(context).getImageList()
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // shortcut 快捷键
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * 获取快捷键配置
     */
    fun getShortcuts(context: Context): List<Shortcut>? {
        return ShortcutHelper.build(context).getShortcutList()
    }

    /**
     * 获取场景对象
     */
    fun getSceneConfig(context: Context): List<SceneConfig>? {
        // SceneHelper is built here on demand, and its SparseArray is flattened the same way as
        // the key, flag, OCR and offline configs.
        return sparseToList(SceneHelper.build(context).configs)
    }

    /**
     * Flattens a SparseArray into a list of its non-null values, shared by all the list getters
     * that start from a SparseArray.
     */
    fun <T> sparseToList(array: SparseArray<T>?): List<T>? {
        val size = array?.size() ?: 0
        // A null array and an empty array both yield null rather than an empty list, so callers of
        // the list getters must handle null.
        if (size <= 0) return null
        val list: MutableList<T> = ArrayList()
        val lastIndex = size - 1
        // Walking indexes 0 to size-1 and resolving each keyAt through get returns values in
        // ascending key order, because SparseArray keeps its keys sorted.
        for (i in 0..lastIndex) {
            val key = array!!.keyAt(i)
            val t: T? = array.get(key)
            // Null values are skipped, so the list can be shorter than size. For example, keys
            // 3→a, 9→null, 11→b give [a, b].
            if (t != null) {
                list.add(t)
            }
        }

        return list
    }
}
