/*
 * Declares StoryRank's eight constants, ordered from NONE to ODYSSEY by declaration.
 */
package net.ixrora.birderlands.engine.macro

enum class StoryRank { NONE, HAIKU, POEM, PAGE, CHAPTER, BOOK, SAGA, ODYSSEY }
