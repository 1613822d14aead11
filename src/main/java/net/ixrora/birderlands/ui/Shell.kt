/*
 * Builds the app's outer Compose layout. GameShell places caller content beside a side rail or
 * above a bottom bar; it holds no selection state itself, only reading the current tab id and
 * reporting picks through onTab. YouPage keeps the open section id in saveable state and shows, in
 * one lazy list, either a two-per-row grid of sections or that section's cards, with system back
 * returning to the grid. ScreenSizeCard lists the size choices, labels the first with this
 * device's computed auto scale as a percentage, and saves picks through UiSize.set.
 */
package net.ixrora.birderlands.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.tr

/** Tab id that the rail renders as the mode control instead of a plain rail item. */
const val MODE_TAB = "mode"

/**
 * Adaptive shell: a left navigation rail when [rail] is set, otherwise a bottom
 * navigation bar below the content.
 */
@Composable
fun GameShell(
    tabs: List<ShellTab>,
    current: String,
    rail: Boolean,
    onTab: (String) -> Unit,
    content: @Composable () -> Unit,
) {
    if (rail) {
        Row(Modifier.fillMaxSize().background(Tok.night)) {
            NavigationRail(containerColor = Tok.canopy) {
                // Equal weighted spacers above and below the items centre the tabs vertically in
                // the rail.
                Spacer(Modifier.weight(1f))
                tabs.forEach { tab ->
                    if (tab.id == MODE_TAB) {
                        // The mode tab gets neither current nor onTab here, so its selection and
                        // clicks never go through this shell's callback.
                        ModeRailItem()
                    } else {
                        val selected = current == tab.id
                        // Remembered per tab so the click lambda keeps its identity across
                        // recompositions until onTab or the tab itself changes.
                        val onClick = remember(onTab, tab) { { onTab(tab.id) } }
                        NavigationRailItem(
                            selected = selected,
                            onClick = onClick,
                            icon = { TabIcon(tab) },
                            label = { TabLabel(tab) },
                            colors = NavigationRailItemDefaults.colors(
                                selectedTextColor = Tok.chorus,
                                indicatorColor = Tok.bough,
                                unselectedTextColor = Tok.inkDim,
                            ),
                        )
                    }
                }
                Spacer(Modifier.weight(1f))
            }
            // Weight 1 gives the content all the width the rail leaves over.
            Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
                content()
            }
        }
    } else {
        Scaffold(
            containerColor = Tok.night,
            bottomBar = {
                NavigationBar(containerColor = Tok.canopy) {
                    // Bar items are built by NavigationBarTabs from the same tab list, current id
                    // and callback, so both layouts report picks the same way.
                    NavigationBarTabs(tabs, current, onTab)
                }
            },
        ) { pad ->
            // The content fills the area left over by the bottom bar.
            Box(
                Modifier
                    .padding(pad)
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) { content() }
        }
    }
}

/**
 * A sub-navigation page: a header and a two-column grid of sections, or the open
 * section with a back bar, its title and its cards.
 */
@Composable
fun YouPage(
    title: String,
    sub: String,
    sections: List<YouSection>,
    footer: String? = null,
) {
    // Saveable, so the open section survives configuration changes; null means the grid is
    // showing.
    var selectedId by rememberSaveable { mutableStateOf<String?>(null) }
    // Looked up on each composition: if the saved id matches no section in the current list,
    // active is null, the grid shows and back handling is off.
    val active = sections.firstOrNull { it.id == selectedId }

    // System back closes the open section.
    BackHandler(enabled = active != null) { selectedId = null }

    LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (active == null) {
            // Top level: header, then the sub-page card grid (2 per row), then footer.
            item { YouPageHeader(title, sub) }
            // Pairs sections into rows, so five sections give rows of 2, 2 and 1; each row is a
            // single lazy item, and a tap stores the tapped id.
            sections.chunked(2).forEach { row ->
                item { SectionRow(row, selectedId) { selectedId = it } }
            }
            if (footer != null) item { YouPageFooter(footer) }
        } else {
            // In a sub-page: back bar + the section title, then its cards.
            item { SectionBack { selectedId = null } }
            item { SectionTitle(active) }
            // Passes this list's scope so the section adds its own items into the same lazy list,
            // between the title and the end item.
            active.cards(this)
            item { SectionEnd() }
        }
    }
}

/**
 * UI size picker: "Auto", scaled from the smallest screen width and the font scale,
 * plus manual size choices. A pick is stored through [UiSize.set].
 */
@Composable
fun ScreenSizeCard() {
    val ctx = LocalContext.current
    // What Auto would resolve to on THIS device (smallest dimension + font scale).
    val cfg = ctx.resources.configuration
    // Computed from the live configuration, so the Auto label follows rotation-independent width
    // and font scale changes; a result of 1.1 shows as 110.
    val auto = UiSize.auto(cfg.smallestScreenWidthDp, cfg.fontScale)
    // Labels are matched to UiSize.CHOICES by index, so the first choice is shown as Auto and
    // CHOICES can have at most five entries or names[i] fails.
    val names = listOf(
        tr(R.string.ui_size_auto, Math.round(auto * 100)),
        tr(R.string.ui_size_small),
        tr(R.string.ui_size_standard),
        tr(R.string.ui_size_large),
        tr(R.string.ui_size_larger),
    )
    Card {
        Text(tr(R.string.ui_size_title), color = Tok.ink, fontWeight = FontWeight.Bold)
        Text(
            tr(R.string.ui_size_body),
            color = Tok.inkDim, fontSize = 13.sp,
        )
        Spacer(Modifier.height(10.dp))
        UiSize.CHOICES.forEachIndexed { i, v ->
            val sel = UiSize.choice == v
            // Selection is read from UiSize.choice on each composition, so exactly the stored
            // choice gets the filled dot and highlight.
            val dot = if (sel) "● " else "○ "
            // Keyed on context and value so each row keeps a stable click lambda; the pick is
            // stored through UiSize.set rather than local state.
            val onPick = remember(ctx, v) { { UiSize.set(ctx, v) } }
            Text(
                dot + names[i],
                // Full-width touch row.
                modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp)
                    .heightIn(min = 48.dp)
                    .background(
                        if (sel) Tok.chorus else Tok.bough,
                        RoundedCornerShape(24.dp),
                    )
                    .clickable(onClick = onPick)
                    .padding(horizontal = 18.dp, vertical = 14.dp),
                color = if (sel) Tok.night else Tok.ink,
                fontWeight = if (sel) FontWeight.ExtraBold else FontWeight.Normal,
            )
        }
    }
}
