/*
 * Runs team claims on hexes at each level as pure transformations of an immutable LevelState,
 * where every step returns a copied state. A player's taps (tap, or cascade across all levels) add
 * votes to per-team asks. claimWild or settle turn asks that meet quorum into held hexes, or into
 * battles when a hex is already held. settle also resolves battles once they run their length and
 * records lockouts. Team strength and attendance come from Patches over the CellDay records, while
 * rank reads a separate PatchState.
 */
package net.ixrora.birderlands.engine.macro

import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import net.ixrora.birderlands.engine.KitNumbers
import net.ixrora.birderlands.engine.KitRules

/**
 * Team-level claims on hexes across the map's levels: asks raised by members, quorum, linking,
 * battles between teams, and the story rank read from kept patches.
 */
object Levels {

    /**
     * The shared map key for held hexes, battles and locks, built from the enum name and the cell,
     * e.g. HOOD and "abc" give "HOOD:abc".
     */
    fun key(level: Rung, cell: String): String = "${level.name}:$cell"

    /**
     * Adds the team so each team keeps its own ask on the same hex.
     */
    private fun askKey(level: Rung, cell: String, team: String): String = "${level.name}:$cell:$team"

    /** Votes an ask needs: floor(log10(listeners)) + 1, with listeners counted as at least 1. */
    fun quorum(listeners: Int): Int = floor(log10(max(1, listeners).toDouble())).toInt() + 1

    /** A member's teams at the given level. */
    fun teamsFor(m: Membership, level: Rung): List<Team> = m.teams.filter { it.level == level }

    /**
     * Matches on team id alone, so level and cell do not narrow the list; attendance on the cell
     * is checked later through Patches.
     */
    private fun members(level: Rung, cell: String, team: String, ms: List<Membership>): List<String> =
        ms.filter { m -> m.teams.any { it.id == team } }.map { it.player }

    /**
     * A team's strength on a cell split into the sum from members with it as a home team and the sum
     * from members with it as a citizen team. Reuses [Patches.strength].
     */
    fun contribution(
        level: Rung, cell: String, team: String, ms: List<Membership>,
        days: List<CellDay>, day: Long, r: KitNumbers = KitRules(),
    ): Pair<Double, Double> {
        var home = 0.0
        var visit = 0.0
        for (m in ms) {
            // Home is tested first, so a member listing the team as both home and citizen counts
            // only toward the home sum.
            val g = when {
                m.home.any { it.id == team } -> 1
                m.citizen.any { it.id == team } -> 2
                else -> 0
            }
            if (g == 0) continue
            val s = Patches.strength(days, m.player, cell, day, r)
            if (g == 1) home += s else visit += s
        }
        return Pair(home, visit)
    }

    /** The LISTENERS count for the quorum ceiling -- team members attending the hex in the window. */
    fun listeners(
        level: Rung, cell: String, team: String, ms: List<Membership>,
        days: List<CellDay>, day: Long, r: KitNumbers = KitRules(),
    ): Int = members(level, cell, team, ms).count { Patches.daysIn(days, it, cell, day, r) > 0 }

    /** Team strength on a cell: the sum of its members' patch strength. */
    fun strength(
        level: Rung, cell: String, team: String, ms: List<Membership>,
        days: List<CellDay>, day: Long, r: KitNumbers = KitRules(),
    ): Double = members(level, cell, team, ms).sumOf { Patches.strength(days, it, cell, day, r) }

