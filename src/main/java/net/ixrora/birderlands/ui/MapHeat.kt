/*
 * Builds MapLibre layers for a heat overlay of weighted points, with contour rings traced on the
 * CPU, and for pill-shaped point labels. addHeat and addPills create empty sources and their
 * layers under ids derived from one prefix. setHeat and setPills then look up those sources by the
 * same prefix and replace their data, so they must run after the add calls with the same id. If a
 * source is missing, the `?.` lookups skip the update without error. Ring geometry comes from
 * heatContours: groups clusters points, ringsOf rasterises each cluster into a Gaussian field,
 * chains traces it with marching squares and chaikin smooths the result. spread is a separate
 * greedy thinning helper.
 */
package net.ixrora.birderlands.ui

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import androidx.compose.ui.graphics.Color as ComposeColor
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToLong
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.expressions.Expression.exponential
import org.maplibre.android.style.expressions.Expression.get
import org.maplibre.android.style.expressions.Expression.heatmapDensity
import org.maplibre.android.style.expressions.Expression.interpolate
import org.maplibre.android.style.expressions.Expression.linear
import org.maplibre.android.style.expressions.Expression.stop
import org.maplibre.android.style.expressions.Expression.zoom
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.HeatmapLayer
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.PropertyFactory.circleBlur
import org.maplibre.android.style.layers.PropertyFactory.circleColor
import org.maplibre.android.style.layers.PropertyFactory.circleOpacity
import org.maplibre.android.style.layers.PropertyFactory.circlePitchAlignment
import org.maplibre.android.style.layers.PropertyFactory.circleRadius
import org.maplibre.android.style.layers.PropertyFactory.circleStrokeColor
import org.maplibre.android.style.layers.PropertyFactory.circleStrokeWidth
import org.maplibre.android.style.layers.PropertyFactory.heatmapColor
import org.maplibre.android.style.layers.PropertyFactory.heatmapIntensity
import org.maplibre.android.style.layers.PropertyFactory.heatmapOpacity
import org.maplibre.android.style.layers.PropertyFactory.heatmapRadius
import org.maplibre.android.style.layers.PropertyFactory.heatmapWeight
import org.maplibre.android.style.layers.PropertyFactory.iconAllowOverlap
import org.maplibre.android.style.layers.PropertyFactory.iconAnchor
import org.maplibre.android.style.layers.PropertyFactory.iconIgnorePlacement
import org.maplibre.android.style.layers.PropertyFactory.iconImage
import org.maplibre.android.style.layers.PropertyFactory.iconPadding
import org.maplibre.android.style.layers.PropertyFactory.iconPitchAlignment
import org.maplibre.android.style.layers.PropertyFactory.iconRotationAlignment
import org.maplibre.android.style.layers.PropertyFactory.lineBlur
import org.maplibre.android.style.layers.PropertyFactory.lineCap
import org.maplibre.android.style.layers.PropertyFactory.lineColor
import org.maplibre.android.style.layers.PropertyFactory.lineJoin
import org.maplibre.android.style.layers.PropertyFactory.lineOpacity
import org.maplibre.android.style.layers.PropertyFactory.lineWidth
import org.maplibre.android.style.layers.PropertyFactory.symbolSortKey
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point

/** Logarithmic weight for an observation count; zero when there is none. */
fun heatWeight(count: Int): Double =
    if (count <= 0) 0.0 else 1.0 + 1.6 * ln(count.toDouble())

// Gaussian normalisation factor and the heatmap intensity; their product
// scales each point's contribution to the contour field.
private const val GAUSS = 0.3989422804014327
/**
 * This same factor sets the GPU heatmapIntensity and scales the CPU field in ringsOf, so the rings
 * and the heat colors change at the same densities.
 */
private const val INTENSITY = 1.5

// Kernel width, in metres, of the Gaussian used for the contour field.
private const val SIGMA_M = 150.0

// Density levels of the contour rings; the heat color ramp changes color
// at the same values.
private val LEVELS = doubleArrayOf(0.12, 0.40, 0.68, 0.93)

/** Per-point contribution to the contour field, clamped to [0, 1]. */
private fun glow(weight: Double): Double =
    if (weight <= 0.0) 0.0 else (weight * 0.15 + 0.1).coerceIn(0.0, 1.0)

