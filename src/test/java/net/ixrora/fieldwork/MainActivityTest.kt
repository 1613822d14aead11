package net.ixrora.fieldwork

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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

/** Starts MainActivity as the launcher does (App is the manifest's application) and settles it.
 *  The content of the one started before is dropped first, as one left showing, even from an
 *  earlier test, follows the process's state: a scan's reveal would animate in it without end.
 *  Then the host is given what a device has for WorkManager's jobs: a battery that is not low, a
 *  validated network, and WorkManager started for this test's app, as the manifest's startup
 *  provider starts it on a device (Robolectric runs no manifest providers; a fresh instance drops
 *  an earlier test's). */
fun startMain(): Activity {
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
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { last = it }
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}

/** The texts that the activity's Compose content shows. */
fun shownTexts(activity: Activity): List<String> =
    composeRoot(activity).semanticsOwner.getAllSemanticsNodes(true).flatMap { n ->
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    }

/** The Compose root that the activity's content view holds. */
fun composeRoot(activity: Activity): RootForTest {
    fun root(v: View): RootForTest? = v as? RootForTest
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
    return root(activity.window.decorView)!!
}
