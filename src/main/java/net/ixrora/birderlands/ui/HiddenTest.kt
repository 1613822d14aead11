/*
 * A hidden land supplies a label, unlock state kept through a Context, and a composable dialog.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import androidx.compose.runtime.Composable

// An optional test-game presented as a hidden land on the map.
interface HiddenTest {
  fun label(): String
  fun unlock(ctx: Context)
  fun unlocked(ctx: Context): Boolean
  @Composable
  fun Dialog(onClose: () -> Unit)
}
