package com.fenrorex.universal.common;

/**
 * Error code
 */
public final class Error {

    /**
     * no error
     */
    public static final int ERR_NONE = 0;

    /**
     * common error
     */
    // json serialize failed
    public static final int ERR_JSON_SERIALIZE = 1000 + 1;
    // json deserialize failed
    public static final int ERR_JSON_DESERIALIZE = 1000 + 2;
    // The http download failed in mobile
    public static final int ERR_DOWNLOAD_INMOBILE = 1000 + 3;
    // network is not connected
    public static final int ERR_NO_INTERNET = 1000 + 4;
    // The input parameter is invalid
    public static final int ERR_INVALID_PARAMS = 1000 + 5;
    // Request reply timeout
    public static final int ERR_REPLY_TIMEOUT = 1000 + 6;
    /**
     * Shares the 1000 band with the other common errors, whose values run from 1001 to 1009 in
     * declaration order.
     */
    public static final int ERR_NETWORK_EXCEPTION = 1000 + 7;
    // the reply is null
    public static final int ERR_REPLY_NULL = 1000 + 8;
    // not init
    public static final int ERR_NOT_INIT = 1000 + 9;

    /**
     * record error
     */
    // record file already exists
    public static final int ERR_RECORD_FILE_EXISTS = 2000 + 1;
    // the file storage path is invalid;
    public static final int ERR_RECORD_INVALID_PATH = 2000 + 3;
    // record file IO exception
    public static final int ERR_RECORD_IO_EXCEPTION = 2000 + 4;
    // 无效的外部存储设备/可用存储空间不足
    public static final int ERR_RECORD_INVALID_SDCARD = 2000 + 5;
    // record file non exists
    public static final int ERR_RECORD_FILE_NON_EXISTS = 2000 + 6;
    // record file non open
    public static final int ERR_RECORD_FILE_NON_OPEN = 2000 + 7;
    // Invalid record data
    public static final int ERR_RECORD_INVALID_DATA = 2000 + 8;
    // The storage device space is insufficient
    public static final int ERR_RECORD_LOWER_STORE_SPACE = 2000 + 9;

    /**
     * encode error
     */
    // the channel is invalid
    public static final int ERR_ENCODE_CHANNEL = 3000 + 1;
    // the sampleRate is invalid
    public static final int ERR_ENCODE_SAMPLE_RATE = 3000 + 2;
    // the brate is invalid
    public static final int ERR_ENCODE_BRATE = 3000 + 3;
    // Specifies no support for the current platform
    public static final int ERR_ENCODE_NOSUPPORT = 3000 + 4;
    // encode the thread appear exception probably cause: not initialized
    public static final int ERR_ENCODE_EXCEPTION = 3000 + 5;
    // encode result is null
    public static final int ERR_ENCODE_NULL = 3000 + 6;

    /**
     * AudioRecord error
     */
    // the audioRecord is used
    public static final int ERR_AUDIO_RECORD_USE = 4000 + 1;
    // the audioRecord start failed
    public static final int ERR_AUDIO_RECORD_START = 4000 + 2;
    // the audioRecord is not initialized
    public static final int ERR_AUDIO_RECORD_UNINIT = 4000 + 3;
    // the audioRecord thread appear exception
    public static final int ERR_AUDIO_RECORD_EXCEPTION = 4000 + 4;
    // decode file result null
    public static final int ERR_AUDIO_DECODE_EXCEPTION = 4000 + 5;

