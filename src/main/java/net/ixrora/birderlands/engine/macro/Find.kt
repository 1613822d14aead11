/*
 * Builds a driving-directions link to a map pin with shortened coordinates.
 */
package net.ixrora.birderlands.engine.macro

import kotlin.math.roundToLong

/**
 * The Google Maps public directions URL to the pin, with coordinates rounded to five decimals.
 */
fun directionsUrl(pin: LL): String =
    "https://www.google.com/maps/dir/?api=1" +
        "&destination=${round5(pin.lat)},${round5(pin.lng)}&travelmode=driving"

/**
 * Scales up, rounds half up to a long, then scales back: 51.1234567 becomes 51.12346.
 */
private fun round5(x: Double): Double = (x * 100000.0).roundToLong() / 100000.0
