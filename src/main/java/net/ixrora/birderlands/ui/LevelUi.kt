/*
 * Draws three Compose cards for the map and maps a story rank to its localized name: a level panel
 * for one cell and rung, a home-town card, and a team card. Each card keeps its own remembered
 * state, loads its JSON from an effect on the IO dispatcher, and shows only a placeholder or
 * nothing until that load finishes. Actions run in the card's own coroutine scope, and when one is
 * accepted, the response replaces the card's JSON so the card redraws from it. The cards share no
 * state with each other.
 */
package net.ixrora.birderlands.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.tr

import org.json.JSONArray
import org.json.JSONObject

/** The level panel for one cell and rung: its holder, a running battle,
 * and each of your teams' standing with its claim or challenge action. */
@Composable
fun LevelPanel(cell: String, rung: String) {
    val scope = rememberCoroutineScope()
    // info and msg are keyed on cell, so moving to another cell starts them empty again; busy has
    // no key and carries over.
    var info by remember(cell) { mutableStateOf<JSONObject?>(null) }
    var msg by remember(cell) { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Runs again whenever cell changes. A null result means the fetch failed, so the offline text
    // is stored in msg.
    LaunchedEffect(cell) {
        info = withContext(Dispatchers.IO) { levelPanelLoadCell(cell) }
        if (info == null) msg = tr(R.string.beta_invite_offline)
    }
    // Until info arrives, the panel is only this one line. After a failed fetch, the line shows
    // the offline message instead of the checking text.
    val levels = info
        ?: run { // loading
            Text("… ${msg ?: tr(R.string.patch_checking)}", color = Tok.inkDim, fontSize = 14.sp)
            return
        }
    val lvList = levels.optJSONArray("levels")?.let { arr ->
        (0 until arr.length()).map { arr.getJSONObject(it) }
    }
    // If the response has no levels array, or no entry whose level equals rung, the panel draws
    // nothing at all.
    val lv = lvList?.firstOrNull { it.optString("level") == rung } ?: return
    Column(
        Modifier.fillMaxWidth().border(1.dp, Tok.twig, RoundedCornerShape(16.dp))
            .padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // A holder counts only when the field is present, not JSON null, not blank and not the
        // literal text "null". Any other value means the level is treated as wild.
        val holder = lv.optString("holder").takeIf { !lv.isNull("holder") && it.isNotBlank() && it != "null" }
        if (holder != null) {
            // mine marks a level held by the player, which gets the gold diamond instead of the
            // square.
            val mine = lv.optBoolean("mine")
            Text(
                (if (mine) "◆ " else "■ ") + tr(R.string.level_held_by, holder),
                color = if (mine) Tok.gold else Tok.ink, fontWeight = FontWeight.Bold
            )
        } else {
            Text("○ " + tr(R.string.level_wild), color = Tok.ink, fontWeight = FontWeight.Bold)
        }
        if (lv.optBoolean("battle")) {
            Text("⚔ " + tr(R.string.level_battle), color = Tok.dawn, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        // Without a home town, the Column returns here, so the team list, the actions and the
        // message line at the bottom are not drawn.
        if (!levels.optBoolean("home")) {
            Text(tr(R.string.level_no_home), color = Tok.inkDim, fontSize = 13.sp)
            return@Column
        }
        Text(tr(R.string.level_own_counts), color = Tok.inkDim, fontSize = 12.sp)
        // Missing teams give an empty list. The array is looked up again for each index.
        val teams = (0 until (lv.optJSONArray("teams")?.length() ?: 0)).map { lv.optJSONArray("teams")!!.getJSONObject(it) }
        if (teams.isEmpty()) Text(tr(R.string.level_none_here), color = Tok.inkDim, fontSize = 13.sp)
        teams.forEach { t ->
            val name = t.optString("name").takeIf { !t.isNull("name") && it.isNotBlank() } ?: tr(R.string.level_mine)
            val tag = if (t.optBoolean("home")) R.string.level_home_tag else R.string.level_citizen_tag
            Text("$name  ·  ${tr(tag)}", color = Tok.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(
                tr(R.string.level_points, t.optLong("home_points").toInt(), t.optLong("citizen_points").toInt()),
                color = Tok.inkDim, fontSize = 13.sp
            )
            // a level you already hold offers no claim
            if (holder != null && lv.optBoolean("mine")) return@forEach
            // A team that has already tapped shows its progress as taps of need, for example 2 of
            // 5, instead of a button.
            if (t.optBoolean("tapped")) {
                Text("✓ " + tr(R.string.level_tapped) + "  (${tr(R.string.level_taps, t.optInt("taps"), t.optInt("need"))})", color = Tok.chorus, fontSize = 13.sp)
            } else {
                // The same button claims a wild level or challenges a held one, chosen by whether
                // a holder was found above.
                val cta = tr(if (holder == null) R.string.level_claim_for else R.string.level_challenge_for, name)
                Text(
                    cta, textAlign = TextAlign.Center, fontWeight = FontWeight.ExtraBold, color = Tok.night,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)
                        .background(Tok.chorus, RoundedCornerShape(24.dp))
                        .clickable(enabled = !busy) {
                            // The callback gets five values. Its busy flag sets busy, which
                            // disables every action button while it is true.
                            scope.launch { runLevelAction(busy, 0, rung, cell, JSONArray()) {
                                busy = it.busy
                                // The message is left alone only when the status is 0 and
                                // the code is blank. For example, 200 with empty text still shows
                                // the message built from those values.
                                if (it.status != 0 || it.code.isNotBlank()) msg = LevelAction(it.status, it.code, it.details).message
                                // info is replaced only when the status is 200 and the returned
                                // object has a non-null held field. Otherwise the panel keeps its
                                // old data.
                                if (it.status == 200 && !it.reply.isNull("held")) info = it.reply
                            } }
                        }
                        .padding(vertical = 13.dp)
                )
            }
        }
        // Success and failure messages both use the alarm colour.
        msg?.let { Text(it, color = Tok.alarm, fontSize = 13.sp) }
    }
}

/** The map's home-anchor card: your story rank, your home town, your
 * citizenships, and the change affordance. */
@Composable
fun HomeCard() {
    val scope = rememberCoroutineScope()
    var me by remember { mutableStateOf<JSONObject?>(null) }
    var changing by remember { mutableStateOf(false) }
    var q by remember { mutableStateOf("") }
    var found by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var msg by remember { mutableStateOf<String?>(null) }
    // The home data is loaded once, when the card first enters composition.
    LaunchedEffect(Unit) { me = withContext(Dispatchers.IO) { homeCardLoadMe() } }
    // Debounced town search (only matters while changing).
    LaunchedEffect(q) {
        // Each change to q restarts this effect and cancels any pending delay, so a search runs
        // only after typing pauses for 300 ms. Input of fewer than two trimmed characters, such as
        // "a", clears the results at once. The query is sent untrimmed.
        if (q.trim().length < 2) { found = emptyList(); return@LaunchedEffect }
        delay(300)
        found = withContext(Dispatchers.IO) { homeCardSearch(q) }
    }
    val d = me ?: return
    // The card stays hidden until the data loads and reports ready as true.
    if (!d.optBoolean("ready")) return
    Column(
        Modifier.fillMaxWidth().background(Tok.canopy, RoundedCornerShape(18.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // ── Your story so far ──
        val story = d.optString("rank", "NONE")
        Text("📜 " + tr(R.string.story_title), color = Tok.ink, fontWeight = FontWeight.Bold)
        val here = if (story == "NONE") tr(R.string.story_none) else tr(R.string.story_line, storyName(story))
        Text(here, color = Tok.gold, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text("🏠 " + tr(R.string.home_title), color = Tok.ink, fontWeight = FontWeight.Bold)
        val home = d.optJSONObject("home")
        if (home == null) {
            Text(tr(R.string.home_not_set), color = Tok.inkDim, fontSize = 13.sp)
        } else {
            Text(
                tr(R.string.home_line, home.optString("town"), home.optString("state"), home.optString("country")),
                color = Tok.ink, fontSize = 14.sp
            )
            // The metro line is shown whenever a home exists, even if metro is empty.
            Text(tr(R.string.home_metro, home.optString("metro")), color = Tok.inkDim, fontSize = 13.sp)
        }
        (0 until (d.optJSONArray("citizen")?.length() ?: 0)).forEach { i ->
            Text("◇ " + tr(R.string.home_citizen, d.optJSONArray("citizen")!!.getString(i)), color = Tok.sky, fontSize = 13.sp)
        }
        // With no citizen_days field, the text uses 90 days.
        Text(tr(R.string.home_citizen_how, d.optInt("citizen_days", 90)), color = Tok.inkDim, fontSize = 12.sp)
        // With no home, the change link is always offered. With a home, it is offered only when
        // can_change is true or absent.
        if (home?.optBoolean("can_change", true) ?: true) {
            if (!changing) {
                Text(
                    tr(R.string.home_change), color = Tok.sky, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.heightIn(min = 44.dp).clickable { changing = true }.padding(vertical = 12.dp)
                )
            } else {
                Text(tr(R.string.home_change_note), color = Tok.inkDim, fontSize = 12.sp)
                OutlinedTextField(
                    value = q, onValueChange = { q = it.take(40) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(tr(R.string.home_change)) },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Tok.ink, unfocusedTextColor = Tok.ink,
                        focusedBorderColor = Tok.chorus,
                        unfocusedBorderColor = Tok.twig
                    )
                )
                // Each search result becomes a tappable row that sets that town as home.
                found.forEach { t ->
                    Text(
                        tr(R.string.home_pick, "${t.optString("name")}, ${t.optString("state")}, ${t.optString("country")}"),
                        color = Tok.ink, fontSize = 14.sp,
                        modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp)
                            .clickable {
                                scope.launch {
                                    // Only an ApiCall.Data result counts as success. Any other
                                    // result leaves the editor open with the failure text.
                                    when (val r = setHome(t)) {
                                        is ApiCall.Data -> {
                                            // Clearing q also restarts the search effect, which
                                            // empties the result list.
                                            me = r.value; changing = false; q = ""
                                            msg = tr(R.string.home_now)
                                        }
                                        else -> msg = tr(R.string.home_not_now)
                                    }
                                }
                            }
                            .padding(vertical = 10.dp)
                    )
                }
            }
        }
        msg?.let { Text(it, color = Tok.alarm, fontSize = 13.sp) }
    }
}

/** Your teams per level and, where a home town is known, its roster for
 * the week, with the toggle for being shown on it. */
@Composable
fun TeamCard() {
    val scope = rememberCoroutineScope()
    var data by remember { mutableStateOf<JSONObject?>(null) }
    var error by remember { mutableStateOf(false) }
    // error is true exactly when the fetch returned null. It is checked before anything else is
    // drawn.
    LaunchedEffect(Unit) { val r = withContext(Dispatchers.IO) { fetchTeam() }; data = r; error = r == null }
    val d = data
    if (error) {
        Text(
            "🤝 " + tr(R.string.team_error), color = Tok.inkDim, fontSize = 14.sp,
            modifier = Modifier.fillMaxWidth().padding(4.dp)
        )
        return
    }
    // Before loading finishes, or when the player has no home, the card draws nothing.
    if (d == null || !d.optBoolean("home")) return
    Column(
        Modifier.fillMaxWidth().background(Tok.canopy, RoundedCornerShape(18.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text(
            "🤝 " + tr(R.string.team_title), color = Tok.ink, fontWeight = FontWeight.Bold,
            // The heading is a landmark, so TalkBack users can move by heading.
            modifier = Modifier.semantics { heading() }
        )
        val teams = d.optJSONArray("teams") ?: JSONArray()
        (0 until teams.length()).forEach { i ->
            val t = teams.getJSONObject(i)
            // Unknown or missing level values fall back to the globe icon.
            val icon = when (t.optString("level")) {
                "NEIGHBORHOOD" -> "🏡"; "TOWN" -> "🏘"; "METRO" -> "🏙"; "STATE" -> "🗺"
                else -> "🌎"
            }
            // TalkBack reads the row's text as its description instead of
            // the raw emoji characters.
            val detail =
                if (t.isNull("players")) tr(R.string.team_line_hexes, t.optString("name"), t.optInt("hexes"))
                else tr(R.string.team_line, t.optString("name"), t.optInt("hexes"), t.optInt("players"))
            // Teams outside the home town get the citizen tag. The spoken description is detail
            // alone, so it leaves out both the icon and this tag.
            val annotated = icon + " " + detail +
                if (t.optBoolean("home")) "" else " · ${tr(R.string.level_citizen_tag)}"
            Text(
                annotated, color = Tok.ink, fontSize = 15.sp,
                modifier = Modifier.semantics { contentDescription = detail }
            )
        }
        // ── The home-town roster ──
        val town = d.optString("town").takeIf { it.isNotBlank() && it != "null" }
        if (town != null) {
            Spacer(Modifier.height(6.dp))
            Text(
                tr(R.string.team_roster_title, town, d.optInt("week", 7)),
                color = Tok.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold
            )
            val roster = d.optJSONArray("roster") ?: JSONArray()
            (0 until roster.length()).forEach { i ->
                val r = roster.getJSONObject(i)
                // Merge each row's texts into one announcement.
                Row(Modifier.fillMaxWidth().semantics(mergeDescendants = true) {}, verticalAlignment = Alignment.CenterVertically) {
                    val me = r.optBoolean("me")
                    // A JSON null name becomes empty text rather than the literal "null".
                    val raw = if (r.isNull("name")) "" else r.optString("name")
                    // For example, your own row with no name reads "★ " plus the you text, and
                    // someone else's blank name shows a single dot.
                    val name = (if (me) "★ " else "") + if (me && raw.isBlank()) tr(R.string.team_you) else raw.ifBlank { "·" }
                    Text(
                        name, color = if (me) Tok.gold else Tok.ink, fontSize = 14.sp,
                        fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f)
                    )
                    Text(tr(R.string.team_row, r.optInt("days"), r.optInt("patches")), color = Tok.inkDim, fontSize = 14.sp)
                }
            }
            // Private players are only counted, and the line appears only when at least one
            // exists.
            val priv = d.optInt("private")
            if (priv > 0) Text(tr(R.string.team_private, priv), color = Tok.inkDim, fontSize = 13.sp)
            // The few-players warning appears when players is below few, which defaults to 3. For
            // example, 2 players shows it.
            if (d.optInt("players") < d.optInt("few", 3)) {
                Text(tr(R.string.team_few), color = Tok.gold, fontSize = 13.sp)
            }
            // whether you are shown on the roster
            var shown by remember { mutableStateOf(d.optBoolean("shown")) }
            Row(
                Modifier.fillMaxWidth().heightIn(min = 48.dp).toggleable(
                    value = shown, role = Role.Switch,
                    onValueChange = {
                        shown = it
                        scope.launch {
                            val r = withContext(Dispatchers.IO) { setShow(it) }
                            // On success the whole card redraws from the returned data. Any other
                            // result flips shown back to the value it had before the tap.
                            if (r is ApiCall.Data) data = r.value else shown = !it // revert on failure
                        }
                    }
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    Text(tr(R.string.team_show), color = Tok.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Text(tr(R.string.team_show_note), color = Tok.inkDim, fontSize = 12.sp)
                }
                // The Row's toggleable carries the state and the action;
                // the Switch only shows it.
                Switch(checked = shown, onCheckedChange = null)
            }
        }
    }
}

/** Localized story name for a rank; unknown ranks name the odyssey. */
fun storyName(rank: String): String = tr(
    when (rank) {
        "HAIKU" -> R.string.story_haiku
        "POEM" -> R.string.story_poem
        "CHAPTER" -> R.string.story_chapter
        "PAGE" -> R.string.story_page
        "SAGA" -> R.string.story_saga
        "BOOK" -> R.string.story_book
        else -> R.string.story_odyssey
    }
)
