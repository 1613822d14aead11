package net.ixrora.fieldwork.engine

/**
 * The points a turn earned, with the breakdown by rung (`base`, `freshToday`,
 * `freshEver`, `rare`, `complete`) and the `crowd`, `repeat` and `clearsCell` flags.
 */
data class Earned(
    val points: Int,
    val base: Int = 0,
    val freshToday: Int = 0,
    val freshEver: Int = 0,
    val rare: Int = 0,
    val complete: Int = 0,
    val crowd: Boolean = false,
    val repeat: Boolean = false,
    val clearsCell: Boolean = false,
)
