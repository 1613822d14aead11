// Stand-in for the device's Android key store (the "AndroidKeyStore" JCA provider): not the device's
// secure hardware, its keys are made by the JDK's own providers and kept in memory for the process.
package net.ixrora.stubs.keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.security.spec.ECGenParameterSpec
import java.util.Date
import java.util.Enumeration

/** The provider: a KeyStore of that name and an EC key pair generator for KeyGenParameterSpec. */
class AndroidKeyStore : Provider("AndroidKeyStore", "1.0", "Stand-in for the device's key store") {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyPairGenerator.EC", Generator::class.java.name)
    }

    /** A key pair kept under its alias; the certificate carries only the public key. */
    class Entry(val private: PrivateKey, val certificate: Certificate)

    /** A certificate that holds a public key and nothing more. */
    class KeyCertificate(private val key: PublicKey) : Certificate("stand-in") {
        override fun getPublicKey() = key
        override fun getEncoded() = throw UnsupportedOperationException()
        override fun verify(key: PublicKey) = throw UnsupportedOperationException()
        override fun verify(key: PublicKey, sigProvider: String) = throw UnsupportedOperationException()
        override fun toString() = "KeyCertificate(${key.algorithm})"
    }

    companion object {
        /** The entries by alias, for the process. */
        val entries = java.util.concurrent.ConcurrentHashMap<String, Entry>()
    }

    /** Makes an Ed25519 pair when the spec names curve "ed25519", else a P-256 pair, and keeps it. */
    class Generator : KeyPairGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }

        override fun initialize(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException()

        override fun generateKeyPair(): KeyPair {
            val spec = spec!!
            val curve = (spec.algorithmParameterSpec as? ECGenParameterSpec)?.name
            val pair = if (curve.equals("ed25519", ignoreCase = true))
                KeyPairGenerator.getInstance("Ed25519", "SunEC").generateKeyPair()
            else
                KeyPairGenerator.getInstance("EC", "SunEC").run { initialize(ECGenParameterSpec("secp256r1")); generateKeyPair() }
            entries[spec.keystoreAlias] = Entry(pair.private, KeyCertificate(pair.public))
            return pair
        }
    }

    /** The key store over [entries]: load, containsAlias, getKey, getCertificate and deleteEntry. */
    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineContainsAlias(alias: String) = entries.containsKey(alias)
        override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias]?.private
        override fun engineGetCertificate(alias: String): Certificate? = entries[alias]?.certificate
        override fun engineDeleteEntry(alias: String) { entries.remove(alias) }

        override fun engineGetCertificateChain(alias: String): Array<Certificate> = throw UnsupportedOperationException()
        override fun engineGetCreationDate(alias: String): Date = throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineAliases(): Enumeration<String> = throw UnsupportedOperationException()
        override fun engineSize(): Int = throw UnsupportedOperationException()
        override fun engineIsKeyEntry(alias: String): Boolean = throw UnsupportedOperationException()
        override fun engineIsCertificateEntry(alias: String): Boolean = throw UnsupportedOperationException()
        override fun engineGetCertificateAlias(cert: Certificate): String = throw UnsupportedOperationException()
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()
    }
}
