/*
 * Builds the app's outer Compose layout. GameShell places caller content beside a side rail or
 * above a bottom bar; it holds no selection state itself, only reading the current tab id and
 * reporting picks through onTab. Its mode control shows the app's switch words and icons, and the
 * first switch into a mode shows that mode's intro in place of the content until its OK. YouPage keeps the open section id in saveable state and shows, in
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
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.ixrora.birderlands.Kit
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
    // The mode whose intro shows in place of the content, null while none does.
    val intro = remember { mutableStateOf<Boolean?>(null) }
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
                        ModeRailItem(intro)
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
                ShellContent(intro, content)
            }
        }
    } else {
        Scaffold(
            containerColor = Tok.night,
            bottomBar = {
                NavigationBar(containerColor = Tok.canopy) {
                    // Bar items are built by NavigationBarTabs from the same tab list, current id
                    // and callback, so both layouts report picks the same way.
                    NavigationBarTabs(tabs, current, onTab, intro)
                }
            },
        ) { pad ->
            // The content fills the area left over by the bottom bar.
            Box(
                Modifier
                    .padding(pad)
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) { ShellContent(intro, content) }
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

/** The bar's items: every tab but [MODE_TAB] reports its pick through [onTab]. */
@Composable
private fun RowScope.NavigationBarTabs(
    tabs: List<ShellTab>, current: String, onTab: (String) -> Unit, intro: MutableState<Boolean?>,
) {
    tabs.forEach { tab ->
        if (tab.id == MODE_TAB) {
            val (on, flip) = modeToggle(intro)
            NavigationBarItem(
                selected = on,
                onClick = flip,
                icon = { ModeIcon(on) },
                label = { Text(modeLabel(on), fontSize = 11.sp, maxLines = 1) },
                modifier = Modifier.semantics { contentDescription = modeWord(Kit.config.play.switchDesc) },
                colors = NavigationBarItemDefaults.colors(indicatorColor = Tok.bough, unselectedTextColor = Tok.inkDim),
            )
        } else {
            val onClick = remember(onTab, tab) { { onTab(tab.id) } }
            NavigationBarItem(
                selected = current == tab.id,
                onClick = onClick,
                icon = { TabIcon(tab) },
                label = { TabLabel(tab) },
                colors = NavigationBarItemDefaults.colors(
                    selectedTextColor = Tok.chorus,
                    indicatorColor = Tok.bough,
                    unselectedTextColor = Tok.inkDim,
                ),
            )
        }
    }
}

/** The rail's mode control: a tap switches between contests and calm through [Mode.set]. */
@Composable
private fun ModeRailItem(intro: MutableState<Boolean?>) {
    val (on, flip) = modeToggle(intro)
    NavigationRailItem(
        selected = on,
        onClick = flip,
        icon = { ModeIcon(on) },
        label = { Text(modeLabel(on), fontSize = 11.sp, maxLines = 1) },
        modifier = Modifier.semantics { contentDescription = modeWord(Kit.config.play.switchDesc) },
        colors = NavigationRailItemDefaults.colors(indicatorColor = Tok.bough, unselectedTextColor = Tok.inkDim),
    )
}

/** The stored mode as state, and a toggle that stores the other one; the first switch into a
 *  mode sets [intro] to it. */
@Composable
private fun modeToggle(intro: MutableState<Boolean?>): Pair<Boolean, () -> Unit> {
    val ctx = LocalContext.current
    var on by remember { mutableStateOf(Mode.contests(ctx)) }
    return on to { on = !on; Mode.set(ctx, on); if (!Mode.introSeen(ctx, on)) intro.value = on }
}

/** The shell's content, or the intro of the mode in [intro] until its OK marks it seen. */
@Composable
private fun ShellContent(intro: MutableState<Boolean?>, content: @Composable () -> Unit) {
    val ctx = LocalContext.current
    val m = intro.value
    if (m == null) content() else ModeIntro(m) { Mode.introDone(ctx, m); intro.value = null }
}

/** The app's switch word, or the kit's own where the app gives none. */
private fun modeWord(id: Int) = tr(if (id != 0) id else R.string.mode_pick)

private fun modeLabel(on: Boolean) = modeWord(if (on) Kit.config.play.switchOn else Kit.config.play.switchOff)

/** The app's icon of the mode, or the kit's own where the app gives none. */
private fun modeIcon(on: Boolean) =
    if (on) Kit.config.play.contestIcon.ifEmpty { "⚔" } else Kit.config.play.calmIcon.ifEmpty { "🐦" }

@Composable
private fun ModeIcon(on: Boolean) {
    Text(modeIcon(on), fontSize = 20.sp)
}

/** A mode's intro with an OK; its free text where the config has no ground. */
@Composable
private fun ModeIntro(on: Boolean, onOk: () -> Unit) {
    val w = Kit.config.play
    val free = !Kit.config.ground
    val text = if (on) (if (free) w.contestFree else w.contestIntro) else (if (free) w.calmFree else w.calmIntro)
    Column(
        Modifier.fillMaxWidth().padding(16.dp).background(Tok.canopy, RoundedCornerShape(20.dp)).padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("${modeIcon(on)} ${modeLabel(on)}", color = Tok.ink, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
        Text(tr(text), color = Tok.ink, fontSize = 15.sp)
        BigButton(tr(R.string.intro_ok), onClick = onOk)
    }
}

/** The tab's emoji icon, with a badge while the tab has something to ask. */
@Composable
private fun TabIcon(tab: ShellTab) {
    BadgedBox(badge = { if (tab.asks) Badge(containerColor = Tok.alarm) }) {
        Text(tab.icon, fontSize = 20.sp)
    }
}

@Composable
private fun TabLabel(tab: ShellTab) {
    Text(tab.label, fontSize = 11.sp, maxLines = 1)
}

@Composable
private fun YouPageHeader(title: String, sub: String) {
    Column(Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp)) { Title(title, sub) }
}

/** One row of the grid: up to two section cards side by side, a lone card keeping half the width. */
@Composable
private fun SectionRow(row: List<YouSection>, selectedId: String?, onPick: (String) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        row.forEach { section ->
            Column(
                Modifier.weight(1f).heightIn(min = 120.dp)
                    .background(if (section.id == selectedId) Tok.bough else Tok.canopy, RoundedCornerShape(18.dp))
                    .clickable { onPick(section.id) }
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(section.icon, fontSize = 26.sp)
                Text(section.title, color = Tok.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text(section.hint, color = Tok.inkDim, fontSize = 12.sp)
            }
        }
        if (row.size == 1) Spacer(Modifier.weight(1f))
    }
}

@Composable
private fun YouPageFooter(footer: String) {
    Text(footer, Modifier.fillMaxWidth().padding(16.dp), color = Tok.inkDim, fontSize = 12.sp, textAlign = TextAlign.Center)
}

/** The back bar of an open section. */
@Composable
private fun SectionBack(onBack: () -> Unit) {
    Text(
        "← " + tr(R.string.you_back),
        Modifier.padding(horizontal = 8.dp).heightIn(min = 48.dp).clickable(onClick = onBack)
            .padding(horizontal = 8.dp, vertical = 14.dp),
        color = Tok.chorus, fontSize = 15.sp, fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun SectionTitle(section: YouSection) {
    Column(Modifier.padding(horizontal = 16.dp)) {
        Text(section.icon + " " + section.title, color = Tok.ink, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
        Text(section.hint, color = Tok.inkDim, fontSize = 13.sp)
    }
}

/** Room after the last card of an open section. */
@Composable
private fun SectionEnd() {
    Spacer(Modifier.height(24.dp))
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
