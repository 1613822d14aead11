/*
 * Signs each request to the configured server with a device key kept in the Android keystore. call
 * and download sign a text of method, path, time, body hash and meta, sent in X-BL headers beside
 * an account id. Only call updates skew from the server's Date header, and every later request
 * adds skew to its timestamp.
 */
package net.ixrora.birderlands.net

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import net.ixrora.birderlands.Kit
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec

object Server {
    /**
     * This is read on every access, so a change to Kit.config.server applies from the next
     * request.
     */
    val BASE get() = Kit.config.server
    fun download(
        path: String,
        to: File,
        headers: Map<String, String> = emptyMap(),
        progress: (Long, Long) -> Unit = { _, _ -> }
    ) {
        val time = System.currentTimeMillis() / 1000 + skew
        val c = URL(BASE + path).openConnection() as HttpURLConnection
        c.connectTimeout = 15000; c.readTimeout = 60000
        c.setRequestProperty("X-BL-Account", accountId())
        c.setRequestProperty("X-BL-Time", time.toString())
        // A GET with no body or meta is signed. The Range header and the caller's headers are not
        // covered by the signature.
        c.setRequestProperty("X-BL-Sig", sign(signedText("GET", path, time, ByteArray(0), null)))
        game()?.let { c.setRequestProperty("X-BL-App", it) }
        headers.forEach { (k, v) -> c.setRequestProperty(k, v) }
        // Resumes from the file's current length: 1000 bytes on disk sends "bytes=1000-".
        val offset = if (to.isFile) to.length() else 0L
        if (offset > 0) c.setRequestProperty("Range", "bytes=$offset-")
        val code = c.responseCode
        // 416 means the range cannot be served, so the partial file is dropped and the next try
        // starts from zero.
        if (code == 416) { to.delete(); throw Failed(code, "http_416") }
        if (code !in 200..299)
            throw Failed(code, "http_$code")
        val resumed = code == 206 && offset > 0
        // Only a 206 to a ranged request appends. A 200 rewrites the file from the start. Example:
        // offset 1000 plus 4000 remaining gives a total of 5000. Outside a resume, an unknown
        // length reaches progress as -1.
        val total = if (resumed) c.contentLengthLong.coerceAtLeast(0L) + offset else c.contentLengthLong
        c.inputStream.use { input ->
            FileOutputStream(to, resumed).use { output ->
                val buf = ByteArray(65536); var n: Int; var done = if (resumed) offset else 0L
                while (input.read(buf).also { n = it } >= 0) {
                    output.write(buf, 0, n); done += n; progress(done, total)
                }
            }
        }
    }

    private const val ALIAS = "birderlands-install"
    /**
     * code becomes the exception message. call fills it from the response's "error" field when one
     * is present.
     */
    class Failed(val status: Int, val code: String) : Exception(code)

    private fun keyStore() = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

    /**
     * 44 bytes is the encoded SubjectPublicKeyInfo size of an Ed25519 key, and a P-256 key encodes
     * longer.
     */
    private fun algFor(spki: ByteArray) = if (spki.size == 44) "Ed25519" else "SHA256withECDSA"

    private fun make(curve: String, digest: String) =
        KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore").run {
            initialize(KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(ECGenParameterSpec(curve))
                .setDigests(digest).build())
            generateKeyPair()
        }

    @Synchronized
    private fun key(): Pair<PrivateKey, String> {
        val store = keyStore()
        if (!store.containsAlias(ALIAS)) runCatching {
            val pair = make("ed25519", KeyProperties.DIGEST_NONE)
            Signature.getInstance(algFor(pair.public.encoded)).run {
                initSign(pair.private); update(byteArrayOf(1)); sign() // test signature; on failure fall back to P-256
            }
        }.onFailure { runCatching { store.deleteEntry(ALIAS) }; make("secp256r1", KeyProperties.DIGEST_SHA256) }
        val private = store.getKey(ALIAS, null) as PrivateKey
        return private to algFor(store.getCertificate(ALIAS).publicKey.encoded)
    }

    /**
     * Calls key() first so the entry exists before its certificate is read.
     */
    fun publicKey(): ByteArray { key(); return keyStore().getCertificate(ALIAS).publicKey.encoded }
    /**
     * A stored "account" preference wins. Otherwise the 32-byte digest encodes to 43 characters
     * and is cut to 26.
     */
    fun accountId(): String =
        Kit.ctx.getSharedPreferences("beta", Context.MODE_PRIVATE).getString("account", null)
            ?: "k${b64(sha256(publicKey())).take(26)}"
    fun b64(b: ByteArray) = Base64.encodeToString(b, Base64.NO_WRAP or Base64.URL_SAFE or Base64.NO_PADDING)
    fun sha256(b: ByteArray) = MessageDigest.getInstance("SHA-256").digest(b)
    fun hex(b: ByteArray) = b.joinToString("") { "%02x".format(it) }
    fun sign(msg: ByteArray) = key().let { (k, a) -> Signature.getInstance(a).run { initSign(k); update(msg); b64(sign()) } }

    /**
     * call writes this and both request paths read it. Volatile makes the latest value visible
     * across threads.
     */
    @Volatile private var skew = 0L // offset from the server's Date, seconds

    /** Text that the request signature covers. */
    private fun signedText(method: String, path: String, time: Long, body: ByteArray, meta: String?) =
        "BL1\n$method\n$path\n$time\n${hex(sha256(body))}\n${meta ?: ""}".toByteArray()

    /** App id sent as X-BL-App, or null when unset or blank. */
    private fun game(): String? = runCatching { Kit.config.updateApp }.getOrNull()?.ifBlank { null }

    fun call(
        method: String, path: String, body: ByteArray = ByteArray(0),
        meta: String? = null, type: String = "application/json",
        withAccount: Boolean = true, headers: Map<String, String> = emptyMap()
    ): JSONObject {
        val time = System.currentTimeMillis() / 1000 + skew
        val c = URL(BASE + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.connectTimeout = 15000; c.readTimeout = 60000
        if (withAccount) c.setRequestProperty("X-BL-Account", accountId())
        c.setRequestProperty("X-BL-Time", time.toString())
        meta?.let { c.setRequestProperty("X-BL-Meta", it) }
        game()?.let { c.setRequestProperty("X-BL-App", it) }
        headers.forEach { (k, v) -> c.setRequestProperty(k, v) }
        // This is signed even when withAccount is false. Only method, path, time, body and meta
        // are covered, not the other headers.
        c.setRequestProperty("X-BL-Sig", sign(signedText(method, path, time, body, meta)))
        if (method == "POST") {
            c.doOutput = true
            c.setRequestProperty("Content-Type", type)
            // Only POST sends the body. Other methods still sign its hash, so callers pass a body
            // only with POST.
            c.setFixedLengthStreamingMode(body.size)
            c.outputStream.use { it.write(body) }
        }
        val code = c.responseCode
        val dated = c.getHeaderFieldDate("Date", 0L)
        // Example: Date at 1000 s while the local clock reads 990 s gives a skew of 10, so the
        // next request is stamped 10 s ahead.
        if (dated > 0) skew = dated / 1000 - System.currentTimeMillis() / 1000
        val text = (if (code in 200..299) c.inputStream else c.errorStream)
            ?.use { it.readBytes().decodeToString() }
        // An empty or non-JSON reply becomes an empty object, so success returns it and failure
        // falls back to "http_<status>".
        val response = runCatching { JSONObject(text.orEmpty()) }.getOrDefault(JSONObject())
        if (code !in 200..299) throw Failed(code, response.optString("error", "http_$code"))
        return response
    }

}
