/*
 * Builds the "You" tab as five sections for the shared YouPage, choosing which cards appear from
 * three inputs: the collected play style, whether Beta.joined is true, and Kit.config.ground.
 * The game section's play-style card swaps the page for the kit's style picker until one is chosen.
 * SensorsCard keeps per-sensor switches in step with stored settings and runtime permissions. It
 * turns a sensor off at once, turns it on at once when permission is already allowed, and
 * otherwise launches a permission request and enables the sensor only from the result callback.
 * EarnCard explains earning, shows the outbox count only while not signed in, and opens a join
 * page in the browser.
 */
package net.ixrora.fieldwork.ui

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.NumberFormat
import net.ixrora.birderlands.Kit
import net.ixrora.birderlands.kit.R as KitR
import net.ixrora.birderlands.net.Beta
import net.ixrora.birderlands.tr
import net.ixrora.birderlands.ui.Card
import net.ixrora.birderlands.ui.HomeCard
import net.ixrora.birderlands.ui.FriendsCard
import net.ixrora.birderlands.ui.MuteCard
import net.ixrora.birderlands.ui.ScreenSizeCard
import net.ixrora.birderlands.ui.ScreenTurnCard
import net.ixrora.birderlands.ui.StyleCard
import net.ixrora.birderlands.ui.StylePicker
import net.ixrora.birderlands.ui.TeamCard
import net.ixrora.birderlands.ui.PatchesSummary
import net.ixrora.birderlands.ui.Play
import net.ixrora.birderlands.ui.PlayStyle
import net.ixrora.birderlands.ui.Tok
import net.ixrora.birderlands.ui.YouPage
import net.ixrora.birderlands.ui.YouSection
import net.ixrora.fieldwork.R
import net.ixrora.fieldwork.data.Field
import net.ixrora.fieldwork.data.HoneAccount
import net.ixrora.fieldwork.data.Totals
import net.ixrora.fieldwork.engine.Sensor
import net.ixrora.fieldwork.sense.Sensors

/** The "You" tab, split into sections on the shared section page:
 *  account, sensors, game data, app and privacy.
 */
@Composable
fun YouScreen(t: Totals) {
    val ctx = LocalContext.current
    // Collected as state so the sections rebuild when PlayStyle.now changes; Play.DIARY hides the
    // level card, the ground cards and the board privacy bullet.
    val play by PlayStyle.now.collectAsState()
    // Read directly during composition. It gates the ground cards, the shared kit, notifications
    // and the privacy card.
    val joined = Beta.joined(ctx)
    // The style card swaps the sections for the kit's picker until a style is chosen.
    var picking by remember { mutableStateOf(false) }
    if (picking) {
        StylePicker { picking = false }
        return
    }

    val sections = listOf(
        /* Account — profile, login, level, then earning */
        YouSection("account", "👤", tr(KitR.string.you_sec_account),
            tr(R.string.fw_you_account_hint)) {
            item { HoneAccountCard() }
            item { JoinOrUpdatesCard() }
            if (play != Play.DIARY) item { HomeCard() }
            item { EarnCard(t) }
        },
        /* Sensors — what each sense contributes and how to grant it */
        YouSection("sensors", "📡", tr(R.string.fw_you_sensors),
            tr(R.string.fw_you_sensors_hint)) {
            item { SensorsCard() }
        },
        /* Game data — what the Field has gathered */
        YouSection("game", "🏰", tr(KitR.string.you_sec_game),
            tr(R.string.fw_you_game_hint)) {
            item {
                Card {
                    // Points get locale digit grouping, so 12345 shows as "12,345" in an English
                    // locale, while readings and the cell count are passed unformatted.
                    Text(tr(R.string.fw_you_points,
                        NumberFormat.getIntegerInstance().format(t.points),
                        t.readings, t.cells.size),
                        color = Tok.ink, fontWeight = FontWeight.Bold)
                }
            }
            item { StyleCard { picking = true } }
            /* ground truth only with the ground config on, outside diary play, and when joined */
            if (Kit.config.ground && play != Play.DIARY && joined) {
                item { PatchesSummary() }
                item { MuteCard() }
            }
            if (joined) { item { FriendsCard() }; item { TeamCard() } }
        },
        /* App */
        YouSection("app", "⚙", tr(KitR.string.you_sec_app),
            tr(KitR.string.you_sec_app_hint)) {
            item { ScreenSizeCard() }
            item { ScreenTurnCard() }
        },
        /* Privacy — what the app does with your data */
        YouSection("privacy", "🔒", tr(KitR.string.you_sec_privacy),
            tr(R.string.fw_you_privacy_hint)) {
            item {
                Card {
                    // Always four base bullets, plus the board bullet outside diary play and the
                    // ground bullet whenever the ground config is on, regardless of joining. For
                    // example, diary play with ground on gives five bullets.
                    Text(tr(R.string.fw_privacy_title), color = Tok.ink, fontWeight = FontWeight.Bold)
                    (listOf(R.string.fw_priv_1, R.string.fw_priv_2, R.string.fw_priv_3, R.string.fw_priv_4) +
                        (if (play != Play.DIARY) listOf(R.string.fw_priv_board) else emptyList()) +
                        (if (Kit.config.ground) listOf(R.string.fw_priv_ground) else emptyList())).forEach {
                        Text("• " + tr(it), color = Tok.inkDim, fontSize = 14.sp)
                    }
                }
            }
            if (joined) item { DeleteCard() }
        },
    )

    YouPage(
        title = tr(R.string.fw_you_title),
        sub = tr(R.string.fw_you_sub),
        sections = sections,
    )
}

