/*
 * Defines the integer result codes shared across the app, grouped by numeric range. The groups
 * are: 0 for no error; 1000s for data, download and network; 2000s for recording; 3000s for
 * encoding; 4000s for audio capture and decoding; 5000s for speech; 6000s for upgrade; 8000s and
 * 9000s for HTTP replies; 10000s for push and the mute code; and 52000 upward for translation.
 * Success takes different values in different groups, 0, 8000 and 52000, so a caller must compare
 * against the success code of the group it handles. isWarnRecord is the only method; it picks out
 * the recording codes treated as warnings.
 */
package com.fenrorex.universal.common;

/**
 * Error code define
 */
public final class Error {
    /**
     * In this package, and wherever this class is imported, the simple name Error refers here
     * rather than to java.lang.Error, so the throwable type has to be written with its full name.
     */
    public static final int ERR_NONE = 0;//no error

    //json
    public static final int ERR_JSON_SERIALIZE = 1001;
    public static final int ERR_JSON_DESERIALIZE = 1002;

    //download
    public static final int ERR_DOWNLOAD_INMOBILE = 1003;

    public static final int ERR_NO_INTERNET = 1004;
    public static final int ERR_INVALID_PARAMS = 1005;
    public static final int ERR_REPLY_TIMEOUT = 1006;
    public static final int ERR_NETWORK_EXCEPTION = 1007;

    //record exception
    public static final int ERR_RECORD_FILE_EXISTS = 2001;
    public static final int ERR_RECORD_INVALID_PATH = 2003;
    public static final int ERR_RECORD_IO_EXCEPTION = 2004;
    public static final int ERR_RECORD_INVALID_SDCARD = 2005;
    public static final int ERR_RECORD_FILE_NON_EXISTS = 2006;
    public static final int ERR_RECORD_FILE_NON_OPEN = 2007;
    public static final int ERR_RECORD_INVALID_DATA = 2008;
    /**
     * This code and 2008 are the only record codes that isWarnRecord accepts.
     */
    public static final int ERR_RECORD_LOWER_STORE_SPACE = 2009;

    //encoder exception
    public static final int ERR_ENCODE_CHANNEL = 3001;
    public static final int ERR_ENCODE_SAMPLE_RATE = 3002;
    public static final int ERR_ENCODE_BRATE = 3003;
    public static final int ERR_ENCODE_NOSUPPORT = 3004;
    public static final int ERR_ENCODE_EXCEPTION = 3005;
    public static final int ERR_ENCODE_NULL = 3006;

    public static final int ERR_AUDIO_RECORD_USE = 4001;
    public static final int ERR_AUDIO_RECORD_START = 4002;
    public static final int ERR_AUDIO_RECORD_UNINIT = 4003;
    public static final int ERR_AUDIO_RECORD_EXCEPTION = 4004;

    //audio decode
    public static final int ERR_AUDIO_DECODE_EXCEPTION = 4005;

    //stt error
    public static final int ERR_SPEECH_AUTH_FAIL = 5001;//auth failed
    public static final int ERR_SPEECH_NETWORK = 5002; //network error
    public static final int ERR_SPEECH_SYNTHESIZER = 5003; //synthesizer error
    public static final int ERR_SPEECH_INIT_STT = 5004;//stt init exception
    public static final int ERR_SPEECH_STT_PARAMS = 5005;//recognize parameter is invalid
    public static final int ERR_SPEECH_STT_START = 5006;//start recognizer failed
    public static final int ERR_SPEECH_UNINITIALIZED = 5007;//engine is uninitialized
    public static final int ERR_SPEECH_NOT_CONNECTED = 5008;//websocket not connected
    public static final int ERR_SPEECH_GOOGLE_STT = 5009;//google stream stt exception
    public static final int ERR_SPEECH_NULL_RESULT = 5010;//null result
    public static final int ERR_SPEECH_NO_SUPORT_MODE = 5011;//no support mode
    public static final int ERR_SPEECH_NO_SUPORT_LANGUAGE = 5012;//no support language
    public static final int ERR_SPEECH_INVALID_AUDIO = 5013; //invalid audio file
    public static final int ERR_SPEECH_INVALID_PLAYER = 5014; //audio player is null
    public static final int ERR_SPEECH_REPLY_TIMEOUT = 5015; //reply timeout
    public static final int ERR_SPEECH_AUDIO_OUTOFRANGE = 5016; //audio length out of range
    public static final int ERR_SPEECH_INVALID_PARAMS = 5017; //Invalid params, cannot continue
    public static final int ERR_SPEECH_AUDIO_OUT_OF_RANGE = 5018;
    public static final int ERR_ENGINE_RUNNING = 5019;//引擎运行中，传入的engine不应该为null

