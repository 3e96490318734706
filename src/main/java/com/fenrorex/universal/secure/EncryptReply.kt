package com.fenrorex.universal.secure

/**
 * An AES result: the Base64 ciphertext and the Base64 key that decrypts it.
 */
data class EncryptReply(val content: String, val key: String)
