/*
 * Encodes coordinates to geohash strings, decodes a hash to its cell centre, and measures
 * haversine distance between two cell centres. Encoding and decoding both halve the longitude and
 * latitude ranges in turn, longitude first, at five bits per character.
 */
package net.ixrora.birderlands.engine

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object Geohash {
    private const val B32 = "0123456789bcdefghjkmnpqrstuvwxyz"

    fun encode(lat: Double, lon: Double, precision: Int = 7): String {
        var latR = -90.0 to 90.0
        var lonR = -180.0 to 180.0
        var even = true; var bit = 0; var idx = 0
        val sb = StringBuilder()
        // Each loop takes one bit, so the default precision of 7 gives 35 bits.
        while (sb.length < precision) {
            if (even) {
                val m = (lonR.first + lonR.second) / 2
                // 16 shr bit sets bits from the most significant down, so bit 0 sets 16 and bit 4
                // sets 1.
                if (lon >= m) { idx = idx or (16 shr bit); lonR = m to lonR.second } else lonR = lonR.first to m
            } else {
                val m = (latR.first + latR.second) / 2
                if (lat >= m) { idx = idx or (16 shr bit); latR = m to latR.second } else latR = latR.first to m
            }
            even = !even
            // Post-increment means that after the fifth bit the index forms a full character, then
            // resets.
            if (bit++ == 4) { sb.append(B32[idx]); bit = 0; idx = 0 }
        }
        return sb.toString()
    }

    fun center(hash: String): Pair<Double, Double> {
        var latR = -90.0 to 90.0
        var lonR = -180.0 to 180.0
        var even = true
        for (c in hash) {
            val idx = B32.indexOf(c)
            // Reads each character's five bits most significant first, matching the order in
            // encode.
            for (b in 4 downTo 0) {
                val on = (idx shr b) and 1 == 1
                if (even) {
                    val m = (lonR.first + lonR.second) / 2
                    lonR = if (on) m to lonR.second else lonR.first to m
                } else {
                    val m = (latR.first + latR.second) / 2
                    latR = if (on) m to latR.second else latR.first to m
                }
                even = !even
            }
        }
        // Midpoint of the final box, as latitude then longitude.
        return (latR.first + latR.second) / 2 to (lonR.first + lonR.second) / 2
    }

    // Haversine distance between the two cell centres
    fun meters(a: String, b: String): Double {
        val (la1, lo1) = center(a); val (la2, lo2) = center(b)
        // Mean Earth radius in metres, so the result is in metres.
        val r = 6_371_000.0
        val dLa = Math.toRadians(la2 - la1); val dLo = Math.toRadians(lo2 - lo1)
        val h = sin(dLa / 2).pow(2) +
            cos(Math.toRadians(la1)) * cos(Math.toRadians(la2)) * sin(dLo / 2).pow(2)
        return 2 * r * asin(sqrt(h))
    }
}
