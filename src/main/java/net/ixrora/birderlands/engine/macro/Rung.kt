package net.ixrora.birderlands.engine.macro

/** Macro ladder: the neighborhood, then the rungs that contain it. */
enum class Rung { HOOD, TOWN, METRO, STATE, COUNTRY }
