/*
 * Keeps the account session in private shared preferences and mirrors the handle and email into a
 * StateFlow for observers; load rebuilds that state from storage, so it runs at start and after
 * every write. Every network call goes through post, which sends JSON and turns HTTP and I/O
 * errors into Failure. Signed payloads are built with canonical, so the same data always gives the
 * same string before the seat key signs it. The stored "sent_lines" count is a cursor shared by
 * deliver and pending.
 */
package net.ixrora.fieldwork.data

import android.content.Context
import android.os.Build
import android.util.Base64
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import net.ixrora.birderlands.engine.macro.Grid
import net.ixrora.birderlands.net.Server
import org.json.JSONObject

/**
 * The optional Hone account and Fieldwork's export path.
 *
 * Sign-in (password or emailed code) links this device's seat key to the
 * account and stores the session. Deliver sends the journal lines written
 * since the last delivery, grouped by grid cell and quarter-hour window,
 * as one summary signed with the seat key.
 */
object HoneAccount {
  val API = System.getProperty("fieldwork.server")?.let { "$it/api" } ?: "https://coverage.example/api"

  /**
   * Published through state; load sets handle and email, while deliver sets sending, lastSent
   * (readings in the last successful delivery) and error.
   */
  data class State(
    val handle: String? = null,
    val email: String? = null,
    val sending: Boolean = false,
    val lastSent: Int? = null,
    val error: String? = null,
  )

  /**
   * Its message is the server's "error" field, "(code)" when that is absent, or empty for I/O
   * failures and a missing seat key.
   */
  class Failure(message: String) : Exception(message)

  private val _state = MutableStateFlow(State())
  val state: StateFlow<State> = _state.asStateFlow()

  private fun prefs(ctx: Context) =
    ctx.getSharedPreferences("hone_account", Context.MODE_PRIVATE)

  fun load(ctx: Context) {
    val p = prefs(ctx)
    /**
     * Builds a fresh State, so any sending, lastSent or error values from an earlier deliver are
     * dropped.
     */
    _state.value = State(handle = p.getString("handle", null), email = p.getString("email", null))
  }

  /**
   * Only checks that a token is stored; the server is not asked.
   */
  fun signedIn(ctx: Context): Boolean = prefs(ctx).getString("token", null) != null

  /** This seat's public key as hex, or null when it is unavailable. */
  fun seatPub(): String? {
    // Any exception from Server.publicKey is treated as having no key, so canLink and deliver
    // simply see null.
    val pub = runCatching { Server.publicKey() }.getOrNull() ?: return null
    // A 44-byte encoded key: a 12-byte header, then the 32-byte raw key
    return if (pub.size == 44) Server.hex(pub.copyOfRange(12, 44)) else null
  }

  fun canLink(): Boolean = seatPub() != null

  private fun signHex(msg: String): String {
    // The signature from Server.sign is URL-safe Base64; it is decoded to raw bytes and re-encoded
    // as hex for the envelope.
    val sig = Base64.decode(Server.sign(msg.toByteArray()), Base64.URL_SAFE)
    return Server.hex(sig)
  }

  /**
   * Lowercase hex SHA-256; seat puts only this digest of the email into the signed payload.
   */
  private fun sha(s: String): String =
    MessageDigest.getInstance("SHA-256").digest(s.toByteArray())
      .joinToString("") { "%02x".format(it) }

  /** The signed envelope used for seat links and coverage summaries. */
  private fun envelope(payload: String) = JSONObject()
    .put("payload", payload).put("key", "seat").put("pub", seatPub()).put("sig", signHex(payload))

  private fun seat(email: String): JSONObject {
    val pub = seatPub() ?: throw Failure("")
    val emailSha = sha(email.trim().lowercase())
    // The label is cut to 40 characters; the timestamp below is in Unix seconds.
    val label = ("Fieldwork \u00b7 ${Build.MODEL}").take(40)
    val payload = canonical(
      mapOf(
        "kind" to "seat_link",
        "seat_pub" to pub,
        "email_sha" to emailSha,
        "label" to label,
        "ts" to System.currentTimeMillis() / 1000,
      ),
    )
    return envelope(payload)
  }

