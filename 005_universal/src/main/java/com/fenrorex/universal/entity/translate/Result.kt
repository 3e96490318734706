/*
 * One source/destination text pair; both default to empty strings, so no-argument construction
 * works.
 */
package com.fenrorex.universal.entity.translate

data class Result(var src: String = "",
                  var dst: String = "")
