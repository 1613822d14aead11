/*
 * Maps a nearby BLE device count to a crowd tier; declaration order sets severity.
 */
package net.ixrora.fieldwork.engine

/** Crowd tier, ordered by severity. */
enum class Busy {
    QUIET, SOME, BUSY, PACKED;

    companion object {
        /** Tier from the BLE device count: 5+ SOME, 25+ BUSY, 60+ PACKED. */
        fun of(bleDevices: Int): Busy = when {
            // Thresholds are checked from highest down, so 30 devices gives BUSY.
            bleDevices >= 60 -> PACKED
            bleDevices >= 25 -> BUSY
            bleDevices >= 5 -> SOME
            else -> QUIET
        }
    }
}
