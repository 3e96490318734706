/*
 * Collects the app's shared constants as public static fields: storage paths, broadcast action
 * strings, server request paths and URLs, timeouts, audio capture settings, and numeric ids for
 * engines, providers, devices, config kinds and log modules. None of them change at run time, but
 * not all are fixed at compile time. ROOT_PATH, every path built from it, and PUSH_ENCODE are
 * computed when the class initializes. Literal-valued constants are copied into calling code by
 * the compiler, so changing one means recompiling its users. getConfigPath is the only method and
 * resolves a path from a Context instead.
 */
package com.fenrorex.universal.common;

import android.content.Context;
import android.media.AudioFormat;
import android.os.Environment;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

/**
 * Int ids are unique only within their headed block, and the same number recurs across blocks: 0x1
 * is both ENGINE_TYPE_SYNTHESIS and SPEECH_INPUT_BY_EXTERNAL. A value must therefore be read
 * together with the block it belongs to.
 */
@SuppressWarnings("unused")
public class Constant {

    /**
     * Local
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fenrorex";
    /**
     * ROOT_PATH reads the external storage directory once, at class initialization, so a later
     * change of that directory is not seen. Static finals initialize in textual order, so
     * ROOT_PATH must stay above the paths derived from it. With ROOT_PATH as R, PATH_LOGGER
     * becomes R + "/cache/.logger" and PATH_DOWNLOAD becomes R + "/cache/download".
     */
    public static final String PATH_CACHE = ROOT_PATH + "/cache";
    public static final String PATH_INTERNAL = ROOT_PATH + "/internal";
    public static final String PATH_LOGGER = PATH_CACHE + "/.logger";
    public static final String PATH_DOWNLOAD = PATH_CACHE + "/download";

