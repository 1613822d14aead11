/*
 * A display handle: bare names show alone, others as name*tag.
 */
package net.ixrora.birderlands.engine

data class Handle(val name: String, val tag: String, val bare: Boolean) {
    val full: String get() = if (bare) name else "$name*$tag"
}
