/*
 * Encrypts and decrypts chat frames as Base64 text, building a fresh Cipher from SpManager's key
 * and iv on every call, so a changed key takes effect at once.
 */
package com.melmetor.wanchang.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** The chat frames' cipher: AES/CBC/PKCS5Padding with the key and iv of the login reply, Base64 text. */
object AUtil {
    fun getInstance() = this

    /**
     * Text bytes use the platform default charset, and NO_WRAP keeps the Base64 on one line.
     */
    fun e(text: String): String = Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.toByteArray()), Base64.NO_WRAP)

    /** Null when the frame can't be decrypted (e.g. a plain frame, or no key any more). */
    fun d(frame: String?): String? = try {
        // Turns the bytes back into text with the default charset, matching e.
        String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(frame, Base64.DEFAULT)))
    } catch (e: Exception) {
        null
    }

    /**
     * The key's byte length picks the AES variant (16, 24 or 32); any other length makes init
     * throw.
     */
    private fun cipher(mode: Int) = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        init(mode, SecretKeySpec(SpManager.instance.key.toByteArray(), "AES"), IvParameterSpec(SpManager.instance.iv.toByteArray()))
    }
}
