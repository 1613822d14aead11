/*
 * Gathers patches, battles, mutes, two lock lists and reopen times into one value, each empty by
 * default.
 */
package net.ixrora.birderlands.engine.macro

data class PatchState(
    val patches: Map<String, Patch> = emptyMap(),
    val battles: Map<String, Battle> = emptyMap(),
    val locks: List<Lock> = emptyList(),
    val muted: Map<String, Mute> = emptyMap(),
    val muteLocks: List<Lock> = emptyList(),
    val reopens: Map<String, Long> = emptyMap()
)
