/*
 * Derives a password verifier from the email and password, and classifies a ZIP byte array as
 * locked when its entries carry the encryption flag and include a manifest.
 */
package net.ixrora.birderlands.engine.archive

/** Password checks and the PBKDF2 verifier for a locked record. */
object RecordLock {
    const val MIN_LENGTH = 10
    const val ITERATIONS = 210_000

    fun verifier(email: String, password: String): String =
        pbkdf2Sha256(password, "birderlands-record\n${email.trim().lowercase()}".encodeToByteArray(), ITERATIONS, 256).hex()

    fun ok(password: String) = password.length >= MIN_LENGTH && !password.isBlank()

    /** True when every non-directory entry is encrypted and a manifest is present; false on any read error. */
    fun locked(zip: ByteArray): Boolean =
        runCatching {
            val entries = Zip.entries(zip)
            entries.isNotEmpty() && entries.all { it.name.endsWith("/") || it.flags and 1 != 0 } && entries.any { it.name == "manifest.json" }
        }.getOrDefault(false)
}
