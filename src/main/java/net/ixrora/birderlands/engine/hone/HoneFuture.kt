/*
 * Declares what a backup service offers over signed rows and cell data. Each answer comes wrapped,
 * so an absent service yields Unavailable instead of an error or a sentinel value.
 */
package net.ixrora.birderlands.engine.hone

/**
 * The Backup boundary contract. Every method returns an [Availability] rather than a bool or a
 * throw; the local implementation is [HoneFutureUnavailable], which always says no.
 */
interface HoneFuture {
    // Store-and-query of SignedRows.
    fun hubRegister(row: SignedRow): Availability<Unit>
    /**
     * since defaults to null, so callers may leave it out; results come back as raw byte arrays
     * per row.
     */
    fun hubRead(kind: String, since: Long? = null): Availability<List<ByteArray>>
    fun hubStatus(): Availability<ByteArray>

    // Intake of a single signed row.
    fun contribute(row: SignedRow): Availability<Unit>

    // Relay of signed rows, and the caller's own records.
    fun relay(rows: List<SignedRow>): Availability<Int>
    /**
     * Unlike hubRead, since is required here.
     */
    fun myRecords(since: Long): Availability<ByteArray>

    // Cell and area facts.
    fun freshCells(): Availability<ByteArray>
    fun areaSummary(cell: String): Availability<ByteArray>
    fun bounties(): Availability<ByteArray>

    /**
     * Returns raw bytes whose layout is left to the implementation.
     */
    fun quakeMatches(): Availability<ByteArray>

    /** A signed event: its kind and its bytes. */
    class SignedRow(val kind: String, val bytes: ByteArray)
}
