/*
 * Styles public outdoor land (parks, reserves, beaches, recreation grounds) from the
 * "openmaptiles" vector source and answers questions about it from the features that source
 * currently holds. The layer helper adds tint, glow, edge and label layers. landInfo calls landAt,
 * which gathers polygon pieces from three source layers, picks the one at or nearest the point,
 * and grows it through touching pieces of the same kind. landInfo then keys the area to a grid
 * cell plus kind and picks a warning from hidden marks, access reports or nearby road tagging.
 * pathsIn and streets read line features from "transportation". Every query failure turns into an
 * empty result instead of an exception.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import android.graphics.Color
import net.ixrora.birderlands.data.AccessKind
import net.ixrora.birderlands.data.AccessReports
import net.ixrora.birderlands.engine.macro.Grid
import net.ixrora.birderlands.engine.macro.LL
import net.ixrora.birderlands.engine.macro.Park
import net.ixrora.birderlands.engine.macro.Pieces
import net.ixrora.birderlands.engine.macro.clipToArea
import net.ixrora.birderlands.engine.macro.gated
import net.ixrora.birderlands.engine.macro.meters
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.tr
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.FillLayer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.VectorSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.Geometry
import org.maplibre.geojson.LineString
import org.maplibre.geojson.MultiLineString
import org.maplibre.geojson.MultiPolygon
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon

// A named land: its pieces, its key, and an optional note when it is closed.
data class Land(val area: Pieces, val key: String, val closed: String? = null)

/** Public outdoor land — parks / nature reserves / beaches / recreation
 *  grounds: tint + edge + label, read straight from the vector tiles. */
private const val SRC = "openmaptiles"
/**
 * Matched against "subclass"; LAND_CLASS is matched against "class", and landFilter accepts a
 * feature if either list matches.
 */
private val LAND_SUB = arrayOf("park", "recreation_ground", "beach")
private val LAND_CLASS = arrayOf("park", "national_park", "nature_reserve", "protected_area")

/**
 * Builds any(get(key) == v1, get(key) == v2, …), so one value in the array is enough to pass.
 */
private fun oneOf(key: String, values: Array<String>): Expression =
    Expression.any(*values.map { Expression.eq(Expression.get(key), Expression.literal(it)) }.toTypedArray())
private fun landFilter(): Expression = Expression.any(oneOf("subclass", LAND_SUB), oneOf("class", LAND_CLASS))

/**
 * Yields null when the property is absent or JSON null, and turns any failure reading it as a
 * string into null.
 */
private fun prop(f: Feature, k: String): String? =
    if (f.hasNonNullValueForProperty(k)) runCatching { f.getStringProperty(k) }.getOrNull() else null

/**
 * "class" wins over "subclass": class "nature_reserve" with subclass "beach" gives "nature
 * reserve", while class "park" with subclass "beach" falls through to "beach". A feature matching
 * neither becomes "park". The result feeds grouping in landAt and the cell key in landInfo.
 */
private fun kindOf(f: Feature): String = when (prop(f, "class")) {
    "national_park" -> "national park"
    "nature_reserve" -> "nature reserve"
    "protected_area" -> "protected area"
    else -> when (prop(f, "subclass")) {
    "recreation_ground" -> "recreation ground"
    "beach" -> "beach"
    else -> "park"
}
}

/**
 * Layer ids are fixed, so adding to a style that already has them fails for those layers only,
 * because each add is wrapped separately. If [below] is null or not present in the style, layers
 * go on top.
 */