/** Pixels spanning 450 m on the ground at [zoom], for a 512-px world tile. */
private fun groundRadiusPx(lat: Double, zoom: Int): Float {
    // Pixels per world width at this zoom, times 450 m. Dividing by the ground circumference at
    // this latitude gives the pixel size of 450 m. At lat 0, zoom 4 gives 16·450·512 /
    // 40,075,016.7 ≈ 0.092 px, and zoom 20 gives ≈ 6028 px.
    val worldPx = 2.0.pow(zoom) * 450.0 * 512
    // Latitude is clamped to ±80° so the cosine never nears zero. At 60° the radius is twice the
    // equator's.
    return (worldPx / (cos(Math.toRadians(lat.coerceIn(-80.0, 80.0))) * 40_075_016.686)).toFloat()
}

/** Heatmap radius that keeps the same ground size at every zoom. */
private fun groundRadius(lat: Double): Expression = interpolate(
    exponential(2), zoom(),
    stop(4, groundRadiusPx(lat, 4)),
    stop(20, groundRadiusPx(lat, 20)),
)

/** A token color as a MapLibre rgba expression with the given [alpha]. */
private fun rgba(color: ComposeColor, alpha: Float): Expression {
    // The string from Tok.hex must parse with Color.parseColor, which throws otherwise. Any alpha
    // in it is dropped in favour of [alpha].
    val argb = Color.parseColor(Tok.hex(color))
    return Expression.rgba(Color.red(argb), Color.green(argb), Color.blue(argb), alpha)
}

/** Adds [layer] beneath the [below] layer when that layer exists, else on top. */
private fun put(style: Style, layer: Layer, below: String?) {
    // A missing [below] layer does not fail; the layer goes on top, so the result depends on the
    // order layers were added.
    if (below != null && style.getLayer(below) != null) style.addLayerBelow(layer, below)
    else style.addLayer(layer)
}

/**
 * Adds the heat source and layer plus the contour ring source and its three
 * line layers. The heat layer goes beneath [below], the rings beneath
 * [ringsBelow]; [lat] sets the initial heat radius.
 */
fun addHeat(
    st: Style,
    id: String,
    below: String? = null,
    ringsBelow: String? = null,
    lat: Double = 0.0,
) {
    // Both sources start empty; setHeat fills them. Every layer id and source id derives from
    // [id], and setHeat relies on the same names.
    st.addSource(GeoJsonSource("$id-heat"))
    // The ring source holds precomputed LineStrings carrying `c` and `l`. The three ring layers
    // below read those properties rather than density.
    st.addSource(GeoJsonSource("$id-rings"))

    // The body of the field: GPU-side blur of per-point weights.
    put(st, HeatmapLayer("$id-heat", "$id-heat").withProperties(
        heatmapWeight(interpolate(
            linear(),
            get("w"),
            stop(0, 0),
            stop(1, 0.25),
            stop(6, 1),
        )),
        heatmapIntensity(INTENSITY.toFloat()),
        heatmapRadius(groundRadius(lat)),
        heatmapColor(interpolate(
            linear(),
            heatmapDensity(),
            stop(0, Expression.rgba(0, 0, 0, 0)),
            stop(0.04, rgba(Tok.sky, 0f)),
            stop(LEVELS[0], rgba(Tok.sky, 0.34f)),
            stop(LEVELS[1], rgba(Tok.chorus, 0.52f)),
            stop(LEVELS[2], rgba(Tok.gold, 0.68f)),
            stop(LEVELS[3], rgba(Tok.ink, 0.72f)),
            stop(1, rgba(Tok.ink, 0.78f)),
        )),
        heatmapOpacity(interpolate(
            linear(),
            zoom(),
            stop(15, 0.90f),
            stop(17.5, 0.55f),
        )),
    ), below)

    // The rings are drawn in three passes:
    // 1. a soft blurred glow in the ring's color;
    put(st, LineLayer("$id-rings-glow", "$id-rings").withProperties(
        lineColor(Expression.toColor(get("c"))),
        lineWidth(byLevel(7f, 10f)),
        lineBlur(7f),
        lineOpacity(0.38f),
        lineJoin("round"),
        lineCap("round"),
    ), ringsBelow)
    // 2. a dark keyline beneath the ring;
    put(st, LineLayer("$id-rings-casing", "$id-rings").withProperties(
        lineColor(rgba(Tok.night, 1f)),
        lineWidth(byLevel(3.2f, 4.4f)),
        lineBlur(0.8f),
        lineOpacity(0.6f),
        lineJoin("round"),
        lineCap("round"),
    ), ringsBelow)
    // 3. the crisp ring in its level's color.
    put(st, LineLayer("$id-rings", "$id-rings").withProperties(
        lineColor(Expression.toColor(get("c"))),
        lineWidth(byLevel(1.3f, 2.2f)),
        lineOpacity(0.95f),
        lineJoin("round"),
        lineCap("round"),
    ), ringsBelow)
}