    /**
     * Service
     */
    public static final String ACTION_LOCATION_CHANGE = "com.fenrorex.universal.LocationChange";
    public static final String ACTION_REPORT_CHANGE = "com.fenrorex.universal.ReportChange";
    public static final String EXTRA_REPORT_REPLY = "ReportReply";
    /**
     * RequestInfo path
     */
    public static final String PATH_CHECK_UPGRADE = "/mono-biz-app/update/getVersion";
    /**
     * This path and the next are relative segments without the leading slash that the other
     * request paths carry. The next one ends in "?", so query parameters can be appended straight
     * after it.
     */
    public final static String PATH_YOUDAO_TRANSLATE = "api";
    public static final String PATH_MICROSOFT_TRANSLATE = "V2/Http.svc/Translate?";
    /**
     * Like PATH_CHECK_UPGRADE, this begins with "/", so joining it to FENROREX_BASE_URL, which has
     * no trailing slash, gives exactly one separator.
     */
    public static final String PATH_REPORT_EXCEPTION = "/mono-biz-app/deviceExceptionMsg/batchReportExcMsg";
    public static final String ACTION_DESTORY_STT = "com.fenrorex.universal.destroyStt";
    public static final String ACTION_DESTORY_TTS = "com.fenrorex.universal.destroyTts";
    /**
     * Path
     */
    public static final String PATH_IFLYTEK_CACHE = PATH_CACHE + "/.tmp/iflytek";
    /**
     * All three folders sit under R/cache/.tmp, beside the logger and download folders, so
     * anything that deletes PATH_CACHE recursively would remove them as well.
     */
    public static final String PATH_PLAYER_MP3_CACHE = PATH_CACHE + "/.tmp/audio";
    public static final String PATH_SYNTHESIS_AUDIO = PATH_CACHE + "/.tmp/synthesis";
    public static final String PATH_UPLOAD_LOGGER = "/mono-biz-app/devicelog/upfile.shtml";
    /**
     * RecordAudio
     */
    public static final long MIN_INT_STORE_SPACE = 300 * 1024 * 1024; //Internal 300M
    /**
     * Both sizes are multiplied in int and only then widened to long. 300 MB is 314,572,800 bytes
     * and 50 MB is 52,428,800 bytes, both below 2,147,483,647. A value of 2048 MB or more would
     * wrap before widening unless one operand is written as a long.
     */
    public static final long MIN_EXT_STORE_SPACE = 50 * 1024 * 1024; //External 50M
    /**
     * Together these three describe 16-bit mono PCM at 16 kHz. That is 16000 samples × 1 channel ×
     * 2 bytes = 32,000 bytes per second of capture, so 100 ms of audio is 3,200 bytes.
     */
    public static final int SPEECH_SAMPLE_RATE = 16000;
    public static final int SPEECH_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    public static final int SPEECH_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Support is stored as an int flag rather than a boolean, with 1 meaning supported and 0 not
     * supported.
     */
    public static final int LANGUAGE_SUPPORT = 1;
    public static final int LANGUAGE_NO_SUPPORT = 0;
    /**
     * Cloud Connect
     */
    public static final long NET_REPLY_TIMEOUT_MS = 6 * 1000;
    /**
     * Each timeout is in milliseconds: 6 * 1000 gives 6,000 ms for connecting and for replies,
     * 3,000 ms for writes and 15,000 ms for uploads.
     */
    public static final long NET_CONN_TIMEOUT_MS = 6 * 1000;
    public static final long NET_WRITE_TIMEOUT_MS = 3 * 1000;
    public static final long NET_UPLOAD_TIMEOUT_MS = 15 * 1000;
    public static final long QUEUE_INDATE_MS = 6 * 1000;
    public static final int IFLYTEK_TTS_MAX_TEXT = 80;
    public static final int GOOGLE_TTS_MAX_LENGTH = 100;
    /**
     * EngineType
     */
    public static final int ENGINE_TYPE_RECOGNIZE = 0x0;
    /**
     * Engine types run contiguously from 0 to 2.
     */
    public static final int ENGINE_TYPE_SYNTHESIS = 0x1;
    public static final int ENGINE_TYPE_TRANSLATE = 0x2;
    /**
     * Cloud-Engine Provider
     */
    public static final int PROVIDER_IFLYTEK = 0x0;
    public static final int PROVIDER_GOOGLE = 0x1;
    public static final int PROVIDER_MICROSOFT = 0x2;
    public static final int PROVIDER_BAIDU = 0x3;
    public static final int PROVIDER_FENROREX = 0x4;
    public static final int PROVIDER_YOUDAO = 0x5;
    public static final int PROVIDER_IFLYTEK_STREAM = 0x6;
    public static final int PROVIDER_HCICLOUD = 0x7;
    public static final int PROVIDER_NUANCE = 0x8;
    public static final int PROVIDER_FREE_GOOGLE = 0x9;
    public static final int PROVIDER_ALIYUN = 0xa;
    public static final int PROVIDER_GOOGLE_V2 = 0xb;
    public static final int PROVIDER_MICROSOFT_V2 = 0xc;
    public static final int PROVIDER_CLASSIII = 0xd;
    public static final int PROVIDER_YUNYI = 0xe;
    public static final int PROVIDER_MIRAI = 0xf;
    public static final int PROVIDER_FENROREX_HTTP = 0x10;
    public static final int PROVIDER_FENROREX_MPUSH = 0x11;
    public final static int PROVIDER_NEWTRANX = 0x12;
    /**
     * Online provider ids occupy 0x0 to 0x12 (0 to 18), and offline ids start at 0x14 (20), so the
     * two sets never overlap. Most offline ids are the base plus the id of the online constant
     * with the same prefix: an online id of 0x3 gives 0x17 (23). Offset 0x6 is skipped, and
     * PROVIDER_TSINGHUA_OFFLINE takes offset 0x9, which has no like-named online entry.
     */
    public static final int PROVIDER_OFFLINE_BASE = 0x14;
    public static final int PROVIDER_IFLYTEK_OFFLINE = PROVIDER_OFFLINE_BASE;
    public static final int PROVIDER_GOOGLE_OFFLINE = PROVIDER_OFFLINE_BASE + 0x1;
    public static final int PROVIDER_MICROSOFT_OFFLINE = PROVIDER_OFFLINE_BASE + 0x2;
    public static final int PROVIDER_BAIDU_OFFLINE = PROVIDER_OFFLINE_BASE + 0x3;
    public static final int PROVIDER_FENROREX_OFFLINE = PROVIDER_OFFLINE_BASE + 0x4;
    public static final int PROVIDER_YOUDAO_OFFLINE = PROVIDER_OFFLINE_BASE + 0x5;
    public static final int PROVIDER_HCICLOUD_OFFLINE = PROVIDER_OFFLINE_BASE + 0x7;
    public static final int PROVIDER_NUANCE_OFFLINE = PROVIDER_OFFLINE_BASE + 0x8;
    public static final int PROVIDER_TSINGHUA_OFFLINE = PROVIDER_OFFLINE_BASE + 0x9;
    /**
     * Speech
     */
    public static final int LANGUAGE_SCOPE_LEFT = 0x1;
    public static final int LANGUAGE_SCOPE_RIGHT = 0x2;
    /**
     * These are whole values, not a bit mask: ALL is 0 rather than LEFT | RIGHT = 3, so scopes are
     * compared for equality and not combined.
     */
    public static final int LANGUAGE_SCOPE_ALL = 0x0;
    public static final int SPEECH_INPUT_BY_MIC = 0x0;
    public static final int SPEECH_INPUT_BY_EXTERNAL = 0x1;
    public static final int SPEECH_INPUT_BY_FILE = 0x2;
    /**
     * Output and input formats form separate value spaces: 0x1 means MP3 as an output format but
     * PCM as an input format.
     */
    public static final int CLOUD_OUT_AUDIO_MP3 = 0x1;
    public static final int CLOUD_OUT_AUDIO_PCM = 0x2;
    public static final int CLOUD_INPUT_AUDIO_PCM = 0x1;
    public static final int RECOGNITION_MODE_SHORT = 0x0;
    public static final int RECOGNITION_MODE_STREAM = 0x1;
    public static final int GENDER_FEMALE = 0x0;
    public static final int GENDER_MALE = 0x1;
    /**
     * The four short-recognition audio states are numbered 0 to 3. TOTAL is 0, the same value an
     * int field holds before it is assigned.
     */
    public static final int STT_SHORT_AUDIO_TOTAL = 0x0;
    public static final int STT_SHORT_AUDIO_START = 0x1;
    public static final int STT_SHORT_AUDIO_RUNNING = 0x2;
    public static final int STT_SHORT_AUDIO_STOP = 0x3;
    /**
     * Push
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
    public static final String PUSH_QUERY_SYNTHESIS_MPUSH = "com.fenrorex.mpush.plugins.speech.mq.tts";
    public static final String PUSH_QUERY_TRANSLATE_MPUSH = "com.fenrorex.mpush.plugins.speech.mq.translate";
    public static final String PUSH_QUERY_SHORT_RECOGNITION_MPUSH = "com.fenrorex.mpush.plugins.speech.mq.stt";
    /**
     * These three strings name the kinds of push packet, as opposed to the plugin and query names
     * above, which are full dotted identifiers.
     */
    public static final String PUSH_TYPE_IQ = "iq";
    public static final String PUSH_TYPE_MESSAGE = "message";
    public static final String PUSH_TYPE_PUSH = "push";
    /**
     * Commands for IMPush.sendPush(command, sessionId, content). MPush hands a received command to
     * the data callbacks as the ordinal of com.mpush.api.protocol.Command, so these equal the
     * ordinals of Command.AUDIO_CONFIG and Command.AUDIO_STREAM.
     */
    public static final int PUSH_COMMAND_AUDIO_CONFIG = 0x0;
    public static final int PUSH_COMMAND_AUDIO_STREAM = 0x1;
    /**
     * URL
     */
    public static final String YOUDAO_TRANSLATE_URL = "https://openapi.youdao.com";
    public static final String MICROSOFT_TRANSLATE_URL = "https://api.microsofttranslator.com";
    /**
     * FENROREX_BASE_URL has no trailing slash, while HTTP_URL and LOCATION_CHECK_URL end with "/".
     * Paths appended to the first therefore need a leading slash, and paths appended to the other
     * two must not have one, or the URL gets a double slash.
     */
    public static final String FENROREX_BASE_URL = "https://www.vendor.example";
    public static final String BPUSH_URL = "https://hk.speech.vendor.example/app/hk/push";
    public static final String MPUSH_URL = "https://www.vendor.example/app/push";
    public static final String HTTP_URL = "https://www.vendor.example/webapi/";
    public static final String LOCATION_CHECK_URL = "https://www.vendor.example/webapi/";
    /**
     * The UTF-8 Charset is taken from Kotlin's Charsets object, so this Java class needs the
     * Kotlin standard library at run time.
     */
    public static final Charset PUSH_ENCODE = Charsets.UTF_8;
    /**
     * DeviceType
     */
    public static final int DEV_TPEN = 0x2; // BLE(TPen)
    /**
     * Device ids are not declared in numeric order, and 0x0, 0x8 and 0x9 are not assigned.
     */
    public static final int DEV_SECRETARY = 0x1;
    public static final int DEV_PARTNER_APP = 0x3;
    public static final int DEV_PARTNER = 0x4;
    public static final int DEV_TRANSLATOR = 0x5;
    public static final int DEV_TAKUMI = 0x6;
    public static final int DEV_TRAVEL_2 = 0x7;
    public static final int DEV_SDK = 0xA;
    /**
     * Config&RecommendID
     */
    public static final int ID_TYPE_SN = 0x1;
    /**
     * Identifier types start at 1, so 0 is not a valid identifier type.
     */
    public static final int ID_TYPE_ETHERNET_MAC = 0x2;
    public static final int ID_TYPE_WIFI_MAC = 0x3;
    public static final int ID_TYPE_IMEI = 0x4;
    public static final int ID_TYPE_BLE_MAC = 0x5;
    // 推送配置项内容
    public static final int CONFIG_LANG_ENGINE = 1;     // 第三平台翻译语言支持
    public static final int CONFIG_FLAG = 2;            // 末端菜单图标
    public static final int CONFIG_KEY = 3;             // KEY名称
    public static final int CONFIG_OCR = 4;             // OCR翻译配置
    public static final int CONFIG_LOCAL = 5;           // 本机支持语言配置
    public static final int CONFIG_TRANSLATE_PAIR = 6;  // 语言对象配置
    public static final int CONFIG_IMAGE = 7;           // 首页标题栏、快捷功能等图片
    public static final int CONFIG_SHORTCUT = 8;        // 首页快捷入口配置
    public static final int CONFIG_SCENE = 9;           // 场景配置
    public static final int CONFIG_LANGUAGE_ISO = 10;   // 本地ISO语音引擎

