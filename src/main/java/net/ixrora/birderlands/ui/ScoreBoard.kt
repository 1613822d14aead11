/*
 * Builds the Compose score UI: a tappable summary card, a full score screen, and a panel that
 * explains the four scoring pillars. ScoreCard reads a BoardView and shows the player's total,
 * ranks looked up by level name plus a "WORLD" entry, and a timestamp. ScoreScreen keeps three
 * remembered flags (open level, byAverage, expanded) that decide which LazyColumn items exist. Its
 * chips set the open level, which switches the list between players and the groups returned by
 * Scores.shown. Ladder, RankRow and Chip are the shared row and button pieces, and the Pillar and
 * Level extensions supply their glyphs and labels.
 */
package net.ixrora.birderlands.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.ixrora.birderlands.Kit
import net.ixrora.birderlands.engine.Board
import net.ixrora.birderlands.engine.Level
import net.ixrora.birderlands.engine.Pillar
import net.ixrora.birderlands.engine.Scores
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.tr

/**
 * One fixed glyph per pillar. The when is an expression over the enum, so a new Pillar entry will
 * not compile until a branch is added here and in word and what.
 */
val Pillar.icon: String
    get() = when (this) {
        Pillar.EXPLORE -> "🔍"
        Pillar.EXPAND -> "🏗"
        Pillar.EXPLOIT -> "⚗"
        Pillar.EVOLVE -> "🧬"
    }

/**
 * Short pillar label taken from string resources, shown as the gold heading of each FourX row.
 */
fun Pillar.word(): String = when (this) {
    Pillar.EXPLORE -> tr(R.string.score_explore)
    Pillar.EXPAND -> tr(R.string.score_expand)
    Pillar.EXPLOIT -> tr(R.string.score_exploit)
    Pillar.EVOLVE -> tr(R.string.score_evolve)
}

/**
 * Longer pillar description, read from Kit.config.score rather than from string resources.
 */
fun Pillar.what(): String = when (this) {
    Pillar.EXPLORE -> tr(Kit.config.score.explore)
    Pillar.EXPAND -> tr(Kit.config.score.expand)
    Pillar.EXPLOIT -> tr(Kit.config.score.exploit)
    Pillar.EVOLVE -> tr(Kit.config.score.evolve)
}

@Composable
fun FourX() {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(Tok.canopy)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            tr(Kit.config.score.fourxWhat),
            color = Tok.ink,
            fontSize = 15.sp,
        )
        // Rows follow the declaration order of Pillar.entries.
        for (p in Pillar.entries) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Tok.bough),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(p.icon, fontSize = 22.sp)
                }
                Spacer(Modifier.width(12.dp))
                // The weight lets the text column take whatever width is left after the 44dp tile
                // and the 12dp spacer.
                Column(Modifier.weight(1f)) {
                    Text(
                        p.word(),
                        color = Tok.gold,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text(
                        p.what(),
                        color = Tok.inkDim,
                        fontSize = 13.sp,
                    )
                }
            }
        }
    }
}

/** Localized country display name for a country code, falling back to the code itself. */
private fun countryName(code: String?): String? =
    code?.let { java.util.Locale("", it).getDisplayCountry(java.util.Locale.getDefault()).ifBlank { it } }

/**
 * Glyph placed before level tab names, chip labels and the rank lines on the card.
 */
val Level.icon: String
    get() = when (this) {
        Level.NEIGHBORHOOD -> "🏡"
        Level.CITY -> "🏘"
        Level.COUNTY -> "🏞"
        Level.STATE -> "🗺"
        Level.STATE_GROUP -> "🧭"
        Level.COUNTRY -> "🏳"
        Level.REGION -> "🌎"
    }

/**
 * Localized tab name for a level. The county and state tabs take their name from the country code:
 * US "Counties", Salvadoran "Departments", and the like.
 */
internal fun Level.tab(country: String?): String = when (this) {
    Level.NEIGHBORHOOD -> tr(R.string.score_tab_neighborhoods)
    Level.CITY -> tr(R.string.score_tab_cities)
    // Only the exact code "US" gets the counties label. Any other code, including a null country,
    // gets municipalities.
    Level.COUNTY -> if (country == "US") tr(R.string.score_tab_counties) else tr(R.string.score_tab_municipalities)
    // Only "SV" gets departments, so a null or "US" country gives states.
    Level.STATE -> if (country == "SV") tr(R.string.score_tab_departments) else tr(R.string.score_tab_states)
    Level.STATE_GROUP -> tr(R.string.score_tab_state_groups)
    Level.COUNTRY -> tr(R.string.score_countries)
    Level.REGION -> tr(R.string.score_tab_world_regions)
}

