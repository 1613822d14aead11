package net.ixrora.fieldwork.engine

/** A daily value on one hex. */
data class GroundDay(val cell: String, val day: Long, val y: Double, val n: Int)
