/*
 * Renders the score ladders as a vertical stack. First comes the player's own row, scaled against
 * their city. Next comes their neighborhood, then one rung for each home-cluster level from the
 * city upward. Each rung shows a name, the label of the nearest higher level the player belongs to
 * (or the world) and, outside local mode, a rank from Scores. When home is null, only the player
 * row is drawn.
 */
package net.ixrora.birderlands.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import net.ixrora.birderlands.Kit
import net.ixrora.birderlands.engine.Board
import net.ixrora.birderlands.engine.KitRules
import net.ixrora.birderlands.engine.Level
import net.ixrora.birderlands.engine.Rollup
import net.ixrora.birderlands.engine.Scores
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.tr

/** De speler-rij (met stad-stand), de eigen buurt en de thuiscluster-treden
 *  vanaf de stad, elk met het niveau erboven (of de wereld) als schaal. */
@Composable
internal fun LazyItemScope.ScoreLadders(
    home: Rollup?,
    local: Boolean,
    ranks: Map<String, Pair<Int, Int>>?,
    board: Board,
    me: String,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The rank comes from the precomputed ranks map, keyed by the level's enum name. It falls
        // back to Scores.playerRank when the map or the entry is missing. Local mode shows no
        // rank.
        Ladder(
            "👤", tr(R.string.score_you),
            home?.get(Level.CITY),
            if (local) null else ranks?.get(Level.CITY.name) ?: Scores.playerRank(board, me, Level.CITY),
        )
        // Eigen buurt: punten als de buurt getoond wordt, anders de
        // team-vorming-status.
        home ?: return@Column
        // get returns the name at a level; without a neighborhood name the whole neighborhood rung
        // is skipped.
        val nb = home.get(Level.NEIGHBORHOOD)
        if (nb != null) {
            // Finds the board's neighborhood group whose id matches the player's. The result is
            // null when there are no neighborhood groups or none matches.
            val row = board.groups[Level.NEIGHBORHOOD]?.firstOrNull {
                it.id == home.id(Level.NEIGHBORHOOD)
            }
            // The row!! calls below only run when shown is true, which implies row is non-null.
            // Points are truncated to Int and grouped with the default locale's separators, e.g.
            // 12345.7 becomes "12,345".
            val shown = row != null && Scores.neighborhoodShown(row)
            Ladder(
                Level.NEIGHBORHOOD.icon, nb,
                if (shown) tr(R.string.score_team_points, "%,d".format(row!!.total.toInt()))
                else tr(Kit.config.score.teamForming,
                    KitRules().neighborhoodMinBirders),
                if (shown && !local) Scores.rankInParent(
                    board, Level.NEIGHBORHOOD, row!!.id,
                ) else null,
            )
        }
        // Treden vanaf de stad: per niveau de naam, het eerstvolgende hogere
        // niveau (of de wereld) en, buiten lokaal, de positie daarin.
        Level.entries.filter { it >= Level.CITY }.forEach { level ->
            val id = home.id(level) ?: return@forEach
            // Enum comparison follows declaration order. This picks the nearest later level for
            // which home has a name, skipping any levels without one.
            val above = Level.entries.firstOrNull {
                it > level && home.get(it) != null
            }
            // Falls back to the world label both when no higher level exists and when shownName
            // returns null.
            val aboveLabel = above?.let { shownName(it, home.get(it)!!) ?: tr(R.string.score_world) }
                ?: tr(R.string.score_world)
            Ladder(level.icon, shownName(level, home.get(level)!!), aboveLabel,
                if (local) null else Scores.rankInParent(board, level, id))
        }
    }
}
