/*
 * Builds the Towns scoreboard. `rememberFieldBoard` picks a country, turns the tally into deeds
 * and a local board, and, if the user has joined, uploads those deeds and prefers the server's
 * board. `FieldTownsScreen` shows that board as a card and swaps to the full score screen on tap.
 */
package net.ixrora.fieldwork.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.util.Locale
import net.ixrora.birderlands.data.Ladder
import net.ixrora.birderlands.data.Towns
import net.ixrora.birderlands.data.TownsApi
import net.ixrora.birderlands.data.TownsApi.ServerBoard
import net.ixrora.birderlands.data.You
import net.ixrora.birderlands.engine.Scores
import net.ixrora.birderlands.tr
import net.ixrora.birderlands.ui.BoardView
import net.ixrora.birderlands.ui.FourX
import net.ixrora.birderlands.ui.ScoreCard
import net.ixrora.birderlands.ui.ScoreScreen
import net.ixrora.birderlands.ui.Title
import net.ixrora.fieldwork.R
import net.ixrora.fieldwork.data.Totals
import net.ixrora.fieldwork.engine.fieldDeeds
import net.ixrora.fieldwork.engine.fieldKitRules

/**
 * Towns screen: a [BoardView] built from the local tally, replaced by the server's board
 * once one arrives, painted by the shared `ScoreCard` + `ScoreScreen`.
 */

@Composable
fun rememberFieldBoard(t: Totals, pos: Pair<Double, Double>?): BoardView {
    val ctx = LocalContext.current
    // With a position, this uses the country of the nearest town found within 500 by
    // `Towns.nearest`. It falls back to the device locale's country when no town is found or there
    // is no position, and it is recomputed only when the position changes.
    val country = remember(pos) {
        pos?.let { (la, lo) -> Towns.nearest(la, lo, 500.0)?.country ?: Locale.getDefault().country }
            ?: Locale.getDefault().country
    }
    // Deeds rebuilt from the whole tally whenever it changes.
    val deeds = remember(t.met, t.days, t.completed) {
        fieldDeeds(You.me(ctx), t.met.values, t.days, t.completed)
    }
    val mine = remember(deeds, country) {
        Scores.board(deeds, Ladder.of(ctx, country), fieldKitRules())
    }

    var server by remember { mutableStateOf<ServerBoard?>(null) }
    // Set once a board has come back from the server; until then, and again while a rerun waits,
    // the cached one is shown as stale.
    var fresh by remember { mutableStateOf(false) }
    // The effect is keyed on the deeds and the country, so any change to either reruns the sync.
    // If the user has not joined, `server` stays null and the local board is shown.
    LaunchedEffect(deeds, country) {
        if (!TownsApi.joined(ctx)) return@LaunchedEffect
        server = TownsApi.cachedBoard(ctx)
        fresh = false
        TownsApi.syncDeeds(ctx, deeds, Ladder.of(ctx, country))
        // A null reply keeps the cached board and leaves it marked stale.
        TownsApi.board(ctx)?.let { server = it; fresh = true }
    }
    // A server board treats its own players as known and passes its timestamp only while stale.
    // The local board uses friend names, no ranks and no timestamp, and only it gets `true` as the
    // last argument.
    return server?.let {
        BoardView(it.board, it.me, it.board.players.map { p -> p.player }.toSet(), it.ranks,
            if (!fresh) it.at else null, false)
    } ?: BoardView(mine, You.me(ctx), TownsApi.friendNames(ctx), null, null, true)
}

@Composable
fun FieldTownsScreen(t: Totals, pos: Pair<Double, Double>?) {
    // The score card; tapping it opens the full `ScoreScreen`.
    val v = rememberFieldBoard(t, pos)
    // `rememberSaveable` keeps the full screen open across configuration changes.
    var open by rememberSaveable { mutableStateOf(false) }
    if (open) ScoreScreen(v.board, v.me, v.known, v.local, v.ranks, { open = false })
    else Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Title(tr(R.string.fw_towns_title), tr(R.string.fw_towns_sub))
        ScoreCard(v, { open = true })
        FourX()
    }
}
