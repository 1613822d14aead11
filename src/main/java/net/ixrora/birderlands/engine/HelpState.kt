/*
 * Lifecycle of a help link; only ACTIVE links pass helpValid.
 */
package net.ixrora.birderlands.engine

enum class HelpState { REQUESTED, ACTIVE, ENDED }
