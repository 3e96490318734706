/*
 * Serves as the single entry point for reading the app's parsed configuration: languages, flags,
 * keys, OCR and offline settings, images, modules, shortcuts, scenes and ISO codes. Each getter
 * calls the matching helper's build(context) and returns one field of the result, either a
 * SparseArray keyed by an int id or a list. initConfigs runs most of these builds once on a
 * background thread. Lookups that miss can fall back to other tables: a language id absent from
 * the language config is resolved through the OCR config, and a Language is built from flag data
 * when none exists.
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
import com.fenrorex.universal.entity.module.Module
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
import com.fenrorex.universal.utils.config.LocalOCRHelper
import com.fenrorex.universal.utils.config.ModuleHelper
import com.fenrorex.universal.utils.config.OCRHelper
import com.fenrorex.universal.utils.config.SceneHelper
import com.fenrorex.universal.utils.config.ShortcutHelper
import com.fenrorex.universal.utils.config.TranslatePairHelper

object ConfigUtils {

    /**
     * Starts a new thread that runs nine helper builds in this fixed order and returns at once
     * without waiting. The caller is not told when the thread finishes, and the built objects are
     * not kept here. ModuleHelper, LocalOCRHelper and SceneHelper are not in this pass and are
     * only built from their own getters.
     */
    fun initConfigs(context: Context) {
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
            ISOHelper.build(context)
            Logger.i("finish parser config")
        }.start()
    }

    /**
     * Languages keyed by language id, or null if the helper has no configs.
     */
    fun getLanguages(context: Context): SparseArray<Language>? {
        val config = LanguageHelper.build(context)
        return config.configs
    }

    fun getLanguage(context: Context, id: Int): Language? {
        // Falls back to the OCR table when the language table lacks the id. For example, if id 7
        // is missing from getLanguages but present in the OCR configs, the result comes from
        // ocrToLanguage. Returns null only when both lookups miss.
        return getLanguages(context)?.get(id) ?: getLanguageByOCR(context, id)
    }

    fun getLanguageList(context: Context): List<Language>? {
        val languageHelper = LanguageHelper.build(context)
        return languageHelper.languages
    }

    fun getKeys(context: Context): SparseArray<KeyConfig>? {
        val config = KeyHelper.build(context)
        return config.configs
    }

    /**
     * Key configs are keyed by provider id rather than language id.
     */
    fun getKey(context: Context, provider: Int): KeyConfig? {
        return getKeys(context)?.get(provider)
    }

    fun getKeyList(context: Context): List<KeyConfig>? {
        // Returns null, not an empty list, when there are no keys, because sparseToList does so.
        return sparseToList(getKeys(context))
    }

    fun getFlags(context: Context): SparseArray<Flag>? {
        val config = FlagHelper.build(context)
        return config.configs
    }

    fun getFlag(context: Context, id: Int): Flag? {
        return getFlags(context)?.get(id)
    }

    fun getFlagList(context: Context): List<Flag>? {
        return sparseToList(getFlags(context))
    }

    /**
     * Read straight from the OCR helper, with no lookup by id.
     */
    fun getArithmeticProvider(context: Context): Int {
        val config = OCRHelper.build(context)
        return config.arithmeticProvider
    }

    fun getOCRConfigs(context: Context): SparseArray<OCRConfig>? {
        val config = OCRHelper.build(context)
        return config.configs
    }

    fun getOCRConfig(context: Context, id: Int): OCRConfig? {
        return getOCRConfigs(context)?.get(id)
    }


    /**
     * Built by LocalOCRHelper, separate from the OCRHelper table that getOCRConfigs reads, though
     * both hold OCRConfig values.
     */
    fun getLocalOCRConfigs(context: Context): SparseArray<OCRConfig>? {
        val config = LocalOCRHelper.build(context)
        return config.configs
    }

    fun getLocalOCRConfig(context: Context, id: Int): OCRConfig? {
        return getLocalOCRConfigs(context)?.get(id)
    }

    fun getLocalOCRConfigList(context: Context): List<OCRConfig>? {
        return sparseToList<OCRConfig>(getLocalOCRConfigs(context))
    }


    fun getOCRConfigList(context: Context): List<OCRConfig>? {
        return sparseToList(getOCRConfigs(context))
    }

    fun getOfflineConfigs(context: Context): SparseArray<LocalLanguage>? {
        val config = LocalHelper.build(context)
        return config.configs
    }

    fun getOfflineConfigList(context: Context): List<LocalLanguage>? {
        return sparseToList<LocalLanguage>(getOfflineConfigs(context))
    }

    /**
     * Scans the offline pairs in list order and returns the first side whose id matches. Within a
     * pair, from is checked before to. Returns null when the list is null or empty, or when no
     * pair contains langId.
     */
    fun getOfflineLanguage(context: Context, langId: Int): Language? {
        getOfflineConfigList(context)?.run {
            forEach { it ->
                if (it.from?.id == langId) {
                    return it.from
                } else if (it.to?.id == langId) {
                    return it.to
                }
            }
        }
        return null
    }

    /**
     * Returns the helper's list as it is, without converting a SparseArray.
     */
    fun getTranslatePairs(context: Context): List<TranslatePair>? {
        return TranslatePairHelper.build(context).translatePairs
    }

    //images
    fun getImages(context: Context): SparseArray<Image>? {
        val imageHelper = ImageHelper.build(context)
        return imageHelper.configs
    }

    fun getImage(context: Context, key: Int): Image? {
        return getImages(context)?.get(key)
    }

    /**
     * Returns the helper's own imageList rather than converting getImages through sparseToList.
     */
    fun getImagesList(context: Context): List<Image>? {
        val imageHelper = ImageHelper.build(context)
        return imageHelper.imageList
    }

    fun getModules(context: Context): SparseArray<Module>? {
        val moduleHelper = ModuleHelper.build(context)
        return moduleHelper.configs
    }

    fun getModulesList(context: Context): List<Module>? {
        val moduleHelper = ModuleHelper.build(context)
        return moduleHelper.moduleList
    }

    fun getModule(context: Context, moduleId: Int): Module? {
        return getModules(context)?.get(moduleId)
    }

    /**
     * Gets the list from the helper's getShortcutList() call, not from a field.
     */
    fun getShortcuts(context: Context): List<Shortcut>? {
        return ShortcutHelper.build(context).getShortcutList()
    }

    fun getShortcutBean(context: Context): ShortcutBean? {
        return ShortcutHelper.build(context).shortcutBean
    }


    /**
     * Flattens the scene SparseArray, so an empty scene table gives null.
     */
    fun getSceneConfig(context: Context): List<SceneConfig>? {
        return sparseToList<SceneConfig>(SceneHelper.build(context).configs)
    }


    //common tool
    fun <T> sparseToList(array: SparseArray<T>?): List<T>? {
        if (array == null) return null
        val size = array.size()
        return if (size > 0) {
            val list = mutableListOf<T>()
            for (i in 0 until size) {
                val entry = array.get(array.keyAt(i))
                if (entry != null)
                    list.add(entry)
            }
            list
        } else {
            null
        }
    }

    /**
     * The ISO configs are nested three deep: slot 0 of the outer array holds recognition codes,
     * indexed by provider and then by langId. Each level is cast with as?, so a missing slot or an
     * unexpected type yields null instead of throwing. This overload calls build() without a
     * context, whose result may be null.
     */
    fun getRecognizeISO(provider: Int, langId: Int): LanguageISO? {
        val sparseArray = ISOHelper.build()?.configs
        val any = sparseArray?.get(0) as? SparseArray<*>
        val any2 = any?.get(provider) as? SparseArray<*>
        val languageISO = any2?.get(langId) as? LanguageISO
        Logger.d("recognize iso : $languageISO")
        return languageISO
    }

    /**
     * Same lookup as getRecognizeISO but reads slot 1 of the outer array.
     */
    fun getSynthesisISO(provider: Int, langId: Int): LanguageISO? {
        val sparseArray = ISOHelper.build()?.configs
        val any = sparseArray?.get(1) as? SparseArray<*>
        val any2 = any?.get(provider) as? SparseArray<*>
        val languageISO = any2?.get(langId) as? LanguageISO
        Logger.d("synthesis iso : $languageISO")
        return languageISO
    }

    /**
     * Slot 2 of the outer array; unlike the other two context-free overloads, it logs nothing.
     */
    fun getTranslateISO(provider: Int, langId: Int): LanguageISO? {
        val sparseArray = ISOHelper.build()?.configs
        val any = sparseArray?.get(2) as? SparseArray<*>
        val any2 = any?.get(provider) as? SparseArray<*>
        return any2?.get(langId) as? LanguageISO
    }

    /**
     * Context overload. build(context) is used without a safe call, so only configs may be null.
     * Same slot-0 path, but with no logging.
     */
    fun getRecognizeISO(context: Context, provider: Int, langId: Int): LanguageISO? {
        val sparseArray = ISOHelper.build(context).configs
        val any = sparseArray?.get(0) as? SparseArray<*>
        val any2 = any?.get(provider) as? SparseArray<*>
        return any2?.get(langId) as? LanguageISO
    }

    /**
     * Slot 1, with no logging.
     */
    fun getSynthesisISO(context: Context, provider: Int, langId: Int): LanguageISO? {
        val sparseArray = ISOHelper.build(context).configs
        val any = sparseArray?.get(1) as? SparseArray<*>
        val any2 = any?.get(provider) as? SparseArray<*>
        return any2?.get(langId) as? LanguageISO
    }

    /**
     * Slot 2; unlike the other two context overloads, it logs the result.
     */
    fun getTranslateISO(context: Context, provider: Int, langId: Int): LanguageISO? {
        val sparseArray = ISOHelper.build(context).configs
        val any = sparseArray?.get(2) as? SparseArray<*>
        val any2 = any?.get(provider) as? SparseArray<*>
        val languageISO = any2?.get(langId) as? LanguageISO
        Logger.d("translate iso : $languageISO")
        return languageISO
    }

    /**
     * Resolves a language id through the OCR table, returning null when no OCR config uses that
     * id.
     */
    fun getLanguageByOCR(context: Context, langId: Int): Language? {
        val ocrConfig = getOCRConfig(context, langId)
        if (ocrConfig != null) {
            return ocrToLanguage(context, ocrConfig)
        }
        return null
    }

    /**
     * Prefers the configured Language for config.langId. Otherwise it builds one carrying the OCR
     * entry's TTS and NMT providers, with recognition and stream providers set to 0.
     */
    fun ocrToLanguage(context: Context, config: OCRConfig): Language {
        val langId = config.langId
        var langauge = getLanguages(context)?.get(langId)
        if (langauge == null)
            langauge = generateLanguage(context, langId, config.ttsProvider, config.nmtProvider)
        return langauge
    }

    /**
     * Shortcut overload: ASR, stream and TTS providers all default to 0.
     */
    fun generateLanguage(context: Context, langId: Int, nmtProvider: Int): Language {
        return generateLanguage(context, langId, 0, 0, 0, nmtProvider)
    }

    /**
     * ASR and stream providers default to 0.
     */
    fun generateLanguage(context: Context, langId: Int, ttsProvide: Int, nmtProvider: Int): Language {
        return generateLanguage(context, langId, 0, 0, ttsProvide, nmtProvider)
    }

    /**
     * Builds a fresh Language with new recognition, translate and synthesis objects. name and
     * subname are copied from the flag with the same id, using subname_zh. When no flag exists
     * they are left as Language() sets them.
     */
    fun generateLanguage(context: Context, langId: Int, asrProvider: Int, streamProvider: Int, ttsProvider: Int, nmtProvider: Int): Language {
        val language = Language()
        language.id = langId
        val flag = getFlag(context, langId)
        if (flag != null) {
            language.name = flag.name
            language.subname = flag.subname_zh
        }

        val recognition = LangRecognize()
        recognition.provider = asrProvider
        recognition.streamProvider = streamProvider
        language.recognition = recognition

        val langTranslate = LangTranslate()
        langTranslate.provider = nmtProvider
        language.translate = langTranslate

        val langSynthesis = LangSynthesis()
        langSynthesis.provider = ttsProvider
        language.synthesis = langSynthesis
        return language
    }


    /**
     * Read directly from the OCR helper, like getArithmeticProvider.
     */
    fun getLocalOCRModel(context: Context): Int {
        return OCRHelper.build(context).localOCRModel
    }

    /**
     * Returns the helper's configList, which is separate from the SparseArray behind
     * getOCRConfigs.
     */
    fun getOCRConfigByJson(context: Context):List<OCRConfig>?{
        return OCRHelper.build(context).configList
    }

    /**
     * Returns the helper's configList field, which is distinct from the languages list that
     * getLanguageList returns.
     */
    fun getLanguageByJson(context: Context):List<Language>? {
        val build = LanguageHelper.build(context)
        return build.configList
    }


}
