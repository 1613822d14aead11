/*
 * Models a result that may be absent, which callers must branch on.
 */
package net.ixrora.birderlands.engine.hone

/**
 * The availability of a backup result, as a type: either [Available] with a value, or [Unavailable].
 */
sealed interface Availability<out T> {
    data class Available<T>(val value: T) : Availability<T>

    /**
     * Being Availability<Nothing>, this one object serves every T through the out variance.
     */
    data object Unavailable : Availability<Nothing>
}
