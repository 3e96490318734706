/*
 * Holds the app-wide fixed values: storage paths, broadcast actions, server paths and base
 * addresses, push query names, config file names, and the integer codes that pick speech
 * providers, devices, audio settings and upgrade options. Most fields are compile-time constants
 * that callers inline. The local directory fields are different: they are computed when the class
 * is first initialized, because they start from a runtime call to Environment. Only getConfigPath
 * takes a Context, and it points at app-private storage rather than that external root.
 */
package com.fenrorex.universal.common;

import android.content.Context;
import android.media.AudioFormat;
import android.os.Environment;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public class Constant {

    /**
     * Evaluated once at class initialization. PATH_CACHE and PATH_INTERNAL append to it, and the
     * logger, download and .tmp folders append to PATH_CACHE, so changing it moves them all
     * together; for example, PATH_LOGGER becomes this root plus /cache/.logger.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/fenrorex";//root path

    public static final String PATH_CACHE = ROOT_PATH + "/cache";
    public static final String PATH_INTERNAL = ROOT_PATH + "/internal";
    public static final String PATH_LOGGER = PATH_CACHE + "/.logger";
    public static final String PATH_DOWNLOAD = PATH_CACHE + "/download";
    public static final String ACTION_LOCATION_CHANGE = "com.fenrorex.universal.LocationChange";
    public static final String ACTION_REPORT_CHANGE = "com.fenrorex.universal.ReportChange";
    public static final String EXTRA_REPORT_REPLY = "ReportReply";

    /**
     * http PATH
     */
    public static final String PATH_CHECK_UPGRADE = "/mono-biz-app/update/getVersion";

    /**
     * Unlike the server paths that begin with '/', these two carry no leading slash, and the
     * second already ends with '?' so query parameters can follow directly.
     */
    public static final String PATH_YOUDAO_TRANSLATE = "api";
    public static final String PATH_MICROSOFT_TRANSLATE = "V2/Http.svc/Translate?";

    /**
     * engine destroy
     */
    public static final String ACTION_DESTORY_STT = "com.fenrorex.universal.destroyStt";
    /**
     * Intent actions are matched by exact string, so the DESTORY spelling must stay identical in
     * every sender and receiver.
     */
    public static final String ACTION_DESTORY_TTS = "com.fenrorex.universal.destroyTts";

    /**
     * cache path
     */
    public static final String PATH_IFLYTEK_CACHE = PATH_CACHE + "/.tmp/iflytek";
    /**
     * All three temporary audio folders sit under PATH_CACHE/.tmp, so removing that one folder
     * clears all of them at once.
     */
    public static final String PATH_PLAYER_MP3_CACHE = PATH_CACHE + "/.tmp/audio";
    public static final String PATH_SYNTHESIS_AUDIO = PATH_CACHE + "/.tmp/synthesis";
    /**
     * Despite the PATH_ prefix, this is a server path starting with '/', not a folder under
     * ROOT_PATH.
     */
    public static final String PATH_UPLOAD_LOGGER = "/mono-biz-app/devicelog/upfile.shtml";

    /**
     * store cache
     */
    public static final long MIN_INT_STORE_SPACE = 300 * 1024 * 1024; //min available memory: 300M
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    public static final long MIN_EXT_STORE_SPACE = 50 * 1024 * 1024; //min available memory: 50M
    /**
     * sample rate of audio rate (16K)
     */
    public static final int SPEECH_SAMPLE_RATE = 16000;
    /**
     * With the 16000 Hz rate above, mono 16-bit PCM gives 2 bytes per sample and 32,000 bytes per
     * second, so a 100 ms buffer holds 3,200 bytes.
     */
    public static final int SPEECH_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    public static final int SPEECH_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * language status
     */
    public static final int LANGUAGE_SUPPORT = 0x01;
    /**
     * Because 0 is also the int default, a status field that was never set reads as not supported.
     */
    public static final int LANGUAGE_NO_SUPPORT = 0x00;

    /**
     * timeout : network connection timeout
     */
    public static final long NET_REPLY_TIMEOUT_MS = 6 * 1000L;
    /**
     * The L suffix makes each product a long; the reply, connect and queue values are 6,000 ms
     * each, while the write timeout is 3,000 ms.
     */
    public static final long NET_CONN_TIMEOUT_MS = 6 * 1000L;
    public static final long NET_WRITE_TIMEOUT_MS = 3 * 1000L;
    public static final long QUEUE_INDATE_MS = 6 * 1000L;
    /**
     * The two providers have different text limits, 80 and 100, so a length check must use the one
     * that matches the selected provider.
     */
    public static final int IFLYTEK_TTS_MAX_TEXT = 80;
    public static final int GOOGLE_TTS_MAX_LENGTH = 100;

    /**
     * Usage Scene:
     * Case1:
     * When we connect EngineController, we could specify the useful engine providers
     * Case2:
     * When we specify the synthesis or recognition provider, could to select by this flag
     */
    //online speech
    public static final int PROVIDER_IFLYTEK = 0;
    /**
     * Online ids run from 0 to 12 with no gaps, so none of them collides with an offline id, since
     * those start at 20.
     */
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
    //offline speech
    public static final int PROVIDER_IFLYTEK_OFFLINE = 20;
    /**
     * Each offline id equals its online counterpart plus 20, for example PROVIDER_HCICLOUD 7 and
     * PROVIDER_HCICLOUD_OFFLINE 27. 26 is unused because PROVIDER_IFLYTEK_STREAM 6 has no offline
     * entry.
     */
    public static final int PROVIDER_GOOGLE_OFFLINE = 21;
    public static final int PROVIDER_MICROSOFT_OFFLINE = 22;
    public static final int PROVIDER_BAIDU_OFFLINE = 23;
    public static final int PROVIDER_FENROREX_OFFLINE = 24;
    public static final int PROVIDER_YOUDAO_OFFLINE = 25;
    public static final int PROVIDER_HCICLOUD_OFFLINE = 27;
    public static final int PROVIDER_NUANCE_OFFLINE = 28;

    /**
     * 语言管理范畴：
     * +
     * + 0: 全部语言管理
     * + 1: 左边语言管理
     * + 2: 右边语言管理
     * +
     */
    public static final int LANGUAGE_SCOPE_LEFT = 1;
    /**
     * ALL is 0, so a scope left at the int default means every language, not the left or the right
     * side.
     */
    public static final int LANGUAGE_SCOPE_RIGHT = 2;
    public static final int LANGUAGE_SCOPE_ALL = 0;

    /**
     * voice input scenes
     * Case1:
     * Translate voice:
     * Mic: MIC voice input, we should auto recognize the voice data,
     * End: endpoint device voice input, voice data have had been recognized
     * <p>
     * Case2:
     * Record voice:
     * Mic: no use, it cannot to translate the voice data
     * End: endpoint device voice input,
     * External: PC
     */
    public static final int SPEECH_INPUT_BY_MIC = 0;
    /**
     * Microphone is 0, so an unset input source reads as microphone input.
     */
    public static final int SPEECH_INPUT_BY_EXTERNAL = 1;
    public static final int SPEECH_INPUT_BY_FILE = 2;

    /**
     * cloud return audio type
     */
    public static final int CLOUD_OUT_AUDIO_MP3 = 1;
    /**
     * Output codes start at 1, so 0 matches neither format. The input side also uses 1, but there
     * it means PCM, so the same number names MP3 for output and PCM for input.
     */
    public static final int CLOUD_OUT_AUDIO_PCM = 2;
    /**
     * cloud input audio type
     */
    public static final int CLOUD_INPUT_AUDIO_PCM = 1;

    /**
     * 语音识别模式
     * RECOGNITION_MODE_SHORT: 短文模式
     * RECOGNITION_MODE_STREAM: 语音流模式
     */
    public static final int RECOGNITION_MODE_SHORT = 0;
    /**
     * Short mode is 0, the int default, so an unset mode is treated as short.
     */
    public static final int RECOGNITION_MODE_STREAM = 1;

    /**
     * Synthesis gender
     */
    public static final int GENDER_FEMALE = 0;//female voice type
    /**
     * Female is 0, so an unset gender selects the female voice.
     */
    public static final int GENDER_MALE = 1; //male voice type

    /**
     * 语音识别短文连接状态
     */
    public static final int STT_SHORT_AUDIO_TOTAL = 0x00;
    /**
     * The session states rise in order: start 1, running 2, stop 3, with TOTAL at 0 ahead of them.
     */
    public static final int STT_SHORT_AUDIO_START = 0x01;
    public static final int STT_SHORT_AUDIO_RUNNING = 0x02;
    public static final int STT_SHORT_AUDIO_STOP = 0x03;
    
    /**
     * push extra
     */
    public static final String PUSH_EXTRA_CONFIG = "push_config";
    public static final String PACKET_MPUSH_UPDATE = "com.fenrorex.push.UpdateVersion";

    /**
     * push query
     */
    public static final String PUSH_QUERY_IQ_UPGRADE = "com.fenrorex.mpush.plugins.UpdateVersionPlugin";
    public static final String PUSH_QUERY_REPORT_INFO = "com.fenrorex.mpush.plugins.DeviceBasicInformationHandler";
    public static final String PUSH_QUERY_SYNTHESIS = "com.fenrorex.mpush.plugins.speech.tts";
    public static final String PUSH_QUERY_SHORT_RECOGNITION = "com.fenrorex.mpush.plugins.speech.stt";
    /**
     * The short recognition name is a prefix of this stream name, so only a whole-string
     * comparison keeps the two queries apart.
     */
    public static final String PUSH_QUERY_STREAM_RECOGNITION = "com.fenrorex.mpush.plugins.speech.stt.stream";
    public static final String PUSH_QUERY_TRANSLATE = "com.fenrorex.mpush.plugins.speech.translate";
    public static final String PUSH_QUERY_CHECK_CONFIG = "com.fenrorex.mpush.plugins.translation.TranslationLanguageFileHandler";
    public static final String PUSH_QUERY_CHECK_FLAG = "com.fenrorex.mpush.plugins.translation.FlagConfigurationFileHandler";
    public static final String PUSH_QUERY_CONFIG = "com.fenrorex.mpush.plugins.translation.ConfigurationFileHandler";
    public static final String PUSH_QUERY_LOGGER = "com.fenrorex.mpush.query.logger";

    /**
     * push type
     */
    public static final String PUSH_TYPE_IQ = "iq";
    /**
     * Push types are plain lowercase words and need an exact, case-sensitive match.
     */
    public static final String PUSH_TYPE_MESSAGE = "message";
    public static final String PUSH_TYPE_PUSH = "push";

    /**
     * server url
     */
    public static final String YOUDAO_TRANSLATE_URL = "https://openapi.youdao.com";
    public static final String MICROSOFT_TRANSLATE_URL = "https://api.microsofttranslator.com";
    public static final String LOCATION_CHECK_URL = "http://ip-api.com";

    /**
     * The main base address has no trailing slash, which is why server paths such as
     * PATH_CHECK_UPGRADE bring their own leading '/'. HTTP_URL, by contrast, ends with '/'.
     */
    public static final String FENROREX_BASE_URL = "https://www.server.example";//main server
    public static final String BPUSH_URL = "https://speech.server.example/app/push";
    public static final String MPUSH_URL = "https://www.server.example/app/push";
    public static final String HTTP_URL = "https://www.server.example/webapi/";

    //xmpp encode
    public static final Charset PUSH_ENCODE = Charsets.UTF_8;

    /**
     * device type
     */
    public static final int DEV_TPEN = 2;
    /**
     * Device type codes run from 1 to 5 with no 0, so an unset int type matches none of them; TPEN
     * is 2 even though it is listed first.
     */
    public static final int DEV_SECRETARY = 1;
    public static final int DEV_PARTNER_APP = 3;
    public static final int DEV_PARTNER = 4;
    public static final int DEV_TRANSLATOR = 5;

    /**
     * device push ID type
     */
    public static final int ID_TYPE_SN = 1;
    /**
     * ID types also start at 1, leaving 0 to mean that no type was given.
     */
    public static final int ID_TYPE_ETHERNET_MAC = 2;
    public static final int ID_TYPE_WIFI_MAC = 3;
    public static final int ID_TYPE_IMEI = 4;
    public static final int ID_TYPE_BLE_MAC = 5;

    //config file types
    public static final int CONFIG_LANG_ENGINE = 0x01;
    /**
     * Nine config types, matched by name to the nine ACTION_*_CHANGE actions and the nine file
     * names further down.
     */
    public static final int CONFIG_FLAG = 0x02;
    public static final int CONFIG_KEY = 0x03;
    public static final int CONFIG_OCR = 0x04;
    public static final int CONFIG_LOCAL = 0x05;
    public static final int CONFIG_TRANSLATE_PAIR = 0x06;
    public static final int CONFIG_IMAGE = 0x07;
    public static final int CONFIG_SHORTCUT = 0x08;
    public static final int CONFIG_SCENE = 0x09;

    /**
     * http request param: pkg type
     */
    public static final int UPGRADE_PKG_TYPE_APP = 0x01;
    /**
     * OTA is 0, so a package type that was never set is read as OTA rather than app.
     */
    public static final int UPGRADE_PKG_TYPE_OTA = 0x00;

    /**
     * http request param: force type
     */
    public static final int UPGRADE_NORMAL = 0x00;
    /**
     * Normal is 0 and force is 1, so an upgrade counts as forced only when the flag is set
     * explicitly.
     */
    public static final int UPGRADE_FORCE = 0x01;

    //language id
    //简体中文
    public static final int MANDARIN_LANG_ID = 0;//mandarin id
    //维语
    public static final int UYGUR_LANG_ID = 108;

    //broadcast for flag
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
     * 翻译语言文件名字
     * 设备端配置项文件名字
     * OCR配置文件名字
     * KEY配置文件名字
     * 本地地址及规则名字
     */
    public static final String LANGUAGE_COFNIG_NAME = "mono_language_config.json";
    /**
     * These are bare file names with no folder. The COFNIG spelling appears only in the field
     * names, not in the strings themselves.
     */
    public static final String FLAG_COFNIG_NAME = "mono_flag_config.json";
    public static final String OCR_COFNIG_NAME = "mono_ocr_config.json";
    public static final String KEY_COFNIG_NAME = "mono_key_config.json";
    public static final String LOCAL_LANGUAGE_NAME = "mono_local_language.json";
    public static final String TRANSLATE_PAIR_NAME = "mono_translate_pair_config.json";
    public static final String IMAGE_NAME = "mono_image_config.json";
    public static final String SHORTCUT_NAME = "mono_shortcut_config.json";
    public static final String SCENE_CONFIG_NAME = "mono_scene_config.json";

    /**
     * Image ids start at 0, with home first and title second.
     */
    public static final int IMAGE_ID_HOME = 0;
    public static final int IMAGE_ID_TITLE = 1;

    /**
     * Returns the app-private files directory of the given Context, not a folder under ROOT_PATH.
     * The context must be non-null, and java.io.File drops any trailing separator from the result.
     */
    public static String getConfigPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * system language codes
     */
    public static final String SYSTEM_LANG_ZH = "zh";
    /**
     * ZH and EN are bare language codes, while the rest pair a language and a region with a
     * hyphen, as Locale.toLanguageTag does. Locale.toString would give zh_TW instead, with an
     * underscore.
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
     * 推送广播
     */
    public static final String ACTION_BPUSH_HEARBEAT = "com.fenrorex.universal.hearbeat.bpush";
    /**
     * Both heartbeat actions keep the 'hearbeat' spelling, and it must match exactly wherever they
     * are sent or filtered.
     */
    public static final String ACTION_MPUSH_HEARBEAT = "com.fenrorex.universal.hearbeat.mpush";
    public static final String ACTION_START_PUSH = "com.fenrorex.universal.push";
}