/**
 * Maps ring level `l` linearly from [inner] at index 0 to [outer] at the last index. For example,
 * byLevel(7f, 10f) gives 7, 8, 9 and 10 for levels 0 to 3.
 */
private fun byLevel(inner: Float, outer: Float): Expression =
    interpolate(linear(), get("l"), stop(0, inner), stop(LEVELS.size - 1, outer))

/**
 * The default [rings] is evaluated at call time, so heatContours runs inside this call unless the
 * caller supplies rings.
 */
fun setHeat(
    st: Style, id: String,
    points: List<HeatPoint>, rings: FeatureCollection = heatContours(points),
) {
    // Reapply the heat radius for the points' mean latitude.
    if (points.isNotEmpty()) {
        // Skipped for an empty list, where the mean would be 0/0. The previous radius then stays.
        // One mean latitude sizes every point, and groundRadiusPx clamps it.
        st.getLayer("$id-heat")?.setProperties(
            heatmapRadius(groundRadius(points.map { it.lat }.sum() / points.size)),
        )
    }

    // Each feature carries only `w`, which the heat layer maps 0 → 0, 1 → 0.25 and 6 → 1, clamped
    // above 6. heatWeight(1) = 1.0 gives 0.25, and heatWeight(20) ≈ 5.79 gives ≈ 0.96.
    st.getSourceAs<GeoJsonSource>("$id-heat")?.setGeoJson(
        FeatureCollection.fromFeatures(
            points.map { p ->
                Feature.fromGeometry(Point.fromLngLat(p.lng, p.lat))
                    .also { f -> f.addNumberProperty("w", p.weight) }
            }
        )
    )
    st.getSourceAs<GeoJsonSource>("$id-rings")?.setGeoJson(rings)
}

/** Keeps items in order, skipping any closer than [minM] metres to one
 * already kept, until [most] are kept. [at] gives an item's (lat, lng). */
fun <T> spread(
    sorted: List<T>,
    minM: Double,
    most: Int,
    at: (T) -> Pair<Double, Double>,
): List<T> {
    // Greedy and order-dependent: earlier items win. The cost is one check against each kept item,
    // at most [most] per candidate. With most ≤ 0 the result is empty.
    val kept = mutableListOf<T>()
    for (item in sorted) {
        if (kept.size >= most) break
        // [at] returns (lat, lng), so y is latitude and x longitude.
        val (y, x) = at(item)
        // Metres per degree of longitude uses the candidate's own latitude.
        val xScale = 111_320.0 * cos(Math.toRadians(y))
        if (kept.none { k ->
            val (ky, kx) = at(k)
            val dx = (x - kx) * xScale
            val dy = (y - ky) * 111_320.0
            // Only distances strictly below [minM] reject. For example, points 0.0005° of latitude
            // apart are ≈ 55.7 m apart, so with minM = 100 the second is skipped.
            dx * dx + dy * dy < minM * minM
        }) kept += item
    }
    return kept
}

/** Contour rings of the weighted points. Points with positive weight within
 * ±80° latitude are grouped into clusters; each cluster is rasterised with a
 * Gaussian kernel, traced with marching squares at every level of [LEVELS]
 * and smoothed with Chaikin subdivision. Each feature carries its color `c`
 * and its level index `l`. */
fun heatContours(points: List<HeatPoint>): FeatureCollection {
    // Zero weights would add nothing, since glow returns 0. The ±80° bound matches the latitude
    // clamp in groundRadiusPx.
    val pts = points.filter {
        it.weight > 0.0 && it.lat in -80.0..80.0
    }
    // Index i here must match LEVELS[i] and the ring's `l`. The order follows the heatmapColor
    // stops.
    val colors = listOf(Tok.sky, Tok.chorus, Tok.gold, Tok.ink).map { Tok.hex(it) }
    val groups = groups(pts)
    // Groups lie at least 1200 m apart along some axis, and each kernel stops at 450 m, so
    // computing each group on its own grid leaves every field as it would be with all points
    // together.
    val features = groups.flatMap { g -> ringsOf(g, colors) }
    return FeatureCollection.fromFeatures(features)
}

