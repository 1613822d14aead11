/*
 * Draws the collection of finds in Compose: a single-find row and a grid of every kind, grouped by
 * sensor, that opens a detail card. FindsScreen collects Field.totals as state and keeps the
 * chosen kind in remembered state. While a kind is chosen, the screen shows FindCard in place of
 * the grid, and back clears the choice. Tiles and the card show a kind's icon and name only once
 * totals.met has an entry for its id, but they always show its rarity. The Rarity colour and pip
 * extensions keep the row, tile and card styling the same.
 */
package net.ixrora.fieldwork.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.ixrora.birderlands.tr
import net.ixrora.birderlands.ui.Card
import net.ixrora.birderlands.ui.Chip
import net.ixrora.birderlands.ui.Tok
import net.ixrora.fieldwork.R
import net.ixrora.fieldwork.data.Field
import net.ixrora.fieldwork.engine.Found
import net.ixrora.fieldwork.engine.Kind
import net.ixrora.fieldwork.engine.Kinds
import net.ixrora.fieldwork.engine.Met
import net.ixrora.fieldwork.engine.Rarity
import net.ixrora.fieldwork.engine.Sensor
import java.text.DateFormat
import java.util.Date

/**
 * The when is an exhaustive expression over the enum, so adding a Rarity entry will not compile
 * until it gets a colour here.
 */
val Rarity.color: Color
    get() = when (this) {
        Rarity.COMMON -> Tok.inkDim
        Rarity.UNCOMMON -> Tok.chorus
        Rarity.RARE -> Tok.sky
        Rarity.EPIC -> Tok.gold
    }

/**
 * The pip count follows declaration order, not the when above: the entry declared third gets
 * "◆◆◆".
 */
private val Rarity.pips: String
    get() = "◆".repeat(ordinal + 1)

// --- A row for a single find -------------------------------------------------

