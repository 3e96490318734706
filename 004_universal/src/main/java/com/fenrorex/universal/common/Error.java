/*
 * Collects the integer error codes the library reports, grouped into numeric blocks by area:
 * general 1001-1007, recording 2001-2009, encoding 3001-3006, audio 4001-4005, speech 5001-5026,
 * upgrade 6001-6006, HTTP and cloud recognition at 8000, 8002 and 9000-9100, push 10001-10006,
 * authorization 11001 and translation 52000-59005, with ERR_SPEECH_MUTE placed at 10118 inside the
 * push range. Values are not unique: the cloud recognition codes reuse HTTP values, for example
 * ERR_CLOUD_RECOG_PARAM and ERR_HTTP_PARAMNOTEMPTY are both 9005, so a bare number cannot tell
 * which constant produced it. Declaration order does not follow numeric order, as 9053 precedes
 * 9051 and 58000 sits between 54000 and 54001. One helper marks two recording codes as warnings
 * rather than failures.
 */
package com.fenrorex.universal.common;

/**
 * Because it is named Error, this class hides java.lang.Error wherever it is imported and
 * throughout its own package, so code there that needs the JVM error type must write
 * java.lang.Error in full.
 */
public final class Error {

    /**
     * Zero lies below every other block here, so it never collides with a module code; the
     * translation block has its own success value, ERR_TRANS_NONE, which is 52000 rather than
     * zero.
     */
    public static final int ERR_NONE = 0;

    // json解析错误。
    public static final int ERR_JSON_SERIALIZE = 1001;
    // json反序列化错误
    public static final int ERR_JSON_DESERIALIZE = 1002;
    // 资源远程读取失败
    public static final int ERR_DOWNLOAD_INMOBILE = 1003;
    // 当前无网络连接
    public static final int ERR_NO_INTERNET = 1004;
    // 参数错误
    public static final int ERR_INVALID_PARAMS = 1005;
    // 等待云端回复超时
    public static final int ERR_REPLY_TIMEOUT = 1006;
    //网络异常
    public static final int ERR_NETWORK_EXCEPTION = 1007;
    /**
     * 录音模块
     */
    // 文件存在
    public static final int ERR_RECORD_FILE_EXISTS = 2001;
    //无效的录音路径
    public static final int ERR_RECORD_INVALID_PATH = 2003;
    // 文件IO异常
    public static final int ERR_RECORD_IO_EXCEPTION = 2004;
    // SDCARD不可用
    public static final int ERR_RECORD_INVALID_SDCARD = 2005;
    // 文件不存在
    public static final int ERR_RECORD_FILE_NON_EXISTS = 2006;
    // 文件未打开
    public static final int ERR_RECORD_FILE_NON_OPEN = 2007;
    // 缓存区数据无效
    public static final int ERR_RECORD_INVALID_DATA = 2008;
    // 空间不足
    public static final int ERR_RECORD_LOWER_STORE_SPACE = 2009;
    /**
     * 编码模块
     */
    //无效的声道
    public static final int ERR_ENCODE_CHANNEL = 3001;
    //无效的采样率
    public static final int ERR_ENCODE_SAMPLE_RATE = 3002;
    //无效的比特率
    public static final int ERR_ENCODE_BRATE = 3003;
    //不支持的编码格式
    public static final int ERR_ENCODE_NOSUPPORT = 3004;
    //编码异常
    public static final int ERR_ENCODE_EXCEPTION = 3005;
    //编码返回为空
    public static final int ERR_ENCODE_NULL = 3006;
    /**
     * 音频播放和录制
     */
    //音频设备被占用
    public static final int ERR_AUDIO_RECORD_USE = 4001;
    //音频启动失败
    public static final int ERR_AUDIO_RECORD_START = 4002;
    //录音未初始化
    public static final int ERR_AUDIO_RECORD_UNINIT = 4003;
    //录音发生异常
    public static final int ERR_AUDIO_RECORD_EXCEPTION = 4004;
    //解码异常
    public static final int ERR_AUDIO_DECODE_EXCEPTION = 4005;

