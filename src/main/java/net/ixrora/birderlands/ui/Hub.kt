/*
 * The kit's root composable, shown by the app's activity: the app's screens at the chosen UI size,
 * under the in-app update prompt, with incoming friend asks shown over them.
 */
package net.ixrora.birderlands.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.ixrora.fieldwork.ui.FieldApp

/** Scales the whole interface through [SizedApp] and shows [UpdateBanner] above the app and
 *  [FriendAsks] over it. */
@Composable
fun Hub() {
    SizedApp {
        Column(Modifier.fillMaxSize()) {
            UpdateBanner()
            Box(Modifier.weight(1f)) { FieldApp() }
        }
        FriendAsks()
    }
}
