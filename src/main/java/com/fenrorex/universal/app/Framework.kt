/*
 * Starts and stops the app's background framework: push connections, networking, local configs,
 * report callbacks, network watching and a country lookup. initFramework stores the device info
 * and network flag, then validates a push config built from that device info. It starts the MPush
 * service with that config, and the BPush service only when the device supports it. Network and
 * ConfigUtils are set up only after push setup succeeds. destroy undoes the push helpers, both
 * services and Network, so it should follow a matching initFramework call.
 */
package com.fenrorex.universal.app

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.fenrorex.logger.Logger
import com.fenrorex.universal.http.OkHttpDns
import com.fenrorex.universal.location.CountryHelper
import com.fenrorex.universal.network.Network
import com.fenrorex.universal.network.NetworkDetector
import com.fenrorex.universal.push.CfgHelper
import com.fenrorex.universal.push.PushConfig
import com.fenrorex.universal.push.bpush.BPushHelper
import com.fenrorex.universal.push.bpush.BPushService
import com.fenrorex.universal.push.mpush.MPushHelper
import com.fenrorex.universal.push.mpush.MPushService
import com.fenrorex.universal.push.report.ICallback
import com.fenrorex.universal.push.report.ReportHepler
import com.fenrorex.universal.entity.push.ReportReply
import com.fenrorex.universal.thread.ExecutorManager
import com.fenrorex.universal.utils.ConfigUtils

object Framework {
    /**
     * Defaults to true and is overwritten by every initFramework call; read through
     * isDetectNetwork.
     */
    private var detectNetwork = true

    //多语言翻译是否重试,true重试,false不重试
    public var retryTranslate = true

    /**
     * The JVM name turns the generated getter into deviceInfo(), so it does not clash with the
     * explicit getDeviceInfo() below. The value stays null until initFramework runs.
     */
    @get:JvmName("deviceInfo")
    var deviceInfo: DeviceInfo? = null

    fun getDeviceInfo(): DeviceInfo? = deviceInfo

    fun isDetectNetwork(): Boolean {
        return detectNetwork
    }

    /**
     * 框架初始化
     * @param context
     * @param deviceInfo 设备信息
     * @param isDetectNetwork 是否监听网络变化, 默认true监听
     */
    @JvmOverloads
    fun initFramework(context: Context, deviceInfo: DeviceInfo, isDetectNetwork: Boolean = true) {
        // Both fields are set before validation, so they keep the new values even if configValid
        // throws further down.
        this.deviceInfo = deviceInfo
        this.detectNetwork = isDetectNetwork
        //init okHttp dns
        OkHttpDns.build(context.applicationContext)
        //初始化推送配置
        val config = PushConfig(deviceInfo.pushUrl, deviceInfo.pushAccount, deviceInfo.pushDevid, deviceInfo.pushTags)
        val appContext = context.applicationContext
        val supportBpush = deviceInfo.isSupportBpush
        //开启推送服务
        if (configValid(config)) {
            // 配置信息
            CfgHelper.setMpushConfig(appContext, config)
            //启动推送service
            val pushIntent = Intent(appContext, MPushService::class.java)
            // The MPush and BPush services both receive their config under the same "push_config"
            // extra key.
            pushIntent.putExtra("push_config", config)
            appContext.startService(pushIntent)
            Logger.d("framework, start mpush service")
            MPushHelper.connect(appContext)
            // The BPush config reuses the MPush account with a "_speech" suffix, the same devid,
            // and a "bpush:" tag stamped with the current millisecond time. For example, account
            // "abc" becomes "abc_speech".
            if (supportBpush) {
                // 翻译推送配置信息
                val bConfig = PushConfig("https://push-service.example/push",
                        "${config.account}_speech",
                        "${config.devid}",
                        "bpush:${System.currentTimeMillis()}"
                )
                CfgHelper.setBpushConfig(appContext, bConfig)
                //启动推送service
                val intent = Intent(appContext, BPushService::class.java)
                intent.putExtra("push_config", bConfig)
                appContext.startService(intent)
                Logger.d("framework, start bpush service")
                BPushHelper.connect(appContext)
            }
        }
        //初始化网络
        Network.init(context.applicationContext)
        //初始化本地配置文件数据
        ConfigUtils.initConfigs(context.applicationContext)
        //初始化翻译上报状态回调
        ReportHepler.iCallback = object : ICallback {
            override fun onReportReply(reply: ReportReply?) {
                // Null replies are dropped. Receivers must listen for the ReportChange action and
                // read the "ReportReply" extra. The broadcast uses the application context of
                // the context passed to initFramework, which this callback keeps.
                if (null != reply) {
                    //通过广播发送处理
                    val intent = Intent("com.fenrorex.universal.ReportChange")
                    intent.putExtra("ReportReply", reply)
                    appContext.sendBroadcast(intent)
                }
            }
        }
        //开启网络监听
        NetworkDetector.startDetect()
        //检测位置
        ExecutorManager.build().getCommonThread().execute({
            CountryHelper.getCountry(context)
        })
    }

    //销毁初始化时开启的服务
    fun destroy(context: Context) {
        // Helpers are torn down before their services are stopped. deviceInfo, detectNetwork and
        // ReportHepler.iCallback are left as they are.
        MPushHelper.destroy(context)
        BPushHelper.destroy(context)
        context.stopService(Intent(context, MPushService::class.java))
        context.stopService(Intent(context, BPushService::class.java))
        Network.destroy(context)
    }

    //配置有效性检验
    fun configValid(config: PushConfig): Boolean {
        // Fields are checked in the order url, account, devid, tags. The first one that is null or
        // empty throws, with its value in the message.
        if (TextUtils.isEmpty(config.url))
            throw IllegalArgumentException("invalid push url = ${config.url}")
        if (TextUtils.isEmpty(config.account))
            throw IllegalArgumentException("invalid push account = ${config.account}")
        if (TextUtils.isEmpty(config.devid))
            throw IllegalArgumentException("invalid push devid = ${config.devid}")
        if (TextUtils.isEmpty(config.tags))
            throw IllegalArgumentException("invalid push tags = ${config.tags}")
        return true
    }

}
