/*
 * Builds the MapLibre map content for hex grid cells and a few Compose overlays that sit on the
 * map. The add*Layers functions register images and style layers on a Style once; they read
 * features from named GeoJSON sources. The set* functions later replace the contents of those
 * sources from maps keyed by cell id. The layers read short feature properties that the setters
 * write: k (owner kind), c (color), o (opacity), w (width), d (dashed), h (height), b (fort
 * brightness) and i (icon). Only the two rim sources are created here; the setters look up every
 * other source by name and skip it silently if it is missing.
 */
package net.ixrora.birderlands.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.time.Instant

import net.ixrora.birderlands.data.LevelsApi
import net.ixrora.birderlands.data.PatchesApi
import net.ixrora.birderlands.engine.macro.Grid
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.tr

import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.FillExtrusionLayer
import org.maplibre.android.style.layers.FillLayer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon

// MapLibre layers and sources built from Grid cells, plus map overlay composables

private const val FORT_BASE = 14.0
/**
 * Values are fill-extrusion heights in metres: FORT_BASE is the lowest fort column and FORT_TOP
 * the tallest, which is reached at FORT_FULL_WALLS walls.
 */
private const val FORT_TOP = 190.0
private const val FORT_FULL_WALLS = 600.0
/**
 * Fort power at which brightness reaches 1; see fortBrightness.
 */
private const val FORT_FULL_POWER = 150.0

/**
 * Rounded pill with a minimum height of 44 dp. It is clickable only when onClick is given, and it
 * merges its children's semantics so the icon and text are read as one element. The description is
 * overridden only when contentDescription is non-null.
 */
@Composable
fun MapChip(
  icon: String, text: String, textColor: Color, modifier: Modifier = Modifier,
  background: Color = Tok.canopy.copy(alpha = 0.94f),
  contentDescription: String? = null, onClick: (() -> Unit)? = null,
) = Row(
  modifier = modifier.heightIn(min = 44.dp).clip(RoundedCornerShape(22.dp)).background(background)
    .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
    .semantics(mergeDescendants = true) { if (contentDescription != null) this.contentDescription = contentDescription }
    .padding(horizontal = 14.dp, vertical = 10.dp),
  horizontalArrangement = Arrangement.Start,
  verticalAlignment = Alignment.CenterVertically,
) {
  Text(icon, fontSize = 16.sp)
  Spacer(Modifier.width(6.dp))
  Text(text, color = textColor, fontWeight = FontWeight.ExtraBold, fontSize = 15.sp,
    maxLines = 1, overflow = TextOverflow.Ellipsis)
}

/**
 * Grid.boundary yields (lat, lon) pairs, which are swapped into GeoJSON's lng/lat order. The first
 * point is appended again to close the ring, as GeoJSON requires, and each numeric property is
 * attached to the feature.
 */
fun polygon(cell: String, props: Map<String, Number> = emptyMap()): Feature {
  val coords = Grid.boundary(cell).map { Point.fromLngLat(it.second, it.first) }
  return Feature.fromGeometry(Polygon.fromLngLats(listOf(coords + coords.first()))).also { f ->
    props.forEach { (k, v) -> f.addNumberProperty(k, v) }
  }
}

/**
 * Converts a Compose Color to a style color expression by way of Tok.hex and Android's parser.
 */
private fun colorExpr(c: Color) = Expression.color(android.graphics.Color.parseColor(Tok.hex(c)))

