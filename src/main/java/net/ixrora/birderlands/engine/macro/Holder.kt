package net.ixrora.birderlands.engine.macro

import kotlinx.datetime.Instant

interface Holder {
    val town: String

    // The cells this holder covers.
    fun coverage(): List<String>?

    // Is this still a live holder at [now]?
    fun alive(now: Instant): Boolean
}
