/*
 * A directed help link from helper to helped, with its state.
 */
package net.ixrora.birderlands.engine

data class HelpLink(val helper: String, val helped: String, val state: HelpState)
