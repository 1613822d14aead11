package net.ixrora.fieldwork.engine

/**
 * One thing a trail has caught, how often, and over how many separate days.
 */
data class Met(
    val id: String,
    /** When — and where — it first showed up on this trail. */
    val first: Long,
    val firstCell: String?,
    val count: Int,
    /** Separate days it was seen. */
    val days: Int,
    val lastDay: Long,
    val cells: Set<String>,
)