    /**
     * Add the player's vote to a team ask on a cell, for each of the player's teams at [level] (or only
     * [team]) that does not already hold the hex, faces no battle there and is not locked out.
     * A stale ask is reopened. Returns null when nothing changed.
     */
    fun tap(
        s0: LevelState, player: String, level: Rung, cell: String, ms: List<Membership>,
        days: List<CellDay>, day: Long, r: KitNumbers = KitRules(), team: String? = null,
    ): LevelState? {
        val m = ms.find { it.player == player } ?: return null
        // The voter must have at least one attended day on the cell in the window, or nothing
        // changes.
        if (Patches.daysIn(days, player, cell, day, r) == 0) return null
        val teams = teamsFor(m, level).filter { team == null || it.id == team }
        var s = s0
        var acted = false
        for (t in teams) {
            val h = s.held[key(level, cell)]
            // A team never asks for a hex it already holds.
            if (h != null && h.team == t.id) continue
            // Any open battle on the hex blocks asks from every team.
            if (s.battles.containsKey(key(level, cell))) continue
            // Here a lock stores a team id in its player field, and it still applies on the day
            // equal to until.
            if (s.locks.any { it.cell == key(level, cell) && it.player == t.id && day <= it.until }) continue

            val k = askKey(level, cell, t.id)
            // An ask is reused while it is younger than levelAskDays. With 3 days and opened on
            // day 10, day 12 reuses it, while day 13 starts a new ask with no voters.
            val fresh = s.asks[k]?.takeIf { day - it.opened < r.pt.levelAskDays }
                ?: TeamAsk(level, cell, t.id, emptySet(), day)
            // Voters is a set, so a repeat tap does not add a vote, though it still counts as
            // acting.
            s = s.copy(asks = s.asks + (k to fresh.copy(voters = fresh.voters + player)))
            acted = true
        }
        if (!acted) return null
        return s
    }

    /** Link unheld hexes whose live asks meet quorum; if several teams qualify, the strongest wins. */
    fun claimWild(
        s0: LevelState, ms: List<Membership>, days: List<CellDay>, day: Long,
        r: KitNumbers = KitRules(),
    ): LevelState {
        // An ask is eligible only if its hex is unheld, the ask is still live, and its votes reach
        // quorum over the team members attending that hex.
        val eligible = s0.asks.filterValues {
            key(it.level, it.cell) !in s0.held && day - it.opened < r.pt.levelAskDays &&
                it.voters.size >= quorum(listeners(it.level, it.cell, it.team, ms, days, day, r))
        }
        val groups = eligible.values.groupBy { key(it.level, it.cell) }
        var s = s0
        for ((hk, asks) in groups) {
            val ask = asks.maxWith(compareBy { strength(it.level, it.cell, it.team, ms, days, day, r) })
            // Every eligible ask on the hex is removed, including the losing teams' asks.
            s = s.copy(
                held = s.held + (hk to TeamHex(ask.level, ask.cell, ask.team, day)),
                asks = s.asks - asks.map { askKey(it.level, it.cell, it.team) }.toSet(),
            )
        }
        return s
    }

    /** Tap the cell at every level, keeping each tap that changes the state. */
    fun cascade(
        s: LevelState, player: String, cell: String, ms: List<Membership>,
        days: List<CellDay>, day: Long, r: KitNumbers = KitRules(),
    ): LevelState {
        var out = s
        for (level in Rung.entries) {
            // No team filter is passed, so each of the player's teams at each level gets a vote; a
            // null result leaves the state as it was.
            tap(out, player, level, cell, ms, days, day, r)?.let { out = it }
        }
        return out
    }