    /**
     * UpgradeType
     */
    public static final int UPGRADE_PKG_TYPE_APP = 0x1;
    /**
     * Package type and upgrade mode reuse the values 0 and 1 with different meanings: 0 is OTA for
     * a package type but normal for an upgrade mode.
     */
    public static final int UPGRADE_PKG_TYPE_OTA = 0x0;
    public static final int UPGRADE_NORMAL = 0x0;
    public static final int UPGRADE_FORCE = 0x1;
    /**
     * TTS language id
     */
    public static final int UYGUR_LANG_ID = 108;
    public static final int MANDARIN_LANG_ID = 0;
    /**
     * Action
     */
    public static final String ACTION_FLAG_CHANGE = "com.fenrorex.universal.FlagConfigChange";
    public static final String ACTION_LANGUAGE_CHANGE = "com.fenrorex.universal.LanguageConfigChange";
    public static final String ACTION_KEY_CHANGE = "com.fenrorex.universal.KeyConfigChange";
    public static final String ACTION_OCR_CHANGE = "com.fenrorex.universal.OCRConfigChange";
    public static final String ACTION_LOCAL_LANGUAGE_CHANGE = "com.fenrorex.universal.LocalLanguageChange";
    public static final String ACTION_TRANSLATE_PAIR_CHANGE = "com.fenrorex.universal.TranslatePairChange";
    public static final String ACTION_IMAGE_CHANGE = "com.fenrorex.universal.ImageChange";
    public static final String ACTION_SHORTCUT_CHANGE = "com.fenrorex.universal.ShortcutChange";
    public static final String ACTION_SCENE_CHANGE = "com.fenrorex.universal.SceneConfigChange";
    public static final String ACTION_LANGUAGE_ISO_CHANGE = "com.fenrorex.universal.LanguageISOConfigChange";
    /**
     * Config Name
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
    public static final String LANGUAGE_ISO_CONFIG_NAME = "mono_language_iso_config.json";

    /**
     * Image ids start at 0 for the home image.
     */
    public static final int IMAGE_ID_HOME = 0x0;
    public static final int IMAGE_ID_TITLE = 0x1;  // 首页标题栏图标
    /**
     * System Language
     */
    public static final String SYSTEM_LANG_ZH = "zh";
    /**
     * Language tags follow language-region form, except "zh" and "en", which carry no region.
     */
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
    /**
     * Broadcast
     */
    public static final String ACTION_BPUSH_HEARBEAT = "com.fenrorex.universal.hearbeat.bpush";
    /**
     * Each push channel has its own heartbeat action, while ACTION_START_PUSH is shared.
     */
    public static final String ACTION_MPUSH_HEARBEAT = "com.fenrorex.universal.hearbeat.mpush";
    public static final String ACTION_START_PUSH = "com.fenrorex.universal.push";
    /**
     * LogModule
     */
    public static final int MODULE_COMMON = 0x0;
    public static final int MODULE_ASR = 0x1;
    public static final int MODULE_TTS = 0x2;
    public static final int MODULE_NMT = 0x3;
    public static final int MODULE_OCR = 0x4;
    public static final int MODULE_PUSH = 0x5;
    public static final int MODULE_TOUR = 0x6;
    public static final int MODULE_INTERCOM = 0x7;
    public static final int MODULE_CHAT = 0x8;
    public static final int MODULE_TEAM = 0x9;
    public static final int MODULE_WIFI = 0xa;
    public static final int MODULE_UPGRADE = 0xb;
    public static final int MODULE_BLE = 0xc;
    public static final int MODULE_GLOBAL_FLOW = 0xD;

    /**
     * Config path
     */
    public static String getConfigPath(Context context) {
        // The returned path is the app's private files directory. Unlike ROOT_PATH it is not on
        // external storage, and it needs a non-null Context, because the call is made on it
        // directly.
        return context.getFilesDir().getAbsolutePath();
    }
}
