/*
 * Keeps the field-work state on the device in three stores: SharedPreferences for the consent
 * switches, the welcome flag, the busy time and the HONE settings; a JSON book file for the
 * totals, field book, guide and notebook pages; and a JSON-lines outbox of readings awaiting
 * delivery. take scores a reading, folds it into its sensor's page, appends it to the outbox and
 * saves the book file. load restores the book file into memory, and deliver signs the outbox per
 * sensor, posts each batch and keeps the lines that failed. Every change ends in publish, which
 * pushes a fresh Totals snapshot to the StateFlow that screens observe.
 */
package net.ixrora.fieldwork.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import net.ixrora.birderlands.net.Server
import net.ixrora.fieldwork.BuildConfig
import net.ixrora.fieldwork.engine.Earned
import net.ixrora.fieldwork.engine.FieldBook
import net.ixrora.fieldwork.engine.Fix
import net.ixrora.fieldwork.engine.Found
import net.ixrora.fieldwork.engine.Guide
import net.ixrora.fieldwork.engine.HoneBatch
import net.ixrora.fieldwork.engine.Met
import net.ixrora.fieldwork.engine.Reading
import net.ixrora.fieldwork.engine.Score
import net.ixrora.fieldwork.engine.Sensor
import org.json.JSONArray
import org.json.JSONObject

/**
 * The on-device store: the per-sensor consent switches, the running totals, the field book,
 * the guide, the notebook pages, and the pending-HONE outbox.
 */
object Field {

    private fun prefs(ctx: Context): SharedPreferences = ctx.getSharedPreferences("field", Context.MODE_PRIVATE)
    private fun bookFile(ctx: Context) = File(ctx.filesDir, "field-book.json")
    /**
     * The outbox holds one reading per line, in the form parse reads back during deliver.
     */
    fun outboxFile(ctx: Context) = File(ctx.filesDir, "hone-outbox.jsonl")
    // Blank lines are dropped, so a trailing newline never becomes an empty reading.
    private fun outboxLines(ctx: Context) =
        synchronized(this) { runCatching { outboxFile(ctx).readLines() }.getOrDefault(emptyList()) }.filter { it.isNotBlank() }

    /**
     * Per-device consent, one switch per sensor, off by default. Record it with `set`.
     */
    fun isOn(ctx: Context, s: Sensor) = prefs(ctx).getBoolean("on_${s.wire}", false)
    /**
     * Checks every Sensor entry against its stored switch and returns the ones that are on, in
     * enum order.
     */
    fun switchedOn(ctx: Context): List<Sensor> = Sensor.entries.filter { isOn(ctx, it) }
    fun set(ctx: Context, s: Sensor, on: Boolean) {
        prefs(ctx).edit().putBoolean("on_${s.wire}", on).apply()
        // Republishes the snapshot so observers see the change.
        publish(ctx)
    }

    /** Whether the welcome has been shown, so a visitor is welcomed exactly once. */
    fun welcomed(ctx: Context) = prefs(ctx).getBoolean("welcomed", false)
    fun welcome(ctx: Context) = prefs(ctx).edit().putBoolean("welcomed", true).apply()

    fun markBusy(ctx: Context, at: Long) = prefs(ctx).edit().putLong("busy_at", at).apply()

    /**
     * A stored 0 or a missing key both come back as null, so a busy time of 0 reads as never busy.
     */
    fun lastBusy(ctx: Context): Long? = prefs(ctx).getLong("busy_at", 0L).takeIf { it > 0 }

    // running totals
    private var points = 0L
    /**
     * Counts every reading taken, including those restored by load.
     */
    private var readings = 0

    // the snapshot the screens observe
    private val _totals = MutableStateFlow(Totals())
    val totals: StateFlow<Totals> = _totals.asStateFlow()

    // the field book, and the guide of kinds met
    private var book = FieldBook()
    private var guide = Guide()

    // the notebook: one page per sensor, accumulating that sensor's readings
    private val pages = HashMap<Sensor, Page>()

    /** A reading from one of the sensors. Scores it, records whatever is newly met, appends the reading
     * to the outbox, and returns both the earned score and what was found. */
    @Synchronized
    fun take(ctx: Context, r: Reading, available: Set<Sensor>, crowd: Boolean): Pair<Earned, List<Found>> {
        val earned = Score.take(book, r, available, crowd)
        val met = guide.take(r, crowd)
        // The total grows by the reading's own score plus the points of each kind newly met in the
        // guide.
        points += earned.points + met.sumOf { it.points }
        readings += 1

        // fold this reading into its sensor's page: counts, min/max, last value, and the kinds met,
        // plus a generation tag when the reading carries one
        val page = pages[r.sensor] ?: Page()
        pages[r.sensor] = page.copy(
            count = page.count + 1,
            empties = page.empties + if (r.empty) 1 else 0,
            min = minOf(page.min ?: r.value, r.value), max = maxOf(page.max ?: r.value, r.value), last = r.value,
            met = page.met + r.extra.filter { it.value > 0 && it.key !in NOT_KINDS }.keys
                + listOfNotNull(r.extra["gen"]?.takeIf { it > 0 }?.let { "${it.toInt()}g" }) )

        // The line goes to the outbox before the book is saved, and publish then counts it as
        // pending.
        outboxFile(ctx).appendText(r.line() + "\n")
        save(ctx)
        publish(ctx)
        return earned to met
    }

