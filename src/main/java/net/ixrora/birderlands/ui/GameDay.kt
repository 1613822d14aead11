/*
 * Renders one day's game summary as a rounded card, showing a loading note, an offline note, an
 * empty note or the full summary. The load state is checked before the day, so a non-null day
 * stays hidden while loading or after a failure. Within the summary, each line appears only when
 * its counts are positive, so a day that is not empty but has all zero counts shows just the
 * title.
 */
package net.ixrora.birderlands.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.ixrora.birderlands.data.HistoryApi
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.tr

/** The day's game card: points, moves, dares and ranks for one [HistoryApi.Day]. */
@Composable
fun GameDayCard(
    day: HistoryApi.Day?,
    loaded: Loaded,
) {
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(Tok.canopy, RoundedCornerShape(14.dp))
                .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            "⚔ ${tr(R.string.cal_game_title)}",
            color = Tok.ink,
            fontSize = 15.sp,
            fontWeight = FontWeight.ExtraBold,
        )
        when {
            loaded == Loaded.LOADING ->
                Text(tr(R.string.cal_g_loading), color = Tok.inkDim, fontSize = 13.sp)
            loaded == Loaded.FAILED ->
                Text(tr(R.string.cal_g_offline), color = Tok.alarm, fontSize = 13.sp)
            day == null || day.empty ->
                Text(tr(R.string.cal_g_none), color = Tok.inkDim, fontSize = 13.sp)
            else -> {
                // Picks one points line: the combined string when both counts are positive (for
                // example earned 5 and spent 2), the single matching string when only one is
                // positive, and no line when neither is.
                val line =
                    when {
                        day.earned > 0 && day.spent > 0 ->
                            tr(R.string.cal_g_points, day.earned, day.spent)
                        day.earned > 0 -> tr(R.string.cal_g_earned, day.earned)
                        day.spent > 0 -> tr(R.string.cal_g_spent, day.spent)
                        else -> null
                    }
                if (line != null) {
                    Text(
                        line,
                        color = Tok.gold,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // Pairs each key of day.moves with its string resource and symbol. The list order
                // fixes the display order, and keys not in this list are never shown.
                val moves =
                    listOf(
                        "claimed" to (R.string.cal_g_claimed to "🚩"),
                        "taken" to (R.string.cal_g_taken to "⚔"),
                        "defended" to (R.string.cal_g_defended to "🛡"),
                        "attack_failed" to (R.string.cal_g_attack_failed to "✖"),
                        "tie" to (R.string.cal_g_tie to "＝"),
                        "lost" to (R.string.cal_g_lost to "↩"),
                        "fortified" to (R.string.cal_g_fortified to "🤝"),
                        "bolstered" to (R.string.cal_g_bolstered to "🧱"),
                    )
                for ((key, pair) in moves) {
                    // Skips a move whose count is missing, zero or negative. For example, a taken
                    // count of 3 prints the ⚔ line with 3.
                    val n = day.moves[key]?.takeIf { it > 0 } ?: continue
                    Text(
                        "${pair.second} " + tr(pair.first, n),
                        color = Tok.ink,
                        fontSize = 14.sp,
                    )
                }
                // Shows the dares line when either count is positive and passes both counts in, so
                // 2 won and 0 lost still shows.
                if (day.daresWon + day.daresLost > 0) {
                    Text(
                        "🎲 " + tr(R.string.cal_g_dares, day.daresWon, day.daresLost),
                        color = Tok.ink,
                        fontSize = 14.sp,
                    )
                }
                // Adds one line per rank id, in the list's order, with its name from storyName.
                for (id in day.ranks) {
                    Text(
                        "📖 " + tr(R.string.cal_g_rank, storyName(id)),
                        color = Tok.sky,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}
