/*
 * Loads the bundled what's-new list from changelog.json, a JSON array whose objects carry v, date
 * and a notes map keyed by language. Any read or parse error yields an empty list rather than a
 * partial one.
 */
package net.ixrora.birderlands.net

import android.content.Context
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * The what's-new log, read from the bundled changelog.json asset.
 */
object Changelog {
    data class Entry(val version: String, val date: String, val note: String)

    /** All entries in file order; empty if the asset can't be read. */
    fun read(ctx: Context): List<Entry> = runCatching {
        val lang = Locale.getDefault().language   // notes in this language, else English
        val text = ctx.assets.open("changelog.json").bufferedReader().use { it.readText() }
        val arr = JSONArray(text)
        (0 until arr.length()).map {
            val o = arr.getJSONObject(it)
            val notes = o.getJSONObject("notes")
            Entry(
                version = o.getString("v"),
                date = o.optString("date"),
                note = notes.optString(lang).ifBlank { notes.optString("en") },
            )
        }
    }.getOrDefault(emptyList())
}
