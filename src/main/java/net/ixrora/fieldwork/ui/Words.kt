/*
 * Turns sensor readings, skip reasons, score breakdowns, signal kinds and rarity levels into the
 * text the UI shows. Labels come from string resources through tr, while glyphs and unit suffixes
 * are literals. got builds on value, adding an empty marker or a skip reason. kind first tries a
 * resource found by naming convention (findName) and then its own table. Numbers are formatted in
 * the device's default locale.
 */
package net.ixrora.fieldwork.ui

import java.util.Locale

import net.ixrora.birderlands.Kit
import net.ixrora.birderlands.tr
import net.ixrora.fieldwork.R
import net.ixrora.fieldwork.engine.Earned
import net.ixrora.fieldwork.engine.Rarity
import net.ixrora.fieldwork.engine.Sensor
import net.ixrora.fieldwork.sense.Got
import net.ixrora.fieldwork.sense.Why

/** Display strings: sensor labels and glyphs, readings, skip reasons and rarities. */

val Sensor.icon: String get() = when (this) {
    Sensor.MOTION -> "🫨"; Sensor.LIGHT -> "💡"; Sensor.PRESSURE -> "🌡"; Sensor.MAGNET -> "🧲"
    Sensor.SKY -> "🛰"; Sensor.SIGNAL -> "📶"; Sensor.WIFI -> "🛜"; Sensor.BLUETOOTH -> "🔵"
    Sensor.RADIOS -> "📻"; Sensor.AIR -> "💧"
}

/**
 * Each of these when expressions over an enum must cover every constant, so adding a Sensor value
 * stops compilation until it is mapped here.
 */
val Sensor.title: String get() = tr(when (this) {
    Sensor.MOTION -> R.string.fw_s_motion;     Sensor.LIGHT -> R.string.fw_s_light
    Sensor.PRESSURE -> R.string.fw_s_pressure; Sensor.MAGNET -> R.string.fw_s_magnet
    Sensor.SKY -> R.string.fw_s_sky;           Sensor.SIGNAL -> R.string.fw_s_signal
    Sensor.WIFI -> R.string.fw_s_wifi;         Sensor.BLUETOOTH -> R.string.fw_s_ble
    Sensor.RADIOS -> R.string.fw_s_radios;     Sensor.AIR -> R.string.fw_s_air
})

val Sensor.body: String get() = tr(when (this) {
    Sensor.MOTION -> R.string.fw_s_motion_body;     Sensor.LIGHT -> R.string.fw_s_light_body
    Sensor.PRESSURE -> R.string.fw_s_pressure_body; Sensor.MAGNET -> R.string.fw_s_magnet_body
    Sensor.SKY -> R.string.fw_s_sky_body;           Sensor.SIGNAL -> R.string.fw_s_signal_body
    Sensor.WIFI -> R.string.fw_s_wifi_body;         Sensor.BLUETOOTH -> R.string.fw_s_ble_body
    Sensor.RADIOS -> R.string.fw_s_radios_body;     Sensor.AIR -> R.string.fw_s_air_body
})

/**
 * Formats to d decimal places in the default locale, so formatDecimals(3.14159, 2) gives "3.14" in
 * English but "3,14" in German; with d = 0, 12.6 becomes "13".
 */
private fun formatDecimals(v: Double, d: Int = 0): String = String.format(Locale.getDefault(), "%.${d}f", v)

/**
 * extra holds side values by key, and a missing key counts as 0 or as absent. Counts use toInt,
 * which truncates, so SIGNAL with gen 4.0 and v 3.7 passes 4 and 3 to fw_v_gen unless no_service
 * is positive.
 */
fun value(s: Sensor, v: Double, extra: Map<String, Double> = emptyMap()): String = when (s) {
    Sensor.MOTION   -> tr(R.string.fw_v_shake, formatDecimals(v, 2)) + if ((extra["moving"] ?: 0.0) > 0) " · ${tr(R.string.fw_moving)}" else ""
    Sensor.LIGHT    -> "${formatDecimals(v)} lux"
    Sensor.PRESSURE -> "${formatDecimals(v, 1)} hPa"
    Sensor.MAGNET   -> "${formatDecimals(v, 1)} µT"
    Sensor.SKY      -> tr(R.string.fw_v_sats, v.toInt())
    Sensor.SIGNAL   -> if ((extra["no_service"] ?: 0.0) > 0) tr(R.string.fw_v_no_service) else tr(R.string.fw_v_gen, (extra["gen"] ?: 0.0).toInt(), v.toInt())
    Sensor.WIFI     -> tr(R.string.fw_v_networks, v.toInt())
    Sensor.BLUETOOTH -> tr(R.string.fw_v_devices, v.toInt())
    Sensor.RADIOS   -> tr(R.string.fw_v_radios, v.toInt())
    // With v = 21.46 and humidity_pct = 40.2 this gives "21.5 °C · 40%"; without that key only the
    // temperature is shown.
    Sensor.AIR      -> formatDecimals(v, 1) + " °C" + (extra["humidity_pct"]?.let { " · ${formatDecimals(it)}%" } ?: "")
}

