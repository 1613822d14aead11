package net.ixrora.birderlands.engine.macro

/** A request by a player to mute a cell, with its proof. */
data class MuteAsk(
    val id: String,
    val cell: String,
    val player: String,
    val proof: MuteProof,
    val proofSha256: String,
    val issued: Long,
    val leaseEnd: Long?,
    val asked: Long,
)
