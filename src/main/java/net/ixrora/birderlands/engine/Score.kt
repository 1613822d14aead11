/*
 * Scores a deed from the per-act point table, where an unknown act scores zero.
 */
package net.ixrora.birderlands.engine

/** Base points for the act, times the tier factor for first acts or the amount otherwise. */
fun points(d: Deed, r: KitNumbers): Double {
    val base = (r.scorePoints[d.act.name] ?: 0.0)
    // The amount is truncated and clamped to a valid index, e.g. 7.9 with four tiers uses index 3.
    return base * if (d.act.first) r.scoreTier[d.amount.toInt().coerceIn(0, r.scoreTier.lastIndex)]
                  else d.amount
}
