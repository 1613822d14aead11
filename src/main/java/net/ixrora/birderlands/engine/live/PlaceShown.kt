package net.ixrora.birderlands.engine.live

/**
 * How specific the shown place line is, from nothing at all up to a label.
 */
enum class PlaceShown { NOTHING, CONTINENT, COUNTRY, LABEL }
