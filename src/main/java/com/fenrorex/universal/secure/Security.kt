/*
 * Wraps Hutool's AES cipher. Encryption returns the ciphertext and the key, both as Base64, in an
 * EncryptReply. Decryption takes a Base64 key and Base64 content.
 */
package com.fenrorex.universal.secure

import cn.hutool.core.codec.Base64
import cn.hutool.crypto.SecureUtil
import cn.hutool.crypto.symmetric.SymmetricAlgorithm
import cn.hutool.crypto.symmetric.SymmetricCrypto

object Security {

    fun encryptAES(content: String): EncryptReply {
        // Generates a new random key on each call. The Base64 key in the reply is the only way to
        // decrypt the result later.
        val key = SecureUtil.generateKey(SymmetricAlgorithm.AES.value).encoded
        val aes = SymmetricCrypto(SymmetricAlgorithm.AES, key)
        return EncryptReply(aes.encryptBase64(content), Base64.encode(key))
    }

    fun encryptAES(content: String, key: String): EncryptReply {
        val aes = SymmetricCrypto(SymmetricAlgorithm.AES, Base64.decode(key))
        return EncryptReply(aes.encryptBase64(content), key)
    }

    fun encryptAES(content: ByteArray, key: String): EncryptReply {
        val aes = SymmetricCrypto(SymmetricAlgorithm.AES, Base64.decode(key))
        return EncryptReply(aes.encryptBase64(content), key)
    }

    fun decryptAES(content: String, key: String): String {
        val aes = SymmetricCrypto(SymmetricAlgorithm.AES, Base64.decode(key))
        return aes.decryptStr(Base64.decode(content))
    }

    fun decryptAESBytes(content: String, key: String): ByteArray {
        val aes = SymmetricCrypto(SymmetricAlgorithm.AES, Base64.decode(key))
        return aes.decrypt(Base64.decode(content))
    }

    /**
     * The byte-array content must hold Base64 text; it is decoded before decryption rather than
     * treated as raw ciphertext.
     */
    fun decryptAESBytes(content: ByteArray, key: String): ByteArray {
        val aes = SymmetricCrypto(SymmetricAlgorithm.AES, Base64.decode(key))
        return aes.decrypt(Base64.decode(content))
    }

    /**
     * Like the String overload, this decodes the bytes from Base64 first and then decrypts them to
     * a string.
     */
    fun decryptAES(content: ByteArray, key: String): String {
        val aes = SymmetricCrypto(SymmetricAlgorithm.AES, Base64.decode(key))
        return aes.decryptStr(Base64.decode(content))
    }

}