/** Where the sensor configuration lives — what each sense contributes and how
 *  to grant it. */
@Composable
fun SensorsCard() {
    val ctx = LocalContext.current
    /* tick re-reads on/off after a change or a grant */
    var tick by remember { mutableIntStateOf(0) }
    // Remembers which sensor the in-flight permission request is for, because the launcher
    // callback receives only the grant map and would not otherwise know what to enable.
    var asking by remember { mutableStateOf<Sensor?>(null) }
    val ask = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        val s = asking
        // The grant map is ignored and Sensors.allowed is checked again, so a partial grant
        // enables the sensor only if allowed accepts it. A denial leaves it off.
        if (s != null && Sensors.allowed(ctx, s)) Field.set(ctx, s, true)
        // Cleared and ticked whatever the outcome, so the row re-reads its state even after a
        // denial.
        asking = null
        tick++
    }
    Card {
        Text(tr(R.string.fw_sensors_title), color = Tok.ink, fontWeight = FontWeight.Bold)
        Text(tr(R.string.fw_sensors_body), color = Tok.inkDim, fontSize = 13.sp)
        Spacer(Modifier.height(8.dp))
        // Changing tick makes key discard and rebuild the rows, which calls Sensors.has and
        // Field.isOn again for every sensor after a toggle or a permission result.
        key(tick) {
            Sensor.entries.forEach { s ->
                val has = Sensors.has(ctx, s)
                // A sensor stored as on but missing on this device still shows off, with its
                // switch disabled.
                val on = has && Field.isOn(ctx, s)
                val stateText = tr(if (on) R.string.fw_on else R.string.fw_off)
                // Merging descendants and setting stateDescription lets accessibility services
                // announce the icon, texts and switch as one item with its on or off state.
                Row(Modifier.fillMaxWidth().heightIn(min = 52.dp).semantics(mergeDescendants = true) { stateDescription = stateText },
                    verticalAlignment = Alignment.CenterVertically) {
                    Text(s.icon, fontSize = 20.sp)
                    Spacer(Modifier.width(10.dp))
                    Column(Modifier.weight(1f)) {
                        Text(s.title, color = if (has) Tok.ink else Tok.inkDim,
                            fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        // Without the part, the row shows the skip text instead of the sensor's
                        // own description.
                        Text(if (has) s.body else tr(R.string.fw_skip_no_part),
                            color = Tok.inkDim, fontSize = 12.sp)
                    }
                    // Turning off never needs permission. Turning on writes immediately only when
                    // allowed; otherwise asking is set before launch so the callback can finish
                    // the enable.
                    Switch(
                        checked = on,
                        enabled = has,
                        onCheckedChange = { want ->
                            if (!want) { Field.set(ctx, s, false); tick++ }
                            else if (Sensors.allowed(ctx, s)) { Field.set(ctx, s, true); tick++ }
                            else { asking = s; ask.launch(Sensors.needs(s).toTypedArray()) }
                        },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Tok.night,
                            checkedTrackColor = Tok.chorus,
                        ),
                    )
                }
            }
        }
    }
}

/** How points are earned, with the outbox count while not signed in. */
@Composable
private fun EarnCard(t: Totals) {
    val ctx = LocalContext.current
    Card {
        Text(tr(R.string.fw_hone_title), color = Tok.ink, fontWeight = FontWeight.Bold)
        Text(tr(R.string.fw_hone_body), color = Tok.inkDim, fontSize = 14.sp)
        Spacer(Modifier.height(6.dp))
        /* points still waiting in the outbox */
        if (!HoneAccount.signedIn(ctx)) {
            Text(tr(R.string.fw_hone_waiting, t.outbox),
                color = Tok.sky, fontSize = 13.sp)
        }
        Spacer(Modifier.height(6.dp))
        Text(tr(R.string.fw_two_ways), color = Tok.inkDim, fontSize = 14.sp)
        // Launches an ACTION_VIEW intent for a fixed web address, leaving the choice of handling
        // app to the system.
        TextButton(onClick = {
            ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://project-site.example/join")))
        }) { Text(tr(R.string.fw_join_go)) }
    }
}