/** Contest layers for patches and teams */
fun addContestLayers(st: Style) {
  // Opacity is matched on k; MINE goes through dimmed, so with b = 0 the fill is 0.12 and with b =
  // 1 (or no b) it is 0.4.
  val pal = Tok.own
  st.addLayer(FillLayer("patch-fill", "patches").withProperties(
    PropertyFactory.fillColor(byKind(pal, colorExpr(Tok.night))),
    PropertyFactory.fillOpacity(Expression.match(Expression.get("k"), Expression.literal(0.6f),
      Expression.stop("MINE", dimmed(0.4f)), Expression.stop("MINE_DISPUTED", 0.5f),
      Expression.stop("DISPUTED", 0.5f), Expression.stop("TEAM", 0.45f), Expression.stop("RIVAL", 0.45f),
      Expression.stop("FRIEND", 0.45f), Expression.stop("TAKEN", 0.25f)))
  ))
  // taken is true only for RIVAL and TAKEN. The solid layer filters on its negation and the dashed
  // layer on it, so each patch gets exactly one outline.
  val taken = Expression.match(Expression.get("k"), Expression.literal(false),
    Expression.stop("RIVAL", true), Expression.stop("TAKEN", true))
  st.addLayer(LineLayer("patch-line", "patches").withFilter(Expression.not(taken)).withProperties(
    PropertyFactory.lineColor(byKind(pal, colorExpr(Tok.twig))),
    PropertyFactory.lineOpacity(Expression.match(Expression.get("k"), Expression.literal(1.0f),
      Expression.stop("MINE", dimmed(1.0f)))),
    PropertyFactory.lineWidth(Expression.match(Expression.get("k"), Expression.literal(2.0f),
      Expression.stop("MINE", 3.5f), Expression.stop("MINE_DISPUTED", 3.5f),
      Expression.stop("DISPUTED", 3.0f)))
  ))
  // Rival and taken patches: dashed outline
  st.addLayer(LineLayer("patch-line-dash", "patches").withFilter(taken).withProperties(
    PropertyFactory.lineColor(byKind(pal, colorExpr(Tok.twig))),
    PropertyFactory.lineWidth(Expression.match(Expression.get("k"), Expression.literal(2.0f),
      Expression.stop("TAKEN", 1.5f))),
    PropertyFactory.lineDasharray(arrayOf(2f, 1.5f))
  ))
  // The images are registered before the symbol layer that names them through property i, which
  // setPatches sets to one of these three names.
  st.addImage("dispute", disputeSign())
  st.addImage("friend", friendSign())
  st.addImage("listen", listenSign())
  // Icon size grows from 0.45 at zoom 11 to 0.6 at zoom 15 and stays clamped outside that range.
  st.addLayer(SymbolLayer("patch-icon", "patches-pt").withProperties(
    PropertyFactory.iconImage(Expression.get("i")),
    PropertyFactory.iconAllowOverlap(true), PropertyFactory.iconIgnorePlacement(true),
    PropertyFactory.iconOpacity(0.9f),
    PropertyFactory.iconSize(Expression.interpolate(Expression.linear(), Expression.zoom(),
      Expression.stop(11, 0.45f), Expression.stop(15, 0.6f)))
  ))
  // Teams: fill color and alpha from properties c and o, borders solid or dashed by d
  st.addLayer(FillLayer("team-fill", "teams").withProperties(
    PropertyFactory.fillColor(Expression.toColor(Expression.get("c"))),
    PropertyFactory.fillOpacity(Expression.get("o"))
  ))
  // Team borders are split on the boolean d. setTeams sets d on every border feature, so each one
  // lands in either the solid layer or the dashed layer.
  st.addLayer(LineLayer("team-border", "team-borders")
    .withFilter(Expression.eq(Expression.get("d"), false))
    .withProperties(PropertyFactory.lineColor(Expression.toColor(Expression.get("c"))),
      PropertyFactory.lineWidth(Expression.get("w"))))
  st.addLayer(LineLayer("team-border-dash", "team-borders")
    .withFilter(Expression.eq(Expression.get("d"), true))
    .withProperties(PropertyFactory.lineColor(Expression.toColor(Expression.get("c"))),
      PropertyFactory.lineWidth(Expression.get("w")),
      PropertyFactory.lineDasharray(arrayOf(2f, 1.5f))))
  // ⚔ on team cells in battle
  st.addLayer(SymbolLayer("team-icon", "teams-pt").withProperties(
    PropertyFactory.iconImage("dispute"),
    PropertyFactory.iconAllowOverlap(true), PropertyFactory.iconIgnorePlacement(true),
    PropertyFactory.iconOpacity(0.95f),
    PropertyFactory.iconSize(Expression.interpolate(Expression.linear(), Expression.zoom(),
      Expression.stop(4, 0.7f), Expression.stop(12, 0.5f)))
  ))
  // This call comes last because addRaisedLayers inserts layers below patch-icon, team-icon,
  // patch-line and team-border, and those layers must already exist.
  addRaisedLayers(st, ::colorExpr)
}

/** Color by owner kind */
private fun byKind(pal: Theme.Own, fallback: Expression) = Expression.match(Expression.get("k"), fallback,
  Expression.stop("MINE", colorExpr(pal.mine)),
  Expression.stop("MINE_DISPUTED", colorExpr(pal.battle)),
  Expression.stop("DISPUTED", colorExpr(pal.battle)),
  Expression.stop("TEAM", colorExpr(pal.team)),
  Expression.stop("RIVAL", colorExpr(pal.rival)),
  Expression.stop("FRIEND", colorExpr(pal.friend)),
  Expression.stop("TAKEN", colorExpr(pal.hidden)))

