/*
 * Lists the four levels of land access.
 */
package net.ixrora.birderlands.engine.macro

enum class Access {
    PUBLIC,
    PARTNER,
    UNKNOWN,
    PRIVATE,
}
