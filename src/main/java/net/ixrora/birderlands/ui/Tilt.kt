/*
 * Supplies the map's style and tilt constants and two Compose helpers. One tracks battery saver by
 * re-reading MapTilt.saving whenever the system broadcasts a power-save change. The other creates
 * a single MapLibre view and forwards the host lifecycle's start, resume, pause and stop to it
 * until disposal destroys it.
 */
package net.ixrora.birderlands.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import org.maplibre.android.MapLibre
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapView

/** The map's style URL. */
const val MAP_STYLE = "https://tiles.openfreemap.org/styles/dark"

/** Default camera tilt, in degrees. */
const val MAP_TILT = 45.0
internal const val MAP_MAX_PITCH = 50.0

/**
 * Builds a camera aimed at the given point; the tilt falls back to MAP_TILT (45 degrees) when
 * omitted.
 */
fun tiltedCamera(lat: Double, lng: Double, zoom: Double, tilt: Double = MAP_TILT): CameraPosition =
    CameraPosition.Builder().target(LatLng(lat, lng)).zoom(zoom).tilt(tilt).build()

/**
 * True while Android's battery saver is on; follows its broadcast.
 */
@Composable
fun rememberBatterySaver(): Boolean {
    val app = LocalContext.current.applicationContext
    // Read once synchronously, so the first composition already has a value before any broadcast
    // arrives.
    val saving = remember { mutableStateOf(MapTilt.saving(app)) }
    // Keyed on the application context, so the receiver is registered once and kept across
    // recompositions.
    DisposableEffect(app) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                saving.value = MapTilt.saving(app)
            }
        }
        val action = android.os.PowerManager.ACTION_POWER_SAVE_MODE_CHANGED
        // The flag overload exists from API 33; RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering this action to the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("DEPRECATION")
            app.registerReceiver(receiver, IntentFilter(action))
        }
        // catch a change missed before registration
        saving.value = MapTilt.saving(app)
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; runCatching swallows it so disposal cannot crash.
        onDispose { runCatching { app.unregisterReceiver(receiver) } }
    }
    return saving.value
}

/**
 * A MapLibre view tied to the host's lifecycle: forwards start, resume, pause
 * and stop, and destroys the view on dispose.
 */
@Composable
fun rememberMapView(): MapView {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // MapLibre.getInstance runs before the MapView constructor so the library is initialised
    // first; onCreate gets null because there is no saved state to restore.
    val mapView = remember {
        MapLibre.getInstance(context)
        MapView(context).apply { onCreate(null) }
    }
    DisposableEffect(lifecycle, mapView) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> mapView.onStart()
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                Lifecycle.Event.ON_STOP -> mapView.onStop()
                else -> Unit
            }
        }
        // Adding the observer replays the events up to the current state, so a view composed
        // while started or resumed gets its onStart and onResume from there.
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
            // Teardown reverses the startup order, pausing only if resumed and stopping only if
            // started, before the view is destroyed.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) mapView.onPause()
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) mapView.onStop()
            mapView.onDestroy()
        }
    }
    return mapView
}
