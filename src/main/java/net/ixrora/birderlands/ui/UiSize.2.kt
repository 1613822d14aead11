/*
 * Wraps composable content so that everything it lays out is scaled by one factor taken from
 * UiSize. Density is raised by the factor, and the dp sizes the configuration reports shrink by
 * the same factor, so layouts and size queries stay consistent.
 */
package net.ixrora.birderlands.ui

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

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
