/*
 * Holds a session, two language ids, an error_code and error_msg pair, and an optional array of
 * Result pairs.
 */
package com.fenrorex.universal.entity.translate

data class TransResult(var session: Int = 0
                       , var fromLangId: String = ""
                       , var toLangId: String = ""
                       , var error_code: Int = 0
                       , var error_msg: String = ""
                       , var trans_result: Array<Result>? = null)
