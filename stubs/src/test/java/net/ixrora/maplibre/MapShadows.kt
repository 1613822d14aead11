/*
 * Stand-in for MapLibre's native map renderer, which does not load on this host: Robolectric
 * shadows of the MapLibre members that the kit's GameMap and MapParts call, registered in
 * src/test/resources/robolectric.properties for the tests and the launcher. The MapView draws
 * nothing and fetches no style or tiles; getMapAsync hands back one map, setStyle calls back with
 * an empty style that keeps the sources, layers and images added to it, a GeoJSON source keeps the
 * features set on it, and a tap on the view reaches the map's click listeners with the point under
 * it, projected flat (Web Mercator around the camera's target, without tilt or bearing).
 */
package net.ixrora.maplibre

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.view.MotionEvent
import android.view.ViewConfiguration
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.OnMapReadyCallback
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.FillLayer
import org.maplibre.android.style.layers.HeatmapLayer
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.android.style.sources.Source
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowViewGroup
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sinh
import kotlin.math.tan

/** The view: no surface and no renderer, so the lifecycle has nothing to start or stop; it
 *  counts the starts not yet matched by a stop. */
@Implements(MapView::class)
class ShadowMapView : ShadowViewGroup() {
    @RealObject private lateinit var view: MapView
    private var map: MapLibreMap? = null
    private var down: PointF? = null
    var started = 0

    @Implementation protected fun __constructor__(context: Context) { view.setOnTouchListener { _, event -> touch(event) } }
    @Implementation fun onCreate(state: Bundle?) {}
    @Implementation fun onStart() { started++ }
    @Implementation fun onResume() {}
    @Implementation fun onPause() {}
    @Implementation fun onStop() { started-- }
    @Implementation fun onDestroy() { map = null }

    @Implementation fun getMapAsync(callback: OnMapReadyCallback) {
        val map = map ?: (MapLibreMap::class.java.declaredConstructors.first { it.parameterCount == 7 }
            .apply { isAccessible = true }.newInstance(*arrayOfNulls(7)) as MapLibreMap).also { map = it }
        callback.onMapReady(map)
    }

    /** A press and a release within the touch slop is a tap on the point under it. */
    private fun touch(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> down = PointF(event.x, event.y)
            MotionEvent.ACTION_UP -> down?.takeIf {
                hypot(event.x - it.x, event.y - it.y) < ViewConfiguration.get(view.context).scaledTouchSlop
            }?.let { map?.let { m -> Shadow.extract<ShadowMapLibreMap>(m).click(at(m.cameraPosition, event.x, event.y)) } }
        }
        return true
    }

    /** The point under the view's pixel (x, y): 512 dp tiles, the camera's target at the centre. */
    private fun at(camera: CameraPosition, x: Float, y: Float): LatLng {
        val world = 512.0 * 2.0.pow(camera.zoom)
        val density = view.resources.displayMetrics.density
        val target = camera.target!!
        val wx = (target.longitude + 180) / 360 * world + (x - view.width / 2f) / density
        val wy = (1 - ln(tan(PI / 4 + Math.toRadians(target.latitude) / 2)) / PI) / 2 * world +
            (y - view.height / 2f) / density
        return LatLng(Math.toDegrees(atan(sinh(PI * (1 - 2 * wy / world)))), wx / world * 360 - 180)
    }
}

/** The map: its camera, its click listeners and the style it was given. */
@Implements(MapLibreMap::class)
class ShadowMapLibreMap {
    private var camera: CameraPosition? = null
    private val clicks = mutableListOf<MapLibreMap.OnMapClickListener>()
    private var style: Style? = null

    /** The flat stand-in draws no tilt, so there is no pitch to bound. */
    @Implementation fun setMaxPitchPreference(pitch: Double) {}
    @Implementation fun setCameraPosition(position: CameraPosition) { camera = position }
    @Implementation fun getCameraPosition(): CameraPosition? = camera
    @Implementation fun addOnMapClickListener(listener: MapLibreMap.OnMapClickListener) { clicks += listener }

    /** Any style URL loads as an empty style here; none is fetched. */
    @Implementation fun setStyle(uri: String, loaded: Style.OnStyleLoaded) {
        val style = Style::class.java.declaredConstructors.first { it.parameterCount == 2 }
            .apply { isAccessible = true }.newInstance(Style.Builder().fromUri(uri), null) as Style
        this.style = style
        loaded.onStyleLoaded(style)
    }
    @Implementation fun getStyle(): Style? = style

    /** Hands the point to the listeners in the order they were added, until one consumes it. */
    fun click(at: LatLng) = clicks.any { it.onMapClick(at) }
}

/** The style: sources by id, layers bottom to top, images by name. */
@Implements(Style::class)
class ShadowStyle {
    private val sources = LinkedHashMap<String, Source>()
    private val layers = mutableListOf<Layer>()
    private val images = HashMap<String, Bitmap>()

    @Implementation fun addSource(source: Source) { sources[source.id] = source }
    @Implementation fun getSource(id: String): Source? = sources[id]
    @Suppress("UNCHECKED_CAST")
    @Implementation fun <T : Source> getSourceAs(id: String): T? = sources[id] as T?
    @Implementation fun addLayer(layer: Layer) { layers += layer }
    @Implementation fun getLayer(id: String): Layer? = layers.find { it.id == id }
    @Implementation fun addImage(name: String, image: Bitmap) { images[name] = image }
    @Implementation fun getImage(name: String): Bitmap? = images[name]
}

/** A source's native peer: its id. */
@Implements(Source::class)
open class ShadowSource {
    @JvmField protected var sourceId: String? = null
    @Implementation fun getId(): String? = sourceId
}

/** A GeoJSON source keeps the features set on it; with no tiles here, a query returns them all. */
@Implements(GeoJsonSource::class)
class ShadowGeoJsonSource : ShadowSource() {
    private var features: List<Feature> = emptyList()

    @Implementation protected fun initialize(id: String, options: Any?) { sourceId = id }
    @Implementation fun setGeoJson(collection: FeatureCollection) { features = collection.features().orEmpty() }
    @Implementation fun querySourceFeatures(filter: Expression?): List<Feature> = features
}

/** A layer's native peer: its id. */
@Implements(Layer::class)
open class ShadowLayer {
    @JvmField protected var layerId: String? = null
    @Implementation fun getId(): String? = layerId
}

@Implements(FillLayer::class)
class ShadowFillLayer : ShadowLayer() {
    @Implementation protected fun initialize(layer: String, source: String) { layerId = layer }
}

@Implements(LineLayer::class)
class ShadowLineLayer : ShadowLayer() {
    @Implementation protected fun initialize(layer: String, source: String) { layerId = layer }
}

@Implements(CircleLayer::class)
class ShadowCircleLayer : ShadowLayer() {
    @Implementation protected fun initialize(layer: String, source: String) { layerId = layer }
}

@Implements(SymbolLayer::class)
class ShadowSymbolLayer : ShadowLayer() {
    @Implementation protected fun initialize(layer: String, source: String) { layerId = layer }
}

@Implements(HeatmapLayer::class)
class ShadowHeatmapLayer : ShadowLayer() {
    @Implementation protected fun initialize(layer: String, source: String) { layerId = layer }
}
