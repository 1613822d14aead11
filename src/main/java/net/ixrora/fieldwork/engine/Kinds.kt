/*
 * Holds the fixed species catalogue and turns one sensor Reading into the ids of the species it
 * reveals. ALL is built once and indexed by id into BY, which of(id) reads, while of(sensor)
 * filters ALL on each call. spot branches on the reading's sensor. Some sensors add one id per
 * positive extra entry; others pick exactly one band from the value. Every id spot can return is
 * present in ALL, so of(id) always resolves it.
 */
package net.ixrora.fieldwork.engine

/**
 * The species catalogue, and the thresholds that turn a reading into finds.
 */
object Kinds {
    /** Reading value at which the sky counts as full. */
    const val SKY_FULL = 40
    /** Wi-Fi networks that count as a swarm. */
    const val WIFI_SWARM = 40
    /** BLE devices that count as a swarm. */
    const val BLE_SWARM = 25

    /** What a trail can hold. */
    val ALL: List<Kind> = buildList {
        // These short aliases keep each catalogue row on one line. s appends a Kind to the list
        // being built, so the order of the rows is the order of ALL.
        val c = Rarity.COMMON; val u = Rarity.UNCOMMON
        val r = Rarity.RARE;   val e = Rarity.EPIC
        fun s(id: String, sensor: Sensor, rarity: Rarity, icon: String) = add(Kind(id, sensor, rarity, icon))

        // satellites
        s("gps", Sensor.SKY,       c, "🛰️")
        s("galileo", Sensor.SKY,   u, "🛰️")
        s("glonass", Sensor.SKY,   u, "🛰️")
        s("beidou", Sensor.SKY,    u, "🛰️")
        s("sbas", Sensor.SKY,      r, "📡")
        s("qzss", Sensor.SKY,      r, "🛰️")
        s("navic", Sensor.SKY,     e, "🛰️")
        s("sky_full", Sensor.SKY,  r, "🌌")
        s("sky_dark", Sensor.SKY,  r, "🌑")
        // the air
        s("g4", Sensor.SIGNAL,     c, "📶")
        s("g5", Sensor.SIGNAL,     u, "📶")
        s("g3", Sensor.SIGNAL,     u, "📶")
        s("g2", Sensor.SIGNAL,     r, "📶")
        s("dead_zone", Sensor.SIGNAL, e, "🚫")
        s("ghz2_4", Sensor.WIFI,   c, "📡")
        s("ghz5", Sensor.WIFI,     c, "📡")
        s("wifi_swarm", Sensor.WIFI, u, "🐝")
        s("ghz6", Sensor.WIFI,     r, "✨")
        s("wifi_none", Sensor.WIFI, r, "🏜️")
        s("ble_some", Sensor.BLUETOOTH, c, "🔷")
        s("ble_swarm", Sensor.BLUETOOTH, u, "🐝")
        s("ble_none", Sensor.BLUETOOTH, u, "🕳️")
        // the mesh
        s("hone", Sensor.RADIOS,   r, "🍯")
        s("meshtastic", Sensor.RADIOS, r, "🕸️")
        s("flipper", Sensor.RADIOS, e, "🐬")
        // the light
        s("light_indoor", Sensor.LIGHT, c, "💡")
        s("light_day", Sensor.LIGHT, c, "⛅")
        s("light_dim", Sensor.LIGHT, c, "🕯️")
        s("light_sun", Sensor.LIGHT, u, "☀️")
        s("light_dark", Sensor.LIGHT, u, "🌚")
        s("light_blaze", Sensor.LIGHT, r, "🔆")
        // the sky overhead
        s("p_fair", Sensor.PRESSURE, c, "🌤️")
        s("p_low", Sensor.PRESSURE, u, "🌧️")
        s("p_high", Sensor.PRESSURE, u, "🌞")
        s("p_storm", Sensor.PRESSURE, r, "⛈️")
        s("p_heights", Sensor.PRESSURE, r, "🏔️")
        // the invisible field
        s("m_earth", Sensor.MAGNET, c, "🧭")
        s("m_strong", Sensor.MAGNET, u, "🧲")
        s("m_quiet", Sensor.MAGNET, r, "🫧")
        s("m_anomaly", Sensor.MAGNET, r, "🌀")
        // the ground
        s("mo_still", Sensor.MOTION, c, "🪨")
        s("mo_moving", Sensor.MOTION, c, "🚶")
        s("mo_hum", Sensor.MOTION, u, "〰️")
        s("mo_rough", Sensor.MOTION, r, "🌋")
        // the air itself — ambient temperature
        s("a_mild", Sensor.AIR, c, "🌡️")
        s("a_cold", Sensor.AIR, u, "🧊")
        s("a_hot", Sensor.AIR, u, "🔥")
        s("a_freeze", Sensor.AIR, r, "❄️")
        s("a_scorch", Sensor.AIR, r, "🏜️")
    }

