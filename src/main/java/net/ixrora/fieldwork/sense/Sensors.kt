/*
 * Reads one device part at a time and turns it into a Got: a Value holding a number, a boolean
 * flag and optional named extras, or a Skip holding a Why. read checks hardware first, then
 * permissions, then sends each part to its reader. Any exception other than cancellation becomes
 * Skip(FAILED). On-board sensors are sampled for a fixed window by samples and then reduced to one
 * number. Wi-Fi waits for a scan broadcast. read never scans BLE itself: BLUETOOTH and RADIOS both
 * read the BleCount passed in, so one bleScan result can serve both parts.
 */
package net.ixrora.fieldwork.sense

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager
import java.util.Collections
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import net.ixrora.fieldwork.engine.RadioKind
import net.ixrora.fieldwork.engine.Radios
import net.ixrora.fieldwork.engine.Sensor
import kotlin.math.sqrt

/**
 * Turns a part into a measured number or a skip with a reason.
 *
 * A part the phone lacks, a part the user hasn't granted, or a part that is switched off is
 * SKIPPED with its reason; a read that throws is SKIPPED as FAILED. Nothing is faked.
 */
object Sensors {

    /**
     * Maps each on-board part to its Android sensor type constant. has uses getValue on this map
     * for every part not covered by a feature check, so a part missing here makes has throw
     * instead of returning false.
     */
    private val sensorTypes = mapOf(
        Sensor.MOTION to android.hardware.Sensor.TYPE_ACCELEROMETER,
        Sensor.LIGHT to android.hardware.Sensor.TYPE_LIGHT,
        Sensor.PRESSURE to android.hardware.Sensor.TYPE_PRESSURE,
        Sensor.MAGNET to android.hardware.Sensor.TYPE_MAGNETIC_FIELD,
        Sensor.AIR to android.hardware.Sensor.TYPE_AMBIENT_TEMPERATURE,
    )

    /** Does this device HAVE the part at all? (permission is a separate question.) */
    fun has(ctx: Context, s: Sensor): Boolean {
        val pm = ctx.packageManager
        // Radios, GPS, telephony and Wi-Fi are judged by declared system features. All other parts
        // are judged by whether a default sensor of the mapped type exists.
        return when (s) {
            Sensor.SKY -> pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
            Sensor.SIGNAL -> pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
            Sensor.WIFI -> pm.hasSystemFeature(PackageManager.FEATURE_WIFI)
            // One card: BLE count AND the radio silhouette share the scan (BT off → both skip).
            Sensor.BLUETOOTH, Sensor.RADIOS -> pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
            else -> sensorManager(ctx).getDefaultSensor(sensorTypes.getValue(s)) != null
        }
    }

    /** Runtime permissions this part needs. */
    fun needs(s: Sensor): List<String> = when (s) {
        // allowed requires every listed permission, so these parts need both fine and coarse
        // location granted, not just one of them.
        Sensor.SKY, Sensor.SIGNAL, Sensor.WIFI -> listOf(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        )
        Sensor.BLUETOOTH, Sensor.RADIOS ->
            // API 31+: one scoped permission; don't assert location there. Older: location only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) listOf(Manifest.permission.BLUETOOTH_SCAN)
            else listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        else -> emptyList() // on-board sensors need no runtime grant
    }

    private fun granted(ctx: Context, p: String): Boolean =
        ctx.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED

    /** Is this part usable right now? */
    fun allowed(ctx: Context, s: Sensor): Boolean =
        needs(s).all { granted(ctx, it) }

