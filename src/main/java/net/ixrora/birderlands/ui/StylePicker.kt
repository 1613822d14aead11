/*
 * Lets the user choose a play style with the app's PlayWords: one tappable row per style, FULL only
 * where the config has ground, and for a user who had already played a button that keeps FULL.
 * StyleCard shows the current style in the You tab and opens the picker through its caller.
 */
package net.ixrora.birderlands.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.ixrora.birderlands.Kit
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.tr

/** A style's icon, title and body from the app's PlayWords. */
private fun words(p: Play): Triple<String, Int, Int> = Kit.config.play.let { w ->
    when (p) {
        Play.DIARY -> Triple(w.diaryIcon, w.diaryTitle, w.diaryBody)
        Play.BEAUTY -> Triple(w.calmIcon, w.calmTitle, w.calmBody)
        Play.FULL -> Triple(w.contestIcon, w.contestTitle, w.fullBody)
    }
}

/** The play-style picker; a choice is stored through [PlayStyle.set], then [onDone] runs. */
@Composable
fun StylePicker(onDone: () -> Unit) {
    val ctx = LocalContext.current
    // A stored mode without a stored style means the user played before the styles existed.
    val existing = Mode.asked(ctx) && !PlayStyle.chosen(ctx)
    Box(Modifier.fillMaxSize().background(Tok.night), contentAlignment = Alignment.TopCenter) {
        Column(
            Modifier.widthIn(max = 560.dp).fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Title(tr(R.string.style_title), tr(if (existing) R.string.style_existing_body else R.string.style_body))
            // FULL is left out without ground, as PlayStyle.get would turn it into BEAUTY.
            Play.entries.filter { it != Play.FULL || Kit.config.ground }.forEach { p ->
                val (icon, title, body) = words(p)
                Column(
                    Modifier.fillMaxWidth().background(Tok.canopy, RoundedCornerShape(18.dp))
                        .clickable { PlayStyle.set(ctx, p); onDone() }.padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(icon, fontSize = 26.sp)
                    Text(tr(title), color = Tok.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    Text(tr(body), color = Tok.inkDim, fontSize = 13.sp)
                }
            }
            if (existing) BigButton(tr(R.string.style_keep)) { PlayStyle.keep(ctx); onDone() }
            Text(tr(Kit.config.play.footer), Modifier.fillMaxWidth(), color = Tok.inkDim, fontSize = 12.sp,
                textAlign = TextAlign.Center)
        }
    }
}

/** The You tab's play-style card: the current style; a tap runs [onOpen] to show the picker. */
@Composable
fun StyleCard(onOpen: () -> Unit) {
    val play by PlayStyle.now.collectAsState()
    val (icon, title, _) = words(play)
    Column(
        Modifier.fillMaxWidth().background(Tok.canopy, RoundedCornerShape(18.dp)).clickable(onClick = onOpen)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(tr(R.string.style_card_title), color = Tok.ink, fontWeight = FontWeight.Bold)
        Text("$icon ${tr(title)}", color = Tok.inkDim, fontSize = 13.sp)
    }
}
