package com.fenrorex.universal.utils

import java.io.File
import java.security.MessageDigest

object MD5 {

    /**
     * The lower-case hex md5 of a file's bytes, or null when the file can't be read.
     */
    @JvmStatic
    fun md5(file: File): String? {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            file.inputStream().use { input ->
                val buffer = ByteArray(8192)
                var read = input.read(buffer)
                while (read != -1) {
                    digest.update(buffer, 0, read)
                    read = input.read(buffer)
                }
            }
            digest.digest().joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            null
        }
    }
}
