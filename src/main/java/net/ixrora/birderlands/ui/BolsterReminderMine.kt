/*
 * Calls PatchesApi.mine for the context and turns any thrown failure into a null result.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import net.ixrora.birderlands.data.PatchesApi
import org.json.JSONObject

private fun mineOrNull(context: Context): JSONObject? =
    runCatching { PatchesApi.mine(context) }.getOrNull()