/**
 * Displayable name for a rollup value at a level: country codes resolve to localized names, the four
 * state-group tokens (East/West/North/South) follow the active locale, and anything else passes through.
 */
internal fun shownName(lv: Level, name: String): String =
    if (lv == Level.COUNTRY) countryName(name)!! else if (lv == Level.STATE_GROUP) when (name) {
        "East" -> tr(R.string.compass_east)
        "West" -> tr(R.string.compass_west)
        "North" -> tr(R.string.compass_north)
        "South" -> tr(R.string.compass_south)
        else -> name
    } else name

/** Summary card: your score, and your rank at each level of your home. */
@Composable
fun ScoreCard(view: BoardView, onOpen: () -> Unit) {
    // The player's own row is matched on view.me. When it is absent, the total reads 0 and no home
    // rank lines appear.
    val mine = view.board.players.firstOrNull { it.player == view.me }
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(Tok.canopy)
            .border(2.dp, Tok.gold, RoundedCornerShape(20.dp))
            .clickable(onClick = onOpen)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("🏆", fontSize = 30.sp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // The total is truncated by toInt and then grouped with the default locale, so 12345.9
            // shows as "12,345".
            Text(
                tr(R.string.score_yours, "%,d".format(mine?.total?.toInt() ?: 0)),
                color = Tok.gold,
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            // A null or empty rank map shows only the offline line. The per-level ranks, the world
            // rank and the timestamp are all skipped.
            val ranks = view.ranks
            val home = mine?.home
            if (ranks.isNullOrEmpty()) {
                Text(
                    tr(R.string.score_rank_offline),
                    color = Tok.inkDim,
                    fontSize = 13.sp,
                )
            } else {
                if (home != null) {
                    // Neighborhood is left out. Each other level is shown only when ranks has an
                    // entry under the level's enum name and home has a value for that level. If
                    // either is missing, the level is skipped with no placeholder.
                    for (lv in Level.entries.filter { it != Level.NEIGHBORHOOD }) {
                        val rank = ranks[lv.name] ?: continue
                        val name = shownName(lv, home.get(lv) ?: continue)
                        Text(
                            "${lv.icon} ${tr(R.string.score_rank_in, rank.first, rank.second, name)}",
                            color = Tok.ink,
                            fontSize = 14.sp,
                        )
                    }
                }
                // "WORLD" is a key outside the Level names and is shown even when home is null.
                ranks["WORLD"]?.let {
                    Text(
                        "🌐 ${tr(R.string.score_rank_world, it.first, it.second)}",
                        color = Tok.ink,
                        fontSize = 14.sp,
                    )
                }
                // asOf is read as seconds and multiplied by 1000 to give Date milliseconds. It is
                // shown as a short date and time in the default locale.
                view.asOf?.let { asOf ->
                    val stamp = java.text.DateFormat
                        .getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT)
                        .format(java.util.Date(asOf * 1000))
                    Text(
                        tr(R.string.score_rank_as_of, stamp),
                        color = Tok.inkDim,
                        fontSize = 12.sp,
                    )
                }
            }
        }
        // The chevron only hints that the whole card calls onOpen.
        Text("›", color = Tok.gold, fontSize = 28.sp, fontWeight = FontWeight.Bold)
    }
}