/** Opacity scaled by fort brightness "b" (missing = full) */
private fun dimmed(f: Float) = Expression.interpolate(Expression.linear(),
  Expression.coalesce(Expression.get("b"), Expression.literal(1f)),
  Expression.stop(0, 0.3f * f), Expression.stop(1, 1f * f))

/** Hex ring: outer boundary with a hole whose edges are shrunk towards the center by inset */
fun rim(cell: String, inset: Double = 0.84, props: Map<String, Number> = emptyMap()): Feature {
  // Grid.center returns (lat, lon).
  val (clat, clon) = Grid.center(cell)
  val outer = Grid.boundary(cell).map { Point.fromLngLat(it.second, it.first) }
  // Each inner vertex is pulled toward the center by the inset factor. With 0.84, a vertex 100 m
  // from the center lands 84 m out, which leaves a 16 m band. The ring is reversed so the hole
  // winds opposite to the outer ring.
  val inner = Grid.boundary(cell).map {
    Point.fromLngLat(clon + (it.second - clon) * inset, clat + (it.first - clat) * inset)
  }.reversed()
  // Both rings are closed by repeating their first point.
  val rings = listOf(outer + outer.first(), inner + inner.first())
  return Feature.fromGeometry(Polygon.fromLngLats(rings)).also { f ->
    props.forEach { (k, v) -> f.addNumberProperty(k, v) }
  }
}

/** 3D extrusions, glows and casings below the icon and line layers, hidden until setRaised */
private fun addRaisedLayers(st: Style, c: (Color) -> Expression) {
  val pal = Tok.own
  // The rim sources are created only if absent; setPatches and setTeams fill them.
  listOf("patch-rims", "team-rims").forEach {
    if (st.getSource(it) == null) st.addSource(GeoJsonSource(it))
  }
  // Same kind-to-color mapping as byKind, but built through the passed converter c.
  val patchColor = Expression.match(Expression.get("k"), c(Tok.night),
    Expression.stop("MINE", c(pal.mine)),
    Expression.stop("MINE_DISPUTED", c(pal.battle)),
    Expression.stop("DISPUTED", c(pal.battle)),
    Expression.stop("TEAM", c(pal.team)),
    Expression.stop("RIVAL", c(pal.rival)),
    Expression.stop("FRIEND", c(pal.friend)),
    Expression.stop("TAKEN", c(pal.hidden)))
  // Used when a feature has no h. For example, a DISPUTED patch rises 90 m, a TAKEN patch 12 m,
  // and any unmatched kind 30 m.
  val defaultH = Expression.match(Expression.get("k"), Expression.literal(30f),
    Expression.stop("MINE_DISPUTED", 90f), Expression.stop("DISPUTED", 90f),
    Expression.stop("MINE", 60f), Expression.stop("TEAM", 40f),
    Expression.stop("RIVAL", 40f), Expression.stop("FRIEND", 40f), Expression.stop("TAKEN", 12f))
  // The color for an own fort with no brightness: 30% of the way from night to the mine color.
  val emptyMine = c(lerp(Tok.night, pal.mine, 0.3f))
  // Own fort: color rises from dim at brightness 0 to the full mine color at 1
  val ownFort = Expression.all(Expression.has("b"),
    Expression.eq(Expression.get("k"), Expression.literal("MINE")))
  // For a MINE feature that carries b, the color is interpolated by brightness, so b = 0.5 gives
  // the midpoint between emptyMine and the mine color. fortProps writes b only on MINE cells that
  // have a fort; every other feature uses patchColor.
  val patchFortColor = Expression.switchCase(ownFort, Expression.interpolate(Expression.linear(),
    Expression.get("b"), Expression.stop(0, emptyMine), Expression.stop(1, c(pal.mine))),
    patchColor)
  // Starts hidden and is placed below patch-icon so the badges draw over the columns; h comes from
  // fortProps when a fort exists.
  st.addLayerBelow(FillExtrusionLayer("patch-3d", "patch-rims").withProperties(
    PropertyFactory.fillExtrusionColor(patchFortColor),
    PropertyFactory.fillExtrusionHeight(Expression.coalesce(Expression.get("h"), defaultH)),
    PropertyFactory.fillExtrusionBase(0f),
    PropertyFactory.fillExtrusionOpacity(0.82f),
    PropertyFactory.fillExtrusionVerticalGradient(true),
    PropertyFactory.visibility("none")
  ), "patch-icon")
  // Team columns: base at 0, height from "h"
  st.addLayerBelow(FillExtrusionLayer("team-3d", "team-rims").withProperties(
    PropertyFactory.fillExtrusionColor(Expression.toColor(Expression.get("c"))),
    PropertyFactory.fillExtrusionHeight(Expression.get("h")),
    PropertyFactory.fillExtrusionBase(0f),
    PropertyFactory.fillExtrusionOpacity(0.82f),
    PropertyFactory.fillExtrusionVerticalGradient(true),
    PropertyFactory.visibility("none")
  ), "team-icon")
  // Dark color for the casings drawn under the outlines.
  val wall = c(Tok.night)
  // Glow opacity is 0.5 × b, so a fort with power ≤ 1 (b = 0) shows no glow and a patch without b
  // glows at 0.5.
  st.addLayerBelow(LineLayer("patch-glow", "patches").withProperties(
    PropertyFactory.lineColor(patchColor),
    PropertyFactory.lineWidth(14f),
    PropertyFactory.lineBlur(10f),
    // Glow opacity scaled by fort brightness
    PropertyFactory.lineOpacity(Expression.product(Expression.literal(0.5f),
      Expression.coalesce(Expression.get("b"), Expression.literal(1f)))),
    PropertyFactory.lineJoin("round"), PropertyFactory.visibility("none")),
  "patch-line")
  // A 5 px dark band drawn under patch-line gives the outline an edge against the map.
  st.addLayerBelow(LineLayer("patch-casing", "patches").withProperties(
    PropertyFactory.lineColor(wall), PropertyFactory.lineWidth(5f),
    PropertyFactory.lineBlur(0.6f), PropertyFactory.lineOpacity(0.7f),
    PropertyFactory.lineJoin("round"), PropertyFactory.visibility("none")),
  "patch-line")
  // Glow and casing along team borders, scaled by border width "w"
  st.addLayerBelow(LineLayer("team-glow", "team-borders").withProperties(
    PropertyFactory.lineColor(Expression.toColor(Expression.get("c"))),
    PropertyFactory.lineWidth(Expression.product(Expression.get("w"), Expression.literal(4.5))),
    PropertyFactory.lineBlur(Expression.product(Expression.get("w"), Expression.literal(3.3))),
    PropertyFactory.lineOpacity(0.5f), PropertyFactory.lineJoin("round"),
    PropertyFactory.visibility("none")),
  "team-border")
  // The casing is w + 2 wide: an own border with w = 3 gives 5 px, matching the patch casing. The
  // glow above it uses 4.5 × w, so a rival border with w = 2 spreads 9 px with a blur of 6.6.
  st.addLayerBelow(LineLayer("team-casing", "team-borders").withProperties(
    PropertyFactory.lineColor(wall),
    PropertyFactory.lineWidth(Expression.sum(Expression.get("w"), Expression.literal(2))),
    PropertyFactory.lineBlur(0.6f), PropertyFactory.lineOpacity(0.7f),
    PropertyFactory.lineJoin("round"), PropertyFactory.visibility("none")),
  "team-border")
}

