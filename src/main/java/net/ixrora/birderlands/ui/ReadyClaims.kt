/*
 * Makes a first read of the patch state through PatchesApi after optional preparation steps. It
 * also counts the cells whose claim is "ok" or "queue".
 *
 * Renders a scrollable sheet of claimable cells from a JSON payload and lets the user claim each
 * cell or join its queue. It reads "cells", "today" and "claim_cost" from the payload. For each
 * cell it finds a centre point and the nearest town name, and shows how long ago it was last
 * active and, when a position is given, how far away it is. Claims run on the IO dispatcher from a
 * coroutine scope tied to the composition. Success calls onChanged so the caller can reload the
 * data, and failure stores a note shown under the header.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.ixrora.birderlands.data.PatchesApi
import net.ixrora.birderlands.data.Towns
import net.ixrora.birderlands.engine.macro.Grid
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.net.Server
import net.ixrora.birderlands.tr
import org.json.JSONObject

/** A first read of the patch state. */
object ReadyClaims {
    /** Leaves contests mode if active, syncs the days, then returns the /ready result;
     *  each step's failure is swallowed, and null is returned if reading fails. */
    fun load(ctx: Context): JSONObject? = runCatching {
        // Each inner runCatching keeps a failed mode or sync call from stopping the read that
        // follows.
        if (Mode.contests(ctx)) runCatching { PatchesApi.mode(ctx, true) }
        runCatching { PatchesApi.syncDays(ctx) }
        PatchesApi.ready()
    }.getOrNull()

    /** How many cells this read finds held (ok|queue). */
    fun count(o: JSONObject?): Int =
        o?.optJSONArray("cells")?.let { a ->
            (0 until a.length()).count {
                val c = a.getJSONObject(it).optString("claim")
                // A cell without a claim gives an empty string and is not counted. A null input or
                // a missing cells array gives 0.
                c in setOf("ok", "queue")
            }
        } ?: 0
}

/**
 * Sheet listing the cells that are ready to claim, each with a claim or
 * queue action and a link to show it on the map.
 */
