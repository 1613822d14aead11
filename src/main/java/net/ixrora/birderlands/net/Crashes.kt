/*
 * Spools uncaught crashes as JSON files in filesDir/crashes and later uploads them. install wraps
 * the default handler: it writes at most one file per crash and then passes the crash on to the
 * previous handler. send reads up to ten of these files and posts them. The directory is the only
 * state the two share.
 */
package net.ixrora.birderlands.net

import android.content.Context
import net.ixrora.birderlands.Kit
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/** Crash reports: installs the handler, spools reports to files and sends them. */
object Crashes {
    private fun dir(ctx: Context) = File(ctx.filesDir, "crashes").apply { mkdirs() }

    fun install(ctx: Context) {
        val app = ctx.applicationContext
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, error ->
            runCatching {
                // The cap stops new writes once ten files exist, and runCatching keeps a failed
                // write from skipping the previous handler.
                if ((dir(app).listFiles()?.size ?: 0) < 10) {
                    File(dir(app), "c-${System.currentTimeMillis()}.json").writeText(JSONObject()
                        .put("version", Kit.config.version).put("thread", t.name)
                        .put("message", error.toString().take(500))
                        .put("trace", error.stackTraceToString().take(8000)).toString())
                }
            }
            previous?.uncaughtException(t, error)
        }
    }

    fun send(ctx: Context) {
        // Names are "c-" plus millis, so this order is oldest first while timestamps share a digit
        // count.
        val batch = dir(ctx).listFiles().orEmpty().sortedBy { it.name }.take(10)
        if (batch.isEmpty()) return
        val crashes = JSONArray()
        batch.forEach { runCatching { crashes.put(JSONObject(it.readText())) } }
        Server.call("POST", "/api/crash", JSONObject().put("crashes", crashes).toString().toByteArray(Charsets.UTF_8))
        // This runs only if Server.call returns. A Failed keeps the files for the next send, but
        // unparsable files are deleted anyway.
        batch.forEach(File::delete)
    }
}
