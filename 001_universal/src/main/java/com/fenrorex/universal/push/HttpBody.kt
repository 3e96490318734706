package com.fenrorex.universal.push

/**
 * <pre>
 *     desc   : 代理http请求，http的基本信息
 * </pre>
 */
data class HttpBody(val userId: String, val hello: String)
