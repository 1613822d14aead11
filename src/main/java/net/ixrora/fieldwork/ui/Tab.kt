/*
 * Enumerates the bottom navigation tabs, each pairing a string resource with an emoji icon.
 */
package net.ixrora.fieldwork.ui

import net.ixrora.birderlands.tr
import net.ixrora.fieldwork.R

/** Bottom nav tabs. `label` is read from the `res` string on demand; a `res` of 0 has no label. */
enum class Tab(private val res: Int, val icon: String) {
    LOG  (R.string.fw_tab_log,   "📓"),
    MAP  (R.string.fw_tab_map,   "🗺"),
    FINDS(R.string.fw_tab_finds, "📘"),
    TOWNS(R.string.fw_tab_towns, "🏆"),
    MODE (0,               ""),   // no label or icon of its own
    YOU  (R.string.fw_tab_you,   "👤");
    /**
     * The zero check runs first, so `tr` is never called with a resource id of 0.
     */
    val label get() = if (res == 0) "" else tr(res)
}