// Groups points whose 1.2 km cells touch, including diagonally. Traversing
// occupied cells keeps this linear in the number of cells.
private fun groups(points: List<HeatPoint>): List<List<HeatPoint>> {
    // Cells are 1200 m squares in a flat projection around the mean latitude. Any two points less
    // than 1200 m apart on both axes fall in the same or adjacent cells.
    if (points.isEmpty()) return emptyList()
    val lat = points.sumOf { it.lat } / points.size
    // The cosine is floored at 0.17 so cells keep a bounded east-west size near the ±80° limit.
    val mPerLon = cos(Math.toRadians(lat)).coerceAtLeast(0.17) * 111_320.0
    val cells = HashMap<Pair<Long, Long>, MutableList<HeatPoint>>()
    points.forEach { p ->
        cells.getOrPut(
            Pair(floor(p.lng * mPerLon / 1200.0).toLong(), floor(p.lat * 111_320.0 / 1200.0).toLong()),
        ) { mutableListOf() } += p
    }
    val seen = HashSet<Pair<Long, Long>>()
    val out = mutableListOf<List<HeatPoint>>()
    // HashMap key order is unspecified, so the order of groups, and of features, can vary.
    for (start in cells.keys) {
        // A cell already taken by an earlier group is skipped.
        if (!seen.add(start)) continue
        val group = mutableListOf<HeatPoint>()
        // removeFirst makes this a breadth-first queue. The order only affects point order within
        // the group, not membership.
        val queue = ArrayDeque<Pair<Long, Long>>().also { it.addLast(start) }
        while (queue.isNotEmpty()) {
            val key = queue.removeFirst()
            group += cells.getValue(key)
            for (dx in -1L..1L) for (dy in -1L..1L) {
                val next = Pair(key.first + dx, key.second + dy)
                // Cells are marked when queued, so each occupied cell is added to exactly one
                // group once.
                if (cells.containsKey(next) && seen.add(next)) queue.addLast(next)
            }
        }
        out += group
    }
    return out
}

private fun ringsOf(points: List<HeatPoint>, colors: List<String>): List<Feature> {
    // Local meters (equirectangular — exact enough at field scale); output
    // is converted back to degrees at the end.
    val lat0 = points.sumOf { it.lat } / points.size
    val mPerLat = 111_320.0
    // No floor is needed here, because input latitudes are within ±80°.
    val mPerLon = mPerLat * cos(Math.toRadians(lat0))
    // 480 m of padding around the points, in degrees of (lat, lng).
    val pad = Pair(480.0 / mPerLat, 480.0 / mPerLon)

    val minLat = points.minOf { it.lat } - pad.first
    val minLon = points.minOf { it.lng } - pad.second
    val spanX = (points.maxOf { it.lng } + pad.second - minLon) * mPerLon
    val spanY = (points.maxOf { it.lat } + pad.first - minLat) * mPerLat
    // Grid cell size: at least 50 m, at most 160 cells across; groups too
    // large for the kernel to be resolved get no rings.
    val res = max(50.0, max(spanX, spanY) / 160.0)
    if (res > 450.0 / 4.0) return emptyList()
    // Node counts include both ends, so nx and ny are at most 161 when res comes from the 160
    // divisor. g is row-major, indexed iy·nx + ix.
    val nx = ceil(spanX / res).toInt() + 1
    val ny = ceil(spanY / res).toInt() + 1
    val g = DoubleArray(nx * ny)

    // Kernel reach of three sigmas, in cells.
    val reach = ceil(3.0 * SIGMA_M / res).toInt()
    for (p in points) {
        val x = (p.lng - minLon) * mPerLon / res
        val y = (p.lat - minLat) * mPerLat / res
        // glow(1) = 0.25 gives a peak of ≈ 0.150, above only LEVELS[0]. A weight of 5.79 gives
        // glow 0.97 and a peak ≈ 0.58, crossing 0.12 and 0.40 but not 0.68.
        val w = glow(p.weight) * (GAUSS * INTENSITY)
        // toInt truncates the fractional position; min and max keep the loops inside the grid.
        for (iy in max(0, y.toInt() - reach)..min(ny - 1, y.toInt() + reach)) {
            for (ix in max(0, x.toInt() - reach)..min(nx - 1, x.toInt() + reach)) {
                val dx = (ix - x) * res
                val dy = (iy - y) * res
                // The falloff is exp(−d²/2σ²): 0.61 at 150 m and 0.011 at 450 m.
                g[iy * nx + ix] += exp((dx * dx + dy * dy) * (-1.0 / (2.0 * SIGMA_M * SIGMA_M))) * w
            }
        }
    }
    val out = mutableListOf<Feature>()
    for (i in LEVELS.indices) for (chain in chains(g, nx, ny, LEVELS[i])) {
        // subdivision rounds the corners the grid leaves
        val smooth = chaikin(chaikin(chain))
        val ring = smooth.map {
            // Converts grid-cell units back to degrees: cells × res give metres, and dividing by
            // metres per degree gives degrees.
            Point.fromLngLat(minLon + it.first * res / mPerLon, minLat + it.second * res / mPerLat)
        }
        out += Feature.fromGeometry(LineString.fromLngLats(ring)).also {
            it.addStringProperty("c", colors[i])
            // `l` is the level index 0..3 that byLevel reads for line width.
            it.addNumberProperty("l", i)
        }
    }
    return out
}

