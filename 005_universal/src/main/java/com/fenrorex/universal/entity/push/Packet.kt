/*
 * Generic message envelope that pairs a message name and query with optional addressing, version
 * (default "1.0.0") and a typed body.
 */
package com.fenrorex.universal.entity.push

data class Packet<T>(val msgName: String,
                     val query: String,
                     var to: String? = null,
                     var from: String? = null,
                     var ver: String? = "1.0.0",
                     var body: T?)
