package net.ixrora.birderlands.engine

enum class Pillar { EXPLORE, EXPAND, EXPLOIT, EVOLVE }
