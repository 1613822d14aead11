/*
 * Normalises free text into one short place label or rejects it outright; nothing is truncated or
 * repaired. For example, "  Lake   Ontario " becomes "Lake Ontario".
 */
package net.ixrora.birderlands.engine.live

import net.ixrora.birderlands.engine.KitNumbers
import net.ixrora.birderlands.engine.KitRules

/**
 * Sanitises a candidate place string to one clean bounded label, or null. Pure and deterministic:
 * labels that are empty, longer than [KitNumbers.liveLabelMax], contain digits, or look like an
 * address or URL are rejected.
 */
fun cleanLabel(
    s: String,
    rules: KitNumbers = KitRules(),
): String? {
    // Trim and collapse runs of whitespace to a single space.
    val t = s.trim().replace(Regex("\\s+"), " ")
    // Input made only of whitespace ends here.
    if (t.isEmpty()) return null
    // Length is measured after collapsing, so "a   b" counts as three characters.
    if (t.length > rules.liveLabelMax) return null // too long to be a human place name
    if (t.any { it.isDigit() }) return null // a street number / address / id
    if ('@' in t || '/' in t || t.contains("www", ignoreCase = true) || t.contains("http", ignoreCase = true)) return null
    return t
}