    /**
     * speech error
     */
    // auth fail
    public static final int ERR_SPEECH_AUTH_FAIL = 5000 + 1;
    // network unable to access
    public static final int ERR_SPEECH_NETWORK = 5000 + 2;
    // SpeechSynthesizer error
    public static final int ERR_SPEECH_SYNTHESIZER = 5000 + 3;
    // speechTranscriber initialization failed
    public static final int ERR_SPEECH_INIT_STT = 5000 + 4;
    // start speechTranscriber parameter exception
    public static final int ERR_SPEECH_STT_PARAMS = 5000 +5;
    // start speechTranscriber failed
    public static final int ERR_SPEECH_STT_START = 5000 + 6;
    // Speech recognition was not initialized
    public static final int ERR_SPEECH_UNINITIALIZED = 5000 + 7;
    // google speech not connected
    public static final int ERR_SPEECH_NOT_CONNECTED = 5000 + 8;
    // google STT error
    public static final int ERR_SPEECH_GOOGLE_STT = 5000 + 9;
    // The speech recognition result is null
    public static final int ERR_SPEECH_NULL_RESULT = 5000 + 10;
    // Speech synthesis does not support this translate mode
    public static final int ERR_SPEECH_NO_SUPORT_MODE = 5000 + 11;
    // Speech synthesis does not support the language
    public static final int ERR_SPEECH_NO_SUPORT_LANGUAGE = 5000 + 12;
    // Speech synthesis of invalid audio data
    public static final int ERR_SPEECH_INVALID_AUDIO = 5000 + 13;
    // Voice playback failed to initialize
    public static final int ERR_SPEECH_INVALID_PLAYER = 5000 + 14;
    // request translate timed out
    public static final int ERR_SPEECH_REPLY_TIMEOUT = 5000 + 15;
    // Audio data out of range
    public static final int ERR_SPEECH_AUDIO_OUTOFRANGE = 5000 + 16;
    // Invalid or missing parameter
    public static final int ERR_SPEECH_INVALID_PARAMS = 5000 + 17;
    // Parameter range error
    public static final int ERR_SPEECH_AUDIO_OUT_OF_RANGE = 5000 + 18;
    // The engine is already running
    public static final int ERR_ENGINE_RUNNING = 5000 + 19;
    //voice packet does not exist
    public static final int ERR_ENGINE_LOCAL_PACKET_NO_EXIST = 5000 + 20;
    //voice license key error
    public static final int ERR_ENGINE_LOCAL_KEY_ERROR = 5000 + 21;
    // Request error
    public static final int ERR_SPEECH_BAD_REQUEST = 5000 + 22;
    // Too many requests
    public static final int ERR_SPEECH_TOO_MANY_REQUEST = 5000 + 23;
    // Voice channel access is prohibited
    public static final int ERR_SPEECH_FORBIDDEN = 5000 + 24;
    // Speech recognition service error
    public static final int ERR_SPEECH_SRVICE_ERROR = 5000 + 25;
    // Operation error
    public static final int ERR_SPEECH_RUNTIME_ERROR = 5000 + 26;

    /**
     * upgrade error
     */
    // System exceptions occur when checking for version updates
    public static final int ERR_UPGRADE_CHECK_EXCEPTION = 6000 + 1;
    // update installation package address error
    public static final int ERR_UPGRADE_INVALID_BODY = 6000 + 2;
    // invalid upgrade package type
    public static final int ERR_UPGRADE_INVALID_PKG_TYPE = 6000 + 3;
    // save file exception
    public static final int ERR_UPGRADE_SAVE_FILE = 6000 + 4;
    // exception occurred during download upgrade package
    public static final int ERR_UPGRADE_DOWNLOAD_EXCEPTION = 6000 + 5;
    // upgrade package MD5 verification failed
    public static final int ERR_UPGRADE_MD5 = 6000 + 6;

    /**
     * upload error
     */
    // file already uploaded successfully
    public static final int ERR_UPLOAD_FILE_COMPLETED = 7000 + 0;
    // upload failed reply is empty
    public static final int ERR_UPLOAD_REPLY_NULL_BODY = 7000 + 1;

    /**
     * ext http error
     */
    public static final int HTTP_SUCCESS = 8000 + 0;

    /**
     * Server-side HTTP failures use the 9000 band. 9000 itself is the generic failure, and the
     * success code sits at 8000 in a separate band.
     */
    public static final int ERR_HTTP_FAIL = 9000 + 0;
    public static final int ERR_HTTP_RECORDEXISTS = 9000 + 1;
    public static final int ERR_HTTP_RECORDNOTEXISTS = 9000 + 2;
    /**
     * 9003 is skipped, so the codes in this group are not contiguous and cannot be checked with a
     * range test.
     */
    public static final int ERR_HTTP_OPFAIL = 9000 + 4;
    public static final int ERR_HTTP_PARAMNOTEMPTY = 9000 + 5;
    public static final int ERR_HTTP_ILLEGALPARAM = 9000 + 6;
    public static final int ERR_HTTP_VALIDATEFAIL = 9000 + 7;
    public static final int ERR_HTTP_NOPERMISSION = 9000 + 8;
    /**
     * 9000 + 100 gives 9100, far past the rest of this group.
     */
    public static final int ERR_HTTP_OPFREQUENT = 9000 + 100;

    /**
     * These three are declared out of numeric order: 9053, 9051, 9052.
     */
    public static final int ERR_HTTP_RECOGNIZER = 9000 + 53;
    public static final int ERR_HTTP_TRANSLATE = 9000 + 51;
    public static final int ERR_HTTP_LANGUAGE = 9000 + 52;
    /**
     * Unlike its neighbours, 8000 + 2 gives 8002, which falls in the 8000 band beside HTTP_SUCCESS
     * rather than in the 9000 band.
     */
    public static final int ERR_HTTP_PERSONNEL_OUTOFRANGE = 8000 + 2;