    /** Read ONE part honestly. [ble] carries the batched BLE scan, so one scan serves both BT/RADIOS cards. */
    suspend fun read(ctx: Context, s: Sensor, ble: BleCount?): Got {
        // Hardware is checked before permission, so a device lacking the part reports NO_PART even
        // when the permission is also missing.
        if (!has(ctx, s)) return Got.Skip(Why.NO_PART)
        if (!allowed(ctx, s)) return Got.Skip(Why.NO_PERMISSION)
        // Every reader runs inside runCatching. getOrElse rethrows CancellationException so
        // coroutine cancellation still propagates, and every other throw becomes Skip(FAILED).
        return runCatching {
            when (s) {
                Sensor.SKY -> {
                    // GPS switched off is TURNED_OFF even when the permission is granted.
                    if (!gpsOn(ctx)) Got.Skip(Why.TURNED_OFF)
                    else Fixes.sky ?: Got.Value(0.0, true)
                }
                Sensor.SIGNAL -> signal(ctx)
                Sensor.WIFI -> wifi(ctx)
                Sensor.BLUETOOTH ->
                    // No scan this tick → TURNED_OFF, not a "resting 0".
                    if (ble == null) Got.Skip(Why.TURNED_OFF)
                    else Got.Value(ble.devices.toDouble(), ble.devices == 0)
                Sensor.RADIOS ->
                    if (ble == null) Got.Skip(Why.TURNED_OFF)
                    else Got.Value(ble.radios.values.sum().toDouble(), ble.radios.isEmpty(),
                        ble.radios.mapKeys { it.key.wire }.mapValues { it.value.toDouble() })
                Sensor.MOTION -> motion(ctx)
                Sensor.LIGHT -> {
                    // Lux is the mean of the first value of each event over 1.5 s. For example, a
                    // mean of 0.4 lux is reported with the flag set.
                    val lux = average(ctx, android.hardware.Sensor.TYPE_LIGHT, 1_500)
                    Got.Value(lux, lux < 1.0)
                }
                Sensor.PRESSURE -> Got.Value(average(ctx, android.hardware.Sensor.TYPE_PRESSURE, 1_500), false)
                // Magnitude mode uses the length of the first three axes. For example, a reading
                // of (30, 0, 40) counts as 50.
                Sensor.MAGNET -> Got.Value(average(ctx, android.hardware.Sensor.TYPE_MAGNETIC_FIELD, 1_500, magnitude = true), false)
                Sensor.AIR -> air(ctx)
            }
        }.getOrElse { if (it is CancellationException) throw it; Got.Skip(Why.FAILED) }
    }

    // ---- grounded sensor reads -----------------------------------------

