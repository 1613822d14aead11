/*
 * Draws a MapGame on a MapLibre map: the visited cells as halos, the heat with its contour rings,
 * the pills and the player's dot, with the game's overlay and corner on top. Tapping the map picks
 * the hex under the finger, hands it to onPick and shows the game's detail for it in a bottom card
 * until back or the close mark. A game with a key gets a key button that opens it until back.
 */
package net.ixrora.birderlands.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ixrora.birderlands.engine.macro.Grid
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.tr
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.FillLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Point

/** Source and layer id prefix of the game's heat and pills. */
private const val GAME = "game"

/**
 * The game map, opened at [anchor]; [finder] is the live position for the player's dot, null
 * when there is none.
 */
@Composable
fun GameMap(anchor: Pair<Double, Double>, finder: Pair<Double, Double>?, game: MapGame) {
    val ctx = LocalContext.current
    val mapView = rememberMapView()
    // Set once the style has loaded and the game's sources and layers are on it.
    var style by remember { mutableStateOf<Style?>(null) }
    var picked by rememberSaveable { mutableStateOf<String?>(null) }
    var keyShown by rememberSaveable { mutableStateOf(false) }
    // The click listener is registered once, so it reads the latest game through this.
    val current by rememberUpdatedState(game)

    LaunchedEffect(mapView) {
        mapView.getMapAsync { map ->
            map.setMaxPitchPreference(MAP_MAX_PITCH)
            map.cameraPosition = tiltedCamera(anchor.first, anchor.second, 14.0, MapTilt.pitch(ctx))
            map.addOnMapClickListener { at ->
                val cell = Grid.cell(at.latitude, at.longitude)
                picked = cell
                current.onPick(cell)
                true
            }
            map.setStyle(MAP_STYLE) { st ->
                // Bottom to top: halos, heat and rings, pills, the player's dot.
                st.addSource(GeoJsonSource("$GAME-halos"))
                st.addLayer(FillLayer("$GAME-halos", "$GAME-halos").withProperties(
                    PropertyFactory.fillColor(android.graphics.Color.parseColor(Tok.hex(Tok.chorus))),
                    PropertyFactory.fillOpacity(0.5f)))
                addHeat(st, GAME, lat = anchor.first)
                addPills(st, GAME)
                st.addSource(GeoJsonSource("me"))
                addMeLayer(st)
                style = st
            }
        }
    }
    // Refills the sources whenever the game or the style changes; the rings are traced off the
    // main thread.
    LaunchedEffect(style, game) {
        val st = style ?: return@LaunchedEffect
        st.getSourceAs<GeoJsonSource>("$GAME-halos")
            ?.setGeoJson(FeatureCollection.fromFeatures(game.halos.map { rim(it) }))
        val rings = withContext(Dispatchers.Default) { heatRings(game.heat) }
        setHeat(st, GAME, game.heat, rings)
        setPills(st, GAME, game.pills)
    }
    LaunchedEffect(style, finder) {
        val st = style ?: return@LaunchedEffect
        st.getSourceAs<GeoJsonSource>("me")?.setGeoJson(FeatureCollection.fromFeatures(
            listOfNotNull(finder?.let { Feature.fromGeometry(Point.fromLngLat(it.second, it.first)) })))
    }

    BackHandler(enabled = picked != null) { picked = null }
    Box(Modifier.fillMaxSize().background(Tok.night)) {
        AndroidView({ mapView }, Modifier.fillMaxSize())
        Column(Modifier.fillMaxWidth()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) { game.corner(this) }
            game.overlay()
        }
        if (game.key != null) MapChip("ⓘ", "", Tok.ink, Modifier.align(Alignment.TopEnd).padding(12.dp),
            contentDescription = tr(R.string.key_button_desc)) { keyShown = true }
        picked?.let { cell ->
            Column(
                Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(12.dp)
                    .background(Tok.canopy, RoundedCornerShape(18.dp)).padding(14.dp),
            ) {
                Text("✕", Modifier.align(Alignment.End).clickable { picked = null }.padding(6.dp),
                    color = Tok.inkDim, fontSize = 16.sp)
                game.detail(this, cell)
            }
        }
        if (keyShown) game.key?.invoke { keyShown = false }
    }
}