    /** Load the saved totals, field book, guide and notebook pages. */
    @Synchronized
    fun load(ctx: Context) {
        // Any read or parse error ends the block early, and publish still runs. Fields assigned
        // before the error keep their new values, so a missing file leaves every field as it was.
        runCatching {
            val j = JSONObject(bookFile(ctx).readText())
            points = j.optLong("points")
            readings = j.optInt("readings")
            val b = FieldBook()
            // Keys have the form "wire|id". A key whose wire matches no Sensor is skipped.
            j.optJSONObject("last")?.run { keys().forEach { k ->
                sensor(k.substringBefore('|'))?.let { s -> b.last[s to k.substringAfter('|')] = getLong(k) } } }
            // The part after '|' must parse as a Long. Otherwise toLong throws, and the rest of
            // load is abandoned.
            j.optJSONObject("days")?.run { keys().forEach { k ->
                getJSONArray(k).let { a ->
                    b.days[k.substringBefore('|') to k.substringAfter('|').toLong()] =
                        (0 until a.length()).mapNotNull { sensor(a.getString(it)) }.toMutableSet() } } }
            j.optJSONArray("completed")?.let { a ->
                repeat(a.length()) { i ->
                    val s = a.getString(i); b.completed.add(s.substringBefore('|') to s.substringAfter('|').toLong()) } }
            book = b

            val g = Guide()
            // An empty cell string becomes null, mirroring save, which writes "" for a missing
            // first cell.
            j.optJSONObject("guide")?.run { keys().forEach { k ->
                g.met[k] = getJSONObject(k).let { o -> Met(k, o.getLong("first"),
                    o.optString("cell").ifEmpty { null }, o.optInt("count"), o.optInt("days"), o.optLong("last_day"),
                    o.optJSONArray("cells")?.let { c -> (0 until c.length()).map { c.getString(it) }.toSet() } ?: emptySet()) } } }
            guide = g

            // Pages are put into the existing map, not a cleared one. A page held in memory whose
            // sensor is absent from the file therefore survives load.
            j.optJSONObject("pages")?.run { keys().forEach { k ->
                sensor(k)?.let { s -> getJSONObject(k).let { o ->
                    pages[s] = Page(o.optInt("count"), o.optInt("empties"), o.optDouble("min").takeIf { !it.isNaN() },
                        o.optDouble("max").takeIf { !it.isNaN() }, o.optDouble("last").takeIf { !it.isNaN() },
                        o.optJSONArray("met")?.let { arr -> (0 until arr.length()).map { arr.getString(it) }.toSet() } ?: emptySet()) } } } }
        }
        publish(ctx)
    }

    /**
     * A linear search by wire name, returning null for an unknown name.
     */
    private fun sensor(wire: String) = Sensor.entries.find { it.wire == wire }

    private fun save(ctx: Context) {
        val j = JSONObject().put("points", points).put("readings", readings)
        val last = JSONObject(); book.last.forEach { (k, v) -> last.put("${k.first.wire}|${k.second}", v) }
        j.put("last", last)
        val days = JSONObject()
        book.days.forEach { (k, v) -> days.put("${k.first}|${k.second}", JSONArray(v.map { it.wire })) }
        j.put("days", days)
        j.put("completed", JSONArray(book.completed.map { "${it.first}|${it.second}" }))

        val pg = JSONObject()
        pages.forEach { (s, p) -> pg.put(s.wire, JSONObject().put("count", p.count).put("empties", p.empties)
            .put("min", p.min ?: Double.NaN).put("max", p.max ?: Double.NaN).put("last", p.last ?: Double.NaN)
            .put("met", JSONArray(p.met.toList()))) }
        j.put("pages", pg)

        val gs = JSONObject()
        guide.met.forEach { (k, s) -> gs.put(k, JSONObject().put("first", s.first)
            .put("cell", s.firstCell ?: "").put("count", s.count).put("days", s.days)
            .put("last_day", s.lastDay).put("cells", JSONArray(s.cells.toList()))) }
        j.put("guide", gs)

        // The whole document goes to a sibling .tmp file, which is then renamed onto the book
        // file. The book file is replaced in one step rather than rewritten in place.
        val out = File(bookFile(ctx).path + ".tmp")
        out.writeText(j.toString())
        out.renameTo(bookFile(ctx))
    }