/** Marching squares over the grid at one level, joined into chains.
 * Each chain is an ordered vertex run in grid cell units; closed chains
 * carry their first vertex again at the end. */
private fun chains(
    g: DoubleArray, nx: Int, ny: Int, lv: Double,
): List<List<Pair<Double, Double>>> {
    val segs = mutableListOf<Pair<Pair<Double, Double>, Pair<Double, Double>>>()
    for (y in 0 until ny - 1) for (x in 0 until nx - 1) {
        // Corners run clockwise from (x, y): v0 top-left, v1 top-right, v2 bottom-right, v3
        // bottom-left. They set bits 1, 2, 4 and 8 when at or above the level.
        val v0 = g[y * nx + x]
        val v1 = g[y * nx + x + 1]
        val v2 = g[(y + 1) * nx + x + 1]
        val v3 = g[(y + 1) * nx + x]
        val c = (if (v0 >= lv) 1 else 0) or (if (v1 >= lv) 2 else 0) or
            (if (v2 >= lv) 4 else 0) or (if (v3 >= lv) 8 else 0)
        // Cells fully inside or fully outside the level contain no contour.
        if (c == 0 || c == 15) continue
        // Linear interpolation of the crossing along an edge; equal ends fall back to the
        // midpoint. For example, lv 0.4 with a = 0.2 and b = 0.6 gives 0.5.
        fun cross(a: Double, b: Double) = if (b == a) 0.5 else (lv - a) / (b - a)
        // Neighbouring cells compute a shared edge from the same two values in the same order, so
        // their endpoints coincide.
        val top = Pair(x + cross(v0, v1), y.toDouble())
        val right = Pair(x + 1.0, y + cross(v1, v2))
        val bottom = Pair(x + cross(v3, v2), y + 1.0)
        val left = Pair(x.toDouble(), y + cross(v0, v3))
        // saddle cells are resolved by the cell's mean value
        val center = (v0 + v1 + v2 + v3) / 4.0 >= lv
        // Each case shares its segments with its complement (c and 15 − c), since the boundary is
        // the same.
        when (c) {
            1, 14 -> segs += left to top
            2, 13 -> segs += top to right
            3, 12 -> segs += left to right
            4, 11 -> segs += right to bottom
            5 -> if (center) { segs += left to bottom; segs += top to right }
                 else { segs += left to top; segs += right to bottom }
            6, 9 -> segs += top to bottom
            7, 8 -> segs += left to bottom
            10 -> if (center) { segs += left to top; segs += right to bottom }
                  else { segs += left to bottom; segs += top to right }
        }
    }
    // stitch segments that share an endpoint into chains
    fun key(p: Pair<Double, Double>) = Pair(
        (p.first * 10_000).roundToLong(), (p.second * 10_000).roundToLong(),
    )
    // Endpoint keys are rounded to 1/10,000 of a cell so matching crossings hash together. Each
    // key lists the segments that touch it.
    val adj = HashMap<Pair<Long, Long>, MutableList<Int>>()
    segs.forEachIndexed { i, s ->
        adj.getOrPut(key(s.first)) { mutableListOf() } += i
        adj.getOrPut(key(s.second)) { mutableListOf() } += i
    }
    val used = BooleanArray(segs.size)
    val chains = mutableListOf<List<Pair<Double, Double>>>()
    for (i in segs.indices) {
        if (used[i]) continue
        used[i] = true
        val chain = ArrayDeque<Pair<Double, Double>>()
        chain += segs[i].first
        chain += segs[i].second
        // grow at both ends; a closed ring stitches to its own start
        for (atEnd in listOf(true, false)) {
            while (true) {
                val tip = if (atEnd) chain.last() else chain.first()
                // firstOrNull takes any unused segment at the tip; with several at one point the
                // pick follows insertion order.
                val next = adj[key(tip)]?.firstOrNull { !used[it] } ?: break
                used[next] = true
                val s = segs[next]
                // Takes the segment's far endpoint so the chain advances.
                val other = if (key(s.first) == key(tip)) s.second else s.first
                if (atEnd) chain += other else chain.addFirst(other)
            }
        }
        // Chains of one or two segments are dropped. A closed triangle of three segments has four
        // vertices and is kept.
        if (chain.size >= 4) chains += chain.toList()
    }
    return chains
}

