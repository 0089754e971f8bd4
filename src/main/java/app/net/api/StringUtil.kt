package app.net.api

import java.security.MessageDigest

object StringUtil {

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits.
     */
    fun encode(value: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(value.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
