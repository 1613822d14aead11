package net.ixrora.fieldwork

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import kotlin.coroutines.ContinuationInterceptor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun opensOnTheWelcome() {
        val activity = startMain()
        val texts = shownTexts(activity)
        assertTrue(texts.toString(), activity.getString(R.string.fw_welcome_1) in texts)
    }
}

/** Starts MainActivity as the launcher does (App is the manifest's application) and settles it. */
fun startMain(): Activity {
    // Compose's frame dispatcher lives for the whole run, while the choreographer's callbacks are
    // cleared between tests; a frame it asked for in an earlier test never comes and recomposition
    // would wait for it, so that frame is run here (it does nothing when none is pending).
    val main = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    (AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }
        .get(main) as Choreographer.FrameCallback).doFrame(SystemClock.uptimeMillis() * 1_000_000)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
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