  /** Sign in with a password and link this seat. */
  fun login(ctx: Context, email: String, password: String) {
    // seat runs before post, so a device without a seat key fails before any request is sent.
    val body = JSONObject().put("email", email.trim()).put("password", password).put("seat", seat(email))
    val r = post("/accounts/login", body)
    keep(ctx, r)
  }

  /** Start the emailed-code flow. */
  fun codeStart(email: String, lang: String) {
    val body = JSONObject().put("email", email.trim()).put("lang", lang)
    // The response body is not used; only a Failure matters.
    post("/accounts/code/start", body) // throws Failure on error
  }

  /**
   * Finish the code flow: send the code's digits with this seat's link;
   * the consent fields are added only when consent was granted.
   */
  fun codeFinish(ctx: Context, email: String, code: String, consent: Boolean, consentText: String) {
    val body = JSONObject()
      .put("email", email.trim())
      .put("code", code.filter { it.isDigit() })
      .put("seat", seat(email))
      .put("ref", "none")
    if (consent) body.put("consent", true).put("consent_text", consentText)
    val r = post("/accounts/code/finish", body)
    keep(ctx, r)
  }

  fun signOut(ctx: Context) {
    val p = prefs(ctx)
    val token = p.getString("token", null)
    // Local state is cleared first, so sign-out takes effect even offline. The logout call runs on
    // its own thread with its failure ignored, using the token read before the clear. Clearing
    // also removes sent_lines, so the cursor starts from zero again.
    p.edit().clear().apply()
    load(ctx)
    if (token != null) Thread { runCatching { post("/accounts/logout", JSONObject(), bearer = token) } }.start()
  }

  private fun keep(ctx: Context, r: JSONObject) {
    // A response without a user object is treated as empty instead of throwing.
    val user = r.optJSONObject("user") ?: JSONObject()
    prefs(ctx).edit()
      .putString("token", r.optString("token"))
      .putString("handle", user.optString("handle"))
      .putString("email", user.optString("email"))
      .apply()
    load(ctx)
  }

  private fun post(path: String, body: JSONObject, bearer: String? = null): JSONObject {
    val conn = URL(API + path).openConnection() as HttpURLConnection
    return try {
      conn.requestMethod = "POST"
      conn.connectTimeout = 10_000
      conn.readTimeout = 20_000
      conn.doOutput = true
      conn.setRequestProperty("Content-Type", "application/json")
      conn.setRequestProperty("User-Agent", "Fieldwork/1.0")
      bearer?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
      conn.outputStream.use { it.write(body.toString().toByteArray()) }
      val code = conn.responseCode
      // Responses of 400 or more are read from the error stream. A body that is not JSON becomes
      // an empty object, so the message falls back to e.g. "(503)".
      val text = (if (code >= 400) conn.errorStream else conn.inputStream)
        ?.bufferedReader()?.use { it.readText() }.orEmpty()
      val json = runCatching { JSONObject(text) }.getOrDefault(JSONObject())
      if (code >= 400) throw Failure(json.optString("error").ifEmpty { "($code)" })
      json
    } catch (e: IOException) {
      // I/O failures surface as a Failure with an empty message
      throw Failure("")
    } finally {
      conn.disconnect()
    }
  }

  /**
   * Multiplier applied before rounding to Long, since canonical accepts only integers; e.g.
   * pressure 1013.25 becomes 10133.
   */
  private fun scale(type: String): Double = when (type) {
    "pressure", "magnetic", "air" -> 10.0
    "motion" -> 1000.0
    else -> 1.0
  }

  /** At most this many (cell, window) groups per delivery. */
  private const val MAX_WINDOWS = 500

