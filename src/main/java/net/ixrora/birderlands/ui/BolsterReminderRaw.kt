/*
 * Calls Digest.fetch and returns null instead of throwing on any failure.
 */
package net.ixrora.birderlands.ui

import net.ixrora.birderlands.data.Digest
import org.json.JSONObject

private fun fetchDigestOrNull(): JSONObject? =
    runCatching { Digest.fetch() }.getOrNull()
