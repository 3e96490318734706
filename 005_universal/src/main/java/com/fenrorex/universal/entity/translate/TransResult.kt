/*
 * Translation outcome holding language codes, an error code and message, and an optional array of
 * Result pairs.
 */
package com.fenrorex.universal.entity.translate

/**
 * Because trans_result is an Array, the generated equals and hashCode compare it by reference, not
 * by its elements.
 */
data class TransResult(var session: Int = 0,
                       var from: String = "",
                       var to: String = "",
                       var error_code: Int = 0,
                       var error_msg: String = "",
                       var trans_result: Array<Result>? = null)
