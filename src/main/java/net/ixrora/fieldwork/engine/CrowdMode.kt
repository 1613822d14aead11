/*
 * Turns BLE, Wi-Fi and radio counts into a busy flag, and an optional setting plus the last busy
 * time into whether crowd mode is on.
 */
package net.ixrora.fieldwork.engine

/**
 * Crowd detection from raw radio counts, and whether crowd mode is on.
 */
object CrowdMode {
    const val WIFI_BUSY: Int = 25
    const val RADIOS_BUSY: Int = 3
    const val HOLD_MS: Long = 900_000L

    /**
     * Any one signal is enough, and a null count never counts as busy; 30 BLE devices alone return
     * true.
     */
    fun busyNow(bleDevices: Int?, wifiNetworks: Int?, radios: Int? = null): Boolean =
        bleDevices?.let { Busy.of(it) >= Busy.BUSY } == true ||
            wifiNetworks != null && wifiNetworks >= WIFI_BUSY ||
            radios?.let { it >= RADIOS_BUSY } == true

    // An explicit setting wins; otherwise crowd mode holds for HOLD_MS after the last busy reading.
    fun on(now: Long, lastBusyAt: Long?, hone: Boolean? = null): Boolean =
        hone ?: (lastBusyAt != null && now - lastBusyAt in 0..HOLD_MS)
}
