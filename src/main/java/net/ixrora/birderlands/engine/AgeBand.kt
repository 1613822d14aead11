package net.ixrora.birderlands.engine

/**
 * Self-attested age band:
 *
 *  - ADULT
 *  - AGE16_17
 *  - AGE13_15
 *  - UNDER13
 *  - UNKNOWN — the device asserted nothing.
 */
enum class AgeBand { UNKNOWN, UNDER13, AGE13_15, AGE16_17, ADULT }