fun addPublicLandLayers(st: Style, below: String? = null) {
    val fill = FillLayer("pub-fill", SRC).withSourceLayer("landcover").withFilter(landFilter()).withProperties(
        PropertyFactory.fillColor(Color.parseColor(Tok.hex(Tok.chorus))),
        PropertyFactory.fillOpacity(0.16f))
        // This fill filters landuse on class "park" alone, not on landFilter.
        val landuseFill = FillLayer("pub-fill-2", SRC).withSourceLayer("landuse").withFilter(Expression.eq(Expression.get("class"), Expression.literal("park"))).withProperties(
        PropertyFactory.fillColor(Color.parseColor(Tok.hex(Tok.chorus))),
        PropertyFactory.fillOpacity(0.16f))
        // The "park" source layer gets a fainter tint (0.10) than landcover and landuse (0.16).
        val parkFill = FillLayer("pub-fill-3", SRC).withSourceLayer("park").withFilter(landFilter()).withProperties(
        PropertyFactory.fillColor(Color.parseColor(Tok.hex(Tok.chorus))),
        PropertyFactory.fillOpacity(0.10f))
    // A soft luminous bloom (wide faint glow) along the land's edge,
    // paired with the subtle fill tint above.
    val glow = LineLayer("pub-glow", SRC).withSourceLayer("landcover").withFilter(landFilter()).withProperties(
        PropertyFactory.lineColor(Color.parseColor(Tok.hex(Tok.chorus))),
        PropertyFactory.lineWidth(7f),
        PropertyFactory.lineBlur(6f),
        PropertyFactory.lineOpacity(0.35f))
    val edge = LineLayer("pub-edge", SRC).withSourceLayer("landcover").withFilter(landFilter()).withProperties(
        PropertyFactory.lineColor(Color.parseColor(Tok.hex(Tok.chorus))),
        PropertyFactory.lineWidth(1.4f),
        PropertyFactory.lineOpacity(0.8f))
        // Dashed edge for the "park" source layer, drawn at lower opacity than the solid landcover
        // edge.
        val parkEdge = LineLayer("pub-edge-3", SRC).withSourceLayer("park").withFilter(landFilter()).withProperties(
        PropertyFactory.lineColor(Color.parseColor(Tok.hex(Tok.chorus))),
        PropertyFactory.lineWidth(1.4f),
        PropertyFactory.lineOpacity(0.6f),
        PropertyFactory.lineDasharray(arrayOf(3f, 2f)))
    val names = SymbolLayer("pub-names", SRC).withSourceLayer("poi").withFilter(Expression.eq(Expression.get("class"), Expression.literal("park"))).withProperties(
        PropertyFactory.textField(Expression.get("name")),
        PropertyFactory.textFont(arrayOf("Noto Sans Regular")),
        PropertyFactory.textSize(13f),
        PropertyFactory.textColor(Color.parseColor(Tok.hex(Tok.chorus))),
        PropertyFactory.textHaloColor(Color.parseColor(Tok.hex(Tok.night))),
        PropertyFactory.textHaloWidth(1.8f),
        PropertyFactory.textMaxWidth(8f),
        PropertyFactory.textLetterSpacing(0.04f),
    )
    // Labels stay hidden below zoom 12.5.
    names.minZoom = 12.5f
    // Each layer is placed on top, or just beneath [below], so later layers sit over earlier ones.
    // The list order is bottom to top: the park-layer fill lowest, names highest.
    for (l in listOf(parkFill, landuseFill, fill, glow, edge, parkEdge, names)) runCatching {
        if (below != null && st.getLayer(below) != null) st.addLayerBelow(l, below) else st.addLayer(l)
    }
}

/** Looks up the public land at [at] in the loaded vector tiles and returns it
 *  with its grid-cell key and an access warning, if any. */
fun landInfo(ctx: Context, st: Style, at: LL, nearest: Boolean = false): Land? {
    val area = landAt(st, at, nearest) ?: return null
    // Takes the vertex mean of the first piece's first outer ring, not the area centroid. For a
    // closed ring that repeats its start point, that point counts twice:
    // (0,0),(0,1),(1,1),(1,0),(0,0) gives lat 2/5 = 0.4. landAt drops rings of three points or
    // fewer, so the ring is never empty.
    val m = area.pieces.first().outer.first().let { ring ->
        val lat = ring.sumOf { it.lat } / ring.size
        val lng = ring.sumOf { it.lng } / ring.size
        LL(lat, lng)
    }
    // Adding the kind keeps, for example, a beach and a park in the same cell under separate keys.
    val cell = Grid.cell(m.lat, m.lng, Grid.ZONE) + ":" + area.kind
    val report = AccessReports.latest(ctx, cell)
    // Order matters. The user's own hidden mark wins over any report. The road check runs only
    // when there is no report at all, so a report of any other kind yields no warning.
    val warning = when {
        HiddenLand.has(ctx, cell) -> tr(R.string.land_you_marked_this_as_not_public)
        report?.kind == AccessKind.RESIDENTS -> tr(R.string.land_your_photo_shows_it_s_for)
        report?.kind == AccessKind.PRIVATE_OPEN -> tr(R.string.land_private_open)
        // No access report: the warning comes from the road tagging on the
        // same map, not from a claim about the land itself.
        report == null && gated(roadsNear(st, area)) ->
            tr(R.string.land_looks_like_it_s_inside_a) + tr(R.string.land_if_it_s_open_to_everyone)
        else -> null
    }
    return Land(area, cell, warning)
}

/** Access values of the roads near this area, read from the same vector
 *  tiles the map renders. */
