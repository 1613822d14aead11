/*
 * Application entry that configures the shared kit once per process, before any activity starts,
 * and then loads stored settings into the kit and app singletons. Kit.init has to run first,
 * because FieldSync later reads Kit.config. The ground argument is a plain Boolean read from
 * GroundGate's saved flag. That flag reflects the reply seen by an earlier sync, and a reply noted
 * later does not change the value passed here.
 */
package net.ixrora.fieldwork

import android.app.Application
import android.content.Context
import net.ixrora.birderlands.Kit
import net.ixrora.birderlands.KitConfig
import net.ixrora.birderlands.PlayWords
import net.ixrora.birderlands.ScoreWords
import net.ixrora.birderlands.net.Beta
import net.ixrora.birderlands.net.Crashes
import net.ixrora.birderlands.ui.Mode
import net.ixrora.birderlands.ui.PlayStyle
import net.ixrora.birderlands.ui.UiSize
import net.ixrora.fieldwork.data.Field
import net.ixrora.fieldwork.data.HoneAccount
import net.ixrora.fieldwork.data.fieldPatchDays
import net.ixrora.fieldwork.ui.FW_CALM
import net.ixrora.fieldwork.ui.FW_GROUND

/** Sets up the kit with FieldWork's config ([FW_CALM], [FW_GROUND], [FieldSync], the GROUND gate,
 *  the play and score words) and loads the stored state.
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // The context predicate ignores its argument and answers false for any context.
        Kit.init(this, KitConfig(
            System.getProperty("fieldwork.server") ?: "https://sync.example",
            BuildConfig.SELF_UPDATE,
            BuildConfig.VERSION_NAME,
            BuildConfig.DEBUG,
            BuildConfig.APPLICATION_ID, "fieldwork", MainActivity::class.java,
            { _: Context -> false },
            FW_CALM, FW_GROUND,
            patchDays = ::fieldPatchDays,
            sync = FieldSync,
            play = PlayWords(
                R.string.fw_style_log_title, R.string.fw_style_log_body,
                R.string.fw_style_survey_title, R.string.fw_style_survey_body,
                R.string.fw_style_ground_title, R.string.fw_style_full_body, R.string.fw_style_footer,
                R.string.fw_mode_on, R.string.fw_mode_off, R.string.fw_mode_body, R.string.fw_mode_desc,
                R.string.fw_intro_survey, R.string.fw_intro_survey_free,
                R.string.fw_intro_ground, R.string.fw_intro_ground_free,
                contestNotifyTitle = R.string.fw_notify_ground_title,
                contestNotifyBody = R.string.fw_notify_ground_body,
                diaryIcon = "\ud83d\udcd3", calmIcon = "\ud83d\udce1", contestIcon = "\ud83c\udff0",
            ),
            ground = GroundGate.open(this),
            score = ScoreWords(
                R.string.fw_score_players, R.string.fw_score_per_player, R.string.fw_score_team_forming,
                R.string.fw_score_local, R.string.fw_score_note,
                R.string.fw_fourx_title, R.string.fw_fourx_what, R.string.fw_fourx_explore,
                R.string.fw_fourx_expand, R.string.fw_fourx_exploit, R.string.fw_fourx_evolve,
            ),
        ))
        // These loads come after Kit.init, so the kit config is already in place when they run.
        PlayStyle.load(this)
        Mode.load(this)
        UiSize.load(this)
        Field.load(this)
        HoneAccount.load(this)
        Beta.load(this)
        // Crashes.install runs last, so a crash during any of the loads above happens before it is
        // installed.
        Crashes.install(this)
    }
}
