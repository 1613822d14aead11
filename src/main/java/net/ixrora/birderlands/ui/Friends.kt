/*
 * Renders the friends screen and a pop-up for incoming friend asks, with every server call going
 * through TownsApi. FriendsCard fetches the user's name, findable flag and friend lists when
 * joined. Each button runs a suspend call through a local act helper that records any error and
 * bumps a counter, which triggers a fresh fetch. FriendRow sends its per-friend actions through
 * that same helper. FriendAsks is separate: it refreshes asks on each ON_START, shows them in a
 * dialog and publishes whether that dialog is up through TownsApi.askOpen. currentCell turns the
 * newest last-known device location into a grid cell.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import android.location.LocationManager
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.ixrora.birderlands.Kit
import net.ixrora.birderlands.data.TownsApi
import net.ixrora.birderlands.data.You
import net.ixrora.birderlands.engine.macro.Grid
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.tr

internal var asksShownAt = 0L

// Closeness levels a friend's row steps through, wrapping around.
private val CLOSENESS = listOf("CITY", "NEIGHBORHOOD", "RECENT_HEX", "HOME_HEX")

// The grid cell of the freshest last-known location, or null. Best effort:
// any failure (no permission, no provider) yields null.
fun currentCell(ctx: Context): String? = runCatching {
    // If getSystemService returns null, the cast throws and runCatching turns that into null, as
    // it does for a SecurityException raised when location permission is missing.
    val lm = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // getProviders(true) lists only enabled providers, and the fix with the largest time wins: a
    // GPS fix at time 1000 loses to a network fix at time 2000, so the cell comes from the network
    // fix.
    lm.getProviders(true).mapNotNull { lm.getLastKnownLocation(it) }
        .maxByOrNull { it.time }?.let { Grid.cell(it.latitude, it.longitude) }
}.getOrNull()

/**
 * Friends card: join, claim a name, answer asks, manage friends and add new
 * ones. Offline, it simply says so.
 */
