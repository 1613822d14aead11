/*
 * Classifies a BLE advertisement into a RadioKind from its lowercased service UUIDs and its
 * trimmed, lowercased name. counts tallies results and skips the nulls that kind returns.
 */
package net.ixrora.fieldwork.engine

/**
 * Which radio is which — purely by what it ADVERTISES (service UUIDs and
 * local name), never by connecting.
 */
object Radios {
    /** Flipper's BLE service UUID. */
    const val FLIPPER_SERVICE = "8fe5b3d5-2e7f-4a98-2a48-7acc60fe0000"

    /** Meshtastic radios' service UUID. */
    const val MESHTASTIC_SERVICE = "6ba1b218-15a8-461f-9fa8-5dcae273eafd"

    /** Classify a discovered advertisement; null = not one of ours. */
    fun kind(name: String?, services: List<String>): RadioKind? {
        // Lowercasing lets upper-case advertised UUIDs match the lowercase constants.
        val adv = services.map { it.lowercase() }
        val lowerName = name?.trim()?.lowercase().orEmpty()
        return when {
            // Branches are tried in order, so a device whose name starts with "hone" but
            // advertises the Flipper service is classed HONE.
            MESHTASTIC_SERVICE in adv || lowerName.startsWith("meshtastic") -> RadioKind.MESHTASTIC
            lowerName.startsWith("hone") -> RadioKind.HONE
            // A name such as "flipperzero", with no space after "flipper", matches only through
            // the service UUID.
            FLIPPER_SERVICE in adv || lowerName.startsWith("flipper ") || lowerName == "flipper" -> RadioKind.FLIPPER
            else -> null
        }
    }

    /** How many radios of each kind, ignoring unclassified ones. */
    fun counts(kinds: List<RadioKind?>): Map<RadioKind, Int> =
        kinds.filterNotNull().groupingBy { it }.eachCount()
}
