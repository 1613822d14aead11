package net.ixrora.fieldwork

import android.app.Activity
import android.os.Looper
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import net.ixrora.fieldwork.data.Field
import net.ixrora.fieldwork.engine.Kinds
import net.ixrora.fieldwork.sense.Scan
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @Test
    fun walksTheOnboardingIntoTheTabs() {
        val a = startMain()
        click(a, R.string.fw_welcome_go)
        click(a, R.string.fw_ob_next)
        click(a, R.string.fw_ob_not_now)
        click(a, R.string.fw_ob_start)
        assertTrue(Field.welcomed(a))
        assertTrue(shownTexts(a).toString(), a.getString(R.string.fw_log_title) in shownTexts(a))
        click(a, R.string.fw_tab_finds)
        val progress = a.getString(R.string.fw_finds_progress, 0, Kinds.ALL.size)
        assertTrue(shownTexts(a).toString(), progress in shownTexts(a))
        // Each other tab opens its own screen; the map is left out, as MapLibre's native renderer
        // does not load on this host.
        for ((tab, shown) in listOf(R.string.fw_tab_towns to a.getString(R.string.fw_towns_title),
                R.string.fw_tab_you to a.getString(R.string.fw_you_sensors))) {
            click(a, tab)
            assertTrue(shownTexts(a).toString(), shown in shownTexts(a))
        }
    }

    @Test
    @OptIn(ExperimentalComposeUiApi::class)
    fun scanNowOpensTheResults() {
        Field.welcome(RuntimeEnvironment.getApplication())
        val a = startMain()
        val done = Scan.state.value.done
        click(a, R.string.fw_scan_now)
        // The scan runs off the main thread; with no sensor switched on it ends at once.
        val until = System.currentTimeMillis() + 10_000
        while (Scan.state.value.done == done && System.currentTimeMillis() < until) Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
        composeRoot(a).measureAndLayoutForTest()
        assertTrue(a.getString(R.string.fw_scan_result_title) in shownTexts(a))
        assertTrue(shownTexts(a).toString(), a.getString(R.string.fw_scan_total, 0) in shownTexts(a))
        click(a, R.string.fw_back)
        assertTrue(a.getString(R.string.fw_log_title) in shownTexts(a))
    }
}

/** Taps the clickable node that shows the string [res], as a user's tap does. */
@OptIn(ExperimentalComposeUiApi::class)
fun click(activity: Activity, res: Int) {
    val text = activity.getString(res)
    val node = composeRoot(activity).semanticsOwner.getAllSemanticsNodes(true).first { n ->
        n.config.getOrNull(SemanticsActions.OnClick) != null &&
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.endsWith(text) }
    }
    node.config[SemanticsActions.OnClick].action!!.invoke()
    shadowOf(Looper.getMainLooper()).idle()
    composeRoot(activity).measureAndLayoutForTest()
    shadowOf(Looper.getMainLooper()).idle()
}
