/*
 * Builds leaderboards from deeds: board scores each deed once, resolves its cell to a Rollup
 * through the caller's lookup, and groups the results into player scores and per-level group
 * scores, each sorted by descending total. The ranking helpers all read a Board from board: shown
 * hides small neighborhood groups, rankInParent and playerRank rank within a shared parent or
 * home, and teamBonus combines those ranks into a capped bonus. publicName stands apart and only
 * masks names.
 */
package net.ixrora.birderlands.engine

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/** Leaderboards for players and for the places their deeds roll up to. */
object Scores {
    /**
     * Key for the overall rank in playerRanks, stored beside the Level names.
     */
    const val WORLD = "WORLD"

    fun board(deeds: List<Deed>, where: (String) -> Rollup?, r: KitNumbers): Board {
        // Score each deed once and resolve the rollup of its cell.
        val resolved = deeds.map { d -> Triple(d, points(d, r), d.cell?.let(where)) }

        // A player's home is picked only from rollups with non-empty tiers; a player with none
        // gets a null home, and on tied points maxByOrNull keeps the first rollup met.
        val players = resolved.groupBy { it.first.player }.map { (p, rows) ->
            val byPillar = rows.groupBy { it.first.act.pillar }.mapValues { (_, xs) -> xs.sumOf { it.second } }
            // Home = the tiered rollup that earned the player the most points.
            val home = rows.filter { it.third != null && it.third!!.tiers.isNotEmpty() }
                .groupBy { it.third!! }
                .maxByOrNull { (_, xs) -> xs.sumOf { it.second } }?.key
            PlayerScore(p, rows.sumOf { it.second }, byPillar, home)
        }.sortedByDescending { it.total }

        // Deeds with no cell or no id at a level are left out of that level's groups but still
        // count toward player totals.
        val groups = Level.entries.associateWith { level ->
            resolved.filter { it.third?.id(level) != null }
                .groupBy { it.third!!.id(level)!! }
                .map { (id, rows) ->
                    val label = rows.first().third!!.get(level)!!
                    val total = rows.sumOf { it.second }
                    // Distinct birders, not distinct deeds.
                    val birders: Int = rows.map { it.first.player }.toSet().size
                    // The parent that most of these deeds roll up to.
                    val best: String? = rows
                        .groupingBy { it.third!!.parentOf(level) }.eachCount()
                        .maxByOrNull { it.value }?.key
                    GroupScore(id, label, level, total,
                        birders, best)
                }.sortedByDescending { it.total }
        }
        return Board(players, groups)
    }

    /** Neighborhood groups show only once they have at least
     *  [KitNumbers.neighborhoodMinBirders] distinct birders; other levels always show. */
    fun neighborhoodShown(g: GroupScore, r: KitNumbers = KitRules()) =
        g.level != Level.NEIGHBORHOOD || g.birders >= r.neighborhoodMinBirders

    fun shown(b: Board, lv: Level, r: KitNumbers = KitRules()): List<GroupScore> =
        (b.groups[lv] ?: emptyList()).filter { neighborhoodShown(it, r) }

    /** (rank, count) of group [id] among the shown groups at [lv] that share its
     *  parent, ranked by per-birder score or by total. Null if [id] isn't shown. */
    fun rankInParent(b: Board, lv: Level, id: String, perBirder: Boolean = false,
                     r: KitNumbers = KitRules()): Pair<Int, Int>? {
        val shown = shown(b, lv, r)
        val mine = shown.find { it.id == id } ?: return null
        // Groups whose parent is null all share one league.
        val league = shown.filter { it.parent == mine.parent }
            .sortedByDescending { if (perBirder) it.perBirder else it.total }
        // Rank is 1-based; sortedByDescending is stable, so equal per-birder scores keep the order
        // of shown, which is by total.
        val rank = league.indexOfFirst { it.id == id } + 1
        return rank to league.size
    }

    /** One player's standing line: rank → out of, per level plus world.
     *  Levels without a rank are left out. */
    fun playerRanks(b: Board, player: String): LinkedHashMap<String, Pair<Int, Int>> {
        val out = LinkedHashMap<String, Pair<Int, Int>>()
        for (lv in Level.entries) {
            playerRank(b, player, lv)?.let { out[lv.name] = it }
        }
        // players is already sorted by total, so its index plus one is the world rank.
        b.players.indexOfFirst { it.player == player }
            .takeIf { it >= 0 }
            ?.let { out[WORLD] = (it + 1) to b.players.size }
        return out
    }

    /** Rank among the players sharing the same home at [lv]. Null for
     *  neighborhoods, unknown players and unknown homes. */
    fun playerRank(b: Board, player: String, lv: Level): Pair<Int, Int>? {
        if (lv == Level.NEIGHBORHOOD) return null
        val mine = b.players.find { it.player == player } ?: return null
        val home = mine.home?.id(lv) ?: return null
        // team keeps the total-sorted order of players, so if three players share a home and this
        // one has the second-highest total the result is (2, 3).
        val team = b.players.filter { it.home?.id(lv) == home }
        val rank = team.indexOfFirst { it.player == player } + 1
        return rank to team.size
    }

    /** Bonus for [player] when their home ranks near the top of its parent by
     *  per-birder score: the first matching [KitNumbers.teamBonusTop] city tier,
     *  plus the state and country bonuses for the top 10%, capped at
     *  [KitNumbers.teamBonusCap]. */
    fun teamBonus(b: Board, player: String, r: KitNumbers = KitRules()): Double {
        val mine = b.players.find { it.player == player } ?: return 0.0
        val home = mine.home ?: return 0.0
        fun inTop(lv: Level, frac: Double): Boolean {
            val my = home.id(lv) ?: return false
            val (rank, size) = rankInParent(b, lv, my, true, r) ?: return false
            // Example: 25 groups at 10% gives ceil(2.5) = 3, so ranks 1 to 3 qualify; with 4
            // groups ceil(0.4) = 1, and max keeps at least rank 1 qualifying even when the
            // fraction rounds to 0.
            return rank <= max(1, ceil(frac * size).toInt())
        }
        // teamBonusTop is scanned in list order and only the first fraction that the city rank
        // meets pays, so its ordering decides which bonus applies.
        var bonus = r.teamBonusTop.firstOrNull { inTop(Level.CITY, it.first) }?.second ?: 0.0
        if (inTop(Level.STATE, 0.10)) bonus += r.teamBonusAreaTop
        if (inTop(Level.COUNTRY, 0.10)) bonus += r.teamBonusCountryTop
        return min(bonus, r.teamBonusCap)
    }

    /** Label a player for a viewer: the name itself for the viewer and for
     *  opted-in players, otherwise a handle derived from the name's hash. */
    fun publicName(player: String, me: String?, optedIn: Set<String>): String {
        if (player == me || player in optedIn) return player
        // Example: a hashCode of -1 becomes FFFFFFFF and then "FFFF"; different names can share a
        // handle.
        val hash = player.hashCode().toUInt().toString(16).takeLast(4).uppercase()
        return "Birder $hash"
    }

}
