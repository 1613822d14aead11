// Stand-in for the game's server and the Hone account's coverage service (neither is rebuilt here):
// a plain HTTP server on this machine that answers the calls the app makes, from what earlier
// requests sent. It keeps its state in memory, per X-BL-Account header, and does not check
// signatures. It is given the invite codes, the sign-in accounts, the towns and the update to offer.
package net.ixrora.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDate
import java.util.Base64
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Options (each may repeat): --port N (8790), --code CODE (a valid invite code, used once),
 * --account EMAIL:PASSWORD[:HANDLE], --town NAME,STATE,COUNTRY[,METRO], --update VERSION and
 * --apk FILE (the release /api/update offers).
 */
class ServerStandIn(args: List<String>) {
    private class Failed(val status: Int, val code: String) : Exception(code)

    /** One joined account of the game. */
    private class Player(val id: String, val age: String) {
        var town = ""
        var name: String? = null
        var findable = true
        val apps = sortedSetOf<String>()
        val friends = mutableSetOf<String>()
        val asked = mutableSetOf<String>()
        val shows = mutableMapOf<String, String>()
        val homeCells = mutableMapOf<String, String>()
        val helps = mutableSetOf<String>()
        var deeds = JSONArray()
        var home: JSONObject? = null
        var shown = false
        var contests = false
        var days = JSONArray()
        val mutes = mutableListOf<JSONObject>()
        val cooling = mutableMapOf<String, LocalDate>()
        val label get() = name ?: id
    }

    private val options = args.chunked(2).filter { it.size == 2 }
    private fun all(key: String) = options.filter { it[0] == key }.map { it[1] }
    private val codes = all("--code").map { it.uppercase() }.toMutableSet()
    private val passwords = all("--account").associate { a -> a.split(':').let { it[0].lowercase() to it[1] } }
    private val handles = all("--account").associate { a -> a.split(':').let { f -> f[0].lowercase() to f.getOrElse(2) { f[0].substringBefore('@') } } }.toMutableMap()
    private val towns = all("--town").mapIndexed { i, t -> t.split(',').let { f ->
        JSONObject().put("id", i + 1L).put("name", f[0]).put("state", f.getOrElse(1) { "" })
            .put("country", f.getOrElse(2) { "" }).put("metro", f.getOrElse(3) { f[0] }) } }
    private val release = all("--update").firstOrNull()
    private val apk = all("--apk").firstOrNull()?.let(::File)

    private val players = linkedMapOf<String, Player>()
    private val seats = mutableMapOf<String, String>()
    private val sessions = mutableMapOf<String, String>()
    private val random = SecureRandom()

    /** The email code that /accounts/code/start issued last, per email; also printed to the log. */
    val emailCodes = mutableMapOf<String, String>()
    /** What reached /api/crash, /api/account/delete and /coverage/summaries, in order. */
    val crashes = mutableListOf<JSONObject>()
    val deleted = mutableListOf<String>()
    val summaries = mutableListOf<JSONObject>()
    private lateinit var http: HttpServer
    val port get() = http.address.port

    fun start(port: Int): ServerStandIn {
        http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { ex -> synchronized(this) { answer(ex) } }
        http.start()
        println("Stand-in server on http://127.0.0.1:${this.port}")
        return this
    }

    fun stop() = http.stop(0)

