/*
 * Holds a team's id, its Rung level and its coordinates as a data class.
 */
package net.ixrora.birderlands.engine.macro

data class Team(val id: String, val level: Rung, val lat: Double, val lng: Double)
