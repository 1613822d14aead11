package net.ixrora.fieldwork

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import kotlin.coroutines.ContinuationInterceptor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun opensOnTheWelcome() {
        val activity = startMain()
        val texts = shownTexts(activity)
        assertTrue(texts.toString(), activity.getString(R.string.fw_welcome_1) in texts)
    }
}

/** The activity startMain started last, whose content is dropped when the next one starts. */
private var last: ComponentActivity? = null
private val started = ArrayList<ActivityController<MainActivity>>()

/** Starts MainActivity as the launcher does (App is the manifest's application) and settles it.
 *  The content of the one started before is dropped first, as one left showing, even from an
 *  earlier test, follows the process's state: a scan's reveal would animate in it without end.
 *  Then the host is given what a device has for WorkManager's jobs: a battery that is not low, a
 *  validated network, and WorkManager started for this test's app, as the manifest's startup
 *  provider starts it on a device (Robolectric runs no manifest providers; a fresh instance drops
 *  an earlier test's). */
fun startMain(): Activity {
    // Compose's frame dispatcher lives for the whole run, while the choreographer's callbacks are
    // cleared between tests; a frame it asked for in an earlier test never comes and recomposition
    // would wait for it, so that frame is run here (it does nothing when none is pending).
    val main = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    (AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }
        .get(main) as Choreographer.FrameCallback).doFrame(SystemClock.uptimeMillis() * 1_000_000)
    last?.setContent {}
    val app = RuntimeEnvironment.getApplication()
    app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
        .putExtra(BatteryManager.EXTRA_SCALE, 100))
    val net = app.getSystemService(ConnectivityManager::class.java)
    shadowOf(net).setNetworkCapabilities(net.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    })
    WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().build()))
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    started += controller
    last = controller.get()
    shadowOf(Looper.getMainLooper()).idle()
    return controller.get()
}

/** Ends the activities that startMain started, and runs what that posts (a bounded run). A screen
 *  left running would react to a later test's work, and Robolectric drops what it posts when that
 *  test ends, which leaves Compose's UI dispatcher waiting for good. The lifecycle is ended by hand,
 *  which stops Compose's recomposer and its effects: destroy() would also remove the window, and
 *  Compose's detach needs androidx.core's ktx classes, which the build does not hold. */
fun endMain() {
    started.forEach { (it.pause().stop().get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_DESTROY) }
    started.clear()
    val looper = shadowOf(Looper.getMainLooper())
    var n = 0
    while (!looper.isIdle && n++ < 500) looper.runOneTask()
}

/** The texts that the activity's Compose content shows. */
fun shownTexts(activity: Activity): List<String> =
    composeRoot(activity).semanticsOwner.getAllSemanticsNodes(true).flatMap { n ->
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    }

/** The Compose root that the activity's content view holds. */
fun composeRoot(activity: Activity): RootForTest = composeRoot(activity.window.decorView)!!

/** The Compose root that [v] holds, as a dialog's window does. */
fun composeRoot(v: View): RootForTest? = v as? RootForTest
    ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeRoot(g.getChildAt(it)) } }
