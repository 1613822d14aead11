/*
 * Pure rule checks for clubs and crews. Each takes a ClubRules of limits (defaulted) and returns a
 * reason key, a state, a member name or a number, keeping no state between calls. Timestamps are
 * compared in seconds, with day-based windows scaled by DAY. Blocklist matching relies on fold to
 * ignore case, the listed accents and punctuation.
 */
package net.ixrora.birderlands.engine

// The clubs and crews rules.
object Clubs {

    /**
     * Seconds per day; each day-count rule is multiplied by it before being compared with a
     * timestamp difference.
     */
    private const val DAY = 86400L

    /**
     * Lowercases, maps the listed accented letters to their base letter and ß to s, keeps other
     * letters and digits, and drops everything else, so "Café-Ñu" folds to "cafenu".
     */
    fun fold(s: String): String = buildString {
        for (c in s.lowercase()) {
            when {
                c in "áàâäãåā" -> append('a')
                c in "éèêëē" -> append('e')
                c in "íìîïī" -> append('i')
                c in "óòôöõō" -> append('o')
                c in "úùûüū" -> append('u')
                c == 'ñ' -> append('n')
                c == 'ç' -> append('c')
                c == 'ß' -> append('s')
                c.isLetterOrDigit() -> append(c)
            }
        }
    }

    /** Name check: letters, digits, spaces and " - ' & . !" within
     *  the rule's length, no outer or double spaces, and no run of
     *  up to 4 folded words matching the blocklist. Returns a
     *  reason key, null when clear. */
    fun nameProblem(
        name: String,
        blocked: Collection<String>,
        r: ClubRules = ClubRules(),
    ): String? {
        val trimmed = name.trim()
        if (trimmed.length !in r.nameMin..r.nameMax) return "name_length"
        // Length is judged on the trimmed text, so a name with outer spaces but a valid length
        // reaches this check and gets name_spaces.
        if (trimmed != name || trimmed.contains("  ")) return "name_spaces"
        val ok = trimmed.all { it.isLetterOrDigit() || it in " -'&.!" }
        if (!ok) return "name_chars"
        // Catches names made only of allowed punctuation and spaces, such as "-.!", which pass the
        // character check but fold to nothing.
        if (fold(trimmed).isEmpty()) return "name_chars"
        // Punctuation becomes a space so "Blue-Jays" splits into two words.
        val plain = trimmed.map { if (it.isLetterOrDigit()) it else ' ' }.joinToString("")
        // any contiguous run of up to 4 words hitting a blocked entry
        val words = plain.split(' ').map(::fold).filter { it.isNotEmpty() }
        // Entries are compared with concatenated folded words, so they match only when stored
        // lowercase, accent-folded and without spaces.
        val set = blocked.filter { it.isNotEmpty() }.toSet()
        var i = 0
        while (i < words.size) {
            var joined = ""
            // Words are glued without separators: for words red, wing, crew and the entry
            // "redwing", i=0 builds "red", then "redwing", and returns.
            for (j in i until minOf(words.size, i + 4)) {
                joined += words[j]
                if (set.contains(joined)) return "name_blocked"
            }
            i++
        }
        return null
    }

    /** May this bird join this group? Checks membership, removal
     *  wait, crew and club limits, and rivals within the same group.
     *  Returns a reason key, null when clear. */
    fun joinProblem(
        club: String,
        kind: ClubKind,
        group: String?,
        seats: List<ClubSeat>,
        left: List<ClubLeft>,
        now: Long,
        r: ClubRules = ClubRules(),
    ): String? {
        // Checks run in a fixed order, and the first one that fails supplies the returned key.
        if (seats.any { it.club == club }) return "already_member"
        // Only departures from this same club that are marked removed impose the wait.
        if (left.any { it.club == club && it.removed &&
                now - it.at < r.removedWaitDays * DAY }) return "removed_wait"
        if (kind == ClubKind.CREW &&
            seats.count { it.kind == ClubKind.CREW } >= r.crewsPerPlayer)
            return "crew_limit"
        if (kind == ClubKind.CLUB &&
            seats.count { it.kind == ClubKind.CLUB } >= r.clubsPerPlayer)
            return "club_limit"
        // A null group skips both rival checks. Otherwise a seat in the same group blocks, and so
        // does leaving another club of that group within the switch wait.
        group?.let { mine ->
            if (seats.any { it.group == mine }) return "rival"
            if (left.any { it.group == mine && it.club != club &&
                    now - it.at < r.switchWaitDays * DAY }) return "rival_wait"
        }
        return null
    }

    /** Leader standing: OK when checked in enough days, PASS once
     *  the grace after a warning has run out, WARN otherwise. */
    enum class LeaderState { OK, WARN, PASS }

    fun leaderState(
        checkedDays: Int,
        warnedAt: Long,
        now: Long,
        r: ClubRules = ClubRules(),
    ): LeaderState = when {
        checkedDays >= r.leaderDays -> LeaderState.OK
        // A warnedAt of 0 means no warning yet, which keeps the leader at WARN. OK above wins
        // whatever the warning.
        warnedAt > 0 && now - warnedAt >= r.leaderGraceDays * DAY -> LeaderState.PASS
        else -> LeaderState.WARN
    }

    /** Hand the club on — the first active deputy inherits; none
     *  active, the most active member does. null = no one qualifies. */
    fun successor(
        outgoing: String,
        deputies: List<String>,
        listening: List<Pair<String, Int>>,
        r: ClubRules = ClubRules(),
    ): String? {
        // A name listed twice keeps its last count; deputies absent from listening count as 0.
        val by = listening.toMap()
        for (d in deputies) {
            if (d == outgoing) continue
            if ((by[d] ?: 0) >= r.activeDays) return d
        }
        // The fallback ignores deputy status; maxByOrNull keeps the earliest of tied counts.
        return listening.filter { it.first != outgoing && it.second >= r.activeDays }
            .maxByOrNull { it.second }?.first
    }

    /** One club's weekly score: the sum of member points, each
     *  capped per member. */
    fun weekScore(memberPoints: Collection<Double>, r: ClubRules = ClubRules()): Double =
        memberPoints.sumOf { it.coerceIn(0.0, r.weekCapPerMember) }

    /** The founder bonus for an ungrouped, unpaid club once enough
     *  are counted. 0 = no bonus owed. */
    fun founderBonus(group: String?, counted: Int, paid: Boolean,
                     r: ClubRules = ClubRules()): Double =
        if (group == null && !paid && counted >= r.founderBonusAt) r.founderBonus else 0.0

    /** Subject lapse: under the active-member bar for the full
     *  lapse window. */
    fun subjectLapses(
        activeMembers: Int,
        lowSince: Long,
        now: Long,
        r: ClubRules = ClubRules(),
    ): Boolean =
        activeMembers < r.activeMembersMin && lowSince > 0 &&
            now - lowSince >= r.subjectLapseDays * DAY

    /** Strict majority of the counted votes. */
    fun votePasses(yes: Int, counted: Int): Boolean = counted > 0 && yes * 2 > counted
}
