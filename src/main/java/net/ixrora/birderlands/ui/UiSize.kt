/*
 * Keeps the chosen UI scale in Compose state and persists it in the "ui" preferences under "size".
 * Call load before reading choice so the stored value is restored. A choice of 0 makes factor
 * compute a scale from the screen width and font size.
 *
 * SizedApp wraps composable content so that everything it lays out is scaled by one factor taken from
 * UiSize. Density is raised by the factor, and the dp sizes the configuration reports shrink by
 * the same factor, so layouts and size queries stay consistent.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import kotlin.math.sqrt

/**
 * The interface scale the user picked; 0 means automatic.
 */
object UiSize {
    val CHOICES = listOf(0f, 0.85f, 1f, 1.15f, 1.3f)
    const val DESIGN_DP = 392f

    const val LARGE_TEXT = 1.15f
    const val MIN_AUTO = 0.8f
    const val MIN_AUTO_LARGE_TEXT = 0.92f

    var choice by mutableFloatStateOf(0f)
        private set

    private fun prefs(ctx: Context) = ctx.getSharedPreferences("ui", Context.MODE_PRIVATE)

    fun load(ctx: Context) {
        val saved = prefs(ctx).getFloat("size", 0f)
        // A stored value not exactly equal to one of CHOICES falls back to 0, meaning automatic.
        choice = if (saved in CHOICES) saved else 0f
    }

    fun set(ctx: Context, value: Float) {
        choice = value
        // apply writes asynchronously; the value is not checked against CHOICES here.
        prefs(ctx).edit().putFloat("size", value).apply()
    }

    /** The automatic factor: smallest width against the design width, damped by
     * font scale and clamped to a floor that is higher with large text, and 1. */
    fun auto(smallestWidthDp: Int, fontScale: Float): Float {
        // Font scale below 1 counts as 1. Example: width 360 at font 1.0 gives 360/392 ≈ 0.918. At
        // font 1.3, 392·√1.3 ≈ 447, so 360/447 ≈ 0.806, which is raised to the 0.92 large-text
        // floor.
        val base = smallestWidthDp / (DESIGN_DP * sqrt(fontScale.coerceAtLeast(1f)))
        return base.coerceIn(if (fontScale >= LARGE_TEXT) MIN_AUTO_LARGE_TEXT else MIN_AUTO, 1.0f)
    }

    /** The factor to apply: an explicit choice, or the automatic one. */
    fun factor(smallestWidthDp: Int, fontScale: Float): Float =
        if (choice == 0f) auto(smallestWidthDp, fontScale) else choice
}

/**
 * Scales the interface by [UiSize.factor] of the smallest screen width and the font scale:
 * density is multiplied by the factor, and the configuration's screen sizes are divided by it,
 * so [content] sees the scaled screen through [LocalDensity] and [LocalConfiguration].
 */
@Composable
fun SizedApp(content: @Composable () -> Unit) {
    val density = LocalDensity.current
    val conf = LocalConfiguration.current
    val factor = UiSize.factor(conf.smallestScreenWidthDp, density.fontScale)
    val scaled = Configuration(conf).apply {
        // Dividing by the factor truncates toward zero. For example, with a factor of 1.25, a 411
        // dp width becomes 328 dp (328.8 cut down).
        screenWidthDp = (conf.screenWidthDp / factor).toInt()
        screenHeightDp = (conf.screenHeightDp / factor).toInt()
        smallestScreenWidthDp = (conf.smallestScreenWidthDp / factor).toInt()
    }
    // fontScale is passed through unchanged, so sp text also grows by the factor, through density
    // alone.
    CompositionLocalProvider(
        LocalDensity provides Density(density.density * factor, density.fontScale),
        LocalConfiguration provides scaled,
    ) { content() }
}
