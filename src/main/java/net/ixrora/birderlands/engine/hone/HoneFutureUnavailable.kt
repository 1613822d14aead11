/*
 * Implements every backup operation as an immediate Unavailable with no state and no side effects.
 * Callers can be wired against the contract and run their unavailable branch without any service
 * present.
 */
package net.ixrora.birderlands.engine.hone

/**
 * The local implementation: every call returns [Availability.Unavailable], never a throw.
 */
object HoneFutureUnavailable : HoneFuture {
    override fun hubRegister(row: HoneFuture.SignedRow): Availability<Unit> = Availability.Unavailable

    /**
     * Omitted since still gets null from the interface default, because Kotlin overrides inherit
     * defaults and cannot redeclare them.
     */
    override fun hubRead(
        kind: String,
        since: Long?,
    ): Availability<List<ByteArray>> = Availability.Unavailable

    override fun hubStatus(): Availability<ByteArray> = Availability.Unavailable

    override fun contribute(row: HoneFuture.SignedRow): Availability<Unit> = Availability.Unavailable

    /**
     * Returns Unavailable rather than a count of zero, so callers can tell no service apart from
     * nothing relayed.
     */
    override fun relay(rows: List<HoneFuture.SignedRow>): Availability<Int> = Availability.Unavailable

    override fun myRecords(since: Long): Availability<ByteArray> = Availability.Unavailable

    override fun freshCells(): Availability<ByteArray> = Availability.Unavailable

    override fun areaSummary(cell: String): Availability<ByteArray> = Availability.Unavailable

    override fun bounties(): Availability<ByteArray> = Availability.Unavailable

    override fun quakeMatches(): Availability<ByteArray> = Availability.Unavailable
}
