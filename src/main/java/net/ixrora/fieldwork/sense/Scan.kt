/*
 * Runs sensor scans on an app-lifetime coroutine scope and publishes each scan's progress and
 * result through one shared ScanState flow. start launches one scan and startWalk launches a loop
 * of scans; both hand the launched job to the same slot and return early while it is active. Each
 * scan goes through run, which reads the sensors, files the readings with Field and writes lines,
 * points and finds into the state. After every scan that completes normally, HoneAccount.deliver
 * runs on the IO dispatcher. stopAll cancels the job and stops the location fixes.
 */
package net.ixrora.fieldwork.sense

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import net.ixrora.birderlands.net.Server
import net.ixrora.fieldwork.data.Field
import net.ixrora.fieldwork.data.HoneAccount
import net.ixrora.fieldwork.engine.CrowdMode
import net.ixrora.fieldwork.engine.Earned
import net.ixrora.fieldwork.engine.Found
import net.ixrora.fieldwork.engine.Kinds
import net.ixrora.fieldwork.engine.Reading
import net.ixrora.fieldwork.engine.Sensor

/**
 * The scan conductor. One [run] reads every switched-on sensor the device
 * can actually read, files the readings with the [Field] and publishes the
 * result as [ScanState].
 *
 * [start] runs a single scan; [startWalk] repeats the same scan every
 * [WALK_EVERY_S] seconds until [stopAll].
 */
object Scan {

    private val _state = MutableStateFlow(ScanState())
    val state: StateFlow<ScanState> = _state.asStateFlow()

    /** App-lifetime scope: scans run on this, not on a screen's. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Holds the most recently launched scan or walk. Both start methods check it, and stopAll
     * cancels and clears it.
     */
    private var job: Job? = null

    /** The gap between walking ticks, in seconds. */
    const val WALK_EVERY_S = 30

    /**
     * Run one scan. Does nothing while a scan or walk is already running.
     */
    fun start(ctx: Context) {
        if (job?.isActive == true) return
        val app = ctx.applicationContext
        job = scope.launch {
            // The done counter is carried over so that it ends one higher. With done at 3, the
            // state shows 3 while running and 4 afterwards, and the earlier lines and finds are
            // dropped.
            val base = _state.value.done
            _state.value = ScanState(running = true, done = base)
            try {
                run(app)
            } finally {
                // This runs even when run throws or is cancelled, so the fixes stop and running is
                // cleared. The delivery below is skipped in those cases because the exception
                // carries on past the finally.
                Fixes.stop(app)
                _state.value = _state.value.copy(running = false, done = base + 1)
            }
            // Send what the scan produced right away, off the default
            // dispatcher. Best-effort; failures are ignored.
            withContext(Dispatchers.IO) {
                runCatching { HoneAccount.deliver(app) }
            }
        }
    }

    /**
     * Start walking: an immediate scan, then one every [WALK_EVERY_S]
     * seconds, until [stopAll]. Does nothing while a scan or walk is already
     * running.
     */
    fun startWalk(ctx: Context) {
        if (job?.isActive == true) return
        val app = ctx.applicationContext
        job = scope.launch {
            // Points and new finds gathered over this walk so far.
            var walkTotal = 0
            var walkNew = 0
            try {
                while (isActive) {
                    val base = _state.value.done
                    _state.value = ScanState(
                        running = true,
                        walking = true,
                        done = base, walkTotal = walkTotal, walkNew = walkNew,
                    )
                    run(app)
                    // run overwrites total and finds only when it gets past its empty-sensor
                    // check. Otherwise these values come from the ScanState built above. For
                    // example, ticks worth 12 and 5 points give a walkTotal of 17.
                    walkTotal += _state.value.total
                    walkNew += _state.value.finds.count { it.new }
                    _state.value = _state.value.copy(
                        running = false,
                        walking = true,
                        done = base + 1, walkTotal = walkTotal, walkNew = walkNew,
                    )
                    // Send this tick's readings off the default dispatcher.
                    // Best-effort; failures are ignored.
                    withContext(Dispatchers.IO) {
                        runCatching { HoneAccount.deliver(app) }
                    }
                    // The 30000 ms wait starts after the scan and delivery finish, so ticks are
                    // spaced by scan time plus 30 s. A cancel during the wait goes straight to the
                    // finally.
                    delay(WALK_EVERY_S * 1000L)
                }
            } finally {
                // Cancelled or failed: stop the fixes and clear the flags.
                Fixes.stop(app)
                // Only the flags are cleared; the last tick's lines, finds and walk totals stay
                // visible.
                _state.value = _state.value.copy(running = false, walking = false)
            }
        }
    }

    /** Stand down now: cancel the walker and any scan, stop the fixes. */
    fun stopAll(ctx: Context) {
        job?.cancel()
        job = null
        // Fixes are stopped directly as well, so they stop even when no job was running.
        Fixes.stop(ctx.applicationContext)
    }

