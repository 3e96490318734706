/*
 * Central table of the app's shared constants. It holds storage paths rooted in external storage,
 * broadcast action names, server paths and base addresses, and the capture format for speech
 * audio. It also holds network timeouts, the numeric codes for providers, product types, device-ID
 * kinds, config kinds and upgrade kinds, and the config file names. Everything is static, and
 * getConfigPath is the only method. Integer codes in different groups reuse the same small values,
 * so a number only means something within its own group. The path strings are fixed once, when the
 * class is first initialized.
 */
package com.fenrorex.universal.common;

import android.content.Context;
import android.media.AudioFormat;
import android.os.Environment;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public class Constant {

    /**
     * ROOT_PATH calls Environment.getExternalStorageDirectory(), so it is not a compile-time
     * constant. It and every path concatenated from it are computed when Constant is first
     * initialized, then stay fixed for the process. Changing the root moves the cache, internal,
     * logger, download and .tmp directories together. The dot-prefixed directories are hidden only
     * by the usual leading-dot convention.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TRANSLATOR";
    public static final String PATH_CACHE = ROOT_PATH + "/cache";
    public static final String PATH_INTERNAL = ROOT_PATH + "/internal";
    /**
     * FenrorexApplication.initLogger passes this value as the logger's write path, so log files
     * land under ROOT_PATH/cache/.logger.
     */
    public static final String PATH_LOGGER = PATH_CACHE + "/.logger";
    public static final String PATH_DOWNLOAD = PATH_CACHE + "/download";

    public static final String ACTION_LOCATION_CHANGE = "com.fenrorex.universal.LocationChange";
    public static final String ACTION_REPORT_CHANGE = "com.fenrorex.universal.ReportChange";
    public static final String EXTRA_REPORT_REPLY = "ReportReply";
    public static final String PATH_CHECK_UPGRADE = "/mono-biz-app/update/getVersion";
    public static final String PATH_YOUDAO_TRANSLATE = "api";
    public static final String PATH_MICROSOFT_TRANSLATE = "V2/Http.svc/Translate?";

    public static final String ACTION_DESTORY_STT = "com.fenrorex.universal.destroyStt";
    public static final String ACTION_DESTORY_TTS = "com.fenrorex.universal.destroyTts";
    public static final String PATH_IFLYTEK_CACHE = PATH_CACHE + "/.tmp/iflytek";
    public static final String PATH_PLAYER_MP3_CACHE = PATH_CACHE + "/.tmp/audio";
    public static final String PATH_SYNTHESIS_AUDIO = PATH_CACHE + "/.tmp/synthesis";

    public static final String PATH_UPLOAD_LOGGER = "/mono-biz-app/devicelog/upfile.shtml";

    /** Minimum volume Internal of terminal Support */
    public static final long MIN_INT_STORE_SPACE = 300 * 1024 * 1024;
    /** Minimum volume External of terminal Support */
    public static final long MIN_EXT_STORE_SPACE = 50 * 1024 * 1024;
    /**
     * Together these describe raw capture at 16,000 samples per second, one channel and 2 bytes
     * per sample. That is 32,000 bytes per second, so a 100 ms buffer is 3,200 bytes. Changing any
     * one of the three changes the byte rate that every reader of this audio must assume.
     */
    public static final int SPEECH_SAMPLE_RATE = 16000;
    public static final int SPEECH_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    public static final int SPEECH_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    public static final int LANGUAGE_SUPPORT = 1;
    public static final int LANGUAGE_NO_SUPPORT = 0;

    /**
     * All timeouts are milliseconds held as long: 6 s to connect and to wait for a reply, 3 s for
     * writes and 15 s for uploads. QUEUE_INDATE_MS reuses the 6 s figure, but it is a separate
     * constant and can be changed on its own.
     */
    public static final long NET_REPLY_TIMEOUT_MS = 6000;
    public static final long NET_CONN_TIMEOUT_MS = 6000;
    public static final long NET_WRITE_TIMEOUT_MS = 3000;
    public static final long NET_UPLOAD_TIMEOUT_MS = 15000;
    public static final long QUEUE_INDATE_MS = 6000;

    public static final int IFLYTEK_TTS_MAX_TEXT = 80;
    public static final int GOOGLE_TTS_MAX_LENGTH = 100;

    /**
     * Provider codes are plain ints compared by value, so each must stay distinct. The online
     * codes run 0 to 13 with no gaps.
     */
    public static final int PROVIDER_IFLYTEK = 0;
    public static final int PROVIDER_GOOGLE = 1;
    public static final int PROVIDER_MICROSOFT = 2;
    public static final int PROVIDER_BAIDU = 3;
    public static final int PROVIDER_FENROREX = 4;
    public static final int PROVIDER_YOUDAO = 5;
    public static final int PROVIDER_IFLYTEK_STREAM = 6;
    public static final int PROVIDER_HCICLOUD = 7;
    public static final int PROVIDER_NUANCE = 8;
    public static final int PROVIDER_FREE_GOOGLE = 9;
    public static final int PROVIDER_ALIYUN = 10;
    public static final int PROVIDER_GOOGLE_V2 = 11;
    public static final int PROVIDER_MICROSOFT_V2 = 12;
    public static final int PROVIDER_CLASSIII = 13;
    /**
     * Most offline codes are the matching online code plus 20. For example, IFLYTEK 0 becomes 20,
     * YOUDAO 5 becomes 25 and NUANCE 8 becomes 28. 26 is unassigned, and TSINGHUA_OFFLINE 29 has
     * no online counterpart.
     */
    public static final int PROVIDER_IFLYTEK_OFFLINE = 20;
    public static final int PROVIDER_GOOGLE_OFFLINE = 21;
    public static final int PROVIDER_MICROSOFT_OFFLINE = 22;
    public static final int PROVIDER_BAIDU_OFFLINE = 23;
    public static final int PROVIDER_FENROREX_OFFLINE = 24;
    public static final int PROVIDER_YOUDAO_OFFLINE = 25;
    public static final int PROVIDER_HCICLOUD_OFFLINE = 27;
    public static final int PROVIDER_NUANCE_OFFLINE = 28;
    public static final int PROVIDER_TSINGHUA_OFFLINE = 29;

    /**
     * These are not bit flags: ALL is 0, so LEFT | RIGHT gives 3, which matches none of the three
     * values.
     */
    public static final int LANGUAGE_SCOPE_LEFT = 1;
    public static final int LANGUAGE_SCOPE_RIGHT = 2;
    public static final int LANGUAGE_SCOPE_ALL = 0;

    public static final int SPEECH_INPUT_BY_MIC = 0;
    public static final int SPEECH_INPUT_BY_EXTERNAL = 1;
    public static final int SPEECH_INPUT_BY_FILE = 2;

    /** Cloud TTS output: MP3 */
    public static final int CLOUD_OUT_AUDIO_MP3 = 1;
    /** Cloud TTS output: PCM */
    public static final int CLOUD_OUT_AUDIO_PCM = 2;
    /** Cloud STT input: PCM */
    public static final int CLOUD_INPUT_AUDIO_PCM = 1;

    /**
     * Short and stream recognition are 0 and 1, the same values used by the gender and
     * speech-input groups, so these codes are only comparable within one group.
     */
    public static final int RECOGNITION_MODE_SHORT = 0;
    public static final int RECOGNITION_MODE_STREAM = 1;

    public static final int GENDER_FEMALE = 0;
    public static final int GENDER_MALE = 1;

    public static final int STT_SHORT_AUDIO_TOTAL = 0;
    public static final int STT_SHORT_AUDIO_START = 1;
    public static final int STT_SHORT_AUDIO_RUNNING = 2;
    public static final int STT_SHORT_AUDIO_STOP = 3;

    /**
     * Query names are compared as whole strings. PUSH_QUERY_STREAM_RECOGNITION is
     * PUSH_QUERY_SHORT_RECOGNITION plus a suffix, so a startsWith test would match both.
     */
    public static final String PUSH_EXTRA_CONFIG = "push_config";
    public static final String PACKET_MPUSH_UPDATE = "com.fenrorex.push.UpdateVersion";
    public static final String PUSH_QUERY_IQ_UPGRADE = "com.fenrorex.mpush.plugins.UpdateVersionPlugin";
    public static final String PUSH_QUERY_REPORT_INFO = "com.fenrorex.mpush.plugins.DeviceBasicInformationHandler";
    public static final String PUSH_QUERY_SYNTHESIS = "com.fenrorex.mpush.plugins.speech.tts";
    public static final String PUSH_QUERY_SHORT_RECOGNITION = "com.fenrorex.mpush.plugins.speech.stt";
    public static final String PUSH_QUERY_STREAM_RECOGNITION = "com.fenrorex.mpush.plugins.speech.stt.stream";
    public static final String PUSH_QUERY_TRANSLATE = "com.fenrorex.mpush.plugins.speech.translate";
    public static final String PUSH_QUERY_CHECK_CONFIG = "com.fenrorex.mpush.plugins.translation.TranslationLanguageFileHandler";
    public static final String PUSH_QUERY_CHECK_FLAG = "com.fenrorex.mpush.plugins.translation.FlagConfigurationFileHandler";
    public static final String PUSH_QUERY_CONFIG = "com.fenrorex.mpush.plugins.translation.ConfigurationFileHandler";
    public static final String PUSH_QUERY_LOGGER = "com.fenrorex.mpush.query.logger";

    public static final String PUSH_TYPE_IQ = "iq";
    public static final String PUSH_TYPE_MESSAGE = "message";
    public static final String PUSH_TYPE_PUSH = "push";

    /**
     * The three base URLs differ in trailing slash: HTTP_URL ends with one and FENROREX_BASE_URL
     * does not, so the relative paths above are written with or without a leading slash to match.
     */
    public static final String YOUDAO_TRANSLATE_URL = "https://openapi.youdao.com";
    public static final String MICROSOFT_TRANSLATE_URL = "https://api.microsofttranslator.com";
    public static final String FENROREX_BASE_URL = "https://www.service.example";
    public static final String BPUSH_URL = "https://hk.speech.example/service/push";
    public static final String MPUSH_URL = "https://www.service.example/service/push";
    /**
     * HTTP_URL and LOCATION_CHECK_URL hold the same text but are separate constants, so either can
     * be repointed without touching the other.
     */
    public static final String HTTP_URL = "https://www.service.example/webapi/";
    public static final String LOCATION_CHECK_URL = "https://www.service.example/webapi/";

    /**
     * kotlin.text.Charsets.UTF_8 is typed as java.nio.charset.Charset, so Java code can pass it
     * straight to String.getBytes or the String constructor.
     */
    public static final Charset PUSH_ENCODE = Charsets.UTF_8;

    /** 产品类型Start */
    public static final int DEV_TPEN = 2;
    /**
     * Product codes run 1 to 7, but they are not declared in numeric order, since 2 is declared
     * before 1. When adding a product, check that the new value is unused.
     */
    public static final int DEV_SECRETARY = 1;
    public static final int DEV_PARTNER_APP = 3;
    public static final int DEV_PARTNER = 4;
    public static final int DEV_TRANSLATOR = 5;
    public static final int DEV_TAKUMI = 6;
    public static final int DEV_TRAVEL_2 = 7;
    /** 产品类型End */

    /** 设备唯一标识Start */
    public static final int ID_TYPE_SN = 1;
    public static final int ID_TYPE_ETHERNET_MAC = 2;
    public static final int ID_TYPE_WIFI_MAC = 3;
    public static final int ID_TYPE_IMEI = 4;
    public static final int ID_TYPE_BLE_MAC = 5;
    /** 设备唯一标识End */

    /** 设备端配置类型Start */
    public static final int CONFIG_LANG_ENGINE = 1;
    public static final int CONFIG_FLAG = 2;
    public static final int CONFIG_KEY = 3;
    public static final int CONFIG_OCR = 4;
    public static final int CONFIG_LOCAL = 5;
    public static final int CONFIG_TRANSLATE_PAIR = 6;
    public static final int CONFIG_IMAGE = 7;
    public static final int CONFIG_SHORTCUT = 8;
    public static final int CONFIG_SCENE = 9;
    /** 设备端配置类型End */

    /** 升级类型Start */
    public static final int UPGRADE_PKG_TYPE_APP = 1;
    /**
     * These are two independent pairs that share the values 0 and 1. For package type, APP is 1
     * and OTA is 0; for mode, NORMAL is 0 and FORCE is 1. A value of 1 therefore means APP in one
     * field and FORCE in the other.
     */
    public static final int UPGRADE_PKG_TYPE_OTA = 0;
    public static final int UPGRADE_NORMAL = 0;
    public static final int UPGRADE_FORCE = 1;
    /** 升级类型End */

    public static final int UYGUR_LANG_ID = 108;
    public static final int MANDARIN_LANG_ID = 0;

    public static final String ACTION_FLAG_CHANGE = "com.fenrorex.universal.FlagConfigChange";
    public static final String ACTION_LANGUAGE_CHANGE = "com.fenrorex.universal.LanguageConfigChange";
    public static final String ACTION_KEY_CHANGE = "com.fenrorex.universal.KeyConfigChange";
    public static final String ACTION_OCR_CHANGE = "com.fenrorex.universal.OCRConfigChange";
    public static final String ACTION_LOCAL_LANGUAGE_CHANGE = "com.fenrorex.universal.LocalLanguageChange";
    public static final String ACTION_TRANSLATE_PAIR_CHANGE = "com.fenrorex.universal.TranslatePairChange";
    public static final String ACTION_IMAGE_CHANGE = "com.fenrorex.universal.ImageChange";
    public static final String ACTION_SHORTCUT_CHANGE = "com.fenrorex.universal.ShortcutChange";
    public static final String ACTION_SCENE_CHANGE = "com.fenrorex.universal.SceneConfigChange";

    /**
     * These are bare file names with no directory part, so a directory has to be joined in front
     * before any of them can be opened.
     */
    public static final String LANGUAGE_COFNIG_NAME = "mono_language_config.json";
    public static final String FLAG_COFNIG_NAME = "mono_flag_config.json";
    public static final String OCR_COFNIG_NAME = "mono_ocr_config.json";
    public static final String KEY_COFNIG_NAME = "mono_key_config.json";
    public static final String LOCAL_LANGUAGE_NAME = "mono_local_language.json";
    public static final String TRANSLATE_PAIR_NAME = "mono_translate_pair_config.json";
    public static final String IMAGE_NAME = "mono_image_config.json";
    public static final String SHORTCUT_NAME = "mono_shortcut_config.json";
    public static final String SCENE_CONFIG_NAME = "mono_scene_config.json";

    public static final int IMAGE_ID_HOME = 0;
    public static final int IMAGE_ID_TITLE = 1;

    /**
     * Tags with a region use a hyphen, as in ja-JP. zh and en carry no region, so they equal only
     * a bare language code.
     */
    public static final String SYSTEM_LANG_ZH = "zh";
    public static final String SYSTEM_LANG_ZH_HK = "zh-HK";
    public static final String SYSTEM_LANG_ZH_TW = "zh-TW";
    public static final String SYSTEM_LANG_EN = "en";
    public static final String SYSTEM_LANG_JA_JP = "ja-JP";
    public static final String SYSTEM_LANG_KO_KR = "ko-KR";
    public static final String SYSTEM_LANG_RU_RU = "ru-RU";
    public static final String SYSTEM_LANG_ES_ES = "es-ES";
    public static final String SYSTEM_LANG_FR_FR = "fr-FR";
    public static final String SYSTEM_LANG_NL_NL = "nl-NL";
    public static final String SYSTEM_LANG_PT_PT = "pt-PT";
    public static final String SYSTEM_LANG_IT_IT = "it-IT";

    public static final String ACTION_BPUSH_HEARBEAT = "com.fenrorex.universal.hearbeat.bpush";
    public static final String ACTION_MPUSH_HEARBEAT = "com.fenrorex.universal.hearbeat.mpush";
    public static final String ACTION_START_PUSH = "com.fenrorex.universal.push";

    /**
     * Unlike the PATH_ constants, this resolves to the app's private internal files directory
     * through Context.getFilesDir(). It needs a Context, so it is a method rather than a field,
     * and it returns a fresh absolute path on each call.
     */
    public static String getConfigPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
