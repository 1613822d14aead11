package net.ixrora.birderlands.ui

/** A tab reachable from the shell's navigation bar. */
class ShellTab(val id: String, val icon: String, val label: String, val asks: Boolean = false)
