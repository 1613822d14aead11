package net.ixrora.fieldwork.engine

/**
 * A species: its id, the sensor that finds it, how rare it is, and its icon.
 */
data class Kind(val id: String, val sensor: Sensor, val rarity: Rarity, val icon: String)
