/*
 * Three load states: still loading, failed, or ready to show.
 */
package net.ixrora.birderlands.ui

enum class Loaded { LOADING, FAILED, READY }
