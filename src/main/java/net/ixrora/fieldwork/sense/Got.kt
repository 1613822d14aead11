package net.ixrora.fieldwork.sense

/**
 * What one cycle got from a sense: either a skip with its typed reason,
 * or a value.
 */
sealed class Got {
    /** The sense could not be read, for the given reason. */
    data class Skip(val why: Why) : Got()
    /** [value] is the amount; [empty] marks a reading with nothing in it. */
    data class Value(val value: Double, val empty: Boolean, val extra: Map<String, Double> = emptyMap()) : Got()
}