@Composable
fun FindRow(f: Found) {
    // An id that Kinds cannot resolve makes the row draw nothing at all.
    val kind = Kinds.of(f.id) ?: return
    // New finds sit on the lighter bough fill, and older ones blend into the canopy background.
    val bg = if (f.new) Tok.bough else Tok.canopy
    // A new find is bordered in its own rarity colour and shown a touch bigger.
    Row(
        Modifier.fillMaxWidth().background(bg, RoundedCornerShape(18.dp))
            .border(
                if (f.new) 2.dp else 0.dp,
                if (f.new) kind.rarity.color else Tok.canopy,
                RoundedCornerShape(18.dp),
            )
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(kind.icon, fontSize = if (f.new) 34.sp else 26.sp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // Only new finds get this headline, tinted in the rarity colour so it matches the
            // border.
            if (f.new) Text(tr(R.string.fw_find_new), color = kind.rarity.color,
                fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
            Text(findName(kind.id), color = Tok.ink, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
            // Rarity is always readable as text, not just colour.
            Text("${kind.rarity.pips} ${kind.rarity.label}", color = kind.rarity.color,
                fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        // A find worth zero points still shows "+0", but in dim ink rather than gold.
        Text("+${f.points}", color = if (f.points > 0) Tok.gold else Tok.inkDim,
            fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
    }
}

// --- The found tab: the collection binder ------------------------------------

@Composable
fun FindsScreen() {
    val totals by Field.totals.collectAsState()
    // The choice is held with remember, so it lasts only while this composable stays in
    // composition.
    var selected by remember { mutableStateOf<Kind?>(null) }

    // The delegated var is copied to a local so Kotlin can smart-cast it to non-null for FindCard.
    val open = selected
    if (open != null) {
        // A kind with no met entry passes null, and the card shows its unknown state. The callback
        // clears the choice, so the next recomposition returns to the grid.
        FindCard(open, totals.met[open.id]) { selected = null }
        return
    }

    // Only met ids that still resolve to a kind are counted, so the meter cannot exceed the total.
    // For example, five met ids with one stale id give 4.
    val known = totals.met.keys.count { Kinds.of(it) != null }
    val all = Kinds.ALL

    // Adaptive columns: as many ~104dp tiles as the screen allows.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = 104.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // maxLineSpan makes the meter fill a whole row, whatever column count Adaptive picked.
        item(span = { GridItemSpan(maxLineSpan) }) { Meter(known, all.size) }
        // Each sensor adds one full-width header and then its kinds' tiles, in Sensor entry order.
        Sensor.entries.forEach { sensor ->
            val group = Kinds.of(sensor)
            // Section header: the sensor and how many of its kinds have been met.
            item(key = "h" + sensor.name, span = { GridItemSpan(maxLineSpan) }) {
                // Inside the header, got is the number of this sensor's kinds with a met entry.
                // For example, 2 met out of 5 prints "· 2/5".
                val got = group.count { totals.met.containsKey(it.id) }
                Text("${sensor.icon} ${sensor.title} · $got/${group.size}", color = Tok.inkDim,
                    fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            // Lazy grid keys must be unique across all items, so a kind id must never equal a
            // header key, which is "h" plus a sensor name.
            items(group, key = { it.id }) { k ->
                Tile(k, totals.met[k.id]) { selected = k }
            }
        }
        // A full-width spacer leaves room below the last section.
        item(span = { GridItemSpan(maxLineSpan) }) { Spacer(Modifier.height(16.dp)) }
    }
}

/**
 * Draws a progress text and a bar whose filled share is known/total. For example, 3 of 12 fills a
 * quarter, and a total of 0 fills nothing instead of dividing by zero.
 */
@Composable
private fun Meter(known: Int, total: Int) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(tr(R.string.fw_finds_progress, known, total), color = Tok.gold,
            fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
        Box(Modifier.fillMaxWidth().height(10.dp).background(Tok.bough, RoundedCornerShape(5.dp))) {
            Box(Modifier.fillMaxWidth(if (total == 0) 0f else known.toFloat() / total).fillMaxHeight()
                .background(Tok.chorus, RoundedCornerShape(5.dp)))
        }
    }
}

/**
 * Draws one grid cell. Until the kind is met, it shows a question mark icon and name but keeps the
 * rarity pips and colour visible. The border takes the rarity colour only for met kinds.
 */
@Composable
private fun Tile(kind: Kind, seen: Met?, onClick: () -> Unit) {
    val met = seen != null
    // Title is used only for the accessibility description, so screen readers hear the unknown
    // label instead of "?".
    val title = if (met) findName(kind.id) else tr(R.string.fw_find_unknown)
    val tileColor = if (met) kind.rarity.color else Tok.bough
    Column(
        Modifier.fillMaxWidth().heightIn(min = 120.dp)
            .background(Tok.canopy, RoundedCornerShape(18.dp))
            .border(2.dp, tileColor, RoundedCornerShape(18.dp))
            .clickable(onClick = onClick).padding(10.dp)
            .semantics { contentDescription = "$title, ${kind.rarity.label}" },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(if (met) kind.icon else "❔", fontSize = 32.sp)
        Text(if (met) findName(kind.id) else "?", color = if (met) Tok.ink else Tok.inkDim,
            fontSize = 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, maxLines = 2)
        Text("${kind.rarity.pips} ${kind.rarity.label}", color = kind.rarity.color,
            fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Draws the full-screen detail for a kind, with a tappable back label and system back both calling
 * onBack.
 */
@Composable
private fun FindCard(kind: Kind, seen: Met?, onBack: () -> Unit) {
    BackHandler(onBack = onBack)   // system back leaves the card, not the app
    Column(
        Modifier.fillMaxSize().padding(top = 4.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("‹ ${tr(R.string.fw_back)}", color = Tok.sky, fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.heightIn(min = 44.dp).clickable(onClick = onBack).padding(vertical = 12.dp))

        Column(
            Modifier.fillMaxWidth().background(Tok.canopy, RoundedCornerShape(24.dp))
                .border(3.dp, kind.rarity.color, RoundedCornerShape(24.dp)).padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(if (seen != null) kind.icon else "❔", fontSize = 72.sp)
            Text(if (seen != null) findName(kind.id) else tr(R.string.fw_find_unknown),
                color = Tok.ink, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center)
            // The chip shows the rarity's own points value, not points earned from any particular
            // find.
            Chip("${kind.rarity.pips} ${kind.rarity.label} · +${kind.rarity.points}",
                    kind.rarity.color)
            Text("${kind.sensor.icon} ${kind.sensor.title}", color = Tok.inkDim, fontSize = 14.sp)
        }

        Card {
            Text(kind.sensor.body, color = Tok.inkDim, fontSize = 14.sp)
            if (seen != null) {
                Spacer(Modifier.height(8.dp))
                // Date reads seen.first as epoch milliseconds, and the medium date style follows
                // the device's default locale.
                val first = DateFormat.getDateInstance(DateFormat.MEDIUM)
                    .format(Date(seen.first))
                Text(tr(R.string.fw_find_first, first), color = Tok.ink, fontSize = 14.sp)
                // The last figure is the size of the cells collection, so it counts distinct
                // entries, not total sightings, which is seen.count.
                Text(tr(R.string.fw_find_seen, seen.count, seen.days, seen.cells.size),
                    color = Tok.inkDim, fontSize = 13.sp)
            }
        }
    }
}
