/*
 * Thin wrappers over kotlinx Instant subtraction and kotlin.time Duration builders. between is
 * negative when b precedes a.
 */
package net.ixrora.birderlands.engine

import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlinx.datetime.Instant

/**
 * Elapsed spans between instants, and spans built from whole minutes or hours.
 */
object Spans {
    /** The span from [a] to [b]. */
    fun between(a: Instant, b: Instant): Duration = b - a
    fun ofMinutes(m: Long): Duration = m.minutes
    fun ofHours(h: Long): Duration = h.hours
}