/** Shows or hides the 3D, glow and casing layers */
fun setRaised(st: Style, on: Boolean) {
  // Missing layers are skipped through ?., so calling this before addContestLayers changes
  // nothing.
  val v = PropertyFactory.visibility(if (on) "visible" else "none")
  listOf("patch-3d", "team-3d", "patch-glow", "patch-casing", "team-glow", "team-casing")
    .forEach { st.getLayer(it)?.setProperties(v) }
}

/**
 * An own cell in battle gets the battle color and an own cell the team color. Every other owner,
 * in battle or not, gets the rival color.
 */
private fun teamColor(o: LevelsApi.Owner): String {
  val pal = Tok.own
  return Tok.hex(when { o.mine && o.battle -> pal.battle; o.mine -> pal.team; else -> pal.rival })
}

/**
 * Fills all four team sources from one view. The teams source gets every cell at fill opacity 0.45
 * in its teamColor.
 */
fun setTeams(st: Style, view: Map<String, LevelsApi.Owner>) {
  st.getSourceAs<GeoJsonSource>("teams")?.setGeoJson(FeatureCollection.fromFeatures(
    view.map { (cell, o) -> polygon(cell, mapOf("o" to 0.45)).also { it.addStringProperty("c", teamColor(o)) } }))
  // Cells at a team boundary: outline, dashed unless own
  val borders = view.filterKeys { cell -> Grid.disk(cell, 1).any { it != cell && view[it]?.team != view[cell]?.team } }
    .map { (cell, o) -> polygon(cell, mapOf("w" to (if (o.mine) 3.0 else 2.0))).also {
      // d is true for cells that are not own, which routes them to team-border-dash; own
      // boundaries stay solid and 3 wide.
      it.addStringProperty("c", teamColor(o)); it.addBooleanProperty("d", !o.mine) } }
  // Interior cells of other teams: thin dashed outline
  val interior = view.filterKeys { cell -> !view[cell]!!.mine &&
    Grid.disk(cell, 1).none { it != cell && view[it]?.team != view[cell]?.team } }
    .map { (cell, o) -> polygon(cell, mapOf("w" to 1.0)).also {
      // Interior cells of other teams get a 1-wide dashed outline.
      it.addStringProperty("c", teamColor(o)); it.addBooleanProperty("d", true) } }
  // A cell counts as boundary when any neighbor in its radius-1 disk has a different team. A
  // neighbor missing from view gives null, which differs from any non-null team, so cells at the
  // edge of the view count as boundary. For cells that are not own, the boundary filter and the
  // interior filter exclude each other, so no feature is written twice.
  st.getSourceAs<GeoJsonSource>("team-borders")?.setGeoJson(FeatureCollection.fromFeatures(borders + interior))
  // Battle cells always get a column, and other cells only at a boundary. Heights are checked in
  // order: battle 90, else own 50, else 35, so an own cell in battle is 90.
  st.getSourceAs<GeoJsonSource>("team-rims")?.setGeoJson(FeatureCollection.fromFeatures(
    // boundary cells always, interior cells only in battle; h = column height
    view.filterKeys { cell -> view[cell]!!.battle ||
      Grid.disk(cell, 1).any { it != cell && view[it]?.team != view[cell]?.team } }
      .map { (cell, o) -> rim(cell, props = mapOf("h" to
        (if (o.battle) 90.0 else if (o.mine) 50.0 else 35.0))).also {
        it.addStringProperty("c", teamColor(o)) } }))
  // ⚔ at the center of each battle cell
  st.getSourceAs<GeoJsonSource>("teams-pt")?.setGeoJson(FeatureCollection.fromFeatures(
    view.filterValues { it.battle }.keys.map { cell ->
      val (clat, clon) = Grid.center(cell); Feature.fromGeometry(Point.fromLngLat(clon, clat)) }))
}

