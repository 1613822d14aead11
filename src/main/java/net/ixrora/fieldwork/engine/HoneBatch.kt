/*
 * Builds the hash and the two JSON strings for committing a batch of sensor readings:
 * commitMessage is the text to sign, commitBody carries the resulting signature, and both embed
 * the same batch hash.
 */
package net.ixrora.fieldwork.engine

import net.ixrora.birderlands.engine.archive.hex
import net.ixrora.birderlands.engine.archive.sha256

/** Batches of readings, made signable: the record carries the batch hash. */
object HoneBatch {
    /** SHA-256 over the readings' lines, sorted by time. */
    fun hash(readings: List<Reading>): String {
        // Sorting by time makes the hash independent of list order; readings with equal times keep
        // their input order.
        val lines = readings.sortedBy { it.at }.joinToString("\n") { it.line() }
        return sha256(lines.encodeToByteArray()).hex()
    }

    /** The commit's signable form, with `sensor_type` inside and the owner as `signed_by`. */
    fun commitMessage(chainId: String, sensorId: String, owner: String, readings: List<Reading>, sensor: Sensor): String =
        buildString {
            // Keys are written in a fixed order, so equal inputs give the same signable string.
            append('{')
            str("chain_id", chainId); append(',')
            str("type", "SENSOR_DATA_COMMIT"); append(',')
            str("sensor_id", sensorId); append(',')
            str("owner", owner); append(',')
            str("batch_hash", hash(readings)); append(',')
            append("\"reading_count\":").append(readings.size); append(',')
            str("sensor_type", sensor.wire); append(',')
            str("signed_by", owner)
            append('}')
        }

    /** The commit body: the same facts plus the signature. */
    fun commitBody(sensorId: String, owner: String, readings: List<Reading>, sensor: Sensor, signature: String): String =
        buildString {
            // Unlike the message, this drops chain_id and type and puts signature where signed_by
            // was.
            append('{')
            str("sensor_id", sensorId); append(',')
            str("owner", owner); append(',')
            str("batch_hash", hash(readings)); append(',')
            append("\"reading_count\":").append(readings.size); append(',')
            str("sensor_type", sensor.wire); append(',')
            str("signature", signature)
            append('}')
        }
}