@Composable
fun ReadyPanel(
    data: JSONObject?,
    here: Pair<Double, Double>?,
    modifier: Modifier,
    onOpen: (String) -> Unit,
    onChanged: () -> Unit,
    onClose: () -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the cell id of the claim in flight, or null when idle; every Action is enabled only
    // while this is null, so at most one claim runs at a time.
    var busy by remember { mutableStateOf<String?>(null) }
    // Last failure message; each new attempt clears it before the request starts.
    var note by remember { mutableStateOf<String?>(null) }
    // Caps the sheet at 70% of screen height, e.g. 800dp gives 560dp, and longer content scrolls
    // inside that cap.
    val maxSheetHeight = (LocalConfiguration.current.screenHeightDp * 0.70f).dp
    Column(
        modifier
            .padding(12.dp)
            .fillMaxWidth()
            .heightIn(max = maxSheetHeight)
            .background(Tok.canopy, RoundedCornerShape(20.dp))
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
            Text(
                "⚑ ${tr(R.string.patch_ready_title)}",
                Modifier.weight(1f), color = Tok.ink,
                fontSize = 20.sp, fontWeight = FontWeight.ExtraBold,
            )
            TextButton(onClose) { Text("✕", color = Tok.ink) }
        }
        Text(tr(R.string.patch_ready_hint), color = Tok.inkDim, fontSize = 13.sp)
        note?.let { Text(it, color = Tok.alarm, fontSize = 13.sp) }
        val cells = data?.optJSONArray("cells")
        // Null data, a missing array and an empty array all show the empty message; return@Column
        // leaves only this content lambda, so the header and close button still render.
        if (cells == null || cells.length() == 0) {
            Text(tr(R.string.patch_ready_empty), color = Tok.ink, fontSize = 14.sp)
            return@Column
        }
        val today = data.optLong("today")
        // Falls back to 20 when the payload has no claim_cost; the same value labels the button
        // and is sent with the claim.
        val cost = data.optInt("claim_cost", 20)
        for (i in 0 until cells.length()) {
            val row = cells.getJSONObject(i)
            val cell = row.getString("cell")
            val (lat, lon) = Grid.center(cell)
            val name = Towns.nearest(lat, lon)?.name ?: tr(R.string.mapscreen_wilderness)
            // Difference in the payload's day units, e.g. today 19500 and last 19498 gives 2 and
            // the "ago" text; a missing "last" reads as 0, so the result equals today.
            val staleDays = (today - row.optLong("last")).toInt()
            val recent = when {
                // Zero or negative counts, meaning a last value at or after today, both show the
                // "today" text.
                staleDays <= 0 -> tr(R.string.patch_ready_today)
                staleDays == 1 -> tr(R.string.patch_ready_yesterday)
                else -> tr(R.string.patch_ready_ago, staleDays)
            }
            val away = if (here != null) {
                // Below 10 km one decimal is kept (3.14 → "3.1"), otherwise the value is rounded
                // to whole kilometres (12.6 → "13"); format uses the default locale.
                val km = km(here.first, here.second, lat, lon)
                "  ·  " + tr(R.string.patch_ready_away,
                    if (km < 10) "%.1f".format(km) else "%.0f".format(km))
            } else ""
            Column(
                Modifier.fillMaxWidth()
                    .background(Tok.bough, RoundedCornerShape(16.dp))
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(name, color = Tok.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text(
                    tr(R.string.patch_ready_days, row.optInt("days")) + "  ·  " + recent + away,
                    color = Tok.inkDim, fontSize = 13.sp,
                )
                // clickable comes before the padding, so the whole padded area of at least 44dp
                // responds to taps.
                Text(
                    "🗺 " + tr(R.string.patch_ready_show),
                    Modifier.heightIn(min = 44.dp).clickable { onOpen(cell) }.padding(vertical = 12.dp),
                    color = Tok.chorus, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                )
                // Only "ok" and "queue" get a button; any other value, including "" when the key
                // is absent, is turned into text by reason.
                when (row.optString("claim")) {
                    "ok" -> Action(
                        tr(R.string.patch_ready_claim, cost), busy == null,
                    ) {
                        scope.launch {
                            busy = cell
                            note = null
                            // Any exception is caught; a Server.Failed supplies its code, and
                            // every other failure is reported as "offline".
                            runCatching {
                                withContext(Dispatchers.IO) {
                                    PatchesApi.claim(ctx, cell, cost, "PUBLIC")
                                }
                            }.onSuccess { onChanged() }
                                .onFailure {
                                    note = reason((it as? Server.Failed)?.code ?: "offline", null)
                                }
                            // Runs after success or failure alike, re-enabling all actions.
                            busy = null
                        }
                    }
                    "queue" -> Action(
                        tr(R.string.patch_line_join, cost), busy == null,
                    ) {
                        scope.launch {
                            busy = cell
                            note = null
                            runCatching {
                                withContext(Dispatchers.IO) {
                                    // Joining the queue sends the same claim call with the same
                                    // arguments as the "ok" branch; only the button label differs.
                                    PatchesApi.claim(ctx, cell, cost, "PUBLIC")
                                }
                            }.onSuccess { onChanged() }
                                .onFailure {
                                    note = reason((it as? Server.Failed)?.code ?: "offline", null)
                                }
                            busy = null
                        }
                    }
                    else -> Text(
                        reason(row.optString("claim"), null),
                        color = Tok.gold, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

/** Great-circle distance in kilometres. */
private fun km(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    // Mean Earth radius in kilometres.
    val r = 6371.0
    val dLat = Math.toRadians(lat2 - lat1)
    val dLon = Math.toRadians(lon2 - lon1)
    // Haversine term: the square of half the chord between the points on a unit sphere.
    val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
        (Math.sin(dLon / 2) * Math.sin(dLon / 2))
    // Central angle 2·asin(√a) times the radius; two points one degree of latitude apart give
    // about 111.2 km.
    return r * 2 * Math.asin(Math.sqrt(a))
}