/**
 * Draws a 96 px badge: a disc of radius 46 in the battle color at alpha 210 of 255, with the glyph
 * centered on it.
 */
private fun disputeSign(): Bitmap {
  val s = 96
  val bmp = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888)
  val cv = Canvas(bmp)
  val p = Paint(Paint.ANTI_ALIAS_FLAG)
  p.color = android.graphics.Color.parseColor(Tok.hex(Tok.own.battle)); p.alpha = 210
  cv.drawCircle(48f, 48f, 46f, p)
  val t = Paint(Paint.ANTI_ALIAS_FLAG)
  t.textSize = 54f; t.textAlign = Paint.Align.CENTER
  // Ascent is negative, so the baseline sits below 48 by half the glyph height. With ascent −50
  // and descent 13, the baseline is 66.5 and the glyph box is centered on 48.
  cv.drawText("\u2694", 48f, 48f - (t.descent() + t.ascent()) / 2, t)
  return bmp
}

/**
 * Full-screen list of cells sorted by distance from center. Back closes it, and tapping a row
 * passes that cell id to onPick.
 */
@Composable
fun HexList(
  patches: Map<String, String>,
  teams: Map<String, LevelsApi.Owner>,
  center: Pair<Double, Double>,
  forts: Map<String, PatchesApi.Fort> = emptyMap(),
  onClose: () -> Unit,
  onPick: (String) -> Unit,
) = Box(Modifier.fillMaxSize().background(Tok.night), contentAlignment = Alignment.TopStart) {
  // The system back action calls onClose instead of leaving the screen.
  BackHandler(onBack = onClose)
  // Team view labels by owner, otherwise by patch kind with fort details
  val items: List<Pair<String, String>> = if (teams.isNotEmpty())
    // A non-empty teams map takes precedence over patches; team rows show own in battle, own or
    // rival plus the name if any. Patch rows show the kind word; a MINE patch with a fort adds
    // walls and power, with a falling arrow when fortLow, and a TEAM patch with a fort adds only
    // walls.
    teams.map { (c, o) -> c to ((if (o.mine && o.battle) tr(R.string.own_team_battle)
      else if (o.mine) tr(R.string.own_team) else tr(R.string.own_rival))
      + (o.name?.let { " · $it" } ?: "")) }
  else patches.map { (c, v) ->
    c to (word(v) + (forts[c]?.takeIf { v == "MINE" }?.let { f ->
      " · 🧱 ${f.walls} · " + if (fortLow(f.power)) "↘ " + tr(R.string.walls_power_low, f.power)
      else "♪ " + tr(R.string.walls_power, f.power) }
      ?: forts[c]?.takeIf { v == "TEAM" }?.let { " · 🧱 ${it.walls}" } ?: ""))
  }
  // Compass labels in clockwise order from north; entry n covers bearings 45·n ± 22.5°.
  val dirs = listOf(R.string.dir_n, R.string.dir_ne, R.string.dir_e, R.string.dir_se,
    R.string.dir_s, R.string.dir_sw, R.string.dir_w, R.string.dir_nw)
  val sorted = items.map { (c, v) ->
    val (clat, clon) = Grid.center(c)
    // Flat-earth approximation with 111,320 m per degree of latitude and longitude scaled by the
    // cosine of the center latitude. For example, 0.001° north is about 111 m.
    val dn = (clat - center.first) * 111_320.0
    val de = (clon - center.second) * 111_320.0 * kotlin.math.cos(Math.toRadians(center.first))
    val dist = kotlin.math.hypot(de, dn)
    val bearing = Math.toDegrees(kotlin.math.atan2(de, dn))
    // atan2(east, north) gives a clockwise bearing from north in −180..180. Adding 360 and taking
    // mod 360 normalizes it, and the extra 22.5 shifts the sectors. For example, −10° → 372.5 / 45
    // = 8.3 → 8 % 8 = 0 (north), and 100° → 2.7 → 2 (east).
    Triple(c, v, dist to dirs[(((bearing + 360) % 360 + 22.5) / 45).toInt() % 8])
  }.sortedBy { it.third.first }
  LazyColumn(
    modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
    contentPadding = PaddingValues(top = 72.dp, bottom = 24.dp),
    verticalArrangement = Arrangement.spacedBy(6.dp),
  ) {
    // The heading row is always first, even when the list is empty.
    item {
      MapChip("📋", tr(R.string.map_list_title), Tok.ink,
        background = Tok.canopy, modifier = Modifier.padding(bottom = 8.dp))
    }
    // The empty message replaces the rows only when there are no items at all.
    if (sorted.isEmpty()) item { Text(tr(R.string.map_list_empty), color = Tok.inkDim, modifier = Modifier.padding(16.dp)) }
    // Distance is truncated to whole metres (149.9 shows as 149) and followed by the direction
    // label.
    items(sorted.size) { i ->
      val (c, v, dist) = sorted[i]
      MapChip(
        "📍",
        "$v · ${dist.first.toInt()} m ${tr(dist.second)}",
        Tok.ink,
        modifier = Modifier.fillMaxWidth(), onClick = { onPick(c) }
      )
    }
  }
}

