/*
 * The byte helpers the archive code shares: SHA-256, lowercase hex, unpadded URL-safe Base64,
 * CRC-32, raw (headerless) deflate and inflate for ZIP bodies, and PBKDF2 with HMAC-SHA256.
 */
package net.ixrora.birderlands.engine.archive

import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.Base64
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.Inflater
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

fun sha256(b: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(b)

fun ByteArray.hex(): String = joinToString("") { "%02x".format(it) }

fun b64url(b: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(b)

fun unb64url(s: String): ByteArray = Base64.getUrlDecoder().decode(s)

fun crc32(b: ByteArray): Int = CRC32().apply { update(b) }.value.toInt()

/** ZIP method 8 body: deflate without the zlib header and trailer. */
fun deflateRaw(b: ByteArray): ByteArray {
    val d = Deflater(Deflater.DEFAULT_COMPRESSION, true)
    d.setInput(b); d.finish()
    val out = ByteArrayOutputStream(); val buf = ByteArray(8192)
    while (!d.finished()) out.write(buf, 0, d.deflate(buf))
    d.end()
    return out.toByteArray()
}

/** Inflates a raw deflate body that should come out as [size] bytes; a stream that stops early comes back short. */
fun inflateRaw(b: ByteArray, size: Int): ByteArray {
    val i = Inflater(true)
    i.setInput(b)
    val out = ByteArrayOutputStream(maxOf(size, 0)); val buf = ByteArray(8192)
    while (!i.finished()) {
        val n = i.inflate(buf)
        if (n == 0 && (i.needsInput() || i.needsDictionary())) break
        out.write(buf, 0, n)
    }
    i.end()
    return out.toByteArray()
}

fun pbkdf2Sha256(password: String, salt: ByteArray, iterations: Int, bits: Int): ByteArray =
    SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        .generateSecret(PBEKeySpec(password.toCharArray(), salt, iterations, bits)).encoded
