/*
 * Sums credit points per town into ground and remote totals; score adds remote points only up to a
 * cap set by ground.
 */
package net.ixrora.birderlands.engine

/**
 * A week of credits in, per-town scores out — the engine half.
 */
class DerbyWeek(private val rules: KitNumbers = KitRules()) {
    private val ground = mutableMapOf<String, Double>()
    private val remote = mutableMapOf<String, Double>()

    fun add(credits: List<Credit>) = credits.forEach {
        if (it.kind == CreditKind.GROUND) ground[it.town] = (ground[it.town] ?: 0.0) + it.points
        else remote[it.town] = (remote[it.town] ?: 0.0) + it.points
    }

    /** The clamp: remote points are capped so ground keeps at least its minimum share of the score. */
    fun score(town: String): Double {
        val g = ground[town] ?: 0.0
        val r = remote[town] ?: 0.0
        // With groundShareMin 0.5 and ground 10, cap is 10, so the score is at most 20; ground 0
        // makes remote count nothing.
        val cap = g * (1.0 - rules.groundShareMin) / rules.groundShareMin
        return g + minOf(r, cap)
    }

}