    private fun answer(ex: HttpExchange) {
        val path = ex.requestURI.path
        val (status, reply) = try {
            val text = ex.requestBody.readBytes().decodeToString()
            val body = if (text.isBlank()) JSONObject() else runCatching { JSONObject(text) }.getOrElse { throw Failed(400, "bad_json") }
            if (path == "/api/update/apk") return sendApk(ex)
            200 to route(ex, path, body)
        } catch (e: Failed) {
            e.status to JSONObject().put("error", e.code)
        } catch (e: JSONException) {
            400 to JSONObject().put("error", "bad_request")
        }
        println("${ex.requestMethod} $path -> $status")
        val bytes = reply.toString().toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange, path: String, body: JSONObject): JSONObject {
        when (path) {
            "/api/redeem" -> return redeem(body)
            "/api/accounts/login" -> return login(body)
            "/api/accounts/code/start" -> return codeStart(body)
            "/api/accounts/code/finish" -> return codeFinish(body)
            "/api/accounts/logout" -> {
                sessions.remove(ex.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer "))
                return JSONObject().put("ok", true)
            }
            "/api/coverage/summaries" -> return summary(body)
        }
        val me = players[ex.requestHeaders.getFirst("X-BL-Account")] ?: throw Failed(401, "not_joined")
        ex.requestHeaders.getFirst("X-BL-App")?.let { me.apps.add(it) }
        return when (path) {
            "/api/sync" -> {
                body.optString("town").ifBlank { null }?.let { me.town = it }
                JSONObject().put("account", me.id).put("name", me.name).put("games", JSONArray(me.apps))
            }
            "/api/crash" -> {
                val list = body.optJSONArray("crashes") ?: JSONArray()
                (0 until list.length()).forEach { crashes.add(list.getJSONObject(it).put("account", me.id)) }
                JSONObject().put("ok", true).put("stored", list.length())
            }
            "/api/account/delete" -> {
                if (body.optString("confirm") != "DELETE") throw Failed(400, "confirm")
                players.remove(me.id)
                players.values.forEach { it.friends.remove(me.id); it.asked.remove(me.id) }
                deleted.add(me.id)
                JSONObject().put("ok", true)
            }
            "/api/update" -> if (release == null || apk?.isFile != true) JSONObject()
                else JSONObject().put("version", release).put("size", apk.length())
            else -> if (path.startsWith("/api/towns/")) towns(me, path.removePrefix("/api/towns/"), body)
                else game(me, path, body)
        }
    }

    private fun redeem(body: JSONObject): JSONObject {
        val code = body.optString("code").uppercase()
        if (code !in codes) throw Failed(404, "bad_code")
        if (body.optString("age") != "ADULT") throw Failed(403, "adults_only")
        val key = runCatching { Base64.getUrlDecoder().decode(body.getString("key")) }.getOrElse { throw Failed(400, "key") }
        // The same account id as the app's Server.accountId: "k" and 26 characters of the key's digest.
        val id = "k" + Base64.getUrlEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-256").digest(key)).take(26)
        codes.remove(code)
        val p = players.getOrPut(id) { Player(id, "ADULT") }
        body.optString("town").ifBlank { null }?.let { p.town = it }
        return JSONObject().put("account", id).put("age", p.age).put("town", p.town)
    }

    private fun named(name: String) = players.values.firstOrNull { it.name == name } ?: throw Failed(404, "no_such_name")

    private fun towns(me: Player, call: String, body: JSONObject): JSONObject = when (call) {
        "me" -> JSONObject().put("name", me.name).put("findable", me.findable)
        "name" -> {
            val name = body.optString("name").trim().take(20)
            if (name.length < 3) throw Failed(400, "name_short")
            if (players.values.any { it.name == name && it !== me }) throw Failed(409, "name_taken")
            me.name = name
            JSONObject().put("name", name)
        }
        "search" -> JSONObject().put("names", JSONArray(players.values.filter {
            it.findable && it.name?.contains(body.optString("q"), ignoreCase = true) == true }.map { it.name }))
        "findable" -> { me.findable = body.optBoolean("on"); JSONObject().put("findable", me.findable) }
        "ask" -> {
            val them = named(body.optString("to"))
            if (them === me) throw Failed(400, "self")
            if (them.id in me.friends) throw Failed(409, "already_friends")
            if (me.id in them.asked) befriend(me, them) else me.asked.add(them.id)
            JSONObject().put("ok", true)
        }
        "accept" -> {
            val them = named(body.optString("from"))
            if (me.id !in them.asked) throw Failed(404, "no_ask")
            befriend(me, them)
            JSONObject().put("ok", true)
        }
        "remove" -> {
            val them = named(body.optString("them"))
            listOf(me to them, them to me).forEach { (a, b) -> a.friends.remove(b.id); a.asked.remove(b.id) }
            JSONObject().put("ok", true)
        }
        "closeness", "help" -> {
            val them = named(body.optString("friend"))
            if (them.id !in me.friends) throw Failed(404, "not_friends")
            if (call == "help") { if (body.optBoolean("on")) me.helps.add(them.id) else me.helps.remove(them.id) }
            else {
                me.shows[them.id] = body.optString("level", "CITY")
                body.optString("home").ifBlank { null }?.let { me.homeCells[them.id] = it } ?: me.homeCells.remove(them.id)
            }
            JSONObject().put("ok", true)
        }
        "friends" -> JSONObject()
            .put("friends", JSONArray(me.friends.mapNotNull { players[it] }.map { f -> friend(me, f) }))
            .put("waitingOnMe", JSONArray(players.values.filter { me.id in it.asked }.map { it.label }))
            .put("waitingOnThem", JSONArray(me.asked.mapNotNull { players[it]?.label }))
        "deeds" -> { me.deeds = body.optJSONArray("deeds") ?: JSONArray(); JSONObject().put("ok", true).put("count", me.deeds.length()) }
        "board" -> board(me)
        else -> throw Failed(404, "not_found")
    }

    private fun befriend(a: Player, b: Player) {
        a.asked.remove(b.id); b.asked.remove(a.id)
        a.friends.add(b.id); b.friends.add(a.id)
    }

    /** Friend [f] as [me] sees them: what f chose to show me, and what I show f. */
    private fun friend(me: Player, f: Player): JSONObject {
        val shows = CLOSENESS.indexOf(f.shows[me.id] ?: "CITY")
        val deeds = list(f.deeds)
        return JSONObject().put("name", f.label).put("score", deeds.sumOf { it.optDouble("amount", 0.0) })
            .put("newBirds", deeds.count { it.optString("act") == "NEW_FIND" })
            .put("city", f.town.ifBlank { null })
            .put("neighborhood", if (shows >= 1) home(f)?.optString("NEIGHBORHOOD")?.ifBlank { null } else null)
            .put("recentHex", if (shows >= 2) deeds.maxByOrNull { it.optLong("at") }?.optString("cell")?.ifBlank { null } else null)
            .put("homeHex", if (shows >= 3) f.homeCells[me.id] else null)
            .put("iShow", me.shows[f.id] ?: "CITY").put("helping", f.id in me.helps)
    }

    private fun list(a: JSONArray) = (0 until a.length()).map { a.getJSONObject(it) }

    /** The tiers of the place where [p]'s deeds earned the most. */
    private fun home(p: Player): JSONObject? = list(p.deeds).mapNotNull { it.optJSONObject("tiers") }
        .filter { it.length() > 0 }.groupBy { it.toString() }
        .maxByOrNull { (_, ds) -> ds.size }?.value?.first()

    /** The id of a place at [level]: its name and the names of every level above, as the app's Rollup. */
    private fun placeId(tiers: JSONObject?, level: String): String? {
        if (tiers?.optString(level).isNullOrBlank()) return null
        return LEVELS.drop(LEVELS.indexOf(level)).mapNotNull { tiers!!.optString(it).ifBlank { null } }.joinToString(" | ")
    }

    /** The board totals every joined player's posted deeds, one point per deed amount. */
    private fun board(me: Player): JSONObject {
        val rows = players.values.map { p -> Triple(p, list(p.deeds).sumOf { it.optDouble("amount", 0.0) }, home(p)) }
            .sortedByDescending { it.second }
        val groups = JSONObject()
        for (level in LEVELS) {
            val deeds = players.values.flatMap { p -> list(p.deeds).map { p to it } }
                .filter { placeId(it.second.optJSONObject("tiers"), level) != null }
            groups.put(level, JSONArray(deeds.groupBy { placeId(it.second.optJSONObject("tiers"), level)!! }.map { (id, ds) ->
                val tiers = ds.first().second.getJSONObject("tiers")
                JSONObject().put("id", id).put("name", tiers.getString(level))
                    .put("total", ds.sumOf { it.second.optDouble("amount", 0.0) }).put("birders", ds.map { it.first }.toSet().size)
                    .put("parent", LEVELS.drop(LEVELS.indexOf(level) + 1).firstNotNullOfOrNull { placeId(tiers, it) })
            }.sortedByDescending { it.getDouble("total") }))
        }
        val ranks = JSONObject().put("WORLD", JSONArray(listOf(rows.indexOfFirst { it.first === me } + 1, rows.size)))
        val mine = rows.first { it.first === me }.third
        for (level in LEVELS.drop(1)) {
            val id = placeId(mine, level) ?: continue
            val team = rows.filter { placeId(it.third, level) == id }
            ranks.put(level, JSONArray(listOf(team.indexOfFirst { it.first === me } + 1, team.size)))
        }
        return JSONObject().put("players", JSONArray(rows.map { (p, total, tiers) ->
            JSONObject().put("name", p.label).put("total", total).put("home", tiers ?: JSONObject()).put("me", p === me) }))
            .put("groups", groups).put("ranks", ranks).put("at", System.currentTimeMillis() / 1000)
    }

    private fun game(me: Player, path: String, body: JSONObject): JSONObject = when (path) {
        "/api/levels/me" -> levelsMe(me)
        "/api/levels/home" -> {
            val town = if (body.has("town")) towns.firstOrNull { it.getLong("id") == body.getLong("town") } ?: throw Failed(404, "no_town")
                else towns.firstOrNull { it.getString("name") == me.town } ?: JSONObject().put("name", body.optString("cell"))
            me.home = town
            levelsMe(me)
        }
        "/api/levels/search" -> JSONObject().put("towns", JSONArray(towns.filter {
            it.getString("name").contains(body.optString("q").trim(), ignoreCase = true) }))
        "/api/levels/team" -> team(me)
        "/api/levels/team/show" -> { me.shown = body.optBoolean("on"); team(me) }
        "/api/patches/mode" -> { me.contests = body.optBoolean("contests"); patches(me) }
        "/api/patches/mine" -> patches(me)
        "/api/patches/days" -> { me.days = body.optJSONArray("days") ?: JSONArray(); JSONObject().put("days", me.days) }
        "/api/mutes/mine" -> mutes(me)
        "/api/mutes/ask" -> {
            val cell = body.optString("cell")
            val issued = runCatching { LocalDate.parse(body.optString("issued")) }.getOrNull() ?: throw Failed(400, "date")
            if (issued.isAfter(LocalDate.now())) throw Failed(400, "proof_date")
            if (body.has("lease_end") && (runCatching { LocalDate.parse(body.getString("lease_end")) }.getOrNull() ?: throw Failed(400, "date")).isBefore(LocalDate.now()))
                throw Failed(400, "lease_ended")
            if (body.optString("doc").isEmpty()) throw Failed(400, "doc")
            if ((me.cooling[cell] ?: LocalDate.MIN).isAfter(LocalDate.now())) throw Failed(409, "cooldown")
            me.mutes.removeAll { it.optString("cell") == cell }
            me.mutes.add(JSONObject().put("cell", cell).put("status", "open").put("days", 0).put("need_days", MUTE_DAYS).put("seen", ""))
            mutes(me)
        }
        "/api/mutes/here" -> {
            // One day of presence counts once per date; the ask is held once it has enough days.
            val ask = me.mutes.firstOrNull { it.optString("cell") == body.optString("cell") && it.optString("status") == "open" }
                ?: throw Failed(404, "no_ask")
            if (ask.optString("seen") != LocalDate.now().toString()) ask.put("seen", LocalDate.now().toString()).put("days", ask.getInt("days") + 1)
            if (ask.getInt("days") >= MUTE_DAYS) ask.put("status", "held").put("until", LocalDate.now().plusYears(1).toString())
            mutes(me)
        }
        "/api/mutes/unmute" -> {
            val cell = body.optString("cell")
            if (!me.mutes.removeAll { it.optString("cell") == cell && it.optString("status") == "held" }) throw Failed(404, "no_mute")
            me.cooling[cell] = LocalDate.now().plusDays(COOLDOWN_DAYS)
            mutes(me)
        }
        else -> throw Failed(404, "not_found")
    }

    private fun levelsMe(me: Player) = JSONObject().put("ready", true).put("rank", "NONE").put("citizen", JSONArray())
        .put("home", me.home?.let { JSONObject(it.toString()).put("town", it.getString("name")).put("can_change", true) })

    /** The week's roster of the players whose home is the same town. */
    private fun team(me: Player): JSONObject {
        val home = me.home ?: return JSONObject().put("home", false)
        val team = players.values.filter { it.home?.optString("name") == home.getString("name") }
        val cells = team.flatMap { p -> list(p.deeds).mapNotNull { it.optString("cell").ifBlank { null } } }.toSet()
        return JSONObject().put("home", true).put("town", home.getString("name")).put("players", team.size).put("shown", me.shown)
            .put("teams", JSONArray().put(JSONObject().put("level", "TOWN").put("name", home.getString("name"))
                .put("hexes", cells.size).put("players", team.size).put("home", true)))
            .put("roster", JSONArray(team.filter { it.shown }.map { p -> JSONObject().put("name", p.name).put("me", p === me)
                .put("days", list(p.deeds).map { it.optLong("at") / 86_400_000 }.toSet().size).put("patches", 0) }))
            .put("private", team.count { !it.shown })
    }

    private fun patches(me: Player) = JSONObject().put("contests", me.contests).put("patches", JSONArray()).put("attacking", JSONArray())
        .put("points", list(me.deeds).sumOf { it.optDouble("amount", 0.0) })

    private fun mutes(me: Player) = JSONObject().put("cooldown_days", COOLDOWN_DAYS)
        .put("asks", JSONArray(me.mutes.filter { it.optString("status") != "held" }))
        .put("held", JSONArray(me.mutes.filter { it.optString("status") == "held" }))

    private fun sendApk(ex: HttpExchange) {
        val file = apk?.takeIf { players.containsKey(ex.requestHeaders.getFirst("X-BL-Account")) && it.isFile }
        if (file == null) { ex.sendResponseHeaders(404, -1); ex.close(); return }
        val from = ex.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toLongOrNull() ?: 0L
        if (from >= file.length() && from > 0) { ex.sendResponseHeaders(416, -1); ex.close(); return }
        if (from > 0) ex.responseHeaders.set("Content-Range", "bytes $from-${file.length() - 1}/${file.length()}")
        ex.sendResponseHeaders(if (from > 0) 206 else 200, file.length() - from)
        ex.responseBody.use { out -> file.inputStream().use { it.skip(from); it.copyTo(out) } }
        println("GET /api/update/apk -> ${file.length() - from} bytes")
    }

    // --- the coverage service ---

    private fun session(email: String, seat: JSONObject?): JSONObject {
        seat?.optString("pub")?.ifBlank { null }?.let { seats[it] = email }
        val token = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }
        sessions[token] = email
        return JSONObject().put("token", token).put("user", JSONObject().put("handle", handles[email]).put("email", email))
    }

