/*
 * Serves the app's parsed configuration (languages, keys, flags, OCR, offline languages, images,
 * shortcuts, scenes, translate pairs and ISO codes) through one object. Nearly every getter calls
 * the matching helper's build(context) and reads its result, so callers never hold the helpers
 * themselves. Getters that return a SparseArray have a List twin built by sparseToList. A language
 * id missing from the language table falls back to the OCR configs and then to a Language
 * assembled from its flag. The ISO lookups index a three-level structure: category, then provider,
 * then language id.
 */
package com.fenrorex.universal.utils

import android.content.Context
import android.util.SparseArray

import com.fenrorex.logger.Logger
import com.fenrorex.universal.entity.flag.Flag
import com.fenrorex.universal.entity.image.Image
import com.fenrorex.universal.entity.iso.LanguageISO
import com.fenrorex.universal.entity.key.KeyConfig
import com.fenrorex.universal.entity.language.LangRecognize
import com.fenrorex.universal.entity.language.LangSynthesis
import com.fenrorex.universal.entity.language.LangTranslate
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.entity.language.LocalLanguage
import com.fenrorex.universal.entity.ocr.OCRConfig
import com.fenrorex.universal.entity.pair.TranslatePair
import com.fenrorex.universal.entity.scene.SceneConfig
import com.fenrorex.universal.entity.shortcut.Shortcut
import com.fenrorex.universal.entity.shortcut.ShortcutBean
import com.fenrorex.universal.utils.config.FlagHelper
import com.fenrorex.universal.utils.config.ISOHelper
import com.fenrorex.universal.utils.config.ImageHelper
import com.fenrorex.universal.utils.config.KeyHelper
import com.fenrorex.universal.utils.config.LanguageHelper
import com.fenrorex.universal.utils.config.LocalHelper
import com.fenrorex.universal.utils.config.OCRHelper
import com.fenrorex.universal.utils.config.SceneHelper
import com.fenrorex.universal.utils.config.ShortcutHelper
import com.fenrorex.universal.utils.config.TranslatePairHelper

object ConfigUtils {

    /**
     * Calls each helper's build in sequence on a new thread that is started but never joined, so
     * getters called right after this can run while that thread is still building. SceneHelper is
     * not among the helpers called here.
     */
    fun initConfigs(context: Context) {
        Thread(Runnable {
            Logger.i("start parser config")
            LanguageHelper.build(context)
            FlagHelper.build(context)
            KeyHelper.build(context)
            OCRHelper.build(context)
            LocalHelper.build(context)
            ImageHelper.build(context)
            TranslatePairHelper.build(context)
            ShortcutHelper.build(context)
            ISOHelper.build(context)
            Logger.i("finish parser config")
        }).start()
    }

    fun getLanguages(context: Context): SparseArray<Language>? {
        return LanguageHelper.build(context).getConfigs()
    }

    /**
     * First looks the id up in the language table. If the table is null or has no entry, the id is
     * passed to getLanguageByOCR as an OCR config id. For example, an id absent from the language
     * table but present among the OCR configs gives the language named by that OCR config's
     * langId.
     */
    fun getLanguage(context: Context, id: Int): Language? {
        var language: Language? = null
        val languages = getLanguages(context)
        languages.let {
            language = languages?.get(id)
        }
        if (language == null) {
            language = getLanguageByOCR(context, id)
        }
        return language
    }

    fun getLanguageList(context: Context): List<Language>? {
        return LanguageHelper.build(context).getLanguages()
    }

    fun getKeys(context: Context): SparseArray<KeyConfig>? {
        return KeyHelper.build(context).getConfigs()
    }

    fun getKey(context: Context, provider: Int): KeyConfig? {
        return getKeys(context)?.get(provider)
    }

    fun getKeyList(context: Context): List<KeyConfig>? {
        return sparseToList(getKeys(context))
    }

    fun getFlags(context: Context): SparseArray<Flag>? {
        return FlagHelper.build(context).getConfigs()
    }

    fun getFlag(context: Context, id: Int): Flag? {
        return getFlags(context)?.get(id)
    }

    fun getFlagList(context: Context): List<Flag>? {
        return sparseToList(getFlags(context))
    }

    fun getOCRConfigs(context: Context): SparseArray<OCRConfig>? {
        return OCRHelper.build(context).getConfigs()
    }

    fun getOCRConfig(context: Context, id: Int): OCRConfig? {
        return getOCRConfigs(context)?.get(id)
    }

    fun getOCRConfigList(context: Context): List<OCRConfig>? {
        return sparseToList(getOCRConfigs(context))
    }

    fun getOfflineConfigs(context: Context): SparseArray<LocalLanguage>? {
        return LocalHelper.build(context).getConfigs()
    }

    fun getOfflineConfigList(context: Context): List<LocalLanguage>? {
        return sparseToList(getOfflineConfigs(context))
    }

    fun getTranslatePairs(context: Context): List<TranslatePair>? {
        return TranslatePairHelper.build(context).translatePairs
    }

