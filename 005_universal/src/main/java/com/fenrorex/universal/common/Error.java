/*
 * Flat table of integer result codes shared across the app. Each group sits in its own numeric
 * band: 1000s for general failures, then microphone, encoder, audio IO, speech and upgrade, plus
 * 8000/9000 HTTP, 10000s push and 52000–59000 translation. ERR_NONE is 0, and isWarnRecord is the
 * only logic, sorting two recording codes into a warning class.
 */
package com.fenrorex.universal.common;

/**
 * A final class with only static members, so the codes are read directly and the class is never
 * extended.
 */
public final class Error {

    public static final int ERR_NONE = 0;
    /**
     * Begin with 1 is for Universe
     */
    public static final int ERR_JSON_SERIALIZE = 1000 + 1;
    public static final int ERR_JSON_DESERIALIZE = 1000 + 2;
    public static final int ERR_DOWNLOAD_INMOBILE = 1000 + 3;
    public static final int ERR_NO_INTERNET = 1000 + 4;

    public static final int ERR_INVALID_PARAMS = 1000 + 5;
    public static final int ERR_REPLY_TIMEOUT = 1000 + 6;
    public static final int ERR_NETWORK_EXCEPTION = 1000 + 7;

    /**
     * Begin with 2 is for Microphone
     */
    public static final int ERR_RECORD_FILE_EXISTS = 2000 + 1;
    /**
     * Codes are written as base plus offset so that each stays inside its band. 2002 is not
     * assigned in this group.
     */
    public static final int ERR_RECORD_INVALID_PATH = 2000 + 3;
    public static final int ERR_RECORD_IO_EXCEPTION = 2000 + 4;
    public static final int ERR_RECORD_INVALID_SDCARD = 2000 + 5;
    public static final int ERR_RECORD_FILE_NON_EXISTS = 2000 + 6;
    public static final int ERR_RECORD_FILE_NON_OPEN = 2000 + 7;
    public static final int ERR_RECORD_INVALID_DATA = 2000 + 8;
    public static final int ERR_RECORD_LOWER_STORE_SPACE = 2000 + 9;

    /**
     * Returns true only for 2008 (invalid data) and 2009 (low store space). Every other value,
     * including ERR_NONE 0 and the other 2xxx codes such as 2003, gives false.
     */
    public static boolean isWarnRecord(int err) {
        return (err == ERR_RECORD_INVALID_DATA) || (err == ERR_RECORD_LOWER_STORE_SPACE);
    }

    /**
     * Begin with 3 is for Encoder
     */
    public static final int ERR_ENCODE_CHANNEL = 3000 + 1;
    public static final int ERR_ENCODE_SAMPLE_RATE = 3000 + 2;
    public static final int ERR_ENCODE_BRATE = 3000 + 3;
    public static final int ERR_ENCODE_NOSUPPORT = 3000 + 4;
    public static final int ERR_ENCODE_EXCEPTION = 3000 + 5;
    public static final int ERR_ENCODE_NULL = 3000 + 6;

    /**
     * Begin with 4 is for Audio Io
     */
    public static final int ERR_AUDIO_RECORD_USE = 4000 + 1;
    public static final int ERR_AUDIO_RECORD_START = 4000 + 2;
    public static final int ERR_AUDIO_RECORD_UNINIT = 4000 + 3;
    public static final int ERR_AUDIO_RECORD_EXCEPTION = 4000 + 4;
    public static final int ERR_AUDIO_DECODE_EXCEPTION = 4000 + 5;

    /**
     * Begin with 5 is for Speech
     */
    public static final int ERR_SPEECH_AUTH_FAIL = 5000 + 1;
    public static final int ERR_SPEECH_NETWORK = 5000 + 2;

    public static final int ERR_SPEECH_SYNTHESIZER = 5000 + 3;
    public static final int ERR_SPEECH_INIT_STT = 5000 + 4;
    public static final int ERR_SPEECH_STT_PARAMS = 5000 + 5;
    public static final int ERR_SPEECH_STT_START = 5000 + 6;
    public static final int ERR_SPEECH_UNINITIALIZED = 5000 + 7;
    public static final int ERR_SPEECH_NOT_CONNECTED = 5000 + 8;

    public static final int ERR_SPEECH_GOOGLE_STT = 5000 + 9;
    public static final int ERR_SPEECH_NULL_RESULT = 5000 + 10;
    public static final int ERR_SPEECH_NO_SUPORT_MODE = 5000 + 11;

    public static final int ERR_SPEECH_NO_SUPORT_LANGUAGE = 5000 + 12;
    public static final int ERR_SPEECH_INVALID_AUDIO = 5000 + 13;
    public static final int ERR_SPEECH_INVALID_PLAYER = 5000 + 14;

    public static final int ERR_SPEECH_REPLY_TIMEOUT = 5000 + 15;
    public static final int ERR_SPEECH_AUDIO_OUTOFRANGE = 5000 + 16;

