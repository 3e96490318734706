/*
 * Pairs a src string with a dst string; both default to empty.
 */
package com.fenrorex.universal.entity.translate

data class Result(var src: String = "", var dst: String = "")
