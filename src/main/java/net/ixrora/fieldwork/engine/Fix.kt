package net.ixrora.fieldwork.engine

/** A position fix; accuracy and coordinates may be absent. */
data class Fix(
    val cell: String,
    val accM: Int?,
    val at: Long,
    val lat: Double? = null,
    val lng: Double? = null,
)
