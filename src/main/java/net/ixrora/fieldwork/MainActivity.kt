/*
 * Hosts the kit's Hub composable and reports lifecycle to Kit. visible rises on start and falls on
 * stop, and lastTouch records the time of the latest user interaction.
 */
package net.ixrora.fieldwork

import android.os.Bundle
import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import net.ixrora.birderlands.Kit
import net.ixrora.birderlands.net.Updater
import net.ixrora.birderlands.ui.Hub
import net.ixrora.birderlands.ui.ScreenTurn
import net.ixrora.fieldwork.sense.Scan

/** The single activity: shows the content edge to edge and keeps the kit's visible count and
 *  last touch time.
 */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        ScreenTurn.apply(this)
        setContent { Hub() }
    }

    override fun onStart() { super.onStart(); Kit.visible++ }

    /**
     * Scanning stops on every stop, whether or not visible reaches zero. The updater runs only
     * when nothing remains visible.
     */
    override fun onStop() { super.onStop(); Kit.visible--; Scan.stopAll(this)
        // Leaving the app (nothing visible any more) triggers the updater.
        if (Kit.visible <= 0) Updater.whenLeft(this)
    }

    /**
     * elapsedRealtime is monotonic and keeps counting through sleep, so wall-clock changes do not
     * affect lastTouch.
     */
    override fun onUserInteraction() { super.onUserInteraction(); Kit.lastTouch = SystemClock.elapsedRealtime() }
}