    private fun login(body: JSONObject): JSONObject {
        val email = body.optString("email").trim().lowercase()
        if (passwords[email] == null || passwords[email] != body.optString("password")) throw Failed(401, "Wrong email or password.")
        return session(email, body.optJSONObject("seat"))
    }

    private fun codeStart(body: JSONObject): JSONObject {
        val email = body.optString("email").trim().lowercase()
        if ('@' !in email) throw Failed(400, "Enter an email address.")
        emailCodes[email] = "%06d".format(random.nextInt(1_000_000))
        println("Sign-in code for $email: ${emailCodes[email]}")
        return JSONObject().put("ok", true)
    }

    private fun codeFinish(body: JSONObject): JSONObject {
        val email = body.optString("email").trim().lowercase()
        if (emailCodes[email] == null || emailCodes[email] != body.optString("code")) throw Failed(401, "Wrong or expired code.")
        emailCodes.remove(email)
        handles.getOrPut(email) { email.substringBefore('@') }
        return session(email, body.optJSONObject("seat"))
    }

    private fun summary(body: JSONObject): JSONObject {
        val email = seats[body.optString("pub")] ?: throw Failed(403, "This phone is not linked to an account.")
        val payload = runCatching { JSONObject(body.getString("payload")) }.getOrElse { throw Failed(400, "bad_payload") }
        if (payload.optString("account") != handles[email]) throw Failed(403, "Wrong account.")
        summaries.add(payload.put("email", email))
        return JSONObject().put("ok", true).put("items", payload.optJSONArray("items")?.length() ?: 0)
    }

    companion object {
        private val LEVELS = listOf("NEIGHBORHOOD", "CITY", "COUNTY", "STATE", "STATE_GROUP", "COUNTRY", "REGION")
        private val CLOSENESS = listOf("CITY", "NEIGHBORHOOD", "RECENT_HEX", "HOME_HEX")
        private const val MUTE_DAYS = 3
        private const val COOLDOWN_DAYS = 30L

        @JvmStatic
        fun main(args: Array<String>) {
            ServerStandIn(args.toList()).start(args.toList().chunked(2).lastOrNull { it[0] == "--port" }?.get(1)?.toInt() ?: 8790)
        }
    }
}