private fun roadsNear(st: Style, area: Pieces): List<String?> {
    val src = st.getSourceAs<VectorSource>(SRC) ?: return emptyList()
    val roads = runCatching {
        src.querySourceFeatures(
            arrayOf("transportation"),
            oneOf("class", arrayOf("minor", "service", "tertiary", "secondary", "primary", "trunk"))
        )
    }.getOrDefault(emptyList())
    // Only each piece's first outer ring is used; holes are ignored.
    val pts = area.pieces.flatMap { it.outer.first() }
    // The 0.0005° padding is roughly 55 m of latitude, so roads just outside the area's box still
    // reach the finer test.
    val minLat = pts.minOf { it.lat } - 0.0005; val maxLat = pts.maxOf { it.lat } + 0.0005
    val minLng = pts.minOf { it.lng } - 0.0005; val maxLng = pts.maxOf { it.lng } + 0.0005
    // The cheap box test runs first. A point then counts if it lies inside the area or within 40 m
    // of any ring vertex; distance to ring edges between vertices is not measured.
    fun near(p: LL) = p.lat in minLat..maxLat && p.lng in minLng..maxLng &&
        (area.contains(p) || pts.any { meters(it, p) < 40.0 })
    // A road counts when any one of its vertices is near. The list holds one entry per road
    // feature, null when it has no access tag.
    return roads.filter { f -> roadsNearPts(f.geometry()).any(::near) }.map { prop(it, "access") }
}

/**
 * Geometry other than lines yields no points, so such features never count as near.
 */
private fun roadsNearPts(g: Geometry?): List<LL> = when (g) {
    is LineString -> g.coordinates().map { LL(it.latitude(), it.longitude()) }
    is MultiLineString -> g.coordinates().flatten().map { LL(it.latitude(), it.longitude()) }
    else -> emptyList()
}

/** A land piece together with its kind. */
private data class Piece(val park: Park, val kind: String)

/** Polygon geometry as (exterior ring, holes) pairs. */
private fun rings(g: Geometry?): List<Pair<List<LL>, List<List<LL>>>> {
    /**
     * The first ring of each polygon is its exterior and the rest are holes, as GeoJSON orders
     * them.
     */
    fun ll(r: List<Point>) = r.map { LL(it.latitude(), it.longitude()) }
    return when (g) {
        is Polygon -> listOf(ll(g.coordinates().first()) to g.coordinates().drop(1).map(::ll))
        is MultiPolygon -> g.coordinates().map { poly -> ll(poly.first()) to poly.drop(1).map(::ll) }
        else -> emptyList()
    }
}

/**
 * The whole connected area of land at [at], or the nearest one if [nearest].
 *
 * The tiles can deliver one area as several touching pieces, so every
 * same-kind piece that touches the tapped one joins it, and the key is
 * derived from that whole area. Only geometry that touches joins.
 */
fun landAt(st: Style, at: LL, nearest: Boolean = false): Pieces? {
    val src = st.getSourceAs<VectorSource>(SRC) ?: return null
    val source = arrayOf("landcover", "landuse", "park")
    // The same land can come back from more than one source layer and from more than one tile, so
    // overlapping duplicates are normal here.
    val fs = runCatching { src.querySourceFeatures(source, landFilter()) }.getOrDefault(emptyList())
    // Ids like "t5-2" (feature 5, ring 2) are unique only within this query. The trailing filter
    // drops rings of three points or fewer; a closed triangle has four points and stays.
    val pieces = buildList {
        fs.forEachIndexed { fi, f ->
            val kind = kindOf(f)
            rings(f.geometry()).forEachIndexed { ri, (outer, holes) ->
                add(Piece(Park("t$fi-$ri", "", listOf(outer), holes, kind = kind), kind))
            }
        }
    }.filter { it.park.outer.first().size > 3 }
    if (pieces.isEmpty()) return null
    // The first piece containing the point wins. With [nearest], the piece with the closest ring
    // vertex is used; otherwise a miss returns null.
    val tapped = pieces.firstOrNull { it.park.contains(at) }
        ?: (if (nearest) pieces.minByOrNull { it.park.outer.first().minOf { p -> meters(p, at) } } else null)
        ?: return null
    // From the tapped piece, walk outward through touching same-kind
    // neighbours; only the connected component is taken.
    val candidates = pieces.filter { it.kind == tapped.kind }
    val same = mutableListOf(tapped)
    val queue = ArrayDeque<Piece>(listOf(tapped))
    val grouped = mutableSetOf(tapped)
    while (queue.isNotEmpty()) {
        val cur = queue.removeFirst()
        // Breadth-first search over all same-kind candidates, quadratic in piece count. Pieces
        // join only if a vertex of one outer ring lies inside the other, so outlines that cross
        // without either holding a vertex of the other stay apart.
        for (cand in candidates) {
            if (cand in grouped) continue
            val touching = cur.park.outer.first().any(cand.park::contains) ||
                cand.park.outer.first().any(cur.park::contains)
            if (touching) { grouped += cand; same += cand; queue += cand }
        }
    }
    val kind = tapped.kind
    val area = Pieces("", kind, same.map(Piece::park))
    // Without a label inside the area, the kind is used as the name: "nature reserve" becomes
    // "Nature reserve".
    val areaName = nameOf(st, area) ?: kind.replaceFirstChar { it.uppercase() }
    return area.copy(name = areaName)
}