    /**
     * The cloud recognition codes reuse HTTP values. 9005, 9008, 9007, 9004, 9002 and 9006 equal
     * PARAMNOTEMPTY, NOPERMISSION, VALIDATEFAIL, OPFAIL, RECORDNOTEXISTS and ILLEGALPARAM. An int
     * comparison cannot tell the two names of a pair apart, and one switch cannot list both as
     * case labels.
     */
    public static final int ERR_CLOUD_RECOG_PARAM = 9000 + 5;
    public static final int ERR_CLOUD_RECOG_APPKEY = 9000 + 8;
    public static final int ERR_CLOUD_RECOG_SIGN = 9000 + 7;
    public static final int ERR_CLOUD_RECOG_SYSTEM = 9000 + 4;
    public static final int ERR_CLOUD_RECOG_ILLEGAL_DEVICE = 9000 + 2;
    public static final int ERR_CLOUD_RECOG_LANGUAGE = 9000 + 6;
    /**
     * 9012 is the only cloud recognition code with no HTTP twin.
     */
    public static final int ERR_CLOUD_RECOG_CONNECT = 9000 + 12;

    /**
     * push error
     */
    public static final int ERR_PUSH_UNINIT = 10000 +1;
    // Account not bound
    public static final int ERR_PUSH_UNUNITED = 10000 +2;
    // Device is not bundled
    public static final int ERR_PUSH_UNBUNDLED = 10000 +3;
    // device offline
    public static final int ERR_PUSH_OFFLINE = 10000 +4;
    // Push data does not support the command
    public static final int ERR_PUSH_NOSUPPER_COMMAND = 10000 +5;
    // Consumer not responding
    public static final int ERR_TARGET_NO_RESPONSE = 10000 +6;

    /**
     * push server auth
     */
    public static final int ERR_AUTH_ILLEGAL_KEY = 11000 +1;

    /**
     * trans api error
     */
    public static final int ERR_TRANS_NONE = 52000 + 0;
    /**
     * Translation codes span four bands, 52000, 54000, 58000 and 59000, and each band starts at
     * its own offset 0.
     */
    public static final int ERR_TRANS_TIMEOUT = 52000 + 1;
    public static final int ERR_TRANS_SYSTEM = 52000 + 2;
    public static final int ERR_TRANS_UNAUTHORIZED = 52000 + 3;
    /**
     * The declarations alternate between bands, so reading order is not numeric order, and 54002
     * is never assigned.
     */
    public static final int ERR_TRANS_PARAMS_NULL = 54000 + 0;
    public static final int ERR_TRANS_CLIENT_IP_ILLEGAL = 58000 + 0;
    public static final int ERR_TRANS_SIGNATURE = 54000 + 1;
    public static final int ERR_TRANS_LIMITED_ACCESS_FREQUENCY = 54000 + 3;
    public static final int ERR_TRANS_NONSUPPORT_LANGUAGE = 58000 + 1;
    public static final int ERR_TRANS_NOT_SUFFICENT_FUNDS = 54000 + 4;
    public static final int ERR_TRANS_LONG_QUERY_FREQUENT = 54000 + 5;
    /**
     * 59000 to 59005 run contiguously in declaration order.
     */
    public static final int ERR_TRANS_JSON_PARSER = 59000 + 0;
    public static final int ERR_TRANS_NULL_RESULT = 59000 + 1;
    public static final int ERR_TRANS_INVALID_PARAMS = 59000 + 2;
    public static final int ERR_TRANS_NONSUPPORT_PROVIDER = 59000 + 3;
    public static final int ERR_CLASSIII_UNAUTHORIZED = 59000 + 4;
    public static final int ERR_CLASSIII_UNAUTHORIZED_EXPIRES = 59000 + 5;

    /**
     * The mute codes use the 10000 band shared with push errors, and 10118 and 10119 stay clear of
     * the push values 10001 to 10006.
     */
    public static final int ERR_SPEECH_MUTE = 10000 + 118;
    public static final int ERR_SPEECH_VAD_MUTE = 10000 + 119;

    /**
     * judge need to hint user record abnormal
     * @param errCode error code
     * @return true: hint; false: no hint
     */
    public static boolean isWarnRecord(int errCode) {
        // Only invalid record data and insufficient storage ask for a user hint. Every other code
        // returns false, including ERR_NONE and unknown values.
        switch (errCode) {
            // Matches 2008 and 2009 exactly, so other record-band codes such as 2004 fall through
            // to false.
            case Error.ERR_RECORD_INVALID_DATA:
            case Error.ERR_RECORD_LOWER_STORE_SPACE:
                return true;

            default:
                return false;
        }
    }
}