    public static final int ERR_SPEECH_INVALID_PARAMS = 5000 + 17;
    /**
     * This is 5018, distinct from ERR_SPEECH_AUDIO_OUTOFRANGE at 5016, so the two names are not
     * interchangeable in comparisons.
     */
    public static final int ERR_SPEECH_AUDIO_OUT_OF_RANGE = 5000 + 18;

    public static final int ERR_ENGINE_RUNNING = 5000 + 19;
    public static final int ERR_ENGINE_LOCAL_PACKET_NO_EXIST = 5000 + 20;
    public static final int ERR_ENGINE_LOCAL_KEY_ERROR = 5000 + 21;

    public static final int ERR_SPEECH_BAD_REQUEST = 5000 + 22;
    public static final int ERR_SPEECH_TOO_MANY_REQUEST = 5000 + 23;
    public static final int ERR_SPEECH_FORBIDDEN = 5000 + 24;
    public static final int ERR_SPEECH_SRVICE_ERROR = 5000 + 25;
    public static final int ERR_SPEECH_RUNTIME_ERROR = 5000 + 26;

    /**
     * Begin with 6 is for Upgrade
     */
    private static int upgradeErrorBase = 6000;
    /**
     * upgradeErrorBase is not final, so these six codes are not compile-time constants and cannot
     * be used as switch case labels. Static fields initialize in textual order, so the base is
     * 6000 here and the codes are 6001 to 6006. Reassigning the base later does not change them.
     */
    public static final int ERR_UPGRADE_CHECK_EXCEPTION = upgradeErrorBase + 1;
    public static final int ERR_UPGRADE_INVALID_BODY = upgradeErrorBase + 2;
    public static final int ERR_UPGRADE_INVALID_PKG_TYPE = upgradeErrorBase + 3;
    public static final int ERR_UPGRADE_SAVE_FILE = upgradeErrorBase + 4;
    public static final int ERR_UPGRADE_DOWNLOAD_EXCEPTION = upgradeErrorBase + 5;
    public static final int ERR_UPGRADE_MD5 = upgradeErrorBase + 6;

    /** http */
    public static final int HTTP_SUCCESS = 8000;
    /**
     * The 9000s are not contiguous: 9003 is unassigned, the recognizer, translate and language
     * codes sit at 9051–9053, and frequency limiting is 9100.
     */
    public static final int ERR_HTTP_FAIL = 9000;
    public static final int ERR_HTTP_RECORDEXISTS = 9001;
    public static final int ERR_HTTP_RECORDNOTEXISTS = 9002;
    public static final int ERR_HTTP_OPFAIL = 9004;
    public static final int ERR_HTTP_PARAMNOTEMPTY = 9005;
    public static final int ERR_HTTP_ILLEGALPARAM = 9006;
    public static final int ERR_HTTP_VALIDATEFAIL = 9007;
    public static final int ERR_HTTP_NOPERMISSION = 9008;
    public static final int ERR_HTTP_OPFREQUENT = 9100;
    public static final int ERR_HTTP_RECOGNIZER = 9053;
    public static final int ERR_HTTP_TRANSLATE = 9051;
    public static final int ERR_HTTP_LANGUAGE = 9052;
    /**
     * Derived from HTTP_SUCCESS, so it is 8002 and falls in the 8000 band, not with the 9000 HTTP
     * errors.
     */
    public static final int ERR_HTTP_PERSONNEL_OUTOFRANGE = HTTP_SUCCESS + 2;

    public static final int ERR_PUSH_UNINIT = 10001;
    public static final int ERR_PUSH_UNUNITED = 10002;
    public static final int ERR_PUSH_UNBUNDLED = 10003;
    public static final int ERR_PUSH_OFFLINE = 10004;

    /**
     * 翻译失败
     **/
    public static final int ERR_TRANS_NONE = 52000;
    /**
     * Translation codes sit in separate blocks: 52000–52003, 54000–54005 with 54002 unassigned,
     * 58000–58001 and 59000–59003.
     */
    public static final int ERR_TRANS_TIMEOUT = 52001;
    public static final int ERR_TRANS_SYSTEM = 52002;
    public static final int ERR_TRANS_UNAUTHORIZED = 52003;

    public static final int ERR_TRANS_PARAMS_NULL = 54000;
    public static final int ERR_TRANS_CLIENT_IP_ILLEGAL = 58000;
    public static final int ERR_TRANS_SIGNATURE = 54001;
    public static final int ERR_TRANS_LIMITED_ACCESS_FREQUENCY = 54003;

    public static final int ERR_TRANS_NONSUPPORT_LANGUAGE = 58001;
    public static final int ERR_TRANS_NOT_SUFFICENT_FUNDS = 54004;
    public static final int ERR_TRANS_LONG_QUERY_FREQUENT = 54005;

    public static final int ERR_TRANS_JSON_PARSER = 59000;
    public static final int ERR_TRANS_NULL_RESULT = 59001;
    public static final int ERR_TRANS_INVALID_PARAMS = 59002;
    public static final int ERR_TRANS_NONSUPPORT_PROVIDER = 59003;

    /**
     * At 10118 this speech code sits beside the 10000 push codes, outside the 5000 speech band.
     */
    public static final int ERR_SPEECH_MUTE = 10118;
}
