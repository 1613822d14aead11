/*
 * Holds a fixed list of towns and resolves a coordinate to the closest one within a radius.
 * nearest pairs every town with its km distance from the given point, drops any farther than
 * maxKm, and returns the smallest, or null when none remain. If two towns are equally close,
 * minByOrNull returns the one earlier in the list. Nothing here changes after the list is built.
 */
package net.ixrora.birderlands.data

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A small built-in gazette of towns with nearest-wins resolution by
 * great-circle distance.
 *
 * Distances are great-circle (haversine). Fine at this scale; no need for the
 * fancier geodesic models here.
 */
object Towns {
    /**
     * lat and lng are decimal degrees, which km converts to radians, and country holds a
     * two-letter code.
     */
    data class Town(val name: String, val country: String, val lat: Double, val lng: Double, val county: String, val state: String)

    /** El Salvador's big towns plus a few US seeds. */
    val all: List<Town> = listOf(
        Town("San Salvador", "SV", 13.6929, -89.2182, "San Salvador Centro", "San Salvador"),
        Town("Antiguo Cuscatlán", "SV", 13.6667, -89.2500, "La Libertad Este", "La Libertad"),
        Town("Santa Tecla", "SV", 13.6769, -89.2797, "La Libertad Sur", "La Libertad"),
        Town("Apopa", "SV", 13.8072, -89.1792, "San Salvador Oeste", "San Salvador"),
        Town("Nejapa", "SV", 13.8167, -89.2333, "San Salvador Oeste", "San Salvador"),
        Town("Soyapango", "SV", 13.7100, -89.1400, "San Salvador Este", "San Salvador"),
        Town("Mejicanos", "SV", 13.7403, -89.2131, "San Salvador Centro", "San Salvador"),
        Town("Ilopango", "SV", 13.7017, -89.1094, "San Salvador Este", "San Salvador"),
        Town("La Libertad", "SV", 13.4883, -89.3222, "La Libertad Costa", "La Libertad"),
        Town("Santa Ana", "SV", 13.9942, -89.5597, "Santa Ana Centro", "Santa Ana"),
        Town("San Miguel", "SV", 13.4833, -88.1833, "San Miguel Centro", "San Miguel"),
        // ohio seeds
        Town("Columbus", "US", 39.9612, -82.9988, "Franklin County", "Ohio"),
        Town("Westerville", "US", 40.1262, -82.9291, "Franklin County", "Ohio"),
        // one texas seed
        Town("Austin", "US", 30.2672, -97.7431, "Travis County", "Texas")
    )

    /** Nearest town within [maxKm], or null. */
    fun nearest(lat: Double, lng: Double, maxKm: Double = 25.0): Town? =
        all.map { it to km(lat, lng, it.lat, it.lng) }
            .filter { it.second <= maxKm }
            .minByOrNull { it.second }?.first

    /** Haversine, kilometers. */
    fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        // The mean Earth radius in km, so the result comes out in kilometres.
        val r = 6371.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
        // For example, San Salvador to Santa Tecla gives h ≈ 2.9e-7, so 2 × 6371 × asin(5.4e-4) ≈
        // 6.9 km, well inside nearest's default 25 km.
        return 2 * r * asin(sqrt(h))
    }
}