    /**
     * 语音服务模块(500X)
     */
    // 语音授权失败
    public static final int ERR_SPEECH_AUTH_FAIL = 5001;
    // 语音远程服务调用失败
    public static final int ERR_SPEECH_NETWORK = 5002;
    // 语音合成失败
    public static final int ERR_SPEECH_SYNTHESIZER = 5003;
    // 语音识别模块初始化失败
    public static final int ERR_SPEECH_INIT_STT = 5004;
    // 无效的语音识别参数
    public static final int ERR_SPEECH_STT_PARAMS = 5005;
    // 语音识别模块启动失败
    public static final int ERR_SPEECH_STT_START = 5006;
    // 语音识别模块未初始化
    public static final int ERR_SPEECH_UNINITIALIZED = 5007;
    // 语音服务未连接或者已中断
    public static final int ERR_SPEECH_NOT_CONNECTED = 5008;
    // 谷歌语音识别服务出错
    public static final int ERR_SPEECH_GOOGLE_STT = 5009;
    // 语音识别服务返回空结果
    public static final int ERR_SPEECH_NULL_RESULT = 5010;
    //不支持的音频流模式转换
    public static final int ERR_SPEECH_NO_SUPORT_MODE = 5011;
    //不支持的语言类型
    public static final int ERR_SPEECH_NO_SUPORT_LANGUAGE = 5012;
    //无效的音频流
    public static final int ERR_SPEECH_INVALID_AUDIO = 5013;
    //无效的播放器
    public static final int ERR_SPEECH_INVALID_PLAYER = 5014;
    // 等待云端服务器超时
    public static final int ERR_SPEECH_REPLY_TIMEOUT = 5015;
    //获得的数据超大
    public static final int ERR_SPEECH_AUDIO_OUTOFRANGE = 5016;
    //非法的参数
    public static final int ERR_SPEECH_INVALID_PARAMS = 5017;
    //音频流数据越界
    public static final int ERR_SPEECH_AUDIO_OUT_OF_RANGE = 5018;
    //正在运行，不能重复开启
    public static final int ERR_ENGINE_RUNNING = 5019;
    //离线数据不存在
    public static final int ERR_ENGINE_LOCAL_PACKET_NO_EXIST = 5020;
    //本地服务秘钥校验失败
    public static final int ERR_ENGINE_LOCAL_KEY_ERROR = 5021;
    //错误请求
    public static final int ERR_SPEECH_BAD_REQUEST = 5022;
    //请求次数过多
    public static final int ERR_SPEECH_TOO_MANY_REQUEST = 5023;
    //次错误码表示服务商拒绝请求数据，如您正在使用商用 API 服务但是并无有效账户
    public static final int ERR_SPEECH_FORBIDDEN = 5024;
    //当前服务不可由内部或者第三方调用，请修改请求地址
    public static final int ERR_SPEECH_SRVICE_ERROR = 5025;
    //运行时错误
    public static final int ERR_SPEECH_RUNTIME_ERROR = 5026;
    /**
     * 升级错误模块6000
     */
    private static int upgradeErrorBase = 6000;
    /**
     * upgradeErrorBase is not final, so these six values (6001 to 6006, e.g. ERR_UPGRADE_MD5 =
     * 6000 + 6) are assigned when the class initializes instead of being compile-time constants;
     * they cannot serve as switch case labels, and the base must stay declared above them because
     * referring to it before its declaration would not compile.
     */
    public static final int ERR_UPGRADE_CHECK_EXCEPTION = upgradeErrorBase + 1;
    // 检查升级后台返回BODY数据为空
    public static final int ERR_UPGRADE_INVALID_BODY = upgradeErrorBase + 2;
    // 错误的升级文件类型
    public static final int ERR_UPGRADE_INVALID_PKG_TYPE = upgradeErrorBase + 3;
    // 保存升级文件失败
    public static final int ERR_UPGRADE_SAVE_FILE = upgradeErrorBase + 4;
    // 下载升级包异常
    public static final int ERR_UPGRADE_DOWNLOAD_EXCEPTION = upgradeErrorBase + 5;
    // MD5文件校验失败
    public static final int ERR_UPGRADE_MD5 = upgradeErrorBase + 6;

    /**
     * HTTP请求错误 8000开始
     */
    public static final int HTTP_SUCCESS = 8000;
    // 未知错误
    public static final int ERR_HTTP_FAIL = 9000;
    // 记录已存在
    public static final int ERR_HTTP_RECORDEXISTS = 9001;
    // 记录不存在
    public static final int ERR_HTTP_RECORDNOTEXISTS = 9002;
    // 操作失败
    public static final int ERR_HTTP_OPFAIL = 9004;
    // 参数不能为空
    public static final int ERR_HTTP_PARAMNOTEMPTY = 9005;
    // 非法的参数
    public static final int ERR_HTTP_ILLEGALPARAM = 9006;
    // 验证失败
    public static final int ERR_HTTP_VALIDATEFAIL = 9007;
    // 没有操作权限
    public static final int ERR_HTTP_NOPERMISSION = 9008;
    // 操作太频繁
    public static final int ERR_HTTP_OPFREQUENT = 9100;