/** Chaikin corner-cutting: each pass doubles the vertices and pulls every
 * corner toward its neighbors. Open chains keep their endpoints; closed
 * chains (last vertex equals the first) stay closed. */
private fun chaikin(p: List<Pair<Double, Double>>): List<Pair<Double, Double>> {
    // Runs of fewer than three vertices have no interior corner and are returned as given.
    if (p.size < 3) return p
    // The closed test is exact equality, which holds for closed rings from chains and for this
    // function's own closed output.
    val closed = p.first() == p.last()
    val out = ArrayList<Pair<Double, Double>>(p.size * 2 + 2)
    if (!closed) out += p.first()
    // Each edge is replaced by its quarter and three-quarter points. For example, (0,0)–(4,0)
    // gives (1,0) and (3,0).
    for (i in 0 until p.size - 1) {
        val (ax, ay) = p[i]
        val (bx, by) = p[i + 1]
        out += Pair(0.75 * ax + 0.25 * bx, 0.75 * ay + 0.25 * by)
        out += Pair(0.25 * ax + 0.75 * bx, 0.25 * ay + 0.75 * by)
    }
    // Repeats the first output vertex for closed rings, or the original end for open chains. An
    // open chain of n vertices becomes 2n; a closed one becomes 2n − 1.
    out += if (closed) out.first() else p.last()
    return out
}

/** Adds the pill source and its layers: a glow and a foot dot at each point,
 * and the pill image standing above it. Nothing shows below [minZoom]. */
fun addPills(st: Style, id: String, minZoom: Float = 0f) {
    // All three layers go on top with addLayer, above every layer present at this point, and show
    // only from [minZoom] upward.
    st.addSource(GeoJsonSource("$id-pills"))
    // All three layers read the per-feature color `c` written by setPills.
    val color = Expression.toColor(get("c"))
    // soft glow under the foot
    st.addLayer(CircleLayer("$id-pills-glow", "$id-pills").withProperties(
        circleRadius(11f),
        circleColor(color),
        circleBlur(1f),
        circleOpacity(0.45f),
        circlePitchAlignment("map"),
    ).also { it.minZoom = minZoom })
    // solid foot dot with a dark keyline
    st.addLayer(CircleLayer("$id-pills-foot", "$id-pills").withProperties(
        circleRadius(3.5f),
        circleColor(color),
        circleStrokeColor(rgba(Tok.night, 1f)),
        circleStrokeWidth(1.5f),
        circlePitchAlignment("map"),
    ).also { it.minZoom = minZoom })
    // the pill image, anchored at its bottom so its stem ends on the point;
    // overlapping pills are hidden in the order given by the sort key
    st.addLayer(SymbolLayer("$id-pills", "$id-pills").withProperties(
        iconImage(get("img")),
        iconAnchor("bottom"),
        iconPadding(4f),
        iconPitchAlignment("viewport"),
        iconRotationAlignment("viewport"),
        symbolSortKey(get("s")),
        iconAllowOverlap(false), iconIgnorePlacement(false),
    ).also { it.minZoom = minZoom })
}