    //upgrade
    private static int upgradeErrorBase = 6000;
    public static final int ERR_UPGRADE_CHECK_EXCEPTION = upgradeErrorBase + 1; //check upgrade exception
    public static final int ERR_UPGRADE_INVALID_BODY = upgradeErrorBase + 2; //invalid response data
    public static final int ERR_UPGRADE_INVALID_PKG_TYPE = upgradeErrorBase + 3; //invalid response data
    public static final int ERR_UPGRADE_SAVE_FILE = upgradeErrorBase + 4; //save file failed
    public static final int ERR_UPGRADE_DOWNLOAD_EXCEPTION = upgradeErrorBase + 5; //download files failed
    public static final int ERR_UPGRADE_MD5 = upgradeErrorBase + 6; //download files md5 check failed

    //HTTP ERROR
    public static final int HTTP_SUCCESS = 8000;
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
     * 8002 sits next to the success code, so a failure test such as code >= 9000 would not catch
     * it.
     */
    public static final int ERR_HTTP_PERSONNEL_OUTOFRANGE = 8002;

    //xmpp
    public static final int ERR_PUSH_UNINIT = 10001;
    public static final int ERR_PUSH_UNUNITED = 10002;
    public static final int ERR_PUSH_UNBUNDLED = 10003;
    public static final int ERR_PUSH_OFFLINE = 10004;


    //translate error
    public static final int ERR_TRANS_NONE = 52000;//翻译成功
    public static final int ERR_TRANS_TIMEOUT = 52001;//翻译超时
    public static final int ERR_TRANS_SYSTEM = 52002;//系统错误
    public static final int ERR_TRANS_UNAUTHORIZED = 52003;//服务商认证失败

    public static final int ERR_TRANS_PARAMS_NULL = 54000;//缺失必填的请求参数
    public static final int ERR_TRANS_CLIENT_IP_ILLEGAL = 58000;//客户端IP非法
    public static final int ERR_TRANS_SIGNATURE = 54001;//签名错误
    public static final int ERR_TRANS_LIMITED_ACCESS_FREQUENCY = 54003;//访问频率受限
    public static final int ERR_TRANS_NONSUPPORT_LANGUAGE = 58001;//不支持的语言类型
    public static final int ERR_TRANS_NOT_SUFFICENT_FUNDS = 54004;//账户余额不足
    public static final int ERR_TRANS_LONG_QUERY_FREQUENT = 54005;//长请求过于频繁

    public static final int ERR_TRANS_JSON_PARSER = 59000;//服务器返回的结果数据格式非法，json解析错误
    public static final int ERR_TRANS_NULL_RESULT = 59001;//服务返回的结果为空
    public static final int ERR_TRANS_INVALID_PARAMS = 59002; //Invalided EngineParams（需要入参的引擎控制器不能为null）
    public static final int ERR_TRANS_NONSUPPORT_PROVIDER = 59003; //当前系统暂不支持这个翻译服务提供商
    /**
     * 10118 lies above the push codes and far from the 5000s speech codes, so a check on the range
     * 5001 to 5019 does not include it.
     */
    public static final int ERR_SPEECH_MUTE=10118;

    /**
     * Returns true only for ERR_RECORD_INVALID_DATA (2008) and ERR_RECORD_LOWER_STORE_SPACE
     * (2009). Every other code gives false, including the other record errors such as 2004 and the
     * success code 0.
     */
    public static boolean isWarnRecord(int code) {

        if (code == ERR_RECORD_INVALID_DATA ||
                code == ERR_RECORD_LOWER_STORE_SPACE) {
            return true;
        }
        return false;
    }
}