/**
 * Power ≤ 1 is the same threshold at which fortBrightness returns 0, so the listen badge and a
 * dark fort always coincide.
 */
fun fortLow(power: Int) = power <= 1

/**
 * Any kind not listed, TAKEN included, shows the hidden label.
 */
private fun word(v: String): String = tr(when (v) {
  "MINE" -> R.string.own_mine
  "TEAM" -> R.string.own_team
  "RIVAL" -> R.string.own_rival
  "DISPUTED" -> R.string.own_challenging
  "MINE_DISPUTED" -> R.string.own_mine_battle
  "FRIEND" -> R.string.own_friend
  else -> R.string.own_hidden
})

/** Badge for own patches whose fort power is low */
private fun listenSign(): Bitmap {
  // Drawn at 96 px: a dark disc at alpha 235 with a gold 5 px ring and a bold gold glyph. The
  // symbol layer scales it to 0.45–0.6.
  val s = 96
  val bmp = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888)
  val cv = Canvas(bmp)
  val gold = android.graphics.Color.parseColor(Tok.hex(Tok.gold))
  val p = Paint(Paint.ANTI_ALIAS_FLAG)
  p.color = android.graphics.Color.parseColor(Tok.hex(Tok.night)); p.alpha = 235
  cv.drawCircle(48f, 48f, 42f, p)
  val ring = Paint(Paint.ANTI_ALIAS_FLAG)
  ring.color = gold; ring.style = Paint.Style.STROKE; ring.strokeWidth = 5f
  cv.drawCircle(48f, 48f, 42f, ring)
  val t = Paint(Paint.ANTI_ALIAS_FLAG)
  t.textSize = 56f; t.textAlign = Paint.Align.CENTER; t.color = gold; t.isFakeBoldText = true
  cv.drawText("♪", 48f, 48f - (t.descent() + t.ascent()) / 2, t)
  return bmp
}