  /**
   * Coarsen the journal and deliver the readings since the last
   * delivery as one signed summary. Returns the number of readings
   * delivered; the cursor only advances on success, so a failed send
   * is retried whole next time.
   */
  @Synchronized
  fun deliver(ctx: Context): Int {
    val p = prefs(ctx)
    val handle = p.getString("handle", null) ?: return 0
    val pub = seatPub() ?: return 0
    val lines = Field.outboxFile(ctx).let { f -> runCatching { f.readLines() }.getOrDefault(emptyList()) }
      .filter { it.isNotBlank() }
    // The cap keeps drop in range when the stored cursor is larger than the journal.
    val already = p.getInt("sent_lines", 0).coerceAtMost(lines.size)
    val fresh = lines.drop(already)
    if (fresh.isEmpty()) return 0
    _state.value = _state.value.copy(sending = true, error = null)

    // Metric keys stay sorted; a later line of the same type in a window overwrites the earlier
    // value, while fw.readings counts the lines.
    data class Agg(val metrics: MutableMap<String, Long> = sortedMapOf())

    // Group by (cell,window); LinkedHashMap keeps journal order, so the
    // first MAX_WINDOWS distinct windows deliver now and the rest wait
    // for the next deliver; per-line counts keep the cursor exact.
    val windows = LinkedHashMap<Pair<String, Long>, Agg>()
    var consumed = 0
    var readings = 0
    for (line in fresh) {
      // Unparsable lines and lines without a valid cell still count as consumed, so the cursor
      // moves past them for good.
      val o = runCatching { JSONObject(line) }.getOrNull() ?: run { consumed++; continue }
      val fix = o.optJSONObject("fix") ?: o.optJSONObject("last_fix")
      val cell = fix?.optString("cell")?.takeIf(Grid::valid) ?: run { consumed++; continue }
      // Quarter-hour index from milliseconds, e.g. at = 1_800_000 and at = 2_699_999 both give
      // window 2.
      val wnd = o.getLong("at") / 900_000
      val key = cell to wnd
      // Breaks without consuming, so this line and all later ones wait for the next call.
      if (key !in windows && windows.size >= MAX_WINDOWS) break
      val agg = windows.getOrPut(key) { Agg() }
      val type = o.getString("type")
      agg.metrics["fw.$type"] = Math.round(o.getDouble("value") * scale(type))
      if (o.optBoolean("empty")) agg.metrics["fw.$type.empty"] = 1L
      agg.metrics["fw.readings"] = (agg.metrics["fw.readings"] ?: 0L) + 1L
      consumed++; readings++
    }
    val items = windows.map { (key, a) -> mapOf("cell" to key.first, "window" to key.second, "metrics" to a.metrics) }
    val payload = canonical(
      mapOf(
        "kind" to "coverage",
        "account" to handle,
        "device" to pub.take(16),
        "source" to "fieldwork",
        "ts" to System.currentTimeMillis() / 1000,
        "items" to items,
      ),
    )
    return try {
      // When every fresh line was skipped, nothing is posted but the cursor still moves past those
      // lines.
      if (items.isNotEmpty()) post("/coverage/summaries", envelope(payload))
      // already + consumed includes skipped lines, so the cursor stays in step with the journal's
      // line positions.
      p.edit().putInt("sent_lines", already + consumed).apply()
      _state.value = _state.value.copy(sending = false, lastSent = readings)
      readings
    } catch (e: Failure) {
      _state.value = _state.value.copy(sending = false, error = e.message ?: "")
      0
    }
  }

  /**
   * total is the caller's line count; the result never drops below zero.
   */
  fun pending(ctx: Context, total: Int): Int =
    (total - prefs(ctx).getInt("sent_lines", 0)).coerceAtLeast(0)

  // Canonical JSON: sorted object keys, no whitespace; integers, strings, maps and lists only

  fun canonical(v: Any?): String = buildString { write(this, v) }

  private fun write(sb: StringBuilder, v: Any?) {
    when (v) {
      null -> sb.append("null")
      is Boolean -> sb.append(v)
      is Int, is Long -> sb.append(v.toString())
      is String -> sb.append(JSONObject.quote(v))
      is Map<*, *> -> {
        sb.append('{')
        // Keys are turned into strings and sorted, so mapOf("b" to 1, "a" to listOf("x")) is
        // written as {"a":["x"],"b":1}.
        v.entries.map { it.key.toString() to it.value }.sortedBy { it.first }.forEachIndexed { i, (k, child) ->
          if (i > 0) sb.append(',')
          sb.append(JSONObject.quote(k)).append(':'); write(sb, child)
        }
        sb.append('}')
      }
      is Iterable<*> -> {
        sb.append('[')
        // List order is kept; only object keys are sorted.
        v.forEachIndexed { i, child -> if (i > 0) sb.append(','); write(sb, child) }
        sb.append(']')
      }
      else -> throw IllegalArgumentException("canonical JSON: integers, strings, maps and lists only")
    }
  }
}
