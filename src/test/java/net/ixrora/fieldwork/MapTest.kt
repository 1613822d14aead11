/*
 * Drives the map tab under Robolectric. One test runs two magnetometer scans at fixes about 2 km
 * apart, waits for the map style's game sources to fill, and then taps the map to read a cell's
 * facts. The other test opens the map key and closes it with back. scanAt feeds the shadow sensor
 * and location managers until Scan's done value moves, and tap dispatches a down and an up on the
 * map's middle row at a fraction of its width.
 */
package net.ixrora.fieldwork

import android.Manifest
import android.app.Activity
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import net.ixrora.birderlands.ui.PlayStyle
import net.ixrora.birderlands.engine.macro.Grid
import net.ixrora.birderlands.ui.rim
import net.ixrora.fieldwork.data.Field
import net.ixrora.fieldwork.engine.Sensor
import net.ixrora.fieldwork.sense.Scan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import net.ixrora.maplibre.ShadowMapView
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Point
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class MapTest {
    @Test
    fun mapShowsTheLoggedCellsAndTheirFacts() {
        val app = RuntimeEnvironment.getApplication()
        // Marks the welcome as passed before the activity starts, so startMain opens past it.
        Field.welcome(app)
        PlayStyle.keep(app)
        // Turns the magnetometer on in Field's sensor choice; scanAt feeds it through the shadow
        // sensor manager.
        Field.set(app, Sensor.MAGNET, true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val a = startMain()
        // Two scans, the second about 2 km south of the first.
        val cells = listOf(48.8738 to 2.2950, 48.8558 to 2.2950)
            .map { (lat, lng) -> scanAt(a, lat, lng); Grid.cell(lat, lng) }
        click(a, R.string.fw_tab_map)
        // The count comes from Field's totals, which last for the process, so cells logged by
        // earlier tests count here too.
        assertTrue(a.getString(R.string.fw_map_cells, Field.totals.value.cells.size) in shownTexts(a))
        // The heat and pills are set once the rings are traced off the main thread.
        val map = find(a.window.decorView)!!
        lateinit var style: Style
        // features reads style, so this callback must have run before the loop below, or the
        // lateinit read throws.
        map.getMapAsync { style = it.style!! }
        // Each source is named "game-" plus an id; halos, heat and pills are read here.
        fun features(id: String) = style.getSourceAs<GeoJsonSource>("game-$id")!!.querySourceFeatures(null)
        val until = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s of wall time, sleeping 50 ms and settling between reads, until the
        // pills source holds a feature for each of the two cells.
        while (features("pills").size < 2 && System.currentTimeMillis() < until) { Thread.sleep(50); settle(a) }
        // Halos are compared as whole ring geometries: each scanned cell's rim must be among them.
        assertTrue(features("halos").map { it.geometry() }.containsAll(cells.map { rim(it).geometry() }))
        for (id in listOf("heat", "pills"))
            // Heat and pill features are points; each is mapped back to its grid cell, and both
            // scanned cells must be found.
            assertTrue(features(id).map { (it.geometry() as Point).let { p -> Grid.cell(p.latitude(), p.longitude()) } }.containsAll(cells))
        // The map opens on the last fix, so its middle is the second scan's cell.
        tap(a, map, 0.5f)
        val texts = shownTexts(a)
        assertTrue(texts.toString(), a.getString(R.string.fw_hex_sensors, 1, Sensor.entries.size) in texts)
        assertTrue(texts.any { it.startsWith(a.getString(R.string.fw_hex_days, 1, "")) })
        assertTrue(texts.any { it.startsWith(a.getString(R.string.fw_hex_missing, "")) })
        // At a tenth of the width the tap lands off the second scan's cell, where nothing was
        // logged.
        tap(a, map, 0.1f)
        assertTrue(a.getString(R.string.fw_hex_none) in shownTexts(a))
    }

    @Test
    fun keyButtonOpensTheMapKeyAndBackClosesIt() {
        Field.welcome(RuntimeEnvironment.getApplication())
        PlayStyle.keep(RuntimeEnvironment.getApplication())
        val a = startMain()
        click(a, R.string.fw_tab_map)
        // The view shown in a resumed activity was started once.
        assertEquals(1, Shadow.extract<ShadowMapView>(find(a.window.decorView)).started)
        click(a, R.string.key_button_desc)
        assertTrue(shownTexts(a).toString(), a.getString(R.string.fw_key_title) in shownTexts(a))
        (a as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        // Runs the work that the back press posts, so the key screen has left the semantics tree
        // before the check.
        settle(a)
        assertFalse(a.getString(R.string.fw_key_title) in shownTexts(a))
    }

    /** Scans with the magnetometer fed 50 µT at a fix on (lat, lng), then leaves the results. */
    private fun scanAt(a: Activity, lat: Double, lng: Double) {
        val sm = shadowOf(a.getSystemService(SensorManager::class.java))
        val magnet = ShadowSensor.newInstance(android.hardware.Sensor.TYPE_MAGNETIC_FIELD)
        sm.addSensor(magnet)
        val lm = shadowOf(a.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
        })
        // The value before the click is kept, so the loop waits for this scan and not for one
        // already done.
        val done = Scan.state.value.done
        click(a, R.string.fw_scan_now)
        val until = System.currentTimeMillis() + 10_000
        while (Scan.state.value.done == done && System.currentTimeMillis() < until) {
            // 30 and 40 µT on two axes give a field of 50 µT, since √(30² + 40²) = 50.
            sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet, floatArrayOf(30f, 0f, 40f)).build())
            Thread.sleep(50)
        }
        settle(a)
        // The reveal may not show, so its button is clicked only when its text is on screen.
        if (a.getString(R.string.fw_reveal_done) in shownTexts(a)) click(a, R.string.fw_reveal_done)
        click(a, R.string.fw_back)
    }

    /** The map view in the activity's views. */
    private fun find(v: View): MapView? = v as? MapView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    /** Taps the map on its middle row, [across] of its width from the left, as a finger does. */
    private fun tap(a: Activity, map: MapView, across: Float) {
        // getLocationInWindow gives the view's top-left in window coordinates, the same frame as
        // the decor view's touch events.
        val at = IntArray(2).also { map.getLocationInWindow(it) }
        val x = at[0] + map.width * across
        val y = at[1] + map.height / 2f
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // Down and up share one time and point, so the gesture reads as a tap and not as a
            // drag.
            a.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        settle(a)
    }
}
