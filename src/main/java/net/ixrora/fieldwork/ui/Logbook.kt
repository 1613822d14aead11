/*
 * Builds the logbook tab from a Totals snapshot. Field-day records are regrouped by epoch day into
 * hex and sensor sets, and finds are grouped by the day of their timestamp. A month calendar marks
 * each recorded day with its hex count. Picking a day or a month writes saveable state, and the
 * next composition reads it back to choose the detail card and the sorted list of finds. The
 * derived maps are recomputed only when their source collections change.
 */
package net.ixrora.fieldwork.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import net.ixrora.birderlands.tr
import net.ixrora.birderlands.ui.Card
import net.ixrora.birderlands.ui.DayMark
import net.ixrora.birderlands.ui.MonthGrid
import net.ixrora.birderlands.ui.Tok
import net.ixrora.fieldwork.R
import net.ixrora.fieldwork.data.Totals
import net.ixrora.fieldwork.engine.FieldRules
import net.ixrora.fieldwork.engine.Found
import net.ixrora.fieldwork.engine.Kinds
import net.ixrora.fieldwork.engine.Sensor

/** The logbook tab: a month calendar of field days, the selected day's hexes and sensors, and the finds met that day. */
@Composable
fun LogbookScreen(totals: Totals) {
    // FieldRules.day turns the current millisecond time into the epoch-day count that
    // LocalDate.ofEpochDay expects.
    val today = remember { LocalDate.ofEpochDay(FieldRules.day(System.currentTimeMillis())) }
    // Keys of totals.days are pairs whose second part is the epoch day. For example, keys (a,5)
    // and (b,5) holding {x} and {x,y} become 5 -> ({a,b}, {x,y}): the set of first parts and the
    // union of the values.
    val byDay = remember(totals.days) {
        totals.days.entries.groupBy { it.key.second }
            .mapValues { e -> e.value.map { it.key.first }.toSet() to e.value.flatMap { it.value }.toSet() }
    }
    val metByDay = remember(totals.met) { totals.met.values.groupBy { FieldRules.day(it.first) } }
    // The calendar's lower bound is the month of the smallest recorded day, or the current month
    // when there are no records.
    val earliest = remember(byDay) {
        byDay.keys.minOrNull()?.let { YearMonth.from(LocalDate.ofEpochDay(it)) } ?: YearMonth.from(today)
    }
    var day by rememberSaveable { mutableLongStateOf(today.toEpochDay()) }
    // The month is kept as text so it can be saved and restored, and it is parsed back into a
    // YearMonth below.
    var month by rememberSaveable { mutableStateOf(YearMonth.from(today).toString()) }
    val selected = LocalDate.ofEpochDay(day)
    val shown = YearMonth.parse(month)
    val dayHexes = byDay[day]
    // Lists the selected day's finds with the highest rarity ordinal first. Kinds that Kinds.of
    // cannot resolve rank as ordinal 0, and sortedByDescending keeps the original order among
    // equal ranks.
    val dayFinds = metByDay[day].orEmpty().sortedByDescending { Kinds.of(it.id)?.rarity?.ordinal ?: 0 }
    LazyColumn(
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            Text(tr(R.string.fw_log_title), color = Tok.ink, fontSize = 34.sp, fontWeight = FontWeight.Black)
        }
        item {
            Card {
                // Each recorded day gets a mark showing its hex count, and days without records
                // get none. Month and day picks only update saved state, which recomposes this
                // screen.
                MonthGrid(
                    shown, selected, today, earliest,
                    mark = { d -> byDay[d.toEpochDay()]?.let { DayMark("⬡${it.first.size}", Tok.chorus) } },
                    onMonth = { month = it.toString() },
                    onDay = { picked -> day = picked.toEpochDay() },
                )
            }
        }
        item {
            Card {
                Text(
                    selected.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)),
                    color = Tok.ink, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold,
                )
                Spacer(Modifier.height(6.dp))
                // Null means the selected day has no record at all.
                if (dayHexes == null) {
                    Text(tr(R.string.fw_log_day_none), color = Tok.inkDim, fontSize = 14.sp)
                } else {
                    Text(
                        tr(R.string.fw_log_day_hexes, dayHexes.first.size),
                        color = Tok.ink, fontSize = 14.sp,
                    )
                    // Sensors appear in Sensor.entries declaration order, keeping only those seen
                    // that day.
                    Text(
                        tr(
                            R.string.fw_log_day_sensors,
                            Sensor.entries.filter { it in dayHexes.second }.joinToString(" · ") { "${it.icon} ${it.title}" },
                        ),
                        color = Tok.inkDim, fontSize = 13.sp,
                    )
                }
            }
        }
        if (dayFinds.isNotEmpty()) {
            item(content = LogbookItems.newTodayHeading)
            // Find ids serve as lazy-list keys, which Compose requires to be unique within the
            // list. An unresolved kind scores 0 points.
            items(dayFinds, key = { it.id }) { met ->
                FindRow(Found(met.id, true, Kinds.of(met.id)?.rarity?.points ?: 0))
            }
        }
        // A bottom spacer closes the list whether or not anything was recorded.
        item(content = LogbookItems.bottomSpacer)
    }
}
