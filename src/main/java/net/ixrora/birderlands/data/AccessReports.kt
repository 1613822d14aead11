/*
 * Keeps access reports as one JSON object per line appended to a file in the app's files
 * directory, and looks up a place's newest report by scanning every line. `add` writes, `latest`
 * reads back, and `hours` builds on `latest`, turning its hours text into open rules through
 * `parseHours` only when that report's kind is HOURS.
 */
package net.ixrora.birderlands.data

import android.content.Context
import java.io.File
import net.ixrora.birderlands.engine.macro.OpenRule
import net.ixrora.birderlands.engine.macro.parseHours
import org.json.JSONObject

/**
 * Local store of access reports. file = filesDir/access-reports.jsonl — **one JSON object per line, append-only**.
 * A place can have multiple reports; the newest `at` wins.
 */
object AccessReports {
    private fun file(ctx: Context) = File(ctx.filesDir, "access-reports.jsonl")

    /**
     * Absent hours or cell are written as JSON null, and the trailing newline keeps each report on
     * its own line.
     */
    fun add(ctx: Context, r: AccessReport) = file(ctx).appendText(
        JSONObject().put("key", r.key).put("name", r.name).put("kind", r.kind.name)
            .put("hours", r.hours ?: JSONObject.NULL).put("photo", r.photo).put("at", r.at)
            .put("cell", r.cell ?: JSONObject.NULL).toString() + "\n"
    )

    /** this place's newest access report (null = none yet). */
    fun latest(ctx: Context, key: String): AccessReport? = runCatching {
        // JSON lines that fail to parse are skipped, while any other exception (such as a matching
        // line lacking photo or at) makes the whole lookup return null.
        file(ctx).takeIf { it.exists() }?.readLines()?.mapNotNull { line ->
            val o = runCatching { JSONObject(line) }.getOrNull() ?: return@mapNotNull null
            if (o.getString("key") != key) return@mapNotNull null
            // `optString` yields "null" for a stored JSON null and "" for a missing field, so both
            // read back as a null hours or cell.
            AccessReport(
                o.getString("key"), o.optString("name"),
                AccessKind.valueOf(o.getString("kind")),
                o.optString("hours").takeIf { it.isNotEmpty() && it != "null" },
                o.getString("photo"), o.getLong("at"),
                o.optString("cell").takeIf { it.isNotEmpty() && it != "null" },
            )
        }?.maxByOrNull { it.at }
    }.getOrNull()

    /** the newest access report's **hours rules** (only when kind=HOURS). */
    fun hours(ctx: Context, key: String): List<OpenRule>? =
        latest(ctx, key)?.takeIf { it.kind == AccessKind.HOURS }?.hours?.let(::parseHours)
}