    /**
     * 服务端返回的错误代码 9050开始
     * 识别插件计费次数用尽
     */
    public static final int ERR_HTTP_RECOGNIZER = 9053;
    // 翻译次数用尽
    public static final int ERR_HTTP_TRANSLATE = 9051;
    // 语言授权用尽
    public static final int ERR_HTTP_LANGUAGE = 9052;

    // 人员数量超出套餐范围，8002
    public static final int ERR_HTTP_PERSONNEL_OUTOFRANGE = HTTP_SUCCESS + 2;

    /**
     * 识别请求错误
     */
    //缺少请求参数
    public static final int ERR_CLOUD_RECOG_PARAM = 9005;
    //appkey 非法
    public static final int ERR_CLOUD_RECOG_APPKEY = 9008;
    //sign/signandmethod 非法
    public static final int ERR_CLOUD_RECOG_SIGN = 9007;
    //系统错误
    public static final int ERR_CLOUD_RECOG_SYSTEM = 9004;
    //非法设备
    public static final int ERR_CLOUD_RECOG_ILLEGAL_DEVICE = 9002;
    //某一语言识别功能未开通/无权使用
    public static final int ERR_CLOUD_RECOG_LANGUAGE = 9006;
    //应与服务器端建立连接失败或短连接阶段发送失败
    public static final int ERR_CLOUD_RECOG_CONNECT = 9012;

    /**
     * Push codes run 10001 to 10006 without gaps; ERR_TARGET_NO_RESPONSE at 10006 continues the
     * same run even though its name lacks the PUSH prefix.
     */
    public static final int ERR_PUSH_UNINIT = 10001;
    public static final int ERR_PUSH_UNUNITED = 10002;
    public static final int ERR_PUSH_UNBUNDLED = 10003;
    public static final int ERR_PUSH_OFFLINE = 10004;
    //不支持的指令
    public static final int ERR_PUSH_NOSUPPER_COMMAND = 10005;
    //目标设备无响应
    public static final int ERR_TARGET_NO_RESPONSE = 10006;
    /**
     * 授权模块11000开始
     */
    //非法的注册码
    public static final int ERR_AUTH_ILLEGAL_KEY = 11001;

    /**
     * 翻译模块52000开始
     */

    //  正常
    public static final int ERR_TRANS_NONE = 52000;
    //请求超时
    public static final int ERR_TRANS_TIMEOUT = 52001;
    //请求结果用尽 调用Providers失败
    public static final int ERR_TRANS_SYSTEM = 52002;
    //未完成授权或者账户关闭，授权才会有
    public static final int ERR_TRANS_UNAUTHORIZED = 52003;
    //参数校验失败 空
    public static final int ERR_TRANS_PARAMS_NULL = 54000;
    // parser非法IP请求，比如防火墙拒绝了该请求
    public static final int ERR_TRANS_CLIENT_IP_ILLEGAL = 58000;
    //字符串加密失败
    public static final int ERR_TRANS_SIGNATURE = 54001;
    //访问频率受限
    public static final int ERR_TRANS_LIMITED_ACCESS_FREQUENCY = 54003;
    //不支持的语言
    public static final int ERR_TRANS_NONSUPPORT_LANGUAGE = 58001;
    //帐户已经欠费
    public static final int ERR_TRANS_NOT_SUFFICENT_FUNDS = 54004;
    //长query请求频繁
    public static final int ERR_TRANS_LONG_QUERY_FREQUENT = 54005;

    //json parser 失败
    public static final int ERR_TRANS_JSON_PARSER = 59000;
    //返回数据为空
    public static final int ERR_TRANS_NULL_RESULT = 59001;
    //参数无效
    public static final int ERR_TRANS_INVALID_PARAMS = 59002;
    //不支持的翻译供应商
    public static final int ERR_TRANS_NONSUPPORT_PROVIDER = 59003;
    //无效token - 没有认证信息
    public static final int ERR_CLASSIII_UNAUTHORIZED = 59004;
    //无效token - 超过认证时效
    public static final int ERR_CLASSIII_UNAUTHORIZED_EXPIRES = 59005;
    //无人说话
    public static final int ERR_SPEECH_MUTE = 10118;

    /**
     * Returns true only for ERR_RECORD_INVALID_DATA (2008) and ERR_RECORD_LOWER_STORE_SPACE
     * (2009); every other value, including ERR_NONE and the remaining 2xxx recording codes, gives
     * false. For example 2009 yields true while 2006, ERR_RECORD_FILE_NON_EXISTS, yields false.
     */
    public static boolean isWarnRecord(int errCode) {
        // The test is plain equality on two values, not a range, so treating another code as a
        // warning means adding it to this condition.
        if (errCode == ERR_RECORD_INVALID_DATA || errCode == ERR_RECORD_LOWER_STORE_SPACE) {
            return true;
        }
        return false;
    }
}
