/*
 * Runs the given block in the caller's coroutine context and returns its JSONObject unchanged.
 */
package net.ixrora.birderlands.ui

import org.json.JSONObject

suspend fun patchPanelAct(block: () -> JSONObject): JSONObject {
    return block()
}
