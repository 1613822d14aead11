/*
 * Supplies stateless Compose building blocks that give screens a shared look, pairing fixed sizes,
 * rounded shapes and Tok colours with text or content from the caller. The containers pass a
 * composable lambda through, while the text pieces draw straight into whatever layout calls them.
 */
package net.ixrora.birderlands.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ── Reusable styled composables ───────────────────────────────────────────

/** A canopy-coloured card container. */
@Composable
fun Card(content: @Composable ColumnScope.() -> Unit) {
    // Background comes before padding, so the 14dp inset sits inside the rounded canopy fill and
    // children stack top-down, start-aligned.
    Column(
        modifier            = Modifier.fillMaxWidth().background(Tok.canopy, RoundedCornerShape(18.dp)).padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content             = content,
    )
}

/** A chip — coloured short label. */
@Composable
fun Chip(text: String, color: Color) {
    // Background before padding makes a bough pill around the text with a 10dp by 4dp inset; only
    // the text colour varies.
    Text(
        text     = text,
        modifier = Modifier
            .background(Tok.bough, RoundedCornerShape(12.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color    = color,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Emits three siblings with no wrapping layout, so they stack only inside a caller's Column and
 * would overlap in a Box.
 */
@Composable
fun Title(t: String, sub: String) {
    Text(t, color = Tok.ink, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold)
    Text(sub, color = Tok.inkDim, fontSize = 13.sp)
    // Leaves a 16dp gap between the subtitle and whatever follows.
    Spacer(Modifier.height(16.dp))
}

/** A coloured call-to-action button. */
@Composable
fun BigButton(
    text: String,
    color: Color = Tok.chorus,
    primary: Boolean = true,
    onClick: () -> Unit,
) {
    // With primary false the fill turns bough, the text inkDim and clicking is disabled, so
    // onClick never fires; clipping before background and clickable rounds both the fill and the
    // ripple.
    Text(
        text     = text,
        modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp).clip(RoundedCornerShape(26.dp))
            .background(if (primary) color else Tok.bough)
            .clickable(enabled = primary, onClick = onClick)
            .semantics { role = Role.Button }
            .padding(16.dp),
        color     = if (primary) Tok.night else Tok.inkDim,
        fontSize = 17.sp, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center,
    )
}

/**
 * Top-centred page with a bounded content width.
 * Pass hasFooter = true to enlarge the bottom padding, clearing the footer.
 */
@Composable
fun ReadablePage(
    hasFooter: Boolean = false,
    content: @Composable () -> Unit,
) {
    // The outer box fills the screen only to centre the page horizontally at the top.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter,
    ) {
        // Caps the page at 760dp wide; hasFooter=true raises the bottom inset from 16dp to 84dp.
        Box(
            modifier = Modifier
                .widthIn(max = 760.dp)
                .fillMaxHeight()
                .padding(
                    start = 16.dp,
                    top = 16.dp,
                    end = 16.dp,
                    bottom = if (hasFooter) 84.dp else 16.dp,
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Content sits at top-start inside the padding, and several children would overlap
            // because this is a Box.
            content()
        }
    }
}
