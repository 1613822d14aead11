package net.ixrora.birderlands.engine.macro

/** Visibility level and the pay multiplier it carries. */
enum class Visibility(val pay: Double) { PUBLIC(1.0), FRIENDS(0.75), ONLY_ME(0.5) }
