/*
 * Reads suburb, quarter and neighbourhood place points from the map's vector tiles, turns them
 * into one name per grid block, and stores those names in shared preferences keyed by cell id.
 * learn runs the whole path for the blocks around a point: query the tiles, build Label values,
 * pass block centres to assign, then write or clear each block's entry. assign takes no Context,
 * and of only reads back what learn stored.
 */
package net.ixrora.birderlands.data

import android.content.Context
import net.ixrora.birderlands.engine.macro.Grid
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.sources.VectorSource
import org.maplibre.geojson.Point

/**
 * Offline neighborhood/quarter lookup for fine tile attribution.
 *
 * Map data carries `suburb`/`quarter`/`neighbourhood` place labels; we read
 * them off the tiles while they're on screen, then assign each sampling
 * block a label name:
 *
 *  1. each block takes the nearest label of the first kind (in [REACH_KM]
 *     order) that has a candidate within that kind's reach;
 *  2. a name must be picked by ≥[MIN_BLOCKS] blocks to stand on its own;
 *     other blocks fall back to the nearest such name within 3 km, or null.
 */
object Neighborhoods {
    private const val SRC = "openmaptiles"
    private const val MIN_BLOCKS = 3
    // kind → max km a candidate may sit from its block, scanned in this order
    private val REACH_KM = linkedMapOf("suburb" to 3.0, "quarter" to 2.0, "neighbourhood" to 1.2)
    private fun km(a: Pair<Double, Double>, lbl: Label) =
        Towns.km(a.first, a.second, lbl.lat, lbl.lng)
    /**
     * Keys are cell ids and values are label names.
     */
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("hoods2", Context.MODE_PRIVATE)

    data class Label(val name: String, val kind: String, val lat: Double, val lng: Double)

    /** Harvest labels from on-screen tiles and save assignments for every
     *  res-8 block near the view centre. */
    fun learn(ctx: Context, st: Style, lat: Double, lng: Double) {
        val src = st.getSourceAs<VectorSource>(SRC) ?: return
        // A failing query counts as no labels, so the method then returns early and leaves earlier
        // stored names untouched.
        val labels = runCatching {
            src.querySourceFeatures(
                arrayOf("place"),
                Expression.any(
                    Expression.eq(Expression.get("class"), Expression.literal("neighbourhood")),
                    Expression.eq(Expression.get("class"), Expression.literal("suburb")),
                    Expression.eq(Expression.get("class"), Expression.literal("quarter")),
                ),
            )
        }.getOrElse { emptyList() }.mapNotNull { f ->
            val p = f.geometry() as? Point ?: return@mapNotNull null
            // The Latin-script name is preferred. Features with neither name, or without a Point
            // geometry, are dropped, and distinct removes identical labels seen more than once.
            val name = f.getStringProperty("name:latin") ?: f.getStringProperty("name")
                ?: return@mapNotNull null
            // A feature without a class is filed as neighbourhood, the kind with the shortest
            // reach.
            Label(name, f.getStringProperty("class") ?: "neighbourhood", p.latitude(), p.longitude())
        }.distinct()
        if (labels.isEmpty()) return
        val cells = Grid.disk(Grid.cell(lat, lng, Grid.ZONE), 3)
        val blocks = cells.associateWith { Grid.center(it) }
        val assignment = assign(blocks, labels)
        prefs(ctx).edit().apply {
            for (cell in cells) {
                val v = assignment[cell]
                // Cells in the disk that get no assignment have their old entry removed, so a name
                // no longer supported here is cleared; cells outside the disk are not touched.
                if (v != null) putString(cell, v) else remove(cell)
            }
            apply()
        }
    }

    /**
     * Greedy assignment. For each block: scan kinds in [REACH_KM] order and
     * take the nearest label of the first kind that has one within its
     * reach. Then corroboration: a label picked by ≥[minBlocks] blocks
     * names its blocks; any other block takes the nearest corroborated
     * name within 3 km, or is left out.
     */
    fun assign(
        blocks: Map<String, Pair<Double, Double>>,
        labels: List<Label>,
        minBlocks: Int = MIN_BLOCKS,
    ): Map<String, String> {
        // phase 1 (best answer, for counting): first kind with an in-reach candidate
        val best = blocks.mapNotNull { (cell, p) ->
            REACH_KM.firstNotNullOfOrNull { (kind, reach) ->
                labels.filter { it.kind == kind }
                    .map { it to km(p, it) }
                    .filter { it.second <= reach }
                    .minByOrNull { it.second }?.first
            }?.let { cell to it }
        }.toMap()
        // phase 2: name each block
        val vote = best.values.groupingBy { it.name }.eachCount()
        // Votes count by name only, so labels sharing a name at different points or kinds pool
        // their votes. distinctBy keeps the first such label, and fallback distances are measured
        // to that label's point alone.
        val genuine = best.values.filter { (vote[it.name] ?: 0) >= minBlocks }.distinctBy { it.name }
        // Blocks with no in-reach label in phase 1 are absent from best and get no name at all.
        // For example, with minBlocks 3, if four blocks pick A and one picks B, the four keep A,
        // and the B block takes A only when A's kept label lies within 3 km of it.
        return best.mapNotNull { (cell, lbl) ->
            when {
                // corroborated name: spreads throughout its claim
                (vote[lbl.name] ?: 0) >= minBlocks -> cell to lbl.name
                // else the nearest corroborated name within 3 km
                else -> genuine.map { it to km(blocks.getValue(cell), it) }
                    .filter { it.second <= 3.0 }
                    .minByOrNull { it.second }?.first?.let { cell to it.name }
            }
        }.toMap()
    }

    /** Stored neighbourhood name for a cell; finer cells use their res-8
     *  ancestor. Null when nothing is stored. */
    fun of(ctx: Context, cell: String): String? = runCatching {
        // Any exception from the grid calls or from preferences yields null.
        prefs(ctx).getString(if (Grid.res(cell) > Grid.ZONE) Grid.parent(cell, Grid.ZONE) else cell, null)
    }.getOrNull()
}
