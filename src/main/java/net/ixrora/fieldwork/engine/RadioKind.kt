package net.ixrora.fieldwork.engine

/** Which radio a discovered BLE device is, by advertisement identity. */
enum class RadioKind(val wire: String) { FLIPPER("flipper"), MESHTASTIC("meshtastic"), HONE("hone") }
