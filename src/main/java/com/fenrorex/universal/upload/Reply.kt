package com.fenrorex.universal.upload

/**
 * A result with its state (0 for success, else an error code), its body, and a length where one
 * applies (for a file read, the file size).
 */
class Reply<T>(val state: Int, val body: T, val length: Long = 0)
