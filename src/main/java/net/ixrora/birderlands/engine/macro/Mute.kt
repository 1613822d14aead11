package net.ixrora.birderlands.engine.macro

/** A mute on a cell, with its holder, proof and time span. */
data class Mute(
    val cell: String,
    val holder: String,
    val proof: MuteProof,
    val until: Long,
    val since: Long,
)
