/*
 * Returns the JSONObject that PatchesApi.mine gives for the context, and lets any failure reach
 * the caller.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import net.ixrora.birderlands.data.PatchesApi
import org.json.JSONObject

suspend fun mineSummary(context: Context): JSONObject {
    return PatchesApi.mine(context)
}
