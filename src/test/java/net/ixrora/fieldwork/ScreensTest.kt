/*
 * Checks settings that must outlast a restart, and the names that score screens show. One test
 * picks a small UI size and the upside-down turn in the You tab, resets UiSize's in-memory choice
 * and reruns App.onCreate in place of a new process. Another writes the beta preferences as a join
 * leaves them and looks for this version in the update log. The third sets ScoreScreen content
 * directly from hand-built boards, to check how names are masked and how neighborhoods are ranked.
 */
package net.ixrora.fieldwork

import android.content.Context
import android.content.pm.ActivityInfo
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.MutableFloatState
import net.ixrora.birderlands.ui.PlayStyle
import net.ixrora.birderlands.Kit
import net.ixrora.birderlands.engine.AgeBand
import net.ixrora.birderlands.engine.Board
import net.ixrora.birderlands.engine.Deed
import net.ixrora.birderlands.engine.GroupScore
import net.ixrora.birderlands.engine.Level
import net.ixrora.birderlands.engine.Scores
import net.ixrora.birderlands.kit.R as KitR
import net.ixrora.birderlands.ui.ScoreScreen
import net.ixrora.birderlands.ui.UiSize
import net.ixrora.fieldwork.data.Field
import net.ixrora.fieldwork.engine.FieldAct
import net.ixrora.fieldwork.engine.fieldKitRules
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Screens that keep their settings across a restart, and the names they show. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class ScreensTest {
    /**
     * The application Robolectric builds for each test; onCreate is called on it again to replay a
     * start.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun sizeAndTurnChosenInYouLastARestart() {
        Field.welcome(app)
        PlayStyle.keep(app)
        val a = startMain()
        click(a, R.string.fw_tab_you)
        click(a, KitR.string.you_sec_app)
        click(a, KitR.string.ui_size_small)
        click(a, KitR.string.turn_upside)
        // A new process starts from UiSize's default, then App.onCreate loads what was stored.
        (UiSize::class.java.getDeclaredField("choice\$delegate").apply { isAccessible = true }
            .get(UiSize) as MutableFloatState).floatValue = 0f
        // Runs before startMain so that the stored size and turn are loaded when the new activity
        // sets up.
        app.onCreate()
        val b = startMain()
        // Reverse portrait is the orientation the upside-down choice must restore.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, b.requestedOrientation)
        click(b, R.string.fw_tab_you)
        click(b, KitR.string.you_sec_app)
        // The chosen option shows with a ● prefix, so this text proves the small size came back.
        assertTrue(shownTexts(b).toString(), "● " + b.getString(KitR.string.ui_size_small) in shownTexts(b))
    }

    @Test
    fun joinedUserSeesTheUpdatesCardWithThisVersionsLog() {
        Field.welcome(app)
        PlayStyle.keep(app)
        // Joined as Beta.redeem leaves it, then the app starts again.
        app.getSharedPreferences("beta", Context.MODE_PRIVATE).edit().putBoolean("joined", true)
            .putString("age", AgeBand.ADULT.name).putString("state", JSONObject().put("me", JSONObject()).toString()).commit()
        // Called after the commit, so the start reads the joined state from the preferences just
        // written.
        app.onCreate()
        val a = startMain()
        click(a, R.string.fw_tab_you)
        click(a, KitR.string.you_sec_account)
        click(a, KitR.string.update_log_title)
        // The update log's lines begin with a version and a separator; one of them must carry
        // Kit.config.version.
        assertTrue(shownTexts(a).toString(), shownTexts(a).any { it.startsWith(Kit.config.version + "  ·  ") })
    }

    @Test
    fun scoreScreenNamesFriendsAndMasksStrangers() {
        val a = startMain() as ComponentActivity
        // One deed by ann, listed as a friend, and one by k7stranger, who is not.
        val board = Scores.board(listOf(Deed("ann", FieldAct.NEW_FIND, 0, null), Deed("k7stranger", FieldAct.NEW_FIND, 0, null)),
            { null }, fieldKitRules())
        // Replacing the content shows ScoreScreen on its own, with "you" as the viewer and ann as
        // the only friend.
        a.setContent { ScoreScreen(board, "you", setOf("ann")) {} }
        settle(a)
        // The expected masked form comes from Scores.publicName, so the check does not depend on
        // how the mask is spelled.
        val masked = Scores.publicName("k7stranger", "you", setOf("ann"))
        assertTrue(shownTexts(a).toString(), "ann" in shownTexts(a) && masked in shownTexts(a) && "k7stranger" !in shownTexts(a))
        // Average mode chosen on cities leaves the neighborhoods, which have no toggle, ranked by total.
        val groups = Board(emptyList(), mapOf(Level.CITY to listOf(GroupScore("c", "Ada", Level.CITY, 9.0, 1, null)),
            Level.NEIGHBORHOOD to listOf(GroupScore("n1", "Alder", Level.NEIGHBORHOOD, 100.0, 10, null),
                GroupScore("n2", "Birch", Level.NEIGHBORHOOD, 60.0, 5, null))))
        // Alder's 100.0 is above Birch's 60.0, so Alder comes first while neighborhoods are ranked
        // by total.
        a.setContent { ScoreScreen(groups, "you", emptySet()) {} }
        settle(a)
        click(a, KitR.string.score_tab_cities)
        click(a, KitR.string.score_by_total)
        // Neighborhoods have no toggle of their own, so the choice made on cities must not reorder
        // them.
        click(a, KitR.string.score_tab_neighborhoods)
        val texts = shownTexts(a)
        // indexOf gives -1 for a missing name: the check fails if Alder is absent, and a missing
        // Birch leaves the range empty.
        assertTrue(texts.toString(), texts.indexOf("Alder") in 0 until texts.indexOf("Birch"))
    }
}
