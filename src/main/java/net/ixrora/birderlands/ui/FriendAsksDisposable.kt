/*
 * Serves as a Compose disposable-effect result; disposing detaches the given observer from the
 * owner's lifecycle.
 */
package net.ixrora.birderlands.ui

import androidx.compose.runtime.DisposableEffectResult

class FriendAsksDisposable(private val owner: androidx.lifecycle.LifecycleOwner, private val observer: androidx.lifecycle.LifecycleEventObserver) : DisposableEffectResult {
  override fun dispose() {
    owner.lifecycle.removeObserver(observer)
  }
}
