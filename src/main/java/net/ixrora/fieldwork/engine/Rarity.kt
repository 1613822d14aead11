package net.ixrora.fieldwork.engine

/** Rarity tiers and the points each one is worth. */
enum class Rarity(val points: Int) { COMMON(20), UNCOMMON(50), RARE(120), EPIC(300) }
