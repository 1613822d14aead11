/*
 * Splits points into credits. The ground town gets the full points, and the hometown gets a tithe
 * when it is not the ground. Other established towns then take ladder shares, longest-lived first.
 */
package net.ixrora.birderlands.engine

/**
 * Splits [points] heard in [townHeard] into [Credit]s: the ground town, the
 * hometown tithe when away, and the longest-lived remote towns along [ladder],
 * each capped by its tier's remote tithe.
 */
fun civicCredits(
    points: Double,
    townHeard: String,
    r: Residency,
    rules: KitNumbers = KitRules(),
    ladder: List<Double> = listOf(0.4, 0.3, 0.2, 0.1)
): List<Credit> {
    // The place you stand: the town heard if it's established, else the
    // last established town, else the hometown.
    val ground = if (r.tier(townHeard) >= 1) townHeard
        else r.lastEstablished() ?: r.hometown
    val out = mutableListOf(Credit(ground, points, CreditKind.GROUND))
    if (ground != r.hometown) out += Credit(r.hometown, rules.hometownTithe * points, CreditKind.HOMETOWN)
    // Other established towns, longest-lived first, paired with the ladder shares.
    val ranked = r.towns
        .filter { it != ground && it != r.hometown && r.tier(it) >= 1 }
        .sortedByDescending { r.daysIn(it) }
    // zip stops at the shorter list, so with the default ladder at most four remote towns are
    // credited.
    for ((town, share) in ranked.zip(ladder)) {
        // Each share is capped by its tier's remoteTithe: a 0.4 share under a 0.25 cap on 100
        // points gives 25.
        out += Credit(town, minOf(share, rules.remoteTithe[r.tier(town)]) * points, CreditKind.RESIDENCE)
    }
    return out
}
