/*
 * Claims, searches and resolves handles: one holder keeps a name bare, others get name*tag, with
 * the tag hashed from the account id.
 */
package net.ixrora.birderlands.engine

object Handles {
    private const val ALPHA = "abcdefghjkmnpqrstuvwxyz23456789"

    // Four-character tag derived from a hash of the account id.
    fun tag(accountId: String): String {
        var hash = 1125899906842597L
        for (c in accountId) hash = 31 * hash + c.code
        val builder = StringBuilder()
        repeat(4) {
            // mod stays within ALPHA's 31 symbols even when the hash is negative.
            builder.append(ALPHA[hash.mod(31L).toInt()])
            hash /= 31
        }
        return builder.toString()
    }

    /**
     * Allows 3 to 20 letters, digits, dots, underscores or hyphens, and no '*', which the full
     * form uses as its separator.
     */
    fun valid(name: String): Boolean = Regex("[\\p{L}\\p{N}._-]{3,20}").matches(name)

    // The bare name is granted only if no one already holds it bare.
    fun claim(name: String, accountId: String, taken: Collection<Handle>): Handle? {
        if (!valid(name)) return null
        // The check ignores case; a clash still yields a tagged handle, so null comes only from
        // invalid names.
        val clash = taken.any { it.bare && it.name.equals(name, ignoreCase = true) }
        return Handle(name, tag(accountId), !clash)
    }

    fun search(
        prefix: String,
        searcher: AgeBand,
        directory: Collection<Listed>,
        r: KitNumbers = KitRules(),
    ): List<String> {
        val query = prefix.trim().removePrefix("@")
        // Only adults can search, and only findable adults can be found.
        if (searcher != AgeBand.ADULT || query.length < r.searchMinChars) return emptyList()
        return directory
            .filter { it.findable && it.age == AgeBand.ADULT && it.handle.full.startsWith(query, ignoreCase = true) }
            .map { it.handle.full }
            .sortedBy { it.length }
            .take(r.searchMaxResults)
    }

    fun resolve(query: String, known: Collection<Handle>): Handle? {
        val trimmed = query.trim()
        val name = trimmed.substringBefore('*')
        // With no '*' the tag is empty, so only the bare holder matches.
        val tag = trimmed.substringAfter('*', "")
        return known.firstOrNull {
            it.name.equals(name, ignoreCase = true) &&
                (if (tag.isEmpty()) it.bare else it.tag.equals(tag, ignoreCase = true))
        }
    }
}