    /**
     * One scan. Plain sensors are read first and published as they land;
     * Bluetooth, radios and sky follow once the BLE scan has finished and
     * the sky fix has arrived (or the wait for it ran out).
     */
    private suspend fun run(ctx: Context) = coroutineScope {
        // With no readable switched-on sensor, run returns before starting fixes and leaves the
        // state exactly as the caller set it.
        val sensors = Field.switchedOn(ctx).filter { Sensors.has(ctx, it) }
        if (sensors.isEmpty()) return@coroutineScope

        // Start the location fix so it can settle while the other sensors read.
        Fixes.start(ctx)

        // A single BLE scan runs alongside the plain reads, and its result feeds both Bluetooth
        // and Radios.
        val radio = if (sensors.contains(Sensor.BLUETOOTH) || sensors.contains(Sensor.RADIOS)) {
            async { Sensors.bleScan(ctx) }
        } else null

        val got = linkedMapOf<Sensor, Got>()
        // Plain sensors are read without a scan result. Each read is published at once with no
        // earnings, because nothing has been filed yet.
        for (s in sensors.filter { it != Sensor.BLUETOOTH && it != Sensor.RADIOS && it != Sensor.SKY }) {
            got[s] = Sensors.read(ctx, s, null)
            publish(sensors, got, emptyMap())
        }

        // This is null when neither Bluetooth nor Radios is switched on, so Sky is then read
        // without a scan result.
        val scan = radio?.await()

        // Give the sky fix up to four seconds to arrive.
        if (sensors.contains(Sensor.SKY)) {
            // Polls every 250 ms for at most 4000 ms. When time runs out the result is null and
            // the scan goes on, so Sky may be read without a fix.
            withTimeoutOrNull(4000) {
                while (Fixes.sky == null) delay(250)
            }
        }

        // The sensors that depend on the BLE scan or the fix.
        for (s in sensors.filter { it == Sensor.BLUETOOTH || it == Sensor.RADIOS || it == Sensor.SKY }) {
            got[s] = Sensors.read(ctx, s, scan)
        }

        // Crowd mode's input — what the readings above say about company.
        val now = System.currentTimeMillis()
        // Only Got.Value results give counts, cut to Int; a sensor that is missing or not a Value
        // passes null.
        val crowd = CrowdMode.busyNow(
            (got[Sensor.BLUETOOTH] as? Got.Value)?.value?.toInt(),
            (got[Sensor.WIFI] as? Got.Value)?.value?.toInt(),
            (got[Sensor.RADIOS] as? Got.Value)?.value?.toInt(),
        )
        if (crowd) Field.markBusy(ctx, now)
        // markBusy runs first, so a crowded scan counts itself when crowd mode is decided.
        val crowdMode = CrowdMode.on(now, Field.lastBusy(ctx))

        // If the account id can't be fetched, readings are filed under "unknown".
        val account = runCatching { Server.accountId() }.getOrDefault("unknown")
        val liveFix = Fixes.now
        // Only fall back to the last stored fix when there is no live one.
        val lastFix = if (liveFix == null) Fixes.last(ctx) else null

        val earnedBy = HashMap<Sensor, Earned>()
        val allFinds = mutableListOf<Found>()
        // Only Got.Value results are filed and earn points; other results still appear as lines,
        // without earnings.
        for ((sensor, result) in got) {
            if (result is Got.Value) {
                val reading = Reading(
                    sensor, result.value, result.empty, now, account,
                    fix = liveFix, lastFix = lastFix, extra = result.extra,
                )
                val (earned, found) = Field.take(ctx, reading, sensors.toSet(), crowdMode)
                earnedBy[sensor] = earned
                allFinds += found
            }
        }

        // New discoveries first, then rarer kinds first.
        val finds = allFinds
            .sortedWith(
                compareByDescending<Found> { it.new }
                    .thenByDescending { Kinds.of(it.id)?.rarity?.ordinal ?: 0 }
            )

        // Lines follow the switched-on sensor order, not the order in which the sensors were read.
        val lines = sensors.mapNotNull { sensor ->
            got[sensor]?.let { Line(sensor, it, earnedBy[sensor]) }
        }
        // running stays true here because the callers clear it. The total adds reading points to
        // find points, so readings worth 10 and finds worth 5 give 15.
        _state.value = _state.value.copy(
            running = true,
            lines = lines,
            crowd = crowdMode,
            total = earnedBy.values.sumOf { it.points } + allFinds.sumOf { it.points },
            finds = finds,
        )
    }

    /** Publish the lines read so far, in sensor order. */
    private fun publish(
        sensors: List<Sensor>,
        got: Map<Sensor, Got>,
        earned: Map<Sensor, Earned>,
    ) {
        // Replaces only the lines, so the flags, done count and any earlier totals stay as they
        // are.
        _state.value = _state.value.copy(
            lines = sensors.mapNotNull { s -> got[s]?.let { Line(s, it, earned[s]) } },
        )
    }
}
