/*
 * Renders the patch panel for one map cell and a summary of the player's own patches, both driven
 * by JSON objects that the server returns. PatchPanel loads a cell's state on the IO dispatcher
 * into remembered state. It then branches on its "pending" and "seen" fields to show claim,
 * defence, battle, fortify, sight or release controls. Each control sends its server call through
 * the local act helper, which toggles busy, reloads the cell and calls onChanged so the parent can
 * refresh. Refusal codes from Server.Failed, or "offline" for any other error, are turned into
 * text by reason. The small composables below are shared building blocks for these screens.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.ixrora.birderlands.data.LevelsApi
import net.ixrora.birderlands.data.PatchesApi
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.net.Server
import net.ixrora.birderlands.tr
import org.json.JSONObject

/**
 * Most state is keyed on cell, so moving to another cell clears the loaded info, the note, the
 * claimed banner and any open prompts. busy is not keyed and carries over.
 */
@Composable
fun PatchPanel(cell: String, onChanged: () -> Unit) {
  val ctx = LocalContext.current
  val scope = rememberCoroutineScope()
  var info by remember(cell) { mutableStateOf<JSONObject?>(null) }
  var note by remember(cell) { mutableStateOf<String?>(null) }
  var busy by remember { mutableStateOf(false) }
  var claimed by remember(cell) { mutableStateOf(false) }
  var releasing by remember(cell) { mutableStateOf(false) }
  var sightPrompt by remember(cell) { mutableStateOf(false) }
  val haptic = LocalHapticFeedback.current

  // Fetches the cell again, off the main thread. Any exception becomes a null info, so the panel
  // falls back to its loading line and shows the offline note in place of the spinner text.
  fun reload() = scope.launch {
    info = runCatching { withContext(Dispatchers.IO) { PatchesApi.cell(cell) } }.getOrNull()
    // Without a note, a failed load would leave the panel waiting forever.
    if (info == null) note = tr(R.string.beta_invite_offline)
  }

  // Runs one server mutation with busy set, so every Action that checks !busy is disabled
  // meanwhile. reload is launched as its own coroutine and is not awaited, so busy clears before
  // fresh info arrives.
  fun act(block: () -> JSONObject) = scope.launch {
    busy = true
    note = null
    val res = runCatching { withContext(Dispatchers.IO) { block() } }
    if (res.isSuccess) {
      reload()
      onChanged()
    }
    // A Server.Failed carries a refusal code for reason. Any other throwable, such as an IO error,
    // is shown as "offline". info is the last loaded state, which reason reads for day counts.
    res.exceptionOrNull()?.let {
      note = reason((it as? Server.Failed)?.code ?: "offline", info)
    }
    busy = false
  }

  // Loads once per cell value. A cell change re-keys the effect and cancels the previous load.
  LaunchedEffect(cell) { reload() }

  // While info is null, only the status line is drawn. It shows the failure note if the load
  // failed, or else the checking text, and the composable returns early.
  val p = info ?: run {
    Text("… ${note ?: tr(R.string.patch_checking)}", color = Tok.inkDim, fontSize = 14.sp)
    return
  }

  // claimed is set only by the WILD claim success path. The banner then stays above the panel
  // until the cell changes, even after the reload shows the patch as MINE.
  if (claimed) {
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .background(Tok.gold, RoundedCornerShape(16.dp))
        .padding(16.dp),
    ) {
      Text(
        "⚑ " + tr(R.string.patch_claimed),
        color = Tok.night,
        fontSize = 20.sp,
        fontWeight = FontWeight.ExtraBold,
      )
    }
  }
  // Points come as a double and are truncated, so 37.9 shows as 37. A missing field gives NaN,
  // which toInt turns into 0.
  val hp = p.optDouble("points").toInt()

  Column(
    modifier = Modifier
      .fillMaxWidth()
      .border(1.dp, Tok.twig, RoundedCornerShape(16.dp))
      .padding(12.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
  ) {
    Text("🔥 " + tr(R.string.patch_points_line, hp, p.optInt("days"), p.optLong("strength")),
      color = Tok.inkDim, fontSize = 13.sp)

    // A pending cell shows only queue details and the claim-line option. return@Column skips the
    // seen branches and the final note line, which is why the note is drawn here as well.
    if (p.optBoolean("pending")) {
      Text("⏳ " + tr(R.string.patch_pending_other), color = Tok.ink, fontWeight = FontWeight.Bold)
      if (p.optInt("line") > 0) {
        Text(tr(R.string.patch_line_count, p.optInt("line")), color = Tok.inkDim, fontSize = 13.sp)
      }
      // A null or absent in_line counts as not queued. A positive value is the player's place in
      // the line.
      val inLine = if (p.isNull("in_line")) 0 else p.optInt("in_line")
      if (inLine > 0) {
        Text("✓ " + tr(R.string.patch_line_place, inLine), color = Tok.chorus, fontWeight = FontWeight.Bold)
      } else if (p.optString("claim") == "queue") {
        // Joining the line is a normal claim with the advertised cost, which defaults to 20, and
        // always with PUBLIC visibility.
        Action(tr(R.string.patch_line_join, p.optInt("claim_cost", 20)), !busy) {
          act { PatchesApi.claim(ctx, cell, p.optInt("claim_cost", 20), "PUBLIC") }
        }
      } else {
        // An empty claim code is shown as the need_days reason.
        Text(reason(p.optString("claim").ifEmpty { "need_days" }, p),
          color = Tok.gold, fontSize = 14.sp, fontWeight = FontWeight.Bold)
      }
      note?.let { Text(it, color = Tok.alarm, fontSize = 13.sp) }
      return@Column
    }

    // "WILD" is an unclaimed cell and "MINE" is the player's own patch. Any other value, including
    // an empty one, is treated as a patch held by someone else.
    when (p.optString("seen")) {
      "WILD" -> {
        Text("○ " + tr(R.string.patch_wild), color = Tok.ink, fontWeight = FontWeight.Bold)
        val can = p.optString("claim", "")
        if (can == "ok") {
          val cost = p.optInt("claim_cost", 20)
          // The visibility picked here is local until the claim is sent. It starts as PUBLIC for
          // each cell.
          var vis by remember(cell) { mutableStateOf("PUBLIC") }
          Text(tr(R.string.patch_claim_cost, cost), color = Tok.inkDim, fontSize = 13.sp)
          VisChips(vis) { vis = it }
          Action(tr(R.string.patch_claim), !busy) {
            // This path is written inline rather than through act because success also fires a
            // long-press haptic and raises the claimed banner. Its busy and note handling matches
            // act.
            scope.launch {
              busy = true
              note = null
              runCatching { withContext(Dispatchers.IO) { PatchesApi.claim(ctx, cell, cost, vis) } }
                .onSuccess {
                  haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                  claimed = true
                  reload()
                  onChanged()
                }
                .onFailure { note = reason((it as? Server.Failed)?.code ?: "offline", info) }
              busy = false
            }
          }
        } else {
          // The claim button stays visible but disabled. With no claim code, a "contests" value of
          // false gives contests_off, and anything else, including a missing flag, gives
          // need_days.
          Action(tr(R.string.patch_claim), false) {}
          Text(reason(can.ifEmpty { if (!p.optBoolean("contests", true)) "contests_off" else "need_days" }, p),
            color = Tok.gold, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
      }
      "MINE" -> {
        // getJSONObject throws if "patch" is absent, so a MINE response is expected to carry it.
        val patch = p.getJSONObject("patch")
        // value is a fraction shown as a percentage, so 0.734 displays as 73.
        Text("◆ " + tr(R.string.patch_yours, (100 * patch.optDouble("value")).toInt()),
          color = Tok.chorus, fontWeight = FontWeight.Bold)
        if (patch.optBoolean("settling_in")) {
          Text(tr(R.string.patch_settling_now), color = Tok.inkDim, fontSize = 13.sp)
        }
        // A pending patch shows its report progress, where confirm_reports defaults to 2. Only a
        // settled patch gets the bolster row, whose callback reloads and notifies the parent.
        if (patch.optBoolean("pending")) {
          Text(
            "⏳ " + tr(R.string.patch_pending_mine, patch.optInt("pending_reports"), patch.optInt("confirm_reports", 2), patch.optInt("pending_hours")),
            color = Tok.gold, fontSize = 14.sp, fontWeight = FontWeight.Bold,
          )
          if (patch.optInt("line") > 0) {
            Text(tr(R.string.patch_line_count, patch.optInt("line")), color = Tok.inkDim, fontSize = 13.sp)
          }
        } else {
          BolsterRow(patch, hp) { reload(); onChanged() }
        }
        // The battle cases are checked in order. An answer owed gives defend or retreat, a
        // declined answer shows retreating, a running battle lets the keeper add burn, and with no
        // battle the keeper gets visibility and release controls.
        val b = patch.optJSONObject("battle")
        if (b != null && b.optBoolean("must_answer")) {
          // retreat_keep is taken from the top-level object, not from the battle, and defaults to
          // 50.
          val keep = p.optInt("retreat_keep", 50)
          AnswerLong(b, keep, busy) { defend: Boolean ->
            act { PatchesApi.answer(ctx, cell, defend) }
          }
        } else if (b != null && b.optString("answer") == "decline") {
          Text("↩ " + tr(R.string.patch_retreating), color = Tok.dawn, fontWeight = FontWeight.Bold)
        } else if (b != null) {
          Text("⚔ " + tr(R.string.patch_battle_keeper, b.optInt("day"), b.optInt("of"), b.optInt("my_burn")),
            color = Tok.dawn, fontWeight = FontWeight.Bold)
          BurnMore(hp, busy) { n -> act { PatchesApi.burn(ctx, cell, n) } }
        } else {
          // Visibility changes here go straight to the server with each chip tap. There is no
          // local selection as in the claim flow.
          VisChips(patch.optString("visibility")) { v -> act { PatchesApi.visibility(ctx, cell, v) } }
          Spacer(Modifier.height(20.dp))
          // Release takes two steps. The first tap only opens the confirmation row, and it is
          // disabled while busy or right after a claim.
          if (!releasing) {
            Text(
              tr(R.string.patch_release),
              color = Tok.inkDim,
              fontSize = 13.sp,
              modifier = Modifier
                .heightIn(min = 44.dp)
                .clickable(enabled = !busy && !claimed) { releasing = true }
                .padding(vertical = 12.dp),
            )
          } else {
            Text(tr(R.string.patch_release_ask), color = Tok.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
              Text(tr(R.string.patch_keep), color = Tok.night, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center,
                modifier = Modifier
                  .weight(1f)
                  .heightIn(min = 48.dp)
                  .background(Tok.chorus, RoundedCornerShape(24.dp))
                  .clickable { releasing = false }
                  .padding(vertical = 13.dp))
              Text(tr(R.string.patch_release_yes), color = Tok.alarm, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                modifier = Modifier
                  .weight(1f)
                  .heightIn(min = 48.dp)
                  .border(1.dp, Tok.alarm, RoundedCornerShape(24.dp))
                  .clickable(enabled = !busy) {
                    // The prompt is closed before the call, so a failure shows the note rather
                    // than leaving the confirmation open.
                    releasing = false
                    act { PatchesApi.release(ctx, cell) }
                  }
                  .padding(vertical = 13.dp))
            }
          }
        }
      }
      else -> {
        // Fortifying is offered on a cell someone else holds when the server allows it.
        // fortify_gain defaults to 50, and my_fortify, if present, is the player's stake so far,
        // truncated.
        if (p.optBoolean("can_fortify")) {
          Text("⛨ " + tr(R.string.patch_fortify), color = Tok.sky, fontWeight = FontWeight.Bold)
          Text(tr(R.string.patch_fortify_body, p.optInt("fortify_gain", 50)), color = Tok.inkDim, fontSize = 13.sp)
          if (p.has("my_fortify")) {
            Text("✓ " + tr(R.string.patch_fortify_mine, p.optDouble("my_fortify").toInt()),
              color = Tok.chorus, fontSize = 13.sp)
          }
          BurnMore(hp, busy) { n -> act { LevelsApi.fortify(cell, n) } }
        }

        // Android's optString turns a JSON null into the text "null", so both that and an empty
        // string fall back to the generic taken label.
        val keeper = p.optString("keeper").ifEmpty { null }.takeIf { it != "null" }
        Text("■ " + (keeper?.let { tr(R.string.patch_held_by, it) } ?: tr(R.string.patch_taken)),
          color = Tok.ink, fontWeight = FontWeight.Bold)

        val sight = p.optJSONObject("sight")
        // Sight controls appear only for a team cell with a sight object. Their three states are
        // on (with an off link), a confirmation prompt, and off (with a link that opens the
        // prompt).
        if (p.optBoolean("team") && sight != null) {
          val lockDays = sight.optInt("lock_days", 7)
          if (sight.optBoolean("on")) {
            if (p.has("walls")) {
              Text("🧱 " + p.optInt("walls"), color = Tok.ink, fontWeight = FontWeight.Bold)
            }
            Text(tr(R.string.sight_on), color = Tok.inkDim, fontSize = 13.sp)
            Text(
              tr(R.string.sight_turn_off),
              color = Tok.sky,
              fontSize = 14.sp,
              fontWeight = FontWeight.Bold,
              modifier = Modifier
                .heightIn(min = 44.dp)
                .clickable(enabled = !busy) {
                  // The sight calls take no cell or context, unlike the other PatchesApi calls
                  // here.
                  act { PatchesApi.sight(false) }
                }
                .padding(vertical = 12.dp),
            )
          } else if (sightPrompt) {
            Text("🧱 " + tr(R.string.sight_title), color = Tok.ink, fontWeight = FontWeight.Bold)
            Text(tr(R.string.sight_body, lockDays), color = Tok.inkDim, fontSize = 13.sp)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
              Text(tr(R.string.sight_not_now), color = Tok.ink, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                modifier = Modifier
                  .weight(1f)
                  .heightIn(min = 48.dp)
                  .border(1.dp, Tok.inkDim, RoundedCornerShape(24.dp))
                  .clickable { sightPrompt = false }
                  .padding(vertical = 13.dp))
              Text(tr(R.string.sight_turn_on), color = Tok.night, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center,
                modifier = Modifier
                  .weight(1f)
                  .heightIn(min = 48.dp)
                  .background(Tok.chorus, RoundedCornerShape(24.dp))
                  .clickable(enabled = !busy) {
                    sightPrompt = false
                    act { PatchesApi.sight(true) }
                  }
                  .padding(vertical = 13.dp))
            }
          } else {
            // A positive days_left shows the remaining truce before the sight link.
            if (sight.optInt("days_left") > 0) {
              Text(tr(R.string.sight_truce_left, sight.optInt("days_left")),
                color = Tok.inkDim, fontSize = 13.sp)
            }
            Text(
              "🧱 " + tr(R.string.sight_title),
              color = Tok.sky,
              fontSize = 14.sp,
              fontWeight = FontWeight.Bold,
              modifier = Modifier
                .heightIn(min = 44.dp)
                .clickable { sightPrompt = true }
                .padding(vertical = 12.dp),
            )
          }
        }

        // An existing battle object here means the player is the challenger, so they can only add
        // more burn.
        val b = p.optJSONObject("battle")
        if (b != null) {
          Text("⚔ " + tr(R.string.patch_battle_challenger, b.optInt("day"), b.optInt("of"), b.optInt("my_burn")),
            color = Tok.dawn, fontWeight = FontWeight.Bold)
          BurnMore(hp, busy) { n -> act { PatchesApi.burn(ctx, cell, n) } }
        } else {
          // With no battle, "ok" opens the challenge form. Any other non-empty code except
          // team_sight is shown as a reason, and team_sight or an empty code shows nothing.
          val ch = p.optString("challenge", "")
          if (ch == "ok") {
            // Burn and the long toggle are remembered per cell. The starting burn is min_burn,
            // default 25, read once, so later reloads do not reset a value the player has changed.
            var burn by remember(cell) { mutableIntStateOf(p.optInt("min_burn", 25)) }
            var long by remember(cell) { mutableStateOf(false) }
            val longFee = p.optInt("long_fee", 50)
            // This picks the JSON key and its default for the body text: long_days, default 7, or
            // battle_days, default 2.
            val days = if (long) "long_days" to 7 else "battle_days" to 2
            Text(tr(R.string.patch_challenge_body, p.optInt(days.first, days.second)), color = Tok.inkDim, fontSize = 13.sp)
            // Ceiling: the points left once the long-battle fee is paid.
            Stepper(tr(R.string.patch_burn), burn, p.optInt("min_burn", 25),
              maxOf(hp - (if (long) longFee else 0), 0)) { burn = it }
            Row(
              Modifier
                .fillMaxWidth()
                .heightIn(min = 44.dp)
                .clickable { long = !long },
              verticalAlignment = Alignment.CenterVertically,
            ) {
              Text(if (long) "☑" else "☐", color = Tok.chorus, fontSize = 22.sp, modifier = Modifier.padding(end = 10.dp))
              Text(tr(R.string.patch_long_toggle, p.optInt("long_days", 7), longFee),
                color = Tok.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            if (long) Text(tr(R.string.patch_long_note, p.optInt("retreat_keep", 50)), color = Tok.inkDim, fontSize = 13.sp)
            // The total cost must fit the points. With 100 points, a burn of 75 plus the long fee
            // of 50 is 125, so the button is disabled until burn drops to 50.
            Action(tr(R.string.patch_challenge), !busy && burn + (if (long) longFee else 0) <= hp) {
              act { PatchesApi.challenge(ctx, cell, burn, long) }
            }
          } else if (ch.isNotEmpty() && ch != "team_sight") {
            Text(reason(ch, p), color = Tok.inkDim, fontSize = 13.sp)
          }
        }
      }
    }
    // This shows the last refusal or offline note below every non-pending state.
    note?.let { Text(it, color = Tok.alarm, fontSize = 13.sp) }
  }
}

/**
 * Shows the owed answer to a challenge. Defend acts on one tap, while retreat needs a second tap
 * once the label has switched to its confirm text in the alarm colour.
 */
@Composable
private fun AnswerLong(battle: JSONObject, retreatKeep: Int, busy: Boolean, answer: (Boolean) -> Unit) {
  var sureRetreat by remember { mutableStateOf(false) }
  Text("⚔ " + tr(R.string.patch_answer_title), color = Tok.dawn, fontWeight = FontWeight.Bold)
  Text(tr(R.string.patch_answer_body, battle.optInt("of"), retreatKeep), color = Tok.ink, fontSize = 14.sp)
  // An answer_days_left of zero or less, or a missing value, picks the "today" text.
  Text(
    tr(if (battle.optLong("answer_days_left") <= 0L) R.string.patch_answer_today else R.string.patch_answer_tomorrow),
    color = Tok.inkDim, fontSize = 13.sp,
  )
  Action("⛨ " + tr(R.string.patch_defend), !busy) { answer(true) }
  Text(
    "↩ " + tr(if (sureRetreat) R.string.patch_retreat_sure else R.string.patch_retreat),
    color = if (sureRetreat) Tok.alarm else Tok.inkDim,
    fontWeight = FontWeight.Bold,
    textAlign = TextAlign.Center,
    modifier = Modifier
      .fillMaxWidth()
      .heightIn(min = 44.dp)
      .clickable(enabled = !busy) { if (sureRetreat) answer(false) else sureRetreat = true }
      .padding(vertical = 12.dp),
  )
}

/**
 * Lets the player add burn to a running battle. It starts at 25 and the button is enabled only
 * while n is within 1..max, so with 0 points it stays disabled.
 */
@Composable
private fun BurnMore(max: Int, busy: Boolean, burn: (Int) -> Unit) {
  var n by remember { mutableIntStateOf(25) }
  Text(tr(R.string.patch_sealed), color = Tok.inkDim, fontSize = 12.sp)
  Stepper(tr(R.string.patch_add_burn), n, 1, max) { n = it }
  Action(tr(R.string.patch_add_burn_go), !busy && n in 1..max) { burn(n) }
}

/**
 * Steps by 25 in either direction. Minus clamps at min, so 40 with min 25 gives 25. Plus clamps at
 * the larger of min and max, so when max is below min the value cannot rise past min.
 */
@Composable
private fun Stepper(label: String, value: Int, min: Int, max: Int, set: (Int) -> Unit) {
  Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
    Text(label, color = Tok.inkDim, fontSize = 14.sp, modifier = Modifier.weight(1f))
    Text("−", color = Tok.chorus, fontSize = 24.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
      modifier = Modifier.size(44.dp).clickable { set(maxOf(min, value - 25)) }.padding(top = 4.dp))
    Text("$value", color = Tok.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
      modifier = Modifier.width(64.dp))
    Text("+", color = Tok.chorus, fontSize = 24.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
      modifier = Modifier.size(44.dp).clickable { set(minOf(maxOf(min, max), value + 25)) }.padding(top = 4.dp))
  }
}

/**
 * Offers the three visibility values the server uses. A value that matches none of them highlights
 * no chip, and a tap reports the raw value.
 */
@Composable
private fun VisChips(value: String, set: (String) -> Unit) {
  Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
    listOf("PUBLIC" to R.string.patch_vis_public, "FRIENDS" to R.string.patch_vis_friends, "ONLY_ME" to R.string.patch_vis_only_me)
      .forEach { (v, label) ->
        val on = v == value
        Text(
          (if (on) "◆ " else "") + tr(label),
          color = if (on) Tok.night else Tok.ink,
          fontSize = 13.sp,
          fontWeight = FontWeight.Bold,
          textAlign = TextAlign.Center,
          modifier = Modifier
            .weight(1f)
            .heightIn(min = 44.dp)
            .background(if (on) Tok.chorus else Tok.bough, RoundedCornerShape(22.dp))
            .clickable { set(v) }
            .padding(vertical = 12.dp),
        )
      }
  }
}

/**
 * A full-width pill button. When disabled it is greyed and ignores taps, but it still takes its
 * space.
 */
@Composable
fun Action(text: String, enabled: Boolean, onClick: () -> Unit) {
  Text(
    text,
    color = if (enabled) Tok.night else Tok.inkDim,
    fontWeight = FontWeight.ExtraBold,
    textAlign = TextAlign.Center,
    modifier = Modifier
      .fillMaxWidth()
      .heightIn(min = 48.dp)
      .background(if (enabled) Tok.chorus else Tok.bough, RoundedCornerShape(24.dp))
      .clickable(enabled = enabled, onClick = onClick)
      .padding(vertical = 13.dp),
  )
}

/** Human reasons for the server's refusal codes. */
fun reason(code: String, p: JSONObject?): String {
  // Days held, taken from the loaded state, with 0 when no state is passed. Only need_days reads
  // it.
  val d = p?.optInt("days") ?: 0
  return when (code) {
    "settling_in" -> tr(R.string.patch_settling_now)
    "team_battle" -> tr(R.string.sight_team_battle)
    "offline" -> tr(R.string.beta_invite_offline)
    "team_sight" -> tr(R.string.sight_refused)
    "locked" -> tr(R.string.patch_locked)
    "burn_too_low" -> tr(R.string.patch_too_low)
    "pending" -> tr(R.string.patch_pending_other)
    "not_enough_points" -> tr(R.string.patch_not_enough)
    "battle_on" -> tr(R.string.patch_battle_on)
    "stake_too_low" -> tr(R.string.patch_too_low)
    "muted" -> tr(R.string.mute_overlay_card)
    "contests_off" -> tr(R.string.patch_contests_off)
    "need_days" -> if (p?.optString("seen") == "WILD") tr(R.string.patch_need_one_day)
      else tr(R.string.patch_need_more_days, ((p?.optInt("need_days_challenge", 4) ?: 4) - d).coerceAtLeast(1))
    "reopens" -> tr(R.string.patch_reopens)
    "in_line" -> tr(R.string.patch_in_line)
    else -> tr(R.string.beta_err_other, code)
  }
}

/** Your patches: where you stand, at a glance. */
@Composable
fun PatchesSummary() {
  // Shows the cached copy at once, then replaces it with a fresh load. A failed load keeps the
  // cache, and with no data at all nothing is drawn.
  val ctx = LocalContext.current
  var mineState by remember { mutableStateOf(PatchesApi.cachedMine(ctx)) }
  LaunchedEffect(Unit) { runCatching { withContext(Dispatchers.IO) { PatchesApi.mine(ctx) } }.getOrNull()?.let { mineState = it } }
  val mine = mineState ?: return

  Column(
    modifier = Modifier
      .fillMaxWidth()
      .background(Tok.canopy, RoundedCornerShape(20.dp))
      .padding(16.dp),
    verticalArrangement = Arrangement.spacedBy(6.dp),
  ) {
    Text(
      tr(R.string.patch_summary_title),
      color = Tok.ink,
      fontSize = 20.sp,
      fontWeight = FontWeight.ExtraBold,
    )
    // Points are truncated to a whole number as in the panel.
    Text(tr(R.string.patch_summary_points, mine.optDouble("points").toInt()),
      color = Tok.gold, fontWeight = FontWeight.Bold)
    val patches = mine.optJSONArray("patches")
    if (patches == null || patches.length() == 0) {
      Text(tr(R.string.patch_summary_none), color = Tok.inkDim, fontSize = 13.sp)
    } else {
      for (i in 0 until patches.length()) {
        val patch = patches.getJSONObject(i)
        val v = patch.optString("visibility")
        // Any visibility other than FRIENDS or ONLY_ME, including a missing one, is listed as
        // public.
        val label = when (v) {
          "FRIENDS" -> tr(R.string.patch_vis_friends)
          "ONLY_ME" -> tr(R.string.patch_vis_only_me)
          else -> tr(R.string.patch_vis_public)
        }
        val b = patch.optJSONObject("battle")
        // A patch that needs an answer gets the answer tag, any other battle gets a bare sword,
        // and no battle adds nothing.
        val attacked = when {
          b != null && b.optBoolean("must_answer") -> " · ⚔ " + tr(R.string.patch_summary_answer)
          patch.optJSONObject("battle") != null -> " · ⚔"
          else -> ""
        }
        Text(
          "◆ " + tr(R.string.patch_summary_row, (100 * patch.optDouble("value")).toInt(), label) + attacked,
          color = Tok.ink,
          fontSize = 14.sp,
        )
      }
    }
    // The count of cells being attacked is shown only when the list is present and non-empty.
    val atk = mine.optJSONArray("attacking")
    if (atk != null && atk.length() > 0) {
      Text("⚔ " + tr(R.string.patch_summary_attacking, atk.length()),
        color = Tok.dawn, fontSize = 14.sp)
    }
  }
}
