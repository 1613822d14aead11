package net.ixrora.birderlands.engine

/** Nesting levels, from the finest (neighborhood) up to the coarsest (region). */
enum class Level { NEIGHBORHOOD, CITY, COUNTY, STATE, STATE_GROUP, COUNTRY, REGION }