fun setPills(st: Style, id: String, pills: List<Pill>) {
    val features = pills.mapIndexed { index, p ->
        val fill = Tok.hex(p.color)
        // The image name depends only on the text length and the hash of text plus color. Pills
        // with equal text and color share one registered image.
        val image = "$id-pill-${p.text.length}-${(p.text + fill).hashCode()}"
        // A bitmap is drawn and registered only the first time its name is seen; images are not
        // removed here.
        if (st.getImage(image) == null) st.addImage(image, pillBitmap(p.text, p.color))
        Feature.fromGeometry(Point.fromLngLat(p.lng, p.lat)).also {
            it.addStringProperty("img", image)
            it.addStringProperty("c", fill)
            // list order is the placement priority
            it.addNumberProperty("s", index)
        }
    }
    st.getSourceAs<GeoJsonSource>("$id-pills")
        ?.setGeoJson(FeatureCollection.fromFeatures(features))
}

/** Draws a rounded label with a colored dot, a drop shadow and a stem down
 * to the bitmap's bottom center. */
private fun pillBitmap(text: String, color: ComposeColor): Bitmap {
    // The system display metrics size every measurement below in dp.
    val metrics = Resources.getSystem().displayMetrics
    val density = metrics.density
    val dot = Color.parseColor(Tok.hex(color))
    val bg = Color.parseColor(Tok.hex(Tok.night))
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 13f * density
        setColor(Color.parseColor(Tok.hex(Tok.ink)))
        isFakeBoldText = true
    }
    val dotRadius = 7f * density
    val pad = 11f * density
    val height = max(28f * density, paint.fontSpacing + 8f * density)
    // Left padding, dot space and text width, plus 13 dp on the right.
    val rectWidth = pad + dotRadius + dotRadius + paint.measureText(text) + 13f * density
    // A margin of dotRadius on each side leaves room for the shadow and glow. For example, at
    // density 2 with text width W, the image is ceil(104 + W) px wide.
    val imageWidth = ceil(rectWidth + dotRadius * 2f).toInt()
    // dotRadius above the body plus 13 dp below for the stem. At density 2 with a 56 px body, that
    // gives 96 px, with the body spanning 14–70.
    val imageHeight = ceil(height + dotRadius + 13f * density).toInt()
    val bitmap = Bitmap.createBitmap(
        imageWidth,
        imageHeight,
        Bitmap.Config.ARGB_8888,
    )
    // mark the bitmap with the display density so it is not rescaled
    bitmap.density = metrics.densityDpi
    val canvas = Canvas(bitmap)
    val rect = RectF(dotRadius, dotRadius, rectWidth + dotRadius, dotRadius + height)
    val radius = height / 2f
    // soft shadow under the body
    val shadowRect = RectF(rect.left, rect.top + 2f * density, rect.right, rect.bottom + 2f * density)
    val shadow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.BLACK
        alpha = 140
        maskFilter = BlurMaskFilter(4f * density, BlurMaskFilter.Blur.NORMAL)
    }
    canvas.drawRoundRect(shadowRect, radius, radius, shadow)
    // stem from the body down to the anchor at the bottom edge
    canvas.drawLine(
        bitmap.width / 2f,
        rect.bottom,
        bitmap.width / 2f,
        bitmap.height.toFloat(),
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = dot
            alpha = 230
            strokeWidth = 1.5f * density
        },
    )
    // dark body
    canvas.drawRoundRect(rect, radius, radius, Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = bg
        alpha = 240
    })
    // thin edge in the pill's color
    canvas.drawRoundRect(rect, radius, radius, Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = dot
        alpha = 190
        style = Paint.Style.STROKE
        strokeWidth = 1.25f * density
    })
    // The dot centre sits half a radius past the padding. The blurred halo below uses 0.9 radius
    // and the solid dot half a radius.
    val dotX = rect.left + pad + dotRadius / 2f
    canvas.drawCircle(
        dotX,
        rect.centerY(),
        dotRadius * 0.9f,
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = dot
            alpha = 150
            maskFilter = BlurMaskFilter(3f * density, BlurMaskFilter.Blur.NORMAL)
        },
    )
    canvas.drawCircle(dotX, rect.centerY(), dotRadius / 2f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = dot
    })
    canvas.drawText(
        text,
        rect.left + pad + dotRadius + 7f * density,
        rect.centerY() - (paint.descent() + paint.ascent()) / 2f,
        paint,
    )
    return bitmap
}
