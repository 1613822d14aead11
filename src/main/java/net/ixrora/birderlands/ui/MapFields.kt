/*
 * Draws a blurred dot at the grid centre of each occupied field through a MapLibre circle layer.
 * addFieldLayers must run first: it creates the "fields" source and the "field-glow" layer, which
 * read each feature's "f" kind for colour and opacity and its optional "b" for brightness.
 * setFields then turns patch states and team owners into those features and rescales the radius
 * for the given latitude.
 */
package net.ixrora.birderlands.ui

import android.graphics.Color

import kotlin.math.cos
import kotlin.math.pow

import net.ixrora.birderlands.data.LevelsApi
import net.ixrora.birderlands.data.PatchesApi
import net.ixrora.birderlands.engine.macro.Grid

import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Point

/**
 * One glowing dot per occupied 300m field, coloured by owner
 * (mine, team, rival, friend or battle).
 */

private const val FIELD_M = 300.0

/**
 * Any string other than the four names, "battle" included, gets the battle colour.
 */
private fun own(f: String) = when (f) {
    "mine" -> Tok.own.mine
    "team" -> Tok.own.team
    "rival" -> Tok.own.rival
    "friend" -> Tok.own.friend
    else -> Tok.own.battle
}

/** The field's on-screen radius in pixels at [lat] and [zoom] (512px tiles, scaled by cos(lat)). */
private fun groundRadiusPx(metres: Double, lat: Double, zoom: Int): Float =
    (metres * 2.0.pow(zoom.toDouble()) * 512 /
        (cos(Math.toRadians(lat.coerceIn(-80.0, 80.0))) * 40_075_016.686)).toFloat()

/** On-tile field radius that scales 2^zoom, so [metres] stay true on the ground at every zoom. */
private fun groundRadius(metres: Double, lat: Double): Expression =
    Expression.interpolate(
        Expression.exponential(2),
        Expression.zoom(),
        Expression.stop(4, groundRadiusPx(metres, lat, 4)),
        Expression.stop(20, groundRadiusPx(metres, lat, 20)),
    )

private fun fieldColor(s: String): Expression =
    Expression.color(Color.parseColor(Tok.hex(own(s))))

/**
 * If no layer named below exists, the glow is added on top instead.
 */
fun addFieldLayers(st: Style, below: String = "patch-fill") {
    st.addSource(GeoJsonSource("fields"))
    // The match default makes every unlisted "f" value, "battle" included, use the battle colour.
    val color = PropertyFactory.circleColor(
        Expression.match(
            Expression.get("f"), fieldColor("battle"),
            Expression.stop("mine", fieldColor("mine")),
            Expression.stop("team", fieldColor("team")),
            Expression.stop("rival", fieldColor("rival")),
            Expression.stop("friend", fieldColor("friend")),
        )
    )
    // The radius starts at latitude 0: 300 m is about 0.06 px at zoom 4 and about 4019 px at zoom
    // 20, interpolated by powers of two. Opacity is 0.50 for battle and 0.32 otherwise, times "b"
    // or 1 when absent, so a mine dot with b 0.5 shows at 0.16.
    val glow = CircleLayer("field-glow", "fields").withProperties(
        color,
        PropertyFactory.circleRadius(groundRadius(FIELD_M, 0.0)),
        PropertyFactory.circleBlur(1f),
        PropertyFactory.circleOpacity(Expression.product(
            Expression.match(Expression.get("f"), Expression.literal(0.32f),
                Expression.stop("battle", 0.50f)),
            Expression.coalesce(Expression.get("b"), Expression.literal(1f)))),
        PropertyFactory.circlePitchAlignment("map"),
        PropertyFactory.circlePitchScale("map"),
    )
    // Anchor below `below` only when that layer already exists; otherwise add on top.
    st.getLayer(below)?.let { st.addLayerBelow(glow, below) } ?: st.addLayer(glow)
}

/** @param forts each occupied patch's loaded fort (power) → its field brightens (mine only). */
fun setFields(
    st: Style, lat: Double, patches: Map<String, String>,
    teams: Map<String, LevelsApi.Owner>,
    forts: Map<String, PatchesApi.Fort> = emptyMap(),
) {
    // Pixels per metre grow as 1/cos(lat), so at 60° the dot is twice its equator size; nothing
    // happens if the layer is missing.
    st.getLayer("field-glow")?.setProperties(
        PropertyFactory.circleRadius(groundRadius(FIELD_M, lat)))
    // patch values: MINE/MINE_DISPUTED/TEAM/RIVAL/DISPUTED/FRIEND
    val mine = patches.mapNotNull { (k, v) ->
        val kind = when (v) {
            "MINE" -> "mine"
            "TEAM" -> "team"
            "RIVAL" -> "rival"
            "FRIEND" -> "friend"
            "DISPUTED", "MINE_DISPUTED" -> "battle"
            else -> return@mapNotNull null
        }
        fieldPoint(k, kind).also { p ->
            // Own fields brighten with their fort's power.
            if (v == "MINE") forts[k]?.let {
                // Only plain MINE patches that have an entry in forts get "b"; MINE_DISPUTED keeps
                // full brightness.
                p.addNumberProperty("b", fortBrightness(it.power))
            }
        }
    }
    // A key in both patches and teams yields two overlapping dots.
    val theirs = teams.map { (k, o) ->
        fieldPoint(k, if (o.mine && o.battle) "battle" else if (o.mine) "team" else "rival")
    }
    // Replaces every feature at once, so fields absent from both maps vanish; this does nothing if
    // the source was never added.
    st.getSourceAs<GeoJsonSource>("fields")?.setGeoJson(
        FeatureCollection.fromFeatures(mine + theirs))
}

private fun fieldPoint(key: String, kind: String): Feature {
    // The pair is read as latitude then longitude and swapped for GeoJSON's longitude-first order.
    val (lat, lon) = Grid.center(key)
    return Feature.fromGeometry(Point.fromLngLat(lon, lat))
        .apply { addStringProperty("f", kind) }
}
