/*
 * Builds the field map screen and its legend in Compose. hexLogs folds Totals.days into one HexLog
 * per cell. FieldMapScreen turns those logs into heat points weighted by read count and into pills
 * showing sensors read out of all sensors, then hands them, with the visited cells as halos, to a
 * MapGame drawn by GameMap. Tapping a hex renders HexFacts, which reads the same logs plus the
 * first-met records in Totals. MapKey is a separate scrolling legend page that calls onBack from
 * its back row or from the system back gesture.
 */
package net.ixrora.fieldwork.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

import net.ixrora.birderlands.engine.macro.Grid
import net.ixrora.birderlands.tr
import net.ixrora.birderlands.ui.Card
import net.ixrora.birderlands.ui.GameMap
import net.ixrora.birderlands.ui.HeatPoint
import net.ixrora.birderlands.ui.MapChip
import net.ixrora.birderlands.ui.MapGame
import net.ixrora.birderlands.ui.Pill
import net.ixrora.birderlands.ui.Title
import net.ixrora.birderlands.ui.Tok
import net.ixrora.birderlands.ui.heatWeight
import net.ixrora.birderlands.ui.spread
import net.ixrora.fieldwork.R
import net.ixrora.fieldwork.data.Totals
import net.ixrora.fieldwork.engine.Sensor
import net.ixrora.fieldwork.sense.Fixes

// Fallback map center when there is neither a current nor a last known fix.
private val NO_FIX = 13.6929 to -89.2182

/** Folds the per-day sensor sets of [Totals.days] into one log per cell: its days, its sensors and its read count. */
private fun hexLogs(t: Totals): List<HexLog> =
    t.days.entries.groupBy({ it.key.first }, { it.key.second to it.value }).map { (cell, byDay) ->
        HexLog(cell, byDay.map { it.first }.toSet(), byDay.flatMap { it.second }.toSet(), byDay.sumOf { it.second.size })
    }

/**
 * The device map: heat from the reads per cell, a pill per cell with its sensor count,
 * and the visited cells as halos. Tapping a hex shows its facts.
 */
@Composable fun FieldMapScreen(here: Pair<Double, Double>?, totals: Totals) {
    val ctx = LocalContext.current
    // remember has no key, so this is read once while the screen stays composed and a fix stored
    // later is not picked up; it is null when Fixes.last has none, otherwise the Grid.center of
    // that fix's cell.
    val last = remember { Fixes.last(ctx)?.let { Grid.center(it.cell) } }
    // The live position wins, then the stored fix, then NO_FIX, so the map always gets a center.
    val anchor = here ?: last ?: NO_FIX
    // Keyed on totals.days, so the logs are rebuilt only when that map changes; byCell, heat and
    // pills are keyed on logs and follow it.
    val logs = remember(totals.days) { hexLogs(totals) }
    val byCell = remember(logs) { logs.associateBy { it.cell } }
    // The denominator for the pill text and for the gold threshold.
    val allSensors = Sensor.entries.size

    val heat = remember(logs) {
        // Only the read count feeds the weight; sensor and day counts do not change the heat.
        logs.map { HeatPoint(it.at.first, it.at.second, heatWeight(it.reads)) }
    }

    // Fullest cells first, so they win when nearby pills are spread apart.
    val pills = remember(logs) {
        // Sorted by sensor count, then by day count, both descending: cells with (5 sensors, 2
        // days), (5, 7) and (6, 1) are ordered (6, 1), (5, 7), (5, 2). A pill turns gold only when
        // its cell has every sensor, for example 8/8 with eight sensors.
        spread(logs.sortedWith(compareByDescending<HexLog> { it.sensors.size }.thenByDescending { it.days.size }),
            minM = 400.0, most = 12) { it.at }
            .map { Pill(it.at.first, it.at.second,
                text = "⬡ ${it.sensors.size}/${allSensors}",
                color = if (it.sensors.size >= allSensors) Tok.gold else Tok.chorus) }
    }

    // onPick does nothing, so a tap affects only what detail renders.
    val game = MapGame(
        heat = heat,
        pills = pills,
        halos = totals.cells,
        overlay = {
            Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Counts totals.cells, the same set drawn as halos, not the logged cells.
                MapChip("⬡", tr(R.string.fw_map_cells, totals.cells.size), Tok.chorus)
                // Shown whenever there is no live fix, even when the map is centered on the stored
                // one.
                if (here == null) Text(tr(R.string.fw_map_no_fix), fontSize = 13.sp, color = Tok.inkDim,
                    modifier = Modifier.widthIn(max = 320.dp)
                        .background(Tok.canopy.copy(alpha = 0.94f), RoundedCornerShape(16.dp)).padding(12.dp))
            }
        },
        detail = { cell ->
            HexFacts(byCell[cell], totals, cell)
        },
        key = MapUiSlots.mapKey,
        onPick = {},
    )

    // finder gets only the live position and is null without one, while anchor may fall back.
    GameMap(anchor = anchor, finder = here, game = game)
}