/**
 * An empty Value gets the fw_empty suffix for every sensor except SIGNAL; a Skip shows only the
 * reason text, never a reading.
 */
fun got(s: Sensor, g: Got): String = when (g) {
    is Got.Value ->
        if (g.empty && s != Sensor.SIGNAL) "${value(s, g.value, g.extra)} · ${tr(R.string.fw_empty)}"
        else value(s, g.value, g.extra)
    is Got.Skip -> tr(when (g.why) {
        Why.NO_PART -> R.string.fw_skip_no_part;    Why.NO_PERMISSION -> R.string.fw_skip_permission
        Why.TURNED_OFF -> R.string.fw_skip_off;     Why.RESTING -> R.string.fw_skip_resting
        Why.FAILED -> R.string.fw_skip_failed
    })
}

/**
 * A repeat suppresses both the no-fix and crowd chips, and freshEver wins over freshToday, so at
 * most one freshness chip appears. For example, repeat false, hadFix false, freshToday 2 and rare
 * 1 give the no-fix, fresh-today and rare texts joined by " · ". If nothing applies, the result is
 * an empty string.
 */
fun why(e: Earned, hadFix: Boolean): String {
    val parts = mutableListOf<String>()
    if (e.repeat) parts += tr(R.string.fw_why_repeat)
    if (!hadFix && !e.repeat) parts += tr(R.string.fw_why_no_fix)
    if (e.freshEver > 0) parts += tr(R.string.fw_why_fresh_ever)
    else if (e.freshToday > 0) parts += tr(R.string.fw_why_fresh_today)
    if (e.rare > 0) parts += tr(R.string.fw_why_rare)
    if (e.complete > 0) parts += tr(R.string.fw_why_complete)
    if (e.crowd && !e.repeat) parts += tr(R.string.fw_crowd_chip)
    return parts.joinToString(" · ")
}

/*
 unknown kinds fall back to the raw id; cellular generations are upper-cased.
*/

fun kind(k: String): String {
    // findName("gps") already resolves fw_k_gps, the same resource the table below names, so the
    // table is reached only for ids with no resource or whose text equals the id.
    findName(k).let { if (it != k) return it }
    // The fallback upper-cases only "2g" to "5g", so "5g" becomes "5G" while "6g" or any other
    // unknown id is returned unchanged.
    return when (k) {
        "gps" -> tr(R.string.fw_k_gps);      "glonass" -> tr(R.string.fw_k_glonass)
        "galileo" -> tr(R.string.fw_k_galileo); "beidou" -> tr(R.string.fw_k_beidou)
        "qzss" -> tr(R.string.fw_k_qzss);    "navic" -> tr(R.string.fw_k_navic)
        "sbas" -> tr(R.string.fw_k_sbas)
        "ghz2_4" -> tr(R.string.fw_k_ghz2_4); "ghz5" -> tr(R.string.fw_k_ghz5)
        "ghz6" -> tr(R.string.fw_k_ghz6);    "flipper" -> tr(R.string.fw_k_flipper)
        "meshtastic" -> tr(R.string.fw_k_meshtastic); "hone" -> tr(R.string.fw_k_hone)
        else -> if (k.matches(Regex("[2-5]g"))) k.uppercase() else k
    }
}

/** Looks up a shipped string named fw_k_<id>; returns the id itself when there is none. */
fun findName(id: String): String {
    val ctx = Kit.ctx
    val res = ctx.resources
    val key = "fw_k_$id"
    // getIdentifier returns 0 when no string resource of that name exists in this package, which
    // sends the caller back the raw id.
    val resId = res.getIdentifier(key, "string", ctx.packageName)
    return if (resId != 0) ctx.getString(resId) else id
}

val Rarity.label: String get() = tr(when (this) {
    Rarity.COMMON -> R.string.fw_r_common;     Rarity.UNCOMMON -> R.string.fw_r_uncommon
    Rarity.RARE -> R.string.fw_r_rare;         Rarity.EPIC -> R.string.fw_r_epic
})
