package net.ixrora.birderlands.engine

/** A snapshot of the phone's power, thermal and memory state. */
data class PhoneState(
    val onPower: Boolean,
    val batteryPct: Int = 100,
    val saver: Boolean = false,
    val thermal: Int = 0,
    val lowRam: Boolean = false,
    val perchMs: Long = 0L,
)