@Composable
fun FriendsCard(onJoin: () -> Unit = {}) {
    val ctx = LocalContext.current
    // Coroutines started by act run in this scope, so they are cancelled when the card leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Only the change in value matters: act increments this counter after every action so that the
    // fetch effect below runs again.
    var tick by remember { mutableIntStateOf(0) }
    // Read once when the card enters composition; nothing in this file assigns it again.
    var joined by remember { mutableStateOf(TownsApi.joined(ctx)) }
    var myName by remember { mutableStateOf(TownsApi.myName(ctx)) }
    // Stays null until the first successful fetch, so each friends?. section below renders nothing
    // until then.
    var friends by remember { mutableStateOf<TownsApi.Friends?>(null) }
    var offline by remember { mutableStateOf(false) }
    // Holds the last failed action's message; the next successful action clears it.
    var alarm by remember { mutableStateOf<String?>(null) }
    var typed by remember { mutableStateOf("") }
    var found by remember { mutableStateOf<List<String>>(emptyList()) }
    // Starts at true, the same default optBoolean uses below, until the server reports otherwise.
    var findable by remember { mutableStateOf(true) }
    // Search, asks and the findable toggle are shown to adults only.
    val adult = TownsApi.adult(ctx)

    // Refetch whenever membership changes or an action bumps `tick`.
    LaunchedEffect(joined, tick) {
        // When not joined, nothing is fetched and earlier values are left as they were.
        if (joined) {
            val me = TownsApi.me(ctx)
            // Only the me call sets offline; the result of the friends call is not checked here.
            offline = !me.ok
            if (me.ok) {
                // A blank or missing name becomes null, which sends the UI to the name-picking
                // branch.
                myName = me.body.optString("name").takeIf { it.isNotBlank() }
                findable = me.body.optBoolean("findable", true)
                friends = TownsApi.friends(ctx)
            }
        }
    }

    // Each keystroke changes the key, which cancels the running coroutine, so the delay works as a
    // debounce: typing "rob" quickly searches only "rob".
    LaunchedEffect(typed) {
        // Debounced search; needs an adult with a name and 3+ characters,
        // and never offers your own name.
        delay(350)
        // The check uses the trimmed text, so "  ab " (length 2) clears the results; your own name
        // is dropped only on an exact, case-sensitive match.
        found = if (!adult || typed.trim().length < 3 || myName == null) emptyList()
        else TownsApi.search(ctx, typed.trim()).filter { it != myName }
    }

    // Lets the buttons share one path: run the call, keep its error text (falling back to the
    // offline string when the error is blank), then refresh.
    fun act(block: suspend () -> TownsApi.Reply) {
        scope.launch {
            val r = block()
            alarm = if (r.ok) null
            else r.error.takeIf { it.isNotBlank() } ?: tr(R.string.friends_offline)
            // The counter is bumped even after a failure, so the lists resync with the server
            // either way, though only while joined.
            tick++
        }
    }

    Column(
        Modifier.fillMaxWidth().background(Tok.canopy, RoundedCornerShape(18.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text("👥 " + tr(R.string.friends_title), color = Tok.ink, fontWeight = FontWeight.Bold)
        // The branches are checked in order, so an offline user under age sees the offline message
        // rather than the child note.
        when {
            !joined -> {
                Text(tr(R.string.friends_join_first), color = Tok.inkDim, fontSize = 13.sp)
                Btn(tr(R.string.friends_join_button), Tok.chorus, Tok.night, onJoin)
            }
            offline -> Text("⚠ " + tr(R.string.friends_offline), color = Tok.alarm, fontSize = 13.sp)
            !adult -> Text(tr(R.string.friends_child_note), color = Tok.inkDim, fontSize = 13.sp)
            myName == null -> {
                // Offer the existing public name as the default; it stays editable.
                var name by remember { mutableStateOf(You.me(ctx).takeIf { it != "you" } ?: "") }
                Text(tr(R.string.friends_pick_name), color = Tok.inkDim, fontSize = 13.sp)
                // Input is capped at 20 characters as it is typed.
                Field(name, tr(R.string.friends_pick_name)) { name = it.take(20) }
                Btn(tr(R.string.friends_claim), Tok.chorus, Tok.night) {
                    // myName is set inside the coroutine before act bumps the counter, so the
                    // branch switches at once, and the refetch then takes the server's value.
                    act { TownsApi.claim(ctx, name).also { if (it.ok) myName = name } }
                }
            }
            else -> {
                // The when has already ruled out null here; myName is a delegated var, so it
                // cannot be smart-cast and needs !!.
                Text(tr(R.string.friends_your_name, myName!!), color = Tok.gold, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text(tr(R.string.friends_note), color = Tok.inkDim, fontSize = 13.sp)
                // Waiting on YOU.
                friends?.waitingOnMe?.forEach { n ->
                    Row(Modifier.fillMaxWidth().heightIn(min = 48.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("🙋 $n", Modifier.weight(1f), color = Tok.ink, fontWeight = FontWeight.Bold)
                        Small("✓ " + tr(R.string.friends_accept), Tok.chorus) { act { TownsApi.accept(ctx, n) } }
                        // Declining an incoming ask uses the same remove call as Decline in
                        // FriendAsks.
                        Small("✕", Tok.inkDim) { act { TownsApi.remove(ctx, n) } }
                    }
                }
                // Your friends, each with a closeness stepper.
                friends?.friends?.forEach { f ->
                    FriendRow(f, ::act)
                }
                // The closeness note appears only when there is at least one friend.
                if (!friends?.friends.isNullOrEmpty()) {
                    Text(tr(R.string.friends_close_note), color = Tok.inkDim, fontSize = 12.sp)
                }
                friends?.waitingOnThem?.forEach { n ->
                    Row(Modifier.fillMaxWidth().heightIn(min = 48.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("⏳ $n · " + tr(R.string.friends_waiting), Modifier.weight(1f), color = Tok.inkDim)
                        Small("✕", Tok.inkDim) { act { TownsApi.remove(ctx, n) } }
                    }
                }
                // Add a friend: pick a search match or ask by exact name.
                Field(typed, tr(R.string.friends_add_hint)) { typed = it.take(25) }
                found.forEach { n ->
                    Row(
                        Modifier.fillMaxWidth().heightIn(min = 44.dp)
                            .clickable {
                                act { TownsApi.ask(ctx, n) }
                                // Clearing the text restarts the search effect with an empty
                                // string, which empties found once the debounce delay has passed.
                                typed = ""
                            },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("👤 $n", Modifier.weight(1f), color = Tok.ink)
                        Text("➕", color = Tok.chorus, fontWeight = FontWeight.Bold)
                    }
                }
                // The text is trimmed first and then a leading "@" is removed: " @bob" becomes
                // "bob", which is long enough to show the ask button whether or not any search
                // matched.
                val exact = typed.trim().removePrefix("@")
                if (exact.length >= 3) {
                    Btn("➕ " + tr(R.string.friends_ask), Tok.chorus, Tok.night) {
                        act { TownsApi.ask(ctx, exact) }
                        typed = ""
                    }
                }
                // Findable toggle.
                if (adult) {
                    // The tap sends the opposite of the current flag, and the checkbox changes
                    // only after the refetch reads findable back from the server.
                    val flag = (if (findable) "☑ " else "☐ ") + tr(R.string.friends_findable)
                    Text(
                        flag, color = Tok.ink, fontSize = 14.sp,
                        modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp)
                            .clickable { act { TownsApi.findable(ctx, !findable) } }
                            .padding(vertical = 12.dp),
                    )
                }
            }
        }
        // Rendered after the when, so an error shows under every branch, including the join
        // prompt.
        alarm?.let { Text("⚠ $it", color = Tok.alarm, fontSize = 13.sp) }
    }
}

/** One friend: closeness stepper, help toggle and remove. */
@Composable
private fun FriendRow(f: TownsApi.Friend, onAct: (suspend () -> TownsApi.Reply) -> Unit) {
    val ctx = LocalContext.current
    Column(
        Modifier.fillMaxWidth().background(Tok.bough, RoundedCornerShape(14.dp)).padding(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("✓ ${f.name}", Modifier.weight(1f), color = Tok.ink, fontWeight = FontWeight.Bold)
            // The score is cut to an Int and grouped for the default locale: 12345.9 shows as
            // "12,345" in an English locale.
            Text(
                String.format("🏆 %,d", f.score.toInt()) + "  🐦 ${f.newBirds}",
                color = Tok.gold, fontSize = 13.sp,
            )
        }
        // What this friend shows me.
        val mine = listOfNotNull(
            f.city?.let { "🏘 $it" },
            f.neighborhood?.let { "🏡 $it" },
            f.recentHex?.let { "📍 " + tr(R.string.friends_recent_hex) },
            f.homeHex?.let { "🏠 " + tr(R.string.friends_home_hex) },
        )
        if (mine.isNotEmpty()) {
            Text(
                mine.joinToString("  ·  "),
                color = Tok.inkDim, fontSize = 12.sp,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Tap to step to the next closeness level.
            val (glyph, word) = when (f.iShow) {
                "NEIGHBORHOOD" -> "🏡" to tr(R.string.friends_close_neighborhood)
                "RECENT_HEX" -> "📍" to tr(R.string.friends_close_recent)
                "HOME_HEX" -> "🏠" to tr(R.string.friends_close_home)
                else -> "🏘" to tr(R.string.friends_close_city)
            }
            Text(
                "$glyph $word ›",
                Modifier.weight(1f).heightIn(min = 44.dp).clickable {
                    // Steps forward and wraps around: HOME_HEX is at index 3, and (3+1)%4 = 0
                    // gives CITY; an unknown value has indexOf -1, and (-1+1)%4 = 0 also gives
                    // CITY.
                    val next = CLOSENESS[(CLOSENESS.indexOf(f.iShow) + 1) % CLOSENESS.size]
                    onAct { friendRowCloseness(ctx, f, next) }
                }.padding(vertical = 12.dp),
                color = if (f.iShow == "CITY") Tok.inkDim else Tok.gold,
                fontSize = 13.sp, fontWeight = FontWeight.Bold,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Small(
                "🤝 " + if (f.helping) tr(R.string.friends_helping) else tr(R.string.friends_help),
                if (f.helping) Tok.chorus else Tok.sky,
            ) { onAct { friendRowHelp(ctx, f) } }
            Spacer(Modifier.weight(1f))
            Small("✕ " + tr(R.string.friends_remove), Tok.inkDim) { onAct { friendRowRemove(ctx, f) } }
        }
    }
}

@Composable
private fun Small(text: String, color: androidx.compose.ui.graphics.Color, onClick: () -> Unit) {
    Text(text, color = color, fontSize = 13.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.heightIn(min = 44.dp).clickable(onClick = onClick).padding(10.dp))
}

@Composable
private fun Btn(text: String, bg: androidx.compose.ui.graphics.Color,
                fg: androidx.compose.ui.graphics.Color, onClick: () -> Unit) {
    // A full-width pill with a minimum height of 48dp; the whole padded area is clickable.
    Text(text, color = fg, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)
            .background(bg, RoundedCornerShape(24.dp)).clickable(onClick = onClick).padding(14.dp))
}

@Composable
private fun Field(value: String, hint: String, onChange: (String) -> Unit) {
    // Length limits are left to the callers' onChange lambdas.
    OutlinedTextField(value = value, onValueChange = onChange,
        singleLine = true, modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(hint, color = Tok.inkDim) },
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Tok.ink, unfocusedTextColor = Tok.ink,
            focusedBorderColor = Tok.chorus, unfocusedBorderColor = Tok.twig,
            cursorColor = Tok.chorus))
}

/**
 * Incoming friend asks, shown as a dialog over wherever you are: accept or
 * decline each, accept all, or put it off.
 */
@Composable
fun FriendAsks() {
    val ctx = LocalContext.current
    // The list comes from TownsApi.asking, which act below also writes to directly.
    val asks by TownsApi.asking.collectAsState()
    val scope = rememberCoroutineScope()
    // Starts closed, so nothing shows until the first ON_START refresh has finished.
    var open by remember { mutableStateOf(false) }
    val owner = LocalLifecycleOwner.current
    // Fetch asks each time the app comes to the foreground.
    DisposableEffect(owner) {
        // A lifecycle observer added to an owner that has already started is brought up to date
        // and receives ON_START, so the first composition also triggers a fetch.
        val observer = LifecycleEventObserver { _, e ->
            if (e == Lifecycle.Event.ON_START) scope.launch {
                TownsApi.refreshAsks(ctx)
                // The dialog is opened whatever the refresh returned; the empty check below keeps
                // it hidden when there are no asks.
                open = true
            }
        }
        owner.lifecycle.addObserver(observer)
        // The observer is removed when the owner changes or the composable leaves, so the fetches
        // do not pile up.
        onDispose { owner.lifecycle.removeObserver(observer) }
    }
    // Publish whether the ask dialog is up.
    val shown = open && asks.isNotEmpty()
    // This effect sits above the early returns so that it still runs when there are no asks and
    // can publish false; keying it on shown writes only when the value changes.
    LaunchedEffect(shown) { TownsApi.askOpen.value = shown }
    // The early return also drops the busy list below, so it starts empty each time the dialog
    // comes back.
    if (!open || asks.isEmpty()) return
    // Stay hidden while an announcement is showing.
    if (Kit.config.announcing()) return

    // Names with a call in flight; their buttons stay disabled until the call and the following
    // refresh finish.
    val busy = remember { mutableStateListOf<String>() }

    fun act(names: List<String>, accept: Boolean) {
        // Names are marked busy before the coroutine starts, so a quick second tap finds the
        // buttons already disabled.
        busy.addAll(names)
        scope.launch {
            for (n in names) {
                // Each name's failure is swallowed, so one failed call does not stop the remaining
                // names.
                runCatching { if (accept) TownsApi.accept(ctx, n) else TownsApi.remove(ctx, n) }
            }
            // Drop only the names we acted on — a newer ask that slipped in
            // meanwhile must not vanish unseen. Then resync from the server.
            TownsApi.asking.value = TownsApi.asking.value - names.toSet()
            TownsApi.refreshAsks(ctx)
            busy.removeAll(names.toSet())
        }
    }

    // Dismissing only closes the dialog; it opens again at the next ON_START.
    Dialog(onDismissRequest = { open = false }) {
        Column(
            Modifier
                .fillMaxWidth()
                .heightIn(max = 560.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(Tok.canopy)
                .border(1.5.dp, Tok.chorus, RoundedCornerShape(20.dp))
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            val heading = if (asks.size == 1) tr(R.string.friend_asks_one)
                          else tr(R.string.friend_asks_many, asks.size)
            Text("🤝 $heading", color = Tok.ink, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
            Text(tr(R.string.friend_asks_note), color = Tok.inkDim, fontSize = 13.sp)
            // The weight without fill lets the list shrink to its content but scroll once the
            // 560dp cap is reached, which keeps the heading and bottom buttons in view.
            Column(
                Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                for (name in asks) {
                    // Only this ask's buttons are disabled while its own call runs.
                    val working = busy.contains(name)
                    Column(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
                            .background(Tok.bough)
                            .padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Text(name, color = Tok.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                            Text(
                                "✓ " + tr(R.string.friends_accept),
                                color = Tok.night, fontWeight = FontWeight.ExtraBold,
                                textAlign = TextAlign.Center,
                                modifier = Modifier.weight(1f).heightIn(min = 48.dp)
                                    .clip(RoundedCornerShape(24.dp))
                                    .background(Tok.chorus)
                                    .clickable(enabled = !working) { act(listOf(name), true) }
                                    .padding(vertical = 13.dp),
                            )
                            Text(
                                tr(R.string.friend_decline),
                                color = Tok.ink, fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                modifier = Modifier.weight(1f).heightIn(min = 48.dp)
                                    .border(1.dp, Tok.twig, RoundedCornerShape(24.dp))
                                    .clickable(enabled = !working) { act(listOf(name), false) }
                                    .padding(vertical = 13.dp),
                            )
                        }
                    }
                }
            }
            // Shown only for two or more asks, and disabled while any call is in flight; it acts
            // on the list as it stands at the tap.
            if (asks.size > 1) {
                Text(
                    "✓ " + tr(R.string.friend_accept_all),
                    color = Tok.night, fontWeight = FontWeight.ExtraBold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)
                        .clip(RoundedCornerShape(24.dp))
                        .background(Tok.chorus)
                        .clickable(enabled = busy.isEmpty()) { act(asks, true) }
                        .padding(vertical = 13.dp),
                )
            }
            // Closes the dialog without calling the server; the asks stay in TownsApi.asking.
            Text(
                tr(R.string.bolster_later),
                color = Tok.ink, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)
                    .clickable { open = false }
                    .padding(vertical = 13.dp),
            )
        }
    }
}
