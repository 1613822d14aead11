/*
 * Park area built from polygon rings, where a point counts as inside only if the park is public,
 * inside the outer rings and outside the inner ones.
 */
package net.ixrora.birderlands.engine.macro

data class Park(
    val id: String, override val name: String,
    val outer: List<List<LL>>, val inner: List<List<LL>> = emptyList(),
    val access: String? = null, val ownership: String? = null, override val kind: String = "park",
) : Area {
    /**
     * Privately owned parks count as public only with access yes, public or permissive.
     */
    override val public: Boolean get() =
        (access == null || access !in setOf("private", "no", "customers", "permit", "destination")) &&
        (ownership != "private" || access in setOf("yes", "public", "permissive"))
    override val openGround: Boolean get() = kind == "beach" || kind == "plaza"

    override fun contains(p: LL): Boolean = public && crossings(outer, p) && !crossings(inner, p)

    /** Even-odd ray casting over all rings. */
    private fun crossings(lines: List<List<LL>>, p: LL): Boolean {
        var inside = false
        for (ring in lines) for (i in 0 until ring.size - 1) {
            val a = ring[i]; val b = ring[i + 1]
            // Each edge crossed by a rightward ray flips the result, and rings are read point to
            // next point without wrapping, so each ring must repeat its first point.
            if ((a.lat > p.lat) != (b.lat > p.lat) && p.lng < (b.lng - a.lng) * (p.lat - a.lat) / (b.lat - a.lat) + a.lng) inside = !inside
        }
        return inside
    }
}