@Composable private fun HexFacts(log: HexLog?, totals: Totals, cell: String) {
    // A tapped cell with no reads in Totals.days has no log.
    if (log == null) {
        Text(tr(R.string.fw_hex_none), fontSize = 14.sp, color = Tok.inkDim)
        return
    }
    // hexLogs builds a log only from at least one day entry, so days is non-empty and max() cannot
    // throw. The days are epoch days, shown in the device's medium date style.
    val day = LocalDate.ofEpochDay(log.days.max()).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
    Text(tr(R.string.fw_hex_days, log.days.size, day), fontSize = 14.sp, color = Tok.ink)
    Spacer(Modifier.height(6.dp))
    Text(tr(R.string.fw_hex_sensors, log.sensors.size, Sensor.entries.size), fontSize = 14.sp,
        color = Tok.ink, fontWeight = FontWeight.Bold)
    // Filtering Sensor.entries rather than the set keeps the sensors in enum order.
    Sensor.entries.filter { it in log.sensors }
        .joinToString(" · ") { "${it.icon} ${it.title}" }
        .let { Text(it, fontSize = 13.sp, color = Tok.inkDim) }
    // The complement of the list above; nothing is shown once every sensor has been read here.
    val missing = Sensor.entries.filter { it !in log.sensors }
    if (missing.isNotEmpty()) {
        Spacer(Modifier.height(6.dp))
        Text(tr(R.string.fw_hex_missing, missing.joinToString(" · ") { "${it.icon} ${it.title}" }),
            fontSize = 13.sp, color = Tok.sky)
    }
    // Each met record whose firstCell equals this cell, named through findName.
    val firsts = totals.met.values.filter { it.firstCell == cell }.map { findName(it.id) }
    if (firsts.isNotEmpty()) {
        Spacer(Modifier.height(6.dp))
        Text(tr(R.string.fw_hex_first, firsts.joinToString(", ")), fontSize = 13.sp, color = Tok.gold)
    }
}

@Composable fun MapKey(onBack: () -> Unit) {
    // System back calls the same onBack as the back row below.
    BackHandler(onBack = onBack)
    Column(Modifier.fillMaxSize().background(Tok.night).statusBarsPadding().navigationBarsPadding()
        .padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The 44 dp minimum height keeps the back row large enough to tap.
        Text("‹ " + tr(R.string.fw_back), color = Tok.sky, fontWeight = FontWeight.Bold, fontSize = 15.sp,
            modifier = Modifier.heightIn(min = 44.dp).clickable(onClick = onBack)
                .padding(vertical = 12.dp))
        Title(tr(R.string.fw_key_title), tr(R.string.fw_key_sub))
        // Each of the five legend rows pairs an icon with a string resource, shown in list order.
        listOf("✨" to R.string.fw_key_glow, "⬡" to R.string.fw_key_outline, "🏷" to R.string.fw_key_pill,
            "⛰" to R.string.fw_key_tilt, "🔒" to R.string.fw_key_private).forEach { (icon, id) ->
            Card {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(icon, fontSize = 22.sp); Spacer(Modifier.width(12.dp))
                    Text(tr(id), fontSize = 14.sp, color = Tok.ink)
                }
            }
        }
    }
}
