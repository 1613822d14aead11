package net.ixrora.fieldwork

import net.ixrora.birderlands.ui.Play
import net.ixrora.birderlands.ui.PlayStyle
import net.ixrora.fieldwork.data.Field
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class PlayStyleTest {
    // Tall enough for the You grid's last row (privacy) to be laid out.
    @Config(qualifiers = "h800dp")
    @Test
    fun picksDiaryAfterTheOnboardingThenCalmInTheYouTab() {
        Field.welcome(RuntimeEnvironment.getApplication())
        val a = startMain()
        // A new user has no ground yet, so the full game is not offered.
        assertTrue(shownTexts(a).toString(), a.getString(R.string.style_title) in shownTexts(a) &&
            a.getString(R.string.fw_style_ground_title) !in shownTexts(a))
        click(a, R.string.fw_style_log_title)
        assertEquals(Play.DIARY, PlayStyle.get(a))
        // The home card waits for the server; the board bullet is the diary branch a user sees here.
        val board = a.getString(R.string.fw_priv_board)
        click(a, R.string.fw_tab_you)
        click(a, R.string.you_sec_privacy)
        assertTrue(shownTexts(a).toString(), a.getString(R.string.fw_privacy_title) in shownTexts(a) &&
            shownTexts(a).none { it.endsWith(board) })
        click(a, R.string.you_back)
        click(a, R.string.you_sec_game)
        click(a, R.string.style_card_title)
        click(a, R.string.fw_style_survey_title)
        click(a, R.string.you_sec_privacy)
        assertTrue(shownTexts(a).toString(), shownTexts(a).any { it.endsWith(board) })
    }

    @Test
    fun firstSwitchIntoEachModeShowsItsIntroOnce() {
        val app = RuntimeEnvironment.getApplication()
        Field.welcome(app)
        PlayStyle.set(app, Play.BEAUTY)
        val a = startMain()
        click(a, R.string.fw_mode_off)
        // The intro shows the app's contest icon and word; without ground its text is the free one.
        assertTrue(shownTexts(a).toString(), shownTexts(a).containsAll(listOf(
            "\ud83c\udff0 " + a.getString(R.string.fw_mode_on), a.getString(R.string.fw_intro_ground_free))))
        click(a, R.string.intro_ok)
        click(a, R.string.fw_mode_on)
        assertTrue(shownTexts(a).toString(), a.getString(R.string.fw_intro_survey_free) in shownTexts(a))
        click(a, R.string.intro_ok)
        click(a, R.string.fw_mode_off)
        assertTrue(shownTexts(a).toString(), a.getString(R.string.fw_intro_ground_free) !in shownTexts(a) &&
            a.getString(R.string.fw_log_title) in shownTexts(a))
    }
}