/** Full score screen: your score, the scoring explanation, your ranks, and the player and group boards. */
@Composable
fun ScoreScreen(
    board: Board,
    me: String,
    known: Set<String>,
    showIntro: Boolean = false,
    ranks: Map<String, Pair<Int, Int>>? = null,
    onClose: () -> Unit,
) {
    // Back closes the screen.
    BackHandler(onBack = onClose)
    // The same own-row lookup as the card. The country is null when there is no own row or no
    // COUNTRY entry in home, and the tab labels then fall back to municipalities and states.
    val mine = board.players.firstOrNull { it.player == me }
    val home = mine?.home
    val country = home?.get(Level.COUNTRY)
    // Which group board is open; null shows the players.
    var open by remember { mutableStateOf<Level?>(null) }
    // Whether group boards rank by per-member average instead of total.
    var byAverage by remember { mutableStateOf(false) }
    // Whether the scoring explanation is shown.
    var expanded by remember { mutableStateOf(false) }
    // The item list is rebuilt on each recomposition, so flipping open, byAverage or expanded adds
    // or removes items.
    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        tr(R.string.compass_title),
                        color = Tok.gold,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.ExtraBold,
                        modifier = Modifier.weight(1f),
                    )
                    Text(
                        "✕",
                        color = Tok.gold,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .size(44.dp)
                            .clickable(onClick = onClose),
                    )
                }
            }
            // The intro appears only when the caller passes showIntro.
            if (showIntro) {
                item {
                    Text(
                        tr(R.string.score_intro),
                        color = Tok.inkDim,
                        fontSize = 13.sp,
                    )
                }
            }
            item {
                // Your total and your place among the players.
                val players = board.players.filter { !it.player.startsWith("~") }
                // The place is an index into the list without ids starting with "~". For example,
                // index 2 among 40 players shows "#3 / 40". A missing or filtered-out player gives
                // -1, and Ladder then shows a dash.
                val place = players.indexOfFirst { it.player == me }
                Ladder(
                    "🏆",
                    tr(R.string.score_yours, "%,d".format((mine?.total ?: 0.0).toInt())),
                    null,
                    if (place >= 0) Pair(place + 1, players.size) else null,
                )
            }
            // Tapping flips expanded, and the arrow glyph reflects the current state.
            item {
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Text(
                        if (expanded) "▴" else "▾",
                        color = Tok.gold,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .size(44.dp)
                            .clickable { expanded = !expanded },
                    )
                }
            }
            // FourX is added as its own item only while expanded.
            if (expanded) item { FourX() }
            item { Spacer(Modifier.height(4.dp)) }
            // Your rank at each level of your home, as the server reports it.
            item {
                // One Ladder per home level except neighborhood. The rank pair comes from ranks
                // under the level's name, so null ranks or a missing key shows a dash. Levels with
                // no home value are skipped.
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    for (lv in Level.entries.filter { it != Level.NEIGHBORHOOD }) {
                        val place = home?.get(lv) ?: continue
                        Ladder(
                            lv.icon,
                            lv.tab(country),
                            shownName(lv, place),
                            ranks?.get(lv.name),
                        )
                    }
                }
            }
            // The chip row scrolls sideways so that every level chip stays reachable on narrow
            // screens.
            item {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // The players chip is selected whenever no level is open.
                    Chip(tr(R.string.score_players), open == null) { open = null }
                    // A level gets a chip only when Scores.shown returns groups for it. Tapping
                    // the selected chip again returns to the player list.
                    for (lv in Level.entries.filter { Scores.shown(board, it).isNotEmpty() }) {
                        Chip(
                            "${lv.icon} ${lv.tab(country)}",
                            open == lv,
                        ) { open = if (open == lv) null else lv }
                    }
                }
            }
            // Players and neighborhoods have no per-member average.
            if (open != null && open != Level.NEIGHBORHOOD) {
                item {
                    // The gold tint and gold border mark average mode, while ink on canopy marks
                    // total mode.
                    val color = if (byAverage) Tok.gold else Tok.ink
                    val bg = if (byAverage) Tok.gold.copy(alpha = 0.18f) else Tok.canopy
                    Text(
                        if (byAverage) tr(R.string.score_by_average) else tr(R.string.score_by_total),
                        color = color,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .clip(RoundedCornerShape(16.dp))
                            .background(bg)
                            .border(2.dp, color, RoundedCornerShape(16.dp))
                            .clickable { byAverage = !byAverage }
                            .heightIn(min = 44.dp)
                            .padding(horizontal = 14.dp, vertical = 12.dp)
                            .wrapContentHeight(Alignment.CenterVertically),
                    )
                }
            }
            // The top ten, plus your own row when it falls below them.
            val level = open
            if (level != null) {
                // Neighborhoods have no toggle, so they always rank by total.
                val average = byAverage && level != Level.NEIGHBORHOOD
                // The groups are sorted by the chosen metric, highest first. The sort is stable,
                // so tied groups keep the order that Scores.shown returned.
                val ranked = Scores.shown(board, level)
                    .sortedByDescending { if (average) it.perBirder else it.total.toDouble() }
                // The own group is identified by home's id for this level. It is null when there
                // is no home, so no row is highlighted.
                val mineId = home?.id(level)
                val top = ranked.take(10)
                // If the own group ranks below the top ten, it is appended as an eleventh row. For
                // example, a group at index 14 gives the first ten groups plus that one, shown as
                // rank 15. Otherwise only the top ten are listed.
                val rolledUp = ranked.firstOrNull { it.id == mineId }?.takeIf { it !in top }?.let { top + it } ?: top
                items(rolledUp.size) { i ->
                    val group = rolledUp[i]
                    // The rank comes from the position in the full sorted list, not in the
                    // shortened list, which keeps an appended row's true place.
                    RankRow(
                        rank = ranked.indexOf(group) + 1,
                        name = shownName(level, group.name),
                        score = if (average) group.perBirder else group.total.toDouble(),
                        highlighted = group.id == mineId,
                        detail = if (group.id == mineId) {
                            // The own group's detail is built from the group total, and other
                            // groups show their player count.
                            tr(R.string.score_you, "%,d".format(group.total.toLong()))
                        } else {
                            tr(R.string.score_people, "%,d".format(group.birders))
                        },
                    )
                }
            } else {
                // The players are not re-sorted here, so their ranks follow the order of
                // board.players after the "~" filter.
                val places = board.players.filter { !it.player.startsWith("~") }
                val top = places.take(10)
                // The player's own row is appended when it is not among the first ten.
                val rows = if (top.none { it.player == me } && mine != null) top + mine else top
                // Each row shows its place in the filtered list and the player's public name.
                val playerItem = ScoreScreenPlayerItem(rows, places, me, known)
                items(rows.size) { i -> playerItem(this, i) }
            }
        // Trailing space so the last row is not flush with the bottom edge.
        item { Spacer(Modifier.height(24.dp)) }
    }
}

