package net.ixrora.birderlands.engine.macro

/**
 * The macro map's H3 grid: tactical cells at res [TACTICAL], zones at res [ZONE].
 */
object Grid {
    const val TACTICAL = 9
    const val ZONE = 8

    fun cell(lat: Double, lng: Double, res: Int = TACTICAL): String = H3.cell(lat, lng, res)

    fun res(cell: String): Int = H3.resolution(cell)

    fun valid(cell: String): Boolean = H3.isValid(cell)

    // Tactical parent of a cell, or null if the string isn't a valid cell or is
    // coarser than the tactical resolution.
    fun tactical(cell: String): String? = if (valid(cell) && res(cell) >= TACTICAL) H3.parent(cell, TACTICAL) else null

    // Zone parent of a cell; the cell itself when it is already at or above the zone res.
    fun zone(cell: String): String = if (res(cell) > ZONE) H3.parent(cell, ZONE) else cell

    // H3 parent at any resolution; the cell itself when it is already at or above [resolution].
    fun parent(cell: String, resolution: Int): String =
        if (res(cell) > resolution) H3.parent(cell, resolution) else cell

    fun disk(cell: String, k: Int): List<String> = if (k < 0) emptyList() else H3.disk(cell, k)

    fun center(cell: String): Pair<Double, Double> = H3.center(cell)

    fun boundary(cell: String): List<Pair<Double, Double>> = H3.boundary(cell)

    // Grid distance between two cells (Long.MAX_VALUE when H3 can't compute it).
    fun steps(a: String, b: String): Long =
        try {
            H3.distance(a, b)
        } catch (_: Throwable) {
            Long.MAX_VALUE
        }
}
