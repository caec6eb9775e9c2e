package co.galvania.android.core.utils

import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Helperclass for calculating a SHA-256 from any String
 */
object SHA256 {

    /**
     * Creates the SHA-256 String for [input].
     *
     * @param input the input String for creating the SHA-256
     *
     * @return the SHA-256 of [input] as String
     */
    @JvmStatic
    fun hash(input: String): String {
        try {
            val messageDigest = MessageDigest.getInstance("SHA-256")
            messageDigest.update(input.toByteArray())
            val digest = messageDigest.digest()

            val stringBuffer = StringBuffer()
            for (bt in digest) {
                // Masking with 0xff maps a signed byte to 0..255. For example, byte -1 becomes
                // "ff" instead of a sign-extended value.
                val letter = Integer.toHexString(0xff and bt.toInt())
                // Pads single digits so each byte gives two chars, e.g. 10 becomes "0a". The
                // result is always 64 chars.
                if (letter.length == 1)
                    stringBuffer.append('0')
                stringBuffer.append(letter)
            }
            return stringBuffer.toString()
        } catch (e: NoSuchAlgorithmException) {
            ServiceProvider.get(LoggingService::class.java).log(this@SHA256, e)
        }

        // Reached only if SHA-256 is unavailable. Callers get "" instead of an exception.
        return ""
    }

}
