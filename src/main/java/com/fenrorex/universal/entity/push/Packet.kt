/*
 * Generic message envelope with a name, a query, optional to and from fields, a version defaulting
 * to "1.0.0" and a body of type T.
 */
package com.fenrorex.universal.entity.push

data class Packet<T>(
    val msgName: String
    , val query: String
    , var to: String? = null
    , var from: String? = null
    , var ver: String? = "1.0.0"
    , var body: T?
)
