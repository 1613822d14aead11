/*
 * Serves as the result of a Compose disposable effect, undoing the map screen's setup when the
 * effect leaves composition.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import net.ixrora.birderlands.listen.Here

// onDispose: stop observing the lifecycle and mark the map as no longer shown.
class MapShownDisposer(
  private val lifecycle: Lifecycle,
  private val observer: LifecycleEventObserver,
  private val ctx: Context,
) : DisposableEffectResult {
  override fun dispose() {
    // Detached first, so the observer gets no further lifecycle events from here on.
    lifecycle.removeObserver(observer)
    Here.mapShown(ctx, false)
  }
}