    private suspend fun samples(ctx: Context, type: Int, ms: Long): List<FloatArray> {
        val sm = sensorManager(ctx)
        val sensor = sm.getDefaultSensor(type) ?: return emptyList()
        // Sensor callbacks can run on a different thread from this coroutine, so the buffer is
        // synchronized. Each reading is cloned so buffered entries don't depend on the event
        // object.
        val buf = Collections.synchronizedList(mutableListOf<FloatArray>())
        val listener = object : SensorEventListener {
            override fun onSensorChanged(e: SensorEvent) { buf += e.values.clone() }
            override fun onAccuracyChanged(s: android.hardware.Sensor?, a: Int) {}
        }
        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME)
        try {
            // The listener is unregistered in finally, so a cancelled delay still removes it.
            delay(ms)
        } finally {
            sm.unregisterListener(listener)
        }
        // Returns a copy, so the caller's list doesn't change under later callbacks.
        return buf.toList()
    }

    private suspend fun average(ctx: Context, type: Int, ms: Long, magnitude: Boolean = false): Double {
        val s = samples(ctx, type, ms)
        if (s.isEmpty()) throw IllegalStateException("no samples") // → SKIPPED, not 0
        // Without magnitude only the first value of each event is used, which is the single
        // reading for light, pressure, temperature and humidity.
        return s.map { if (magnitude) sqrt(it.take(3).sumOf { a -> (a * a).toDouble() }) else it[0].toDouble() }.average()
    }

    private suspend fun motion(ctx: Context): Got {
        // Five seconds of accelerometer readings; the spread of their magnitudes is the value.
        val s = samples(ctx, android.hardware.Sensor.TYPE_ACCELEROMETER, 5_000)
        val mags = s.map { sqrt(it.take(3).sumOf { a -> (a * a).toDouble() }) } // gravity-included ~9.8
        // Fewer than ten readings in five seconds throws, which read reports as FAILED.
        if (mags.size < 10) throw IllegalStateException("too few")
        val mean = mags.average()
        // Population variance, and its square root is the standard deviation. For example,
        // magnitudes alternating 9.8 and 10.8 give mean 10.3, variance 0.25 and residual 0.5, so
        // "moving" is 0.0 because it needs more than 0.5.
        val vari = mags.sumOf { (it - mean) * (it - mean) } / mags.size
        val residual = sqrt(vari)
        return Got.Value(residual, false,
            mapOf("moving" to if (residual > 0.5) 1.0 else 0.0))
    }

    private suspend fun air(ctx: Context): Got {
        // Temperature is required; humidity is added only when it can be read.
        val temp = average(ctx, android.hardware.Sensor.TYPE_AMBIENT_TEMPERATURE, 1_500)
        // A missing humidity sensor or a failed humidity read is swallowed, so only temperature
        // can fail the part; cancellation still propagates. The two windows run one after
        // another, about 3 s in total.
        val hum = runCatching { average(ctx, android.hardware.Sensor.TYPE_RELATIVE_HUMIDITY, 1_500) } // optional
            .getOrElse { if (it is CancellationException) throw it; null }
        return Got.Value(temp, false,
            if (hum != null) mapOf("humidity_pct" to hum) else emptyMap())
    }

    /** Is the GPS radio actually switched on? (The permission can be granted while it's off.) */
    private fun gpsOn(ctx: Context): Boolean =
        runCatching { ctx.getSystemService(LocationManager::class.java)
            .isProviderEnabled(LocationManager.GPS_PROVIDER) }.getOrDefault(false)

    /**
     * Cellular signal: airplane mode or a SIM that isn't ready is an honest TURNED_OFF skip;
     * no registered cell, or one without a usable dBm, is a dim zero flagged "no_service".
     */
    @Suppress("DEPRECATION", "MissingPermission")
    private fun signal(ctx: Context): Got {
        val tm = ctx.getSystemService(TelephonyManager::class.java)
        // When the setting is absent, airplane mode counts as off.
        val airplane = Settings.Global.getInt(ctx.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
        if (airplane || tm.simState != TelephonyManager.SIM_STATE_READY)
            return Got.Skip(Why.TURNED_OFF)
        // Generation + dBm of the registered cell.
        val reg = tm.allCellInfo?.firstOrNull { it.isRegistered }
            ?: return Got.Value(0.0, true, mapOf("no_service" to 1.0))
        // The registered cell was taken as the first one marked registered. The class picks the
        // generation 2 to 5, with NR checked only on Q or later. Any other type gets generation 0
        // and Int.MAX_VALUE, which the check below turns into no_service.
        val (gen, dbm) = when (reg) {
            is CellInfoGsm -> 2.0 to reg.cellSignalStrength.dbm
            is CellInfoCdma -> 2.0 to reg.cellSignalStrength.dbm
            is CellInfoWcdma -> 3.0 to reg.cellSignalStrength.dbm
            is CellInfoTdscdma -> 3.0 to reg.cellSignalStrength.dbm
            is CellInfoLte -> 4.0 to reg.cellSignalStrength.dbm
            else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && reg is CellInfoNr)
                5.0 to reg.cellSignalStrength.dbm else 0.0 to Int.MAX_VALUE
        }
        if (dbm == Int.MAX_VALUE || dbm == CellInfo.UNAVAILABLE)
            return Got.Value(0.0, true, mapOf("no_service" to 1.0))
        // For example, an LTE cell at -95 dBm gives Value(-95.0, false, gen 4.0).
        return Got.Value(dbm.toDouble(), false, mapOf("gen" to gen))
    }

    /**
     * Wi-Fi access points counted by band. Starts a scan and waits up to 8 s for its results.
     * Without a fresh scan, only cached results seen in the last two minutes count; if none
     * remain the part is RESTING. Radio off and scan-always off → TURNED_OFF.
     */
    private suspend fun wifi(ctx: Context): Got {
        val wm = ctx.applicationContext.getSystemService(WifiManager::class.java)
        // Skips only when Wi-Fi is off and background scanning is also unavailable; either one
        // alone lets the read continue.
        if (!wm.isWifiEnabled && !wm.isScanAlwaysAvailable) return Got.Skip(Why.TURNED_OFF)
        val done = CompletableDeferred<Boolean>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) {
                // Only the first broadcast counts, because later complete calls on a finished
                // deferred do nothing. A false extra means the results were not refreshed.
                done.complete(i.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false))
            }
        }
        // The receiver is registered before startScan so the results broadcast can't arrive
        // unheard.
        ctx.registerReceiver(receiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        val fresh = try {
            // A refused scan, or no broadcast within 8 s (a null from the timeout), leaves fresh
            // false.
            if (!wm.startScan()) false
            else withTimeoutOrNull(8_000) { done.await() } ?: false
        } finally {
            // Unregistering runs even on timeout or cancellation, and errors from it are ignored.
            runCatching { ctx.unregisterReceiver(receiver) }
        }
        // ScanResult.timestamp is in microseconds since boot, so milliseconds are scaled by 1000.
        // A result 90 s old (90,000,000 µs) is kept, and one 150 s old is dropped.
        val nowMicros = SystemClock.elapsedRealtime() * 1_000 // results' clock
        // Without a fresh scan, drop cached entries older than two minutes.
        val results = wm.scanResults.orEmpty().filter { fresh || nowMicros - it.timestamp < 120_000_000L }
        // A fresh scan that found nothing is still a Value of 0.0 with the flag set, not RESTING.
        if (!fresh && results.isEmpty()) return Got.Skip(Why.RESTING)
        val bands = results.groupingBy { band(it.frequency) }.eachCount()
        return Got.Value(results.size.toDouble(), results.isEmpty(), bands.mapValues { it.value.toDouble() })
    }

    /**
     * Lower bounds are inclusive. For example, 2437 MHz gives ghz2_4, 5180 gives ghz5, 5925 and
     * 5955 give ghz6.
     */
    internal fun band(mhz: Int): String =
        if (mhz >= 5925) "ghz6" else if (mhz >= 4900) "ghz5" else "ghz2_4"

    // ---- BLE: device COUNT + the radio SILHOUETTE ----

    /** One BLE pass: how many distinct devices answered ([devices]) AND which silhouette they cast ([radios]). */
    data class BleCount(val devices: Int, val radios: Map<RadioKind, Int>)

    /**
     * Count the BLE devices in range AND classify each into a radio from its device name +
     * advertised service UUIDs via [Radios.kind]. Returns null when there is no Bluetooth
     * adapter, the adapter is off, or no LE scanner is available.
     */
    @SuppressLint("MissingPermission")
    suspend fun bleScan(ctx: Context, ms: Long = 6_000): BleCount? {
        /**
         * Each of these three returns null. read turns a null BleCount into TURNED_OFF for both
         * BLE parts.
         */
        val adapter = ctx.getSystemService(BluetoothManager::class.java)?.adapter ?: return null
        if (!adapter.isEnabled) return null
        val scanner = adapter.bluetoothLeScanner ?: return null
        /**
         * Keying by address makes repeat sightings of one device count once.
         */
        val seen = HashMap<String, RadioKind?>() // address → radio, per sample-window
        val cb = object : ScanCallback() {
            override fun onScanResult(type: Int, r: android.bluetooth.le.ScanResult) {
                // A failure reading the advertised name is treated as no name.
                val name = runCatching { r.scanRecord?.deviceName }.getOrNull()
                val uuids = r.scanRecord?.serviceUuids?.map { it.uuid.toString() }.orEmpty()
                synchronized(seen) {
                    // The first classification of an address wins. Radios.kind runs only for
                    // addresses not yet seen, so later packets with other names or UUIDs don't
                    // reclassify the device.
                    seen[r.device.address] = seen[r.device.address] ?: Radios.kind(name, uuids)
                }
            }
            override fun onBatchScanResults(results: List<android.bluetooth.le.ScanResult>) {
                // Batched results go through the same path as single results.
                for (r in results) onScanResult(0, r)
            }
        }
        /**
         * A null filter list accepts every advertiser. Low-latency mode scans the most within the
         * fixed window.
         */
        scanner.startScan(null, ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), cb)
        try {
            delay(ms)
        } finally {
            // Errors from stopScan are ignored, so they can't replace the result or a
            // cancellation.
            runCatching { scanner.stopScan(cb) }
        }
        // distinct addresses = devices; (already classified at sight) → the radio silhouette counts
        val snap = synchronized(seen) { seen.size to Radios.counts(seen.values.toList()) }
        /**
         * The snapshot is taken under the lock after the scan is stopped. devices is the number of
         * distinct addresses, and radios holds what Radios.counts makes of their kinds.
         */
        return BleCount(snap.first, snap.second)
    }

    /**
     * Used by has and samples, so both look up sensors through the same manager.
     */
    private fun sensorManager(ctx: Context): SensorManager =
        ctx.getSystemService(SensorManager::class.java)
}
