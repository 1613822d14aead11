/*
 * Packs named byte arrays into one ZIP archive and reads it back. write emits each local header
 * with its body in name order, then appends the central directory and the end record. entries
 * parses that directory, starting from the end record. data follows an Entry's offset to one body,
 * then inflates and CRC-checks it. Out is a growable little-endian buffer used for both header
 * streams.
 */
package net.ixrora.birderlands.engine.archive

import kotlin.math.max
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** Minimal ZIP writer and reader for the book format. Encrypted entries (flag bit 0) are rejected when read. */
object Zip {
    fun write(files: Map<String, ByteArray>, at: Long): ByteArray {
        val local = Out(); val central = Out(); val (t, d) = dos(at); var n = 0
        files.entries.sortedBy { it.key }.forEach { (name, raw) ->
            val nameBytes = name.encodeToByteArray()
            // Deflate (method 8) is kept only when strictly smaller; otherwise the bytes are
            // stored (method 0), so empty or incompressible files stay raw.
            val (method, body) = deflateRaw(raw).takeIf { it.size < raw.size }?.let { 8 to it } ?: (0 to raw)
            // offset is where this local header starts, and the central directory entry records it
            // as the entry's offset.
            val crc = crc32(raw); val offset = local.size
            local.i32(0x04034b50); local.i16(20); local.i16(0x0800); local.i16(method); local.i16(t); local.i16(d); local.i32(crc); local.i32(body.size); local.i32(raw.size); local.i16(nameBytes.size); local.i16(0); local.bytes(nameBytes); local.bytes(body)
            central.i32(0x02014b50); central.i16(20); central.i16(20); central.i16(0x0800); central.i16(method); central.i16(t); central.i16(d); central.i32(crc); central.i32(body.size); central.i32(raw.size); central.i16(nameBytes.size); central.i16(0); central.i16(0); central.i16(0); central.i16(0); central.i32(0); central.i32(offset); central.bytes(nameBytes)
            n++
        }
        // The central directory begins right after the last local body, so cd is its offset in the
        // finished archive.
        val cd = local.size; val cdBytes = central.toByteArray(); local.bytes(cdBytes)
        local.i32(0x06054b50); local.i16(0); local.i16(0); local.i16(n); local.i16(n); local.i32(cdBytes.size); local.i32(cd); local.i16(0)
        return local.toByteArray()
    }

    data class Entry(val name: String, val flags: Int, val method: Int, val crc: Int, val packed: Int, val size: Int, val offset: Int)

    fun entries(zip: ByteArray): List<Entry> {
        /**
         * Scans backwards for the end-record signature, no further than a 22-byte record plus a
         * maximal 65535-byte comment, and throws when none is found.
         */
        val eocd = (zip.size - 22).downTo(max(0, zip.size - 65557)).firstOrNull { u32(zip, it) == 0x06054b50 } ?: throw IllegalArgumentException("not a zip")
        val count = u16(zip, eocd + 10); val start = u32(zip, eocd + 16); var p = start
        return List(count) {
            require(u32(zip, p) == 0x02014b50) { "bad zip directory" }
            // p moves past the fixed 46-byte header plus the name, extra and comment fields to
            // reach the next record.
            val flags = u16(zip, p + 8); val method = u16(zip, p + 10); val crc = u32(zip, p + 16); val packed = u32(zip, p + 20); val size = u32(zip, p + 24); val nameLen = u16(zip, p + 28); val extra = u16(zip, p + 30); val comment = u16(zip, p + 32); val offset = u32(zip, p + 42); val name = zip.decodeToString(p + 46, p + 46 + nameLen); p += 46 + nameLen + extra + comment
            Entry(name, flags, method, crc, packed, size, offset)
        }
    }

    fun data(zip: ByteArray, e: Entry): ByteArray {
        require(e.flags and 1 == 0) { "encrypted" }
        require(u32(zip, e.offset) == 0x04034b50) { "bad zip entry" }
        // The body starts after the 30-byte local header and that header's own name and extra
        // lengths, which may differ from the central directory's.
        val at = e.offset + 30 + u16(zip, e.offset + 26) + u16(zip, e.offset + 28)
        require(e.packed >= 0 && at + e.packed <= zip.size) { "truncated zip" }
        val packed = zip.copyOfRange(at, at + e.packed)
        val clear = when (e.method) {
            0 -> packed
            8 -> inflateRaw(packed, e.size)
            else -> throw IllegalArgumentException("zip method ${e.method}")
        }
        // Both the declared size and the CRC must match, which catches a short inflate or altered
        // bytes.
        require(clear.size == e.size && crc32(clear) == e.crc) { "zip entry damaged: ${e.name}" }
        return clear
    }

    private class Out {
        private var buf = ByteArray(4096); var size = 0; private set
        /**
         * Grows to at least double the capacity: with size 4000, writing 200 bytes gives 8192.
         */
        private fun room(n: Int) { if (size + n > buf.size) buf = buf.copyOf(maxOf(buf.size * 2, size + n)) }
        fun i16(v: Int) { room(2); buf[size++] = (v and 255).toByte(); buf[size++] = (v ushr 8 and 255).toByte() }
        fun i32(v: Int) { i16(v and 0xFFFF); i16(v ushr 16) }
        fun bytes(b: ByteArray) { room(b.size); b.copyInto(buf, size); size += b.size }
        fun toByteArray() = buf.copyOf(size)
    }

    private fun u16(b: ByteArray, i: Int) = (b[i].toInt() and 255) or (b[i + 1].toInt() and 255 shl 8)
    private fun u32(b: ByteArray, i: Int) = (u16(b, i) ) or (u16(b, i + 2) shl 16)

    private fun dos(at: Long): Pair<Int, Int> {
        // Clamping keeps the year field non-negative; times are taken in UTC, and seconds are
        // halved to fit the two-second resolution.
        val dt = Instant.fromEpochSeconds(max(at, 315_532_800)).toLocalDateTime(TimeZone.UTC)
        val t = dt.hour shl 11 or (dt.minute shl 5) or (dt.second / 2)
        val d = (dt.year - 1980 shl 9) or (dt.monthNumber shl 5) or dt.dayOfMonth
        return t to d
    }
}