/** Name of the first park poi label lying inside [area], if any. */
private fun nameOf(st: Style, area: Pieces): String? {
    // Returns the first matching label in query order, not the one nearest the area's middle.
    val src = st.getSourceAs<VectorSource>(SRC) ?: return null
    val fs = runCatching {
        src.querySourceFeatures(arrayOf("poi"), Expression.eq(Expression.get("class"), Expression.literal("park")))
    }.getOrDefault(emptyList())
    return fs.mapNotNull { f ->
        val p = f.geometry() as? Point ?: return@mapNotNull null
        val n = prop(f, "name")?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
        n to LL(p.latitude(), p.longitude())
    }.firstOrNull { (_, c) -> area.contains(c) }?.first
}

/**
 * Standing on the land, where may you walk?
 *
 * We draw the paths the tiles already hold, using OSM's own access tagging.
 * Ways tagged access=no are not drawn at all.
 */
fun pathsIn(st: Style, area: Pieces): List<List<LL>> {
    val src = st.getSourceAs<VectorSource>(SRC) ?: return emptyList()
    // Trail-like classes only; residential/unclassified are streets, not
    // trails, and are left out.
    val pathTags = arrayOf("path", "track", "service")
    val f = Expression.all(
        oneOf("class", pathTags),
        // a missing access tag counts as open.
        Expression.neq(Expression.coalesce(Expression.get("access"), Expression.literal("")), Expression.literal("no")),
    )
    val ways = runCatching { src.querySourceFeatures(arrayOf("transportation"), f) }.getOrDefault(emptyList())
    fun ll(ps: List<Point>) = ps.map { LL(it.latitude(), it.longitude()) }
    // Lines need two or more points and at least one vertex inside the area. A line that crosses
    // the area with no vertex inside is dropped before clipping.
    val lines = ways.flatMap { w ->
        when (val g = w.geometry()) {
            is org.maplibre.geojson.LineString -> listOf(ll(g.coordinates()))
            is org.maplibre.geojson.MultiLineString -> g.coordinates().map(::ll)
            else -> emptyList()
        }
    }.filter { it.size > 1 && it.any(area::contains) }
    // clipToArea receives only lines already known to touch the area.
    return clipToArea(lines, area)
}

/**
 * Streets and footways — the network, not every path.
 *
 * One query on the "transportation" source-layer covers both shapes:
 * street-class lines, plus path-class lines whose subclass is
 * footway/pedestrian/steps. Ways tagged access=no are skipped, same as
 * [pathsIn].
 */
fun streets(st: Style): List<List<LL>> {
    // Not limited to any area: returns every matching line the source currently holds.
    val src = st.getSourceAs<VectorSource>(SRC) ?: return emptyList()
    // A different class set from roadsNear, which also includes service and trunk.
    val streetClasses = arrayOf("minor", "tertiary", "secondary", "primary")
    val namedPathSubs = arrayOf("footway", "pedestrian", "steps")
    // street-class lines (minor/tertiary/…) OR path-class lines of subclass
    // footway/pedestrian/steps, and never a way tagged access=no.
    val f = Expression.all(
        Expression.any(
            oneOf("class", streetClasses),
            Expression.all(
                Expression.eq(Expression.get("class"), Expression.literal("path")),
                oneOf("subclass", namedPathSubs),
            ),
        ),
        Expression.neq(Expression.coalesce(Expression.get("access"), Expression.literal("")), Expression.literal("no")),
    )
    val ways = runCatching { src.querySourceFeatures(arrayOf("transportation"), f) }.getOrDefault(emptyList())
    fun ll(ps: List<Point>) = ps.map { LL(it.latitude(), it.longitude()) }
    // Lines with fewer than two points are dropped, since they cannot be drawn as a path.
    return ways.flatMap { w ->
        when (val g = w.geometry()) {
            is org.maplibre.geojson.LineString -> listOf(ll(g.coordinates()))
            is org.maplibre.geojson.MultiLineString -> g.coordinates().map(::ll)
            else -> emptyList()
        }
    }.filter { it.size > 1 }
}