    private fun publish(ctx: Context) {
        // Pending is the outbox's raw line count, blank lines included. It is 0 when the file is
        // missing or unreadable.
        val pending = runCatching { outboxFile(ctx).useLines { it.count() } }.getOrDefault(0)
        // Each map and set is copied, so the published snapshot does not share the mutable state
        // that later takes change.
        _totals.value = Totals(
            points = points, readings = readings, cells = book.cells(), pages = pages.toMap(),
            outbox = pending, met = guide.met.toMap(), days = book.days.mapValues { it.value.toSet() },
            completed = book.completed.toSet()
        )
    }

    /**
     * HONE delivery: sign the outbox, one batch per sensor, with this device's signer and POST each
     * batch to the configured node. Gated on an owner, a registered key and a node being set.
     *
     * [post] is the HTTP hop (a URL and a body to POST, true on success), injected so this stays
     * a plain function. Returns how many readings were delivered; a batch that was not is kept for the
     * next try.
     */
    fun deliver(ctx: Context, post: (path: String, body: String) -> Boolean): Int {
        // Each of the three gates returns 0 without touching the outbox.
        val owner = prefs(ctx).getString("hone_owner", null) ?: return 0
        if (!prefs(ctx).getBoolean("hone_key_registered", false)) return 0  // registered before it may write
        val base = prefs(ctx).getString("hone_node", null) ?: return 0
        val lines = outboxLines(ctx)
        if (lines.isEmpty()) return 0

        val sensorId = "fw-${Server.accountId()}"  // the visitor's HONE identity
        var sent = 0
        val failed = mutableListOf<String>()
        // A line that is not JSON, or has no type, throws out of deliver before the outbox is
        // rewritten, so no line is lost.
        lines.groupBy { JSONObject(it).getString("type") }  // group by kind of recording
            .forEach { (type, group) ->
                val sensor = sensor(type) ?: return@forEach  // a kind this build does not know is dropped from the outbox
                // parse's non-null assertion holds here, because only groups whose type matched a
                // Sensor reach this line.
                val rs = group.map(::parse)  // parse each line back into a reading
                val message = HoneBatch.commitMessage(BuildConfig.HONE_CHAIN, sensorId, owner, rs, sensor)
                val preimage = message.toByteArray(Charsets.UTF_8)
                // Server.sign is given the UTF-8 bytes of the commit message. Its result is
                // decoded as URL-safe Base64, and the raw signature is sent as hex.
                val signature = Base64.decode(Server.sign(preimage), Base64.URL_SAFE)
                val body = HoneBatch.commitBody(sensorId, owner, rs, sensor, Server.hex(signature))
                // A batch succeeds or fails as a whole. All of its lines are counted as sent, or
                // all are kept.
                if (post("$base/api/sensor/commit", body)) sent += group.size else failed += group
            }

        // When every batch lands and nothing was taken meanwhile, this writes an empty string,
        // leaving an empty outbox. Lines that take appended during delivery are kept after the
        // failed ones.
        synchronized(this) {
            val added = outboxLines(ctx).drop(lines.size)
            outboxFile(ctx).writeText((failed + added).joinToString("") { it + "\n" })  // what did not land waits
            publish(ctx)
        }
        return sent
    }

    /**
     * source defaults to "phone" when absent. Every extra is read as a double, and missing extras
     * give an empty map.
     */
    private fun parse(line: String): Reading {
        val j = JSONObject(line)
        return Reading(
            sensor = sensor(j.getString("type"))!!,
            value = j.getDouble("value"),
            empty = j.getBoolean("empty"),
            at = j.getLong("at"),
            relay = j.getString("relay"),
            source = j.optString("source", "phone"),
            fix = parseFix(j.optJSONObject("fix")),
            lastFix = parseFix(j.optJSONObject("last_fix")),
            extra = j.optJSONObject("extra")?.let { e -> e.keys().asSequence().associateWith { e.getDouble(it) } } ?: emptyMap()
        )
    }

    /**
     * A null object gives a null Fix. acc_m becomes null when it is JSON null or absent, and lat
     * and lng each become null when absent.
     */
    private fun parseFix(o: JSONObject?) = o?.run {
        Fix(getString("cell"), if (isNull("acc_m")) null else getInt("acc_m"), getLong("at"),
            if (has("lat")) getDouble("lat") else null, if (has("lng")) getDouble("lng") else null)
    }

    // keys of a reading's extras that are not kinds met; "gen" is recorded separately as a generation tag
    private val NOT_KINDS = setOf("used", "best_cn0", "moving", "humidity_pct", "no_service", "gen", "other")
}
