/*
 * Drives a first-run flow from a single integer page index held in composition state.
 * FieldOnboarding draws a progress row and picks one page composable from that index. Each page
 * gets a callback that only sets the next index. The pages emit their content straight into the
 * caller's Column, so its 16 dp spacing falls between their elements. The location page moves on
 * from either the permission result or its skip link, and the last page hands control out through
 * onDone.
 */
package net.ixrora.fieldwork.ui

import android.Manifest
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.ixrora.birderlands.tr
import net.ixrora.birderlands.ui.BigButton
import net.ixrora.birderlands.ui.Card
import net.ixrora.birderlands.ui.Tok
import net.ixrora.fieldwork.R

/**
 * First-run onboarding in four pages: welcome, sensor choice, location
 * permission and a short tour. Back steps back a page.
 */
@Composable
fun FieldOnboarding(onDone: () -> Unit) {
    // Page index from 0 to 3. It changes only through the page callbacks below and the Back
    // handler, so it moves one page at a time.
    var step by remember { mutableIntStateOf(0) }
    // Back steps back a page; on the first page it falls through to the system.
    BackHandler(enabled = step > 0) { step-- }

    // System-bar padding comes after the background, so the night colour also fills behind the
    // status and navigation bars.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Tok.night)
            .statusBarsPadding()
            .navigationBarsPadding(),
        contentAlignment = Alignment.TopCenter,
    ) {
    // Scroll is applied before padding, so the inset scrolls with the content. The top inset is 40
    // dp because the two paddings add up.
    Column(
        // Capped width so the pages are not stretched on wide screens.
        modifier = Modifier
            .widthIn(max = 560.dp)
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp)
            .padding(top = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Four dots match the four branches below. For example, at step 2 the first three dots are
        // filled and the third is drawn wide.
        Dots(step, 4)

        // The else branch covers step 3. Nothing here raises the index past it, because Tour ends
        // through onDone instead.
        when (step) {
            0 -> Hello(onStart = { step = 1 })

            1 -> PickSensors(onNext = { step = 2 })

            2 -> Where(onNext = { step = 3 })

            else -> Tour(onDone)
        }
    }
    }
}

@Composable
private fun Hello(onStart: () -> Unit) {
    // Clip comes before background, so the canopy colour is painted as a circle.
    Box(
        modifier = Modifier.size(96.dp).clip(CircleShape).background(Tok.canopy),
        contentAlignment = Alignment.Center,
    ) { Text("📡", fontSize = 48.sp) }
    Text(
        tr(R.string.fw_welcome_title),
        color = Tok.ink,
        fontSize = 34.sp,
        fontWeight = FontWeight.ExtraBold,
    )
    Text(
        tr(R.string.fw_welcome_sub),
        color = Tok.inkDim,
        fontSize = 16.sp,
    )
    Card {
        TourRow("📡", tr(R.string.fw_welcome_1))
        TourRow("🏕", tr(R.string.fw_welcome_2))
        TourRow("🕊", tr(R.string.fw_welcome_3))
    }
    BigButton("📡  ${tr(R.string.fw_welcome_go)}", onClick = onStart)
}

@Composable
private fun PickSensors(onNext: () -> Unit) {
    Text(
        "🧭  ${tr(R.string.fw_sensors_title)}",
        color = Tok.ink,
        fontSize = 28.sp,
        fontWeight = FontWeight.ExtraBold,
    )
    Text(
        tr(R.string.fw_welcome_3),
        color = Tok.ink,
        fontSize = 17.sp,
    )
    SensorsCard()
    // The button advances unconditionally, since onNext takes nothing from SensorsCard.
    BigButton(tr(R.string.fw_ob_next), onClick = onNext)
}

@Composable
private fun Where(onNext: () -> Unit) {
    // Whatever the user answers, the onboarding moves on.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { onNext() }
    Text(
        "🗺  ${tr(R.string.fw_ob_where_title)}",
        color = Tok.ink,
        fontSize = 28.sp,
        fontWeight = FontWeight.ExtraBold,
    )
    Text(
        tr(R.string.fw_ob_where_body),
        color = Tok.ink,
        fontSize = 17.sp,
    )
    // Fine and coarse location are requested together in one launch, and the callback above runs
    // once for the whole batch.
    BigButton(
        "📍  ${tr(R.string.fw_ob_where_button)}",
        onClick = {
            launcher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                ),
            )
        },
    )
    // Skip advances the same way without asking, so reaching the tour says nothing about whether
    // location was granted.
    Skip(onNext)
}

/**
 * Final page. onDone is passed through unchanged, so step stays at 3, and Back still returns to
 * the location page while this is shown.
 */
@Composable
private fun Tour(onDone: () -> Unit) {
    Text(
        "✨  ${tr(R.string.fw_ob_ready_title)}",
        color = Tok.ink,
        fontSize = 28.sp,
        fontWeight = FontWeight.ExtraBold,
    )
    TourRow("📡", tr(R.string.fw_ob_ready_scan))
    TourRow("🚶", tr(R.string.fw_ob_ready_walk))
    TourRow("📘", tr(R.string.fw_ob_ready_finds))
    TourRow("🗺", tr(R.string.fw_ob_ready_map))
    BigButton(tr(R.string.fw_ob_start), onClick = onDone)
}

@Composable
private fun TourRow(emoji: String, label: String) {
    // Clip comes before background and padding, so the rounded canopy fill covers the 14 dp inset.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Tok.canopy)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(52.dp).clip(CircleShape).background(Tok.bough),
            contentAlignment = Alignment.Center,
        ) { Text(emoji, fontSize = 26.sp) }
        Spacer(Modifier.width(14.dp))
        // The weight gives the label whatever width is left after the icon and spacer, so long
        // text wraps instead of pushing the row wider.
        Text(label, color = Tok.ink, fontSize = 16.sp, modifier = Modifier.weight(1f))
    }
}

/**
 * Draws count markers. Every index up to current is coloured, and only current is widened from 10
 * dp to 24 dp. If current is outside 0 until count, no dot is widened, and a negative current
 * colours none.
 */
@Composable
private fun Dots(current: Int, count: Int) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        repeat(count) { i ->
            Box(
                modifier = Modifier
                    .size(width = if (i == current) 24.dp else 10.dp, height = 10.dp)
                    .clip(CircleShape)
                    .background(if (i <= current) Tok.chorus else Tok.twig),
            )
        }
    }
}

@Composable
private fun Skip(onSkip: () -> Unit) {
    // clickable sits before padding, so the whole padded area takes the tap, not just the text.
    Text(
        tr(R.string.fw_ob_not_now),
        color = Tok.inkDim,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp) // minimum touch height
            .clickable(onClick = onSkip)
            .padding(12.dp),
    )
}