/**
 * Drawn as a friend-colored disc of radius 40 at alpha 220 with a white glyph; setPatches assigns
 * it to FRIEND cells through property i.
 */
private fun friendSign(): Bitmap {
  val s = 96
  val bmp = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888)
  val cv = Canvas(bmp)
  val p = Paint(Paint.ANTI_ALIAS_FLAG)
  p.color = android.graphics.Color.parseColor(Tok.hex(Tok.own.friend)); p.alpha = 220
  cv.drawCircle(48f, 48f, 40f, p)
  val t = Paint(Paint.ANTI_ALIAS_FLAG)
  t.textSize = 52f; t.textAlign = Paint.Align.CENTER; t.color = android.graphics.Color.WHITE
  cv.drawText("★", 48f, 48f - (t.descent() + t.ascent()) / 2, t)
  return bmp
}

/** Badge for muted cells */
private fun muteSign(): Bitmap {
  // Drawn as a dark disc at alpha 200 with the glyph centered; addMuteLayers registers it as
  // "mute".
  val s = 96
  val bmp = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888)
  val cv = Canvas(bmp)
  val p = Paint(Paint.ANTI_ALIAS_FLAG)
  p.color = android.graphics.Color.parseColor(Tok.hex(Tok.night)); p.alpha = 200
  cv.drawCircle(48f, 48f, 46f, p)
  val t = Paint(Paint.ANTI_ALIAS_FLAG)
  t.textSize = 56f; t.textAlign = Paint.Align.CENTER
  cv.drawText("🔇", 48f, 48f - (t.descent() + t.ascent()) / 2, t)
  return bmp
}

/** Muted cells: polygons plus a center point for the badge */
fun setMutes(st: Style, cells: Set<String>) {
  // Both sources are rebuilt from the same set, one polygon and one center point per cell; an
  // empty set clears both.
  st.getSourceAs<GeoJsonSource>("mutes")?.setGeoJson(FeatureCollection.fromFeatures(cells.map { polygon(it) }))
  st.getSourceAs<GeoJsonSource>("mutes-pt")?.setGeoJson(FeatureCollection.fromFeatures(
    cells.map { val (clat, clon) = Grid.center(it); Feature.fromGeometry(Point.fromLngLat(clon, clat)) }))
}

/** Fort column height: sqrt curve from FORT_BASE, reaching FORT_TOP at FORT_FULL_WALLS walls */
fun fortHeight(walls: Int): Double = FORT_BASE +
  (minOf(1.0, maxOf(walls, 0) / FORT_FULL_WALLS).let { kotlin.math.sqrt(it) }) * (FORT_TOP - FORT_BASE)

/** Fort brightness: 0 at power ≤ 1, sqrt curve up to full at FORT_FULL_POWER */
fun fortBrightness(power: Int): Double =
  if (power <= 1) 0.0 else kotlin.math.sqrt(minOf(1.0, power / FORT_FULL_POWER))

/**
 * Only MINE, MINE_DISPUTED and TEAM patches that have an entry in forts are changed; all others
 * keep the kind defaults from defaultH and full brightness.
 */
private fun fortProps(f: Feature, forts: Map<String, PatchesApi.Fort>, cell: String, v: String): Feature {
  if (v != "MINE" && v != "MINE_DISPUTED" && v != "TEAM") return f
  val fort = forts[cell] ?: return f
  // For example, 150 walls → 150 / 600 = 0.25, whose square root is 0.5, giving 14 + 0.5 × 176 =
  // 102 m. Walls of 600 or more give 190 m, and negative walls give 14 m.
  f.addNumberProperty("h", fortHeight(fort.walls))
  // Brightness is written only for MINE, so ownFort in addRaisedLayers matches only these. Power 1
  // gives 0, power 38 gives about 0.50, and power 150 or more gives 1.
  if (v == "MINE") f.addNumberProperty("b", fortBrightness(fort.power))
  return f
}

/**
 * One view feeds three sources: fill polygons, rims for extrusions and glows, and center points
 * for badges. Each call replaces their whole contents.
 */