    fun getImages(context: Context): SparseArray<Image>? {
        return ImageHelper.build(context).getConfigs()
    }

    fun getImage(context: Context, key: Int): Image? {
        val images = getImages(context)
        return images?.let { it[key] }
    }

    fun getImagesList(context: Context): List<Image>? {
        return ImageHelper.build(context).getImageList()
    }

    fun getShortcuts(context: Context): List<Shortcut>? {
        return ShortcutHelper.build(context).getShortcutList()
    }

    fun getShortcutBean(context: Context): ShortcutBean? {
        return ShortcutHelper.build(context).shortcutBean
    }

    fun getSceneConfig(context: Context): List<SceneConfig>? {
        return sparseToList(SceneHelper.build(context).getConfigs())
    }

    /**
     * Returns null, not an empty list, when the array is null or empty. Values are read by index
     * through keyAt, so the list follows the array's ascending key order, and null values are
     * skipped. For example, keys 3 and 9 holding A and null give [A].
     */
    fun <T> sparseToList(array: SparseArray<T>?): List<T>? {
        val size = array?.size() ?: 0
        var list: MutableList<T>? = null
        if (size > 0) {
            list = mutableListOf()
            for (i in 0..size - 1) {
                if (array != null) {
                    array[array.keyAt(i)]?.let {
                        list.add(it)
                    }
                } else throw NullPointerException()
            }
        }
        return list
    }

    /**
     * This context-free overload uses ISOHelper.build() with no context, which may itself return
     * null. Index 0 is the table the recognize lookups read; the synthesis lookups read 1 and the
     * translate lookups read 2. A null at any step gives null. Engine's support checks use these
     * overloads.
     */
    fun getRecognizeISO(provider: Int, langId: Int): LanguageISO? {
        val ins: LanguageISO? = ISOHelper.build()?.getConfigs()?.get(0)?.get(provider)?.get(langId)
        Logger.d("recognize iso : $ins")
        return ins
    }

    fun getSynthesisISO(provider: Int, langId: Int): LanguageISO? {
        val ins: LanguageISO? = ISOHelper.build()?.getConfigs()?.get(1)?.get(provider)?.get(langId)
        Logger.d("synthesis iso : $ins")
        return ins
    }

    fun getTranslateISO(provider: Int, langId: Int): LanguageISO? {
        return ISOHelper.build()?.getConfigs()?.get(2)?.get(provider)?.get(langId)
    }

    /**
     * Same lookup as the context-free form, but it gets the helper through build(context) and does
     * not log.
     */
    fun getRecognizeISO(context: Context, provider: Int, langId: Int): LanguageISO? {
        return ISOHelper.build(context).getConfigs()?.get(0)?.get(provider)?.get(langId)
    }

    fun getSynthesisISO(context: Context, provider: Int, langId: Int): LanguageISO? {
        return ISOHelper.build(context).getConfigs()?.get(1)?.get(provider)?.get(langId)
    }

    fun getTranslateISO(context: Context, provider: Int, langId: Int): LanguageISO? {
        val ins: LanguageISO? = ISOHelper.build(context).getConfigs()?.get(2)?.get(provider)?.get(langId)
        Logger.d("translate iso : $ins")
        return ins
    }

    /**
     * Returns null only when no OCR config exists for langId. Once a config exists, ocrToLanguage
     * always yields a Language.
     */
    fun getLanguageByOCR(context: Context, langId: Int): Language? {
        var language: Language? = null
        val ocrConfig = getOCRConfig(context, langId)
        if (ocrConfig != null) {
            language = ocrToLanguage(context, ocrConfig)
        }
        return language
    }

    /**
     * Uses the config's own langId, not the id used to find the config. When the language table
     * lacks that id, a Language is generated that carries only the OCR config's nmtProvider. Its
     * recognition and synthesis providers become 0.
     */
    fun ocrToLanguage(context: Context, config: OCRConfig): Language {
        val langId = config.langId
        val languages = getLanguages(context)
        var language = languages?.get(langId)
        if (language == null) {
            language = generateLanguage(context, langId, config.nmtProvider)
        }
        return language
    }

    fun generateLanguage(context: Context, langId: Int, nmtProvider: Int): Language {
        return generateLanguage(context, langId, 0, 0, 0, nmtProvider)
    }

    /**
     * Name and subname come from the flag with the same id, subname from subname_zh. Without such
     * a flag they keep whatever Language() sets by default.
     */
    fun generateLanguage(context: Context, langId: Int, asrProvider: Int, streamProvider: Int, ttsProvider: Int, nmtProvider: Int): Language {
        val language = Language()
        language.id = langId
        getFlag(context, langId)?.let {
            language.name = it.name
            language.subname = it.subname_zh
        }
        val recognize = LangRecognize()
        recognize.provider = asrProvider
        recognize.streamProvider = streamProvider
        language.recognition = recognize
        // The translate and synthesis settings carry nmtProvider and ttsProvider.
        language.translate = LangTranslate().also { it.provider = nmtProvider }
        language.synthesis = LangSynthesis().also { it.provider = ttsProvider }
        return language
    }
}
