/*
 * Renders one calendar month as a header row with back and forward arrows, a row of weekday
 * initials, and a grid of day cells grouped into weeks. The composable keeps no state of its own:
 * arrow taps and day taps only report through onMonth and onDay, so the caller must pass the new
 * month or day back in as ym and day. Each cell's look is decided in order by whether it is the
 * selected day, whether mark returns a DayMark, and whether it lies after today.
 */
package net.ixrora.birderlands.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.tr
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import java.time.temporal.WeekFields
import java.util.Locale

/**
 * One month of a day-per-cell grid, with columns starting on the locale's first
 * day of the week. [mark] styles a day from the caller's data; days after [today]
 * render dim and are non-tappable.
 */
@Composable
fun MonthGrid(
    ym: YearMonth,
    day: LocalDate,
    today: LocalDate,
    earliest: YearMonth,
    mark: (LocalDate) -> DayMark?,
    onMonth: (YearMonth) -> Unit,
    onDay: (LocalDate) -> Unit,
) {
    val locale = Locale.getDefault()
    // The back arrow works only while ym is strictly after earliest, so earliest is the last month
    // it can reach; when ym equals earliest the arrow turns off.
    val prevOk = ym > earliest
    // YearMonth.from drops the day, so the forward arrow stops at the month that contains today,
    // whatever day today is.
    val nextOk = ym < YearMonth.from(today)

    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // ‹   Month Year   ›
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // FULL_STANDALONE gives the month name meant to stand alone, and the first character
            // is titlecased in case the locale returns it in lowercase.
            val monthName = ym.month.getDisplayName(TextStyle.FULL_STANDALONE, locale)
                .replaceFirstChar { it.titlecase(locale) }
            // With enabled false, clickable ignores taps, and the colour switches to Tok.twig so
            // the disabled arrow looks different.
            Text(
                "‹",
                modifier = Modifier.size(48.dp).clickable(enabled = prevOk, onClickLabel = tr(R.string.cal_prev)) { onMonth(ym.minusMonths(1)) },
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                color = if (prevOk) Tok.chorus else Tok.twig,
            )
            // weight(1f) gives the title the width left between the two 48dp arrows, which keeps
            // it centred.
            Text(
                "$monthName ${ym.year}",
                modifier = Modifier.weight(1f),
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,
                color = Tok.ink,
            )
            Text(
                "›",
                modifier = Modifier.size(48.dp).clickable(enabled = nextOk, onClickLabel = tr(R.string.cal_next)) { onMonth(ym.plusMonths(1)) },
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                color = if (nextOk) Tok.chorus else Tok.twig,
            )
        }

        // The headers and the cell offset both use this first weekday, so the columns stay lined
        // up: Sunday-first locales put Sunday in column 0, Monday-first locales put Monday there.
        val first = WeekFields.of(locale).firstDayOfWeek
        Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
            // Column headers.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start) {
                // DayOfWeek.plus wraps around the week, so from Sunday, i = 6 gives Saturday.
                repeat(7) { i ->
                    val dow = first.plus(i.toLong())
                    Text(
                        dow.getDisplayName(TextStyle.NARROW, locale),
                        modifier = Modifier.weight(1f),
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                        color = Tok.inkDim,
                    )
                }
            }
            // Cells, offset so the 1st lands under its weekday.
            val offset = (ym.atDay(1).dayOfWeek.value - first.value + 7) % 7
            // DayOfWeek.value runs from Monday = 1 to Sunday = 7, and adding 7 keeps the remainder
            // non-negative; a month starting on Wednesday with Sunday first gives (3 - 7 + 7) % 7
            // = 3 blank cells before the 1st.
            val cells = MutableList<LocalDate?>(offset) { null } +
                (1..ym.lengthOfMonth()).map { ym.atDay(it) }
            // Only the last chunk can hold fewer than 7 cells, because the leading blanks fill out
            // the first week.
            cells.chunked(7).forEach { week ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    week.forEach { cell ->
                        if (cell == null) {
                            // Blank leading cells get the same weight and height as real days, so
                            // the dates stay under their weekday headers.
                            Spacer(Modifier.weight(1f).height(52.dp))
                        } else {
                            // Dates are compared by value, so a day outside ym leaves no cell
                            // selected.
                            val selected = cell == day
                            // mark runs once for each shown date on every recomposition.
                            val dm = mark(cell)
                            // The check is strictly after, so today itself stays tappable.
                            val future = cell.isAfter(today)
                            // A selected day shows the selected colour even when mark returned a
                            // value.
                            val bg = when {
                                selected -> Tok.chorus
                                dm != null -> Tok.bough
                                else -> Tok.canopy
                            }
                            Column(
                                modifier = Modifier
                                    .weight(1f)
                                    .height(52.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(bg)
                                    // Ring today unless it is the selected day.
                                    .then(
                                        if (cell == today && !selected)
                                            Modifier.border(1.5.dp, Tok.chorus, RoundedCornerShape(10.dp))
                                        else
                                            Modifier
                                    )
                                    .clickable(enabled = !future) { onDay(cell) },
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Center,
                            ) {
                                Text(
                                    cell.dayOfMonth.toString(),
                                    color = when {
                                        // The selected colour wins over the dim future colour if
                                        // the caller passes a future day as selected.
                                        selected -> Tok.night
                                        future -> Tok.twig
                                        else -> Tok.ink
                                    },
                                    fontSize = 14.sp,
                                    fontWeight = if (dm != null && dm.strong) FontWeight.ExtraBold else FontWeight.Normal,
                                )
                                // The second line appears only when mark returned a value, and
                                // maxLines = 1 keeps its label from making the 52dp cell taller.
                                if (dm != null) {
                                    Text(
                                        dm.text,
                                        color = if (selected) Tok.night else dm.color,
                                        fontSize = 10.sp,
                                        maxLines = 1,
                                    )
                                }
                            }
                        }
                    }
                    // Pad a short last week so cells stay equal width.
                    repeat(7 - week.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}
