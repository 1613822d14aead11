package net.ixrora.birderlands.engine.macro

import com.uber.h3core.H3Core

/**
 * Thin facade over Uber's H3 (`com.uber.h3core`). [isValid] returns false for
 * strings that aren't H3 cells.
 */
internal object H3 {
    // On Android the native library comes from the system; other JVMs use the bundled one.
    val core: H3Core by lazy {
        val vendor = System.getProperty("java.vendor").orEmpty()
        if (vendor.contains("android", ignoreCase = true)) H3Core.newSystemInstance() else H3Core.newInstance()
    }

    fun cell(
        lat: Double,
        lng: Double,
        res: Int,
    ): String = core.latLngToCellAddress(lat, lng, res)

    fun resolution(cell: String): Int = core.getResolution(cell)

    fun isValid(cell: String): Boolean = runCatching { core.isValidCell(cell) }.getOrDefault(false)

    fun parent(
        cell: String,
        res: Int,
    ): String = core.cellToParentAddress(cell, res)

    fun disk(
        cell: String,
        k: Int,
    ): List<String> = core.gridDisk(cell, k)

    fun center(cell: String): Pair<Double, Double> {
        val ll = core.cellToLatLng(cell)
        return ll.lat to ll.lng
    }

    fun boundary(cell: String): List<Pair<Double, Double>> = core.cellToBoundary(cell).map { it.lat to it.lng }

    fun distance(
        a: String,
        b: String,
    ): Long = core.gridDistance(a, b)
}
