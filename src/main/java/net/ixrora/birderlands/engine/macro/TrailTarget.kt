/*
 * Plain value record holding a latin name, a cell, minutesAgo and calls.
 */
package net.ixrora.birderlands.engine.macro

data class TrailTarget(val latin: String, val cell: String, val minutesAgo: Long, val calls: Int)
