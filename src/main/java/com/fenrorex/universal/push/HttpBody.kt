/*
 * Immutable pair of userId and hello strings with value-based equality.
 */
package com.fenrorex.universal.push

data class HttpBody(val userId: String, val hello: String)
