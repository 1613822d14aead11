/*
 * A reading's find: kind id, whether first met, points earned.
 */
package net.ixrora.fieldwork.engine

data class Found(val id: String, val new: Boolean, val points: Int)
