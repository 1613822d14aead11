package net.ixrora.birderlands

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap

import androidx.compose.runtime.Composable

import net.ixrora.birderlands.ui.HiddenTest
import net.ixrora.birderlands.ui.Palette
import net.ixrora.birderlands.ui.Theme

import org.json.JSONArray
import org.json.JSONObject

/**
 * Everything an integrating app supplies to the kit.
 */
data class KitConfig(
    val server: String,
    val selfUpdate: Boolean,
    val version: String,
    val debug: Boolean = false,
    val releaseId: String = "",
    val updateApp: String = "",
    /** The activity the kit opens for the app. */
    val activity: Class<out Activity> = Activity::class.java,
    /** Whether someone is listening; defaults to no. */
    val listening: (ctx: Context) -> Boolean = { false },
    val calmPalette: Palette = Theme.palette,
    val contestPalette: Palette = Theme.palette,
    /** Default state for the calm notification preference. */
    val calmNotifyDefault: (ctx: Context) -> Boolean = { false },
    /** The app's patch days; empty by default. */
    val patchDays: (ctx: Context) -> JSONArray = { JSONArray() },
    /** Whether an announcement is going on; false by default. */
    val announcing: () -> Boolean = { false },
    /** The hidden-test section; null leaves it out. */
    val hiddenTest: HiddenTest? = null,
    /** The in-app camera for an optional photo: shown while open, it hands back the
     *  captured frame and its diagnostics, or closes. The default closes at once. */
    val camera: @Composable (
        open: Boolean,
        onCaptured: (frame: Bitmap, diag: JSONObject) -> Unit,
        onClose: () -> Unit,
    ) -> Unit = { _, _, cancel -> cancel() },
    /** The sync hooks; the default does nothing. */
    val sync: GameSync = object : GameSync {},
    /** The texts the kit's play UI renders. */
    val play: PlayWords = PlayWords(),
    /** Whether this program has ground; true by default. */
    val ground: Boolean = true,
    /** The scored station's own words. */
    val score: ScoreWords = ScoreWords(),
)
