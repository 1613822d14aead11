/*
 * Three play styles; PlayStyle stores one by its name and falls back to FULL.
 */
package net.ixrora.birderlands.ui

/** The available play styles. */
enum class Play {
    DIARY,
    BEAUTY,
    FULL;
}
