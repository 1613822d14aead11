/*
 * Validates help links and moves a share of each helper's raw score to lower-scoring helped
 * accounts.
 */
package net.ixrora.birderlands.engine

fun helpValid(
    link: HelpLink,
    checks: Map<String, HumanCheck>,
    sameHuman: (String, String) -> Boolean,
    r: KitNumbers = KitRules(),
): Boolean {
    // A link needs to be active and join two different accounts that are both checked, one-human
    // and trusted enough, and that are not the same human.
    if (link.state != HelpState.ACTIVE || link.helper == link.helped) return false
    val helperCheck = checks[link.helper] ?: return false
    val helpedCheck = checks[link.helped] ?: return false
    return helperCheck.oneHuman && helpedCheck.oneHuman &&
        helperCheck.trust >= r.helpMinTrust && helpedCheck.trust >= r.helpMinTrust &&
        !sameHuman(link.helper, link.helped)
}

fun applyHelp(
    raw: Map<String, Double>,
    links: List<HelpLink>,
    valid: (HelpLink) -> Boolean,
    together: (HelpLink) -> Boolean,
    r: KitNumbers = KitRules(),
): Map<String, Double> {
    val next = raw.toMutableMap()
    val active = links.filter(valid)
    for ((helper, mine) in active.groupBy { it.helper }) {
        val helperScore = raw[helper] ?: 0.0
        // Scores come from raw, not next, so helper order doesn't matter, and only lower-scoring
        // requesters get a share.
        val requesters = mine.filter { (raw[it.helped] ?: 0.0) < helperScore }
        if (requesters.isEmpty() || helperScore <= 0) continue
        // With a helpShare of 0.2, a helper at 10 gives 2, split evenly; together links multiply
        // each part.
        val give = r.helpShare * helperScore
        next[helper] = (next[helper] ?: 0.0) - give
        val each = give / requesters.size
        for (link in requesters) {
            val weight = if (together(link)) r.helpTogetherMultiplier else 1.0
            next[link.helped] = (next[link.helped] ?: 0.0) + each * weight
        }
    }
    return next
}

/**
 * Duplicate links from one helper count once.
 */
fun friendsHeard(
    player: String,
    links: List<HelpLink>,
    valid: (HelpLink) -> Boolean,
): Set<String> =
    links.filter { it.helped == player && valid(it) }.map { it.helper }.toSet()

fun friendClearsFog(
    together: Boolean,
): Boolean = together
