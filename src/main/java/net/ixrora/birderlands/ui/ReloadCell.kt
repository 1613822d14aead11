/*
 * Loads a cell's JSON. In contests mode it first requests that mode, then it syncs days; failures
 * of these two setup calls are ignored. Failures of the cell fetch itself reach the caller.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import net.ixrora.birderlands.data.PatchesApi
import org.json.JSONObject

suspend fun reloadCell(context: Context, cell: String): JSONObject {
    if (Mode.contests(context)) {
        runCatching { PatchesApi.mode(context, true) }
    }
    runCatching { PatchesApi.syncDays(context) }
    var cellJson = PatchesApi.cell(cell)
    // A cell without contests that isn't muted is fetched again once contests mode is switched on
    if (!cellJson.optBoolean("contests", true) && !cellJson.optBoolean("muted") && Mode.contests(context)) {
        PatchesApi.mode(context, true)
        cellJson = PatchesApi.cell(cell)
    }
    return cellJson
}
