package com.fenrorex.universal.entity.push

/**
 *  消息包实体
 *@param msgName 消息名称
 *@param body 消息实体
 *@param to 目标
 *@param from 发消息源头
 */
data class Packet<T>(val msgName:String,
                     val query: String,
                     var to: String? = null,
                     var from: String? = null,
                     var ver: String? = "1.0.0",
                     var body:T?)
