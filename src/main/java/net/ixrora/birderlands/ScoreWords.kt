package net.ixrora.birderlands

// String resource ids (0 = unset) for the score screen, including the 4X Explore/Expand/Exploit/Evolve labels.
class ScoreWords(
    val players: Int = 0,
    val perPlayer: Int = 0,
    val teamForming: Int = 0,
    val boardLocal: Int = 0,
    val note: Int = 0,
    val fourxTitle: Int = 0,
    val fourxWhat: Int = 0,
    val explore: Int = 0,
    val expand: Int = 0,
    val exploit: Int = 0,
    val evolve: Int = 0,
)