fun setPatches(st: Style, view: Map<String, String>, forts: Map<String, PatchesApi.Fort> = emptyMap()) {
  st.getSourceAs<GeoJsonSource>("patches")?.setGeoJson(FeatureCollection.fromFeatures(
    view.map { (c, v) -> fortProps(polygon(c).also { it.addStringProperty("k", v) }, forts, c, v) }))
  st.getSourceAs<GeoJsonSource>("patch-rims")?.setGeoJson(FeatureCollection.fromFeatures(
    view.map { (c, v) -> fortProps(rim(c).also { it.addStringProperty("k", v) }, forts, c, v) }))
  st.getSourceAs<GeoJsonSource>("patches-pt")?.setGeoJson(FeatureCollection.fromFeatures(
    view.mapNotNull { (c, v) ->
      val icon = when {
        // endsWith covers both DISPUTED and MINE_DISPUTED.
        v.endsWith("DISPUTED") -> "dispute"
        v == "FRIEND" -> "friend"
        // A MINE cell without a fort entry gets no badge.
        v == "MINE" && forts[c]?.let { fortLow(it.power) } == true -> "listen"
        else -> null
      }
      // Cells without an icon produce no point at all.
      if (icon != null)
        Feature.fromGeometry(Grid.center(c).let { Point.fromLngLat(it.second, it.first) })
        .also { it.addStringProperty("i", icon) }
      else null
    }))
}

/**
 * Formats the time of day in the device's default zone on a 24-hour clock; 13:05 UTC on a device
 * set to UTC+2 gives 15:05.
 */
fun Instant.hhmm(): String {
  val fmt = java.time.format.DateTimeFormatter.ofPattern("HH:mm").withZone(java.time.ZoneId.systemDefault())
  return fmt.format(this)
}

/**
 * i must be a valid index into MapLevel.ALL, since it is used directly to read the level name.
 */
@Composable
fun LevelSlider(i: Int, onLevel: (Int) -> Unit) = Column(
  modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp))
    .background(Tok.canopy.copy(alpha = 0.94f)).padding(horizontal = 14.dp, vertical = 6.dp),
  verticalArrangement = Arrangement.Top,
  horizontalAlignment = Alignment.Start,
) {
  val level = tr(MapLevel.ALL[i].name)
  Text("🔭 ${tr(R.string.map_level_title, level)}", color = Tok.ink,
    fontWeight = FontWeight.ExtraBold, fontSize = 14.sp)
  // steps = size − 2 gives exactly size stops; with 5 levels the range is 0..4 with 3 inner steps.
  // Each drag change is rounded to the nearest index, so onLevel may be called repeatedly with the
  // same value.
  Slider(
    value = i.toFloat(),
    onValueChange = { onLevel(kotlin.math.round(it).toInt()) },
    valueRange = 0f..(MapLevel.ALL.size - 1).toFloat(),
    steps = MapLevel.ALL.size - 2,
    colors = SliderDefaults.colors(thumbColor = Tok.chorus,
      activeTrackColor = Tok.chorus, activeTickColor = Tok.night,
      inactiveTrackColor = Tok.bough, inactiveTickColor = Tok.twig),
    modifier = Modifier.fillMaxWidth().semantics { stateDescription = level },
  )
}

/** Muted cells: translucent fill, dashed outline and badge */
fun addMuteLayers(st: Style) {
  // The image is registered before the symbol layer that names it. The three layers read the mutes
  // and mutes-pt sources, which setMutes fills.
  st.addImage("mute", muteSign())
  st.addLayer(FillLayer("mute-fill", "mutes").withProperties(
    PropertyFactory.fillColor(android.graphics.Color.parseColor(Tok.hex(Tok.twig))),
    PropertyFactory.fillOpacity(0.55f)
  ))
  st.addLayer(LineLayer("mute-line", "mutes").withProperties(
    PropertyFactory.lineColor(android.graphics.Color.parseColor(Tok.hex(Tok.inkDim))),
    PropertyFactory.lineWidth(1.5f),
    PropertyFactory.lineDasharray(arrayOf(2f, 2f))
  ))
  st.addLayer(SymbolLayer("mute-icon", "mutes-pt").withProperties(
    PropertyFactory.iconImage("mute"),
    PropertyFactory.iconAllowOverlap(true), PropertyFactory.iconIgnorePlacement(true),
    PropertyFactory.iconOpacity(0.85f),
    PropertyFactory.iconSize(0.6f)
  ))
}

/**
 * The dot reads the "me" source. It is added with addLayer, so it draws above the layers added
 * before it.
 */
fun addMeLayer(st: Style) {
  st.addLayer(
    CircleLayer("me-dot", "me").withProperties(
    PropertyFactory.circleRadius(7f),
    PropertyFactory.circleColor(android.graphics.Color.parseColor(Tok.hex(Tok.chorus))),
    PropertyFactory.circleStrokeColor(android.graphics.Color.parseColor(Tok.hex(Tok.night))),
    PropertyFactory.circleStrokeWidth(3f)
  ))
}