/**
 * Summary row with a glyph, a one-line title, an optional subtitle wrapped by the score_in string,
 * and the rank pair formatted as "#place / count". A null pair shows a dash.
 */
@Composable
internal fun Ladder(glyph: String, title: String, subtitle: String?, rank: Pair<Int, Int>?) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Tok.canopy)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(glyph, fontSize = 20.sp)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = Tok.ink, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            subtitle?.let {
                Text(tr(R.string.score_in, it), color = Tok.inkDim, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        Text(
            rank?.let { "#${it.first} / ${it.second}" } ?: "–",
            color = Tok.gold,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = FontFamily.Monospace,
        )
    }
}

/**
 * Leaderboard row. Ranks 1 to 3 show medals and the rest show "#n" in a fixed 44dp column so the
 * names line up.
 */
@Composable
internal fun RankRow(rank: Int, name: String, score: Double, highlighted: Boolean, detail: String? = null) {
    // Unhighlighted rows get a 0dp transparent border, so the border modifier is always present
    // and only its look changes.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (highlighted) Tok.gold.copy(alpha = 0.18f) else Tok.canopy)
            .border(
                if (highlighted) 2.dp else 0.dp,
                if (highlighted) Tok.gold else Color.Transparent,
                RoundedCornerShape(14.dp),
            )
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            when (rank) {
                1 -> "🥇"
                2 -> "🥈"
                3 -> "🥉"
                else -> "#$rank"
            },
            modifier = Modifier.width(44.dp),
            color = Tok.inkDim,
            fontWeight = FontWeight.Bold,
        )
        Column(Modifier.weight(1f)) {
            Text(name, color = Tok.ink, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (detail != null) Text(detail, color = Tok.inkDim, fontSize = 11.sp)
        }
        // The score is truncated by toInt and then grouped, so an average of 87.6 shows as 87.
        Text(
            "%,d".format(score.toInt()),
            color = if (highlighted) Tok.gold else Tok.ink,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = FontFamily.Monospace,
        )
    }
}

/**
 * Toggle pill. Selected chips use a gold fill with night-colored text, and the 44dp minimum height
 * sets the touch target.
 */
@Composable
internal fun Chip(label: String, selected: Boolean, onClick: () -> Unit) {
    // Clipping comes before background and clickable so the fill and the ripple follow the rounded
    // shape. The padding comes after clickable so it counts as tappable area.
    Text(
        label,
        modifier = Modifier
            .heightIn(min = 44.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(if (selected) Tok.gold else Tok.bough)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        color = if (selected) Tok.night else Tok.ink,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
    )
}
