package net.ixrora.fieldwork

import android.app.Activity
import android.hardware.SensorManager
import android.os.Looper
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import net.ixrora.birderlands.ui.Play
import net.ixrora.birderlands.ui.PlayStyle
import net.ixrora.fieldwork.data.Field
import net.ixrora.fieldwork.engine.Kinds
import net.ixrora.fieldwork.engine.Sensor
import net.ixrora.fieldwork.sense.Scan
import net.ixrora.fieldwork.ui.findName
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @Test
    fun walksTheOnboardingIntoTheTabs() {
        val a = startMain()
        click(a, R.string.fw_welcome_go)
        click(a, R.string.fw_ob_next)
        click(a, R.string.fw_ob_not_now)
        click(a, R.string.fw_ob_start)
        click(a, R.string.fw_style_survey_title)
        assertTrue(Field.welcomed(a))
        assertTrue(shownTexts(a).toString(), a.getString(R.string.fw_log_title) in shownTexts(a))
        click(a, R.string.fw_tab_finds)
        // Field is kept for the process, so another test's finds may already count here.
        val met = Field.totals.value.met.keys.count { Kinds.of(it) != null }
        val progress = a.getString(R.string.fw_finds_progress, met, Kinds.ALL.size)
        assertTrue(shownTexts(a).toString(), progress in shownTexts(a))
        // Each other tab opens its own screen.
        for ((tab, shown) in listOf(R.string.fw_tab_map to a.getString(R.string.fw_map_cells, Field.totals.value.cells.size),
                R.string.fw_tab_towns to a.getString(R.string.fw_towns_title),
                R.string.fw_tab_you to a.getString(R.string.fw_you_sensors))) {
            click(a, tab)
            assertTrue(shownTexts(a).toString(), shown in shownTexts(a))
        }
    }

    @Test
    fun scanRevealsItsFindsThenTheResults() {
        val app = RuntimeEnvironment.getApplication()
        Field.welcome(app)
        PlayStyle.set(app, Play.BEAUTY)
        Field.set(app, Sensor.LIGHT, true)
        val sm = shadowOf(app.getSystemService(SensorManager::class.java))
        val light = ShadowSensor.newInstance(android.hardware.Sensor.TYPE_LIGHT)
        sm.addSensor(light)
        val a = startMain()
        val done = Scan.state.value.done
        click(a, R.string.fw_scan_now)
        // The scan reads the light sensor off the main thread for 1.5 s; daylight is fed meanwhile.
        val until = System.currentTimeMillis() + 10_000
        while (Scan.state.value.done == done && System.currentTimeMillis() < until) {
            sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, floatArrayOf(5000f)).build())
            Thread.sleep(50)
        }
        settle(a)
        // findName gives back the raw id when the find has no name.
        assertTrue(shownTexts(a).toString(), findName("light_day") != "light_day" && findName("light_day") in shownTexts(a))
        click(a, R.string.fw_reveal_done)
        assertTrue(a.getString(R.string.fw_scan_result_title) in shownTexts(a))
        val points = Scan.state.value.total
        assertTrue(points > 0 && a.getString(R.string.fw_scan_total, points) in shownTexts(a))
        click(a, R.string.fw_back)
        assertTrue(a.getString(R.string.fw_log_title) in shownTexts(a))
    }
}

/** Taps the clickable node that shows, or is described by, the string [res], as a user's tap does. */
fun click(activity: Activity, res: Int) = click(activity, activity.getString(res))

/** Taps the clickable node that shows, or is described by, [text], as a user's tap does. */
@OptIn(ExperimentalComposeUiApi::class)
fun click(activity: Activity, text: String) {
    val node = composeRoot(activity).semanticsOwner.getAllSemanticsNodes(true).first { n ->
        n.config.getOrNull(SemanticsActions.OnClick) != null &&
            (n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).any { it.endsWith(text) }
    }
    node.config[SemanticsActions.OnClick].action!!.invoke()
    settle(activity)
}

/** Runs the main looper's waiting tasks and lays out the result; a bounded run, as an endless
 *  animation keeps posting frames. */
@OptIn(ExperimentalComposeUiApi::class)
fun settle(activity: Activity) {
    val looper = shadowOf(Looper.getMainLooper())
    repeat(2) {
        var n = 0
        while (!looper.isIdle && n++ < 500) looper.runOneTask()
        composeRoot(activity).measureAndLayoutForTest()
    }
}