    /**
     * Drop stale asks and expired locks, settle asks that meet quorum (linking unheld hexes or opening
     * battles on held ones), then resolve battles that have run their course.
     */
    fun settle(
        s0: LevelState, ms: List<Membership>, days: List<CellDay>, day: Long,
        r: KitNumbers = KitRules(),
    ): LevelState {
        // Pruning comes first, so the quorum check sees only live asks. A lock whose until equals
        // today survives one more settle.
        var s = s0.copy(
            asks = s0.asks.filterValues { day - it.opened < r.pt.levelAskDays },
            locks = s0.locks.filter { day <= it.until },
        )
        val satisfied = s.asks.filterValues { it.voters.size >= quorum(listeners(it.level, it.cell, it.team, ms, days, day, r)) }
        // Satisfied asks are used up even when they end up linking nothing and opening no battle.
        s = s.copy(asks = s.asks - satisfied.keys)

        for ((hk, asks) in satisfied.values.groupBy { key(it.level, it.cell) }) {
            // Asks are grouped by hex key, so the first ask supplies level and cell for the whole
            // group.
            val ask = asks.first()
            val held = s.held[hk]
            if (held == null) {
                val best = asks.maxWith(compareBy { strength(ask.level, ask.cell, it.team, ms, days, day, r) })
                s = s.copy(held = s.held + (hk to TeamHex(ask.level, ask.cell, best.team, day)))
                continue
            }
            // A hex already in battle takes no new challenger, and its satisfied asks are simply
            // dropped.
            if (hk in s.battles) continue
            val incumbent = members(ask.level, ask.cell, held.team, ms).toSet()
            // A challenger must be another team with at least one voter outside the holder's
            // members; the strongest such team is chosen.
            val challenger = asks.filter { it.team != held.team && (it.voters - incumbent).isNotEmpty() }
                .maxWithOrNull(compareBy { strength(ask.level, ask.cell, it.team, ms, days, day, r) })
                ?: continue
            s = s.copy(
                battles = s.battles + (hk to TeamBattle(
                    ask.level, ask.cell, challenger.team, day, r.pt.patchBattleDays,
                )),
            )
        }

        // This also covers battles opened above in the same call. With start 10 and 3 days, a
        // battle resolves on day 12 or later.
        for ((hk, b) in s.battles) {
            if (day < b.start + b.days - 1) continue
            // If the hex is not held, the battle is left in place.
            val held = s.held[hk] ?: continue
            val cs = strength(b.level, b.cell, b.challenger, ms, days, day, r)
            // The defender's strength is raised to at least patchPowerFloor.
            val ds = max(r.pt.patchPowerFloor, strength(b.level, b.cell, held.team, ms, days, day, r))
            s = s.copy(battles = s.battles - hk)
            // The challenger needs a margin. With a floor of 5 and a margin of 0.1, it must exceed
            // 5.5 to win. The winner takes the hex and the old holder is locked out; otherwise the
            // challenger is locked out.
            s = if (cs > ds * (1 + r.pt.patchMarginFloor)) {
                s.copy(
                    held = s.held + (hk to TeamHex(b.level, b.cell, b.challenger, day)),
                    locks = s.locks + Lock(hk, held.team, day + r.pt.patchLockDays),
                )
            } else {
                s.copy(locks = s.locks + Lock(hk, b.challenger, day + r.pt.patchLockDays))
            }
        }
        return s
    }

    /**
     * A player's story rank from the patches they keep: ODYSSEY across enough countries, otherwise the
     * highest level at which they are the sole top keeper of one of their areas.
     */
    fun rank(
        player: String, patches: PatchState, areaOf: (String, Rung) -> String?,
        r: KitNumbers = KitRules(),
    ): StoryRank {
        // Cells of the patches this player keeps.
        val cells = patches.patches.values.filter { it.keeper == player }.map { it.cell }
        if (cells.isEmpty()) return StoryRank.NONE
        // Counts distinct countries, and cells with no country are ignored.
        if (cells.mapNotNull { areaOf(it, Rung.COUNTRY) }.toSet().size >= r.pt.odysseyCountries) return StoryRank.ODYSSEY

        // HAIKU is the baseline for any keeper who is never the sole top keeper at a listed level.
        var rank = StoryRank.HAIKU
        // Levels are checked in this order, and a later match overwrites an earlier one, so the
        // last listed level the player wins sets the rank.
        for ((lvl, rk) in listOf(Rung.HOOD to StoryRank.POEM, Rung.TOWN to StoryRank.PAGE, Rung.METRO to StoryRank.CHAPTER, Rung.STATE to StoryRank.BOOK, Rung.COUNTRY to StoryRank.SAGA)) {
            val areas = cells.mapNotNull { areaOf(it, lvl) }.toSet()
            if (areas.isEmpty()) continue
            for (a in areas) {
                // Tallies every keeper's patches in this area, not just the player's.
                val counts = patches.patches.values.filter { areaOf(it.cell, lvl) == a }.groupingBy { it.keeper }.eachCount()
                val mine = counts[player]
                val top = counts.values.max()
                if (mine == null || mine != top) continue
                // A tie at the top does not count; the first area the player wins outright settles
                // this level.
                if (counts.values.count { it == top } == 1) { rank = rk; break }
            }
        }
        return rank
    }
}
