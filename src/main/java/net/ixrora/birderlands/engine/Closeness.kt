package net.ixrora.birderlands.engine

/** How close a place is, from the city down to the home hex. */
enum class Closeness { CITY, NEIGHBORHOOD, RECENT_HEX, HOME_HEX }
