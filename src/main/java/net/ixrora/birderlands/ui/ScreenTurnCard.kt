/*
 * Shows a rounded card with a title, a body text and one tappable row for each ScreenTurn choice.
 * The selected row is held in local state, seeded from the stored choice. On a tap the radio mark
 * moves at once, and ScreenTurn.set then stores the choice and applies it. The file-level JvmName
 * gives the class generated for this file the name ScreenTurnKt.
 */
@file:JvmName("ScreenTurnKt")

package net.ixrora.birderlands.ui

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.tr

/** The screen-turn card, two radios (follow / upside). */
@Composable
fun ScreenTurnCard() {
    val ctx = LocalContext.current
    // remember keeps this seed across recompositions. A choice changed elsewhere is not picked up
    // while the card stays in composition.
    var mode by remember { mutableStateOf(ScreenTurn.mode(ctx)) }
    Column(
        Modifier.fillMaxWidth().background(Tok.canopy, RoundedCornerShape(18.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text("🔄 ${tr(R.string.turn_title)}", color = Tok.ink, fontWeight = FontWeight.Bold)
        Text(tr(R.string.turn_body), color = Tok.inkDim, fontSize = 13.sp)
        // Each pair ties a choice to its label resource, and the list order is the order the rows
        // are shown in.
        for ((m, res) in listOf(ScreenTurn.Mode.FOLLOW to R.string.turn_follow,
                                ScreenTurn.Mode.UPSIDE to R.string.turn_upside)) {
            val sel = mode == m
            // Rows are at least 44dp tall. The selected row gets a filled mark, the Tok.chorus
            // colour and bold text.
            Text(
                ((if (sel) "◉ " else "○ ") + tr(res)),
                Modifier.fillMaxWidth().heightIn(min = 44.dp).clickable {
                        // Local state changes even when the context is not an Activity. In that
                        // case nothing is stored or applied, so the mark can differ from the saved
                        // choice.
                        mode = m
                        (ctx as? Activity)?.let { ScreenTurn.set(it, m) }
                    }.padding(vertical = 12.dp),
                color = if (sel) Tok.chorus else Tok.ink, fontSize = 14.sp,
                fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}