    /**
     * This is the index for of(id). associateBy keeps the last Kind if an id repeats, and the ids
     * in ALL are all distinct.
     */
    private val BY: Map<String, Kind> = ALL.associateBy { it.id }

    /** Ids of the species whose names are fixed. */
    val FIXED_NAMES: Set<String> = setOf(
        "gps", "galileo", "glonass", "beidou", "sbas", "qzss", "navic",
        "g2", "g3", "g4", "g5",
        "ghz2_4", "ghz5", "ghz6",
        "hone", "meshtastic", "flipper",
    )

    /**
     * Returns null for an id that is not in the catalogue.
     */
    fun of(id: String): Kind? = BY[id]

    /**
     * Scans ALL on every call and keeps the catalogue order.
     */
    fun of(s: Sensor): List<Kind> = ALL.filter { it.sensor == s }

    /**
     * Turn one reading into the species present in it.
     */
    fun spot(r: Reading): List<String> {
        // extra maps a key to a count or flag. A missing key is read as 0.0, so only strictly
        // positive entries count.
        val v = r.value; val x = r.extra
        return when (r.sensor) {
            Sensor.SKY -> {
                // An empty sky yields only sky_dark. Otherwise the list holds one id per
                // constellation with a positive extra, plus sky_full at 40 or more. For example,
                // value 42 with gps and galileo extras gives [gps, galileo, sky_full]. The list
                // can be empty.
                if (r.empty) listOf("sky_dark")
                else listOf("gps", "galileo", "glonass", "beidou", "sbas", "qzss", "navic")
                    .filter { (x[it] ?: 0.0) > 0 } +
                    listOfNotNull(if (v >= SKY_FULL) "sky_full" else null)
            }
            // no_service takes priority over gen. gen is truncated by toInt, so 4.9 gives g4, and
            // a gen outside 2 to 5 gives an empty list.
            Sensor.SIGNAL ->
                if ((x["no_service"] ?: 0.0) > 0) listOf("dead_zone")
                else listOfNotNull(when ((x["gen"] ?: 0.0).toInt()) {
                    5 -> "g5"; 4 -> "g4"; 3 -> "g3"; 2 -> "g2"; else -> null
                })
            Sensor.WIFI ->
                if (r.empty) listOf("wifi_none")
                else listOf("ghz2_4", "ghz5", "ghz6").filter { (x[it] ?: 0.0) > 0 } +
                    listOfNotNull(if (v >= WIFI_SWARM) "wifi_swarm" else null)
            // This branch always returns exactly one id. The empty test comes before the swarm
            // test, so an empty reading is ble_none whatever its value.
            Sensor.BLUETOOTH ->
                listOf(when {
                    r.empty -> "ble_none"
                    v >= BLE_SWARM -> "ble_swarm"
                    else -> "ble_some"
                })
            // May return none, one or several of the three ids.
            Sensor.RADIOS ->
                listOf("hone", "meshtastic", "flipper").filter { (x[it] ?: 0.0) > 0 }
            // Each band includes its lower bound and excludes its upper one: 50.0 is light_indoor,
            // 999.9 is light_indoor, and 1000.0 is light_day.
            Sensor.LIGHT -> listOf(
                when {
                    v < 1.0 -> "light_dark"
                    v < 50.0 -> "light_dim"
                    v < 1000.0 -> "light_indoor"
                    v < 20000.0 -> "light_day"
                    v < 80000.0 -> "light_sun"
                    else -> "light_blaze"
                }
            )
            // Upper bounds are strict except for p_fair's: 1008 is p_fair, 1022 is p_fair, and
            // 1022.5 is p_high.
            Sensor.PRESSURE -> listOf(
                when {
                    v < 850 -> "p_heights"
                    v < 990 -> "p_storm"
                    v < 1008 -> "p_low"
                    v <= 1022 -> "p_fair"
                    else -> "p_high"
                }
            )
            // 25 is m_earth, 70 stays m_earth, and 200 stays m_strong.
            Sensor.MAGNET -> listOf(
                when {
                    v < 25 -> "m_quiet"
                    v <= 70 -> "m_earth"
                    v <= 200 -> "m_strong"
                    else -> "m_anomaly"
                }
            )
            // 0.5 and 3.0 are both mo_moving; only values above 3.0 are mo_rough.
            Sensor.MOTION ->
                listOf(
                    when {
                        v < 0.05 -> "mo_still"
                        v < 0.5 -> "mo_hum"
                        v <= 3.0 -> "mo_moving"
                        else -> "mo_rough"
                    }
                )
            // 0.0 is a_cold, 26.0 is a_mild, 35.0 is a_hot, and 35.1 is a_scorch.
            Sensor.AIR -> listOf(
                when {
                    v < 0.0 -> "a_freeze"
                    v < 12.0 -> "a_cold"
                    v <= 26.0 -> "a_mild"
                    v <= 35.0 -> "a_hot"
                    else -> "a_scorch"
                }
            )
        }
    }
}
