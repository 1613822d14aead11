/*
 * Steps through a list of finds, one full-screen card at a time, using a remembered index that the
 * button, the skip effect and the back handler act on. Each find's id is looked up in Kinds to get
 * the card data, and finds whose id has no entry are passed over. The portrait's grow animation is
 * keyed on the find's id, so it replays whenever the index moves to a new card. The glow pulse
 * runs the whole time the screen is shown.
 */
package net.ixrora.fieldwork.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.ixrora.birderlands.tr
import net.ixrora.birderlands.ui.BigButton
import net.ixrora.birderlands.ui.Tok
import net.ixrora.fieldwork.R
import net.ixrora.fieldwork.engine.Found
import net.ixrora.fieldwork.engine.Kinds

/**
 * Full-screen reveal of newly found kinds, shown one card at a time.
 *
 * Each card swells into a circular portrait framed in its rarity colour,
 * followed by its name, rarity, sensor and the points it earned.
 * [onDone] is called after the last card, on back, or right away when
 * there is nothing to show.
 */
@Composable
fun NewFindReveal(finds: List<Found>, onDone: () -> Unit) {
    // onDone runs from an effect instead of during composition, and the early return leaves
    // nothing on screen.
    if (finds.isEmpty()) {
        LaunchedEffect(Unit) { onDone() }
        return
    }
    // Index of the card currently shown; restarts when the list changes.
    val index = remember(finds) { mutableIntStateOf(0) }
    // Back ends the whole reveal, not just the current card.
    BackHandler(onBack = onDone)
    // coerceIn keeps the read in range, so with 3 finds an index of 3 reads the card at index 2.
    val found = finds[index.intValue.coerceIn(0, finds.size - 1)]
    // A find of an unknown kind is skipped.
    val card = Kinds.of(found.id) ?: run {
        // The effect is keyed on the find, so each unknown find advances the index once, and the
        // next composition shows the following card. If the unknown find is the last one, onDone
        // runs instead. For example, with 3 finds where the second is unknown, index 1 becomes 2.
        LaunchedEffect(found) {
            if (index.intValue < finds.size - 1) index.intValue++ else onDone()
        }
        // Nothing is drawn for the skipped find while its effect moves on.
        return
    }

    // The portrait swells from 40% to full size with a springy settle.
    val grow = remember(found.id) { Animatable(0.4f) }
    // A new Animatable is made at 0.4 for each new find id, and the spring runs it to 1. Two finds
    // in a row with the same id keep the already grown value and do not replay.
    LaunchedEffect(found.id) {
        grow.animateTo(1f, spring(dampingRatio = 0.45f, stiffness = 220f))
    }
    // The glow alpha moves from 0.18 to 0.38 over 1100 ms and then back, so one full pulse takes
    // 2200 ms. It is read as the outer circle's alpha.
    val glow by rememberInfiniteTransition(label = "glow").animateFloat(
        initialValue = 0.18f,
        targetValue = 0.38f,
        animationSpec = infiniteRepeatable(
            tween(1100),
            RepeatMode.Reverse,
        ),
        label = "g",
    )
    // With 3 finds, only index 2 counts as last. It picks the button label and what the button
    // does.
    val last = index.intValue >= finds.size - 1

    Column(
        Modifier
            .fillMaxSize()
            // rarity colour fading into the night background
            .background(
                Brush.verticalGradient(
                    listOf(card.rarity.color.copy(alpha = 0.55f), Tok.night),
                ),
            )
            // consume taps without any indication
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) {}
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // header: title and, for several finds, the position in the list
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                tr(R.string.fw_find_new),
                Modifier
                    .weight(1f)
                    // announced politely to accessibility services
                    .semantics { liveRegion = LiveRegionMode.Polite },
                color = Tok.ink,
                fontSize = 26.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            // The count is shown 1-based: index 0 of 3 passes 1 and 3 to the string.
            if (finds.size > 1) {
                Text(
                    tr(R.string.fw_reveal_count, index.intValue + 1, finds.size),
                    color = Tok.inkDim,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        // This spacer and the one below the points split the spare height equally, which centres
        // the portrait block between the header and the button.
        Spacer(Modifier.weight(1f))

        // the frame: a pulsing glow behind the circular portrait
        Box(
            Modifier
                .fillMaxWidth(0.72f)
                .widthIn(max = 300.dp)
                .aspectRatio(1f)
                .scale(grow.value),
            contentAlignment = Alignment.Center,
        ) {
            // The glow circle fills the frame, and the portrait circle covers 74% of it, leaving a
            // ring of (1 − 0.74) / 2 = 13% of the width on each side.
            Box(
                Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .background(card.rarity.color.copy(alpha = glow)),
            )
            Box(
                Modifier
                    .fillMaxSize(0.74f)
                    .clip(CircleShape)
                    .background(
                        Brush.verticalGradient(listOf(Tok.bough, Tok.canopy)),
                    )
                    .border(4.dp, card.rarity.color, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // The kind's icon is drawn as text.
                Text(card.icon, fontSize = 96.sp)
            }
        }

        Spacer(Modifier.height(20.dp))
        Text(
            findName(card.id),
            color = Tok.ink,
            fontSize = 30.sp,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
        )
        // the rarity is named, not only shown by colour
        Text(
            "◆".repeat(card.rarity.ordinal + 1) + " " + card.rarity.label,
            color = card.rarity.color,
            fontSize = 17.sp,
            fontWeight = FontWeight.ExtraBold,
        )
        // The sensor's icon and title sit together on one line.
        Text(
            "${card.sensor.icon} ${card.sensor.title}",
            Modifier.padding(top = 4.dp),
            color = Tok.inkDim,
            fontSize = 14.sp,
        )

        // the points this find earned
        Text(
            "+${found.points}",
            Modifier.padding(top = 14.dp),
            color = Tok.gold,
            fontSize = 34.sp,
            fontWeight = FontWeight.ExtraBold,
        )
        // The joined message sits below the points and is the same on every card.
        Text(
            tr(R.string.fw_reveal_joined),
            Modifier.padding(top = 4.dp),
            color = Tok.inkDim,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )

        // This spacer balances the one above the portrait.
        Spacer(Modifier.weight(1f))

        // The label depends on last, so the final card offers to finish instead of moving on.
        BigButton(
            if (last) tr(R.string.fw_reveal_done) else tr(R.string.fw_reveal_next),
        ) {
            // Raising the index recomposes the screen with the next find, which restarts the grow
            // animation through its id key.
            if (last) onDone() else index.intValue++
        }
    }
}
