/*
 * Refreshes pending friend asks and, when any are waiting, opens the asks dialog, throttled by the
 * shared asksShownAt timestamp.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun friendAsksObserve(context: Context, openState: MutableState<Boolean>) {
  net.ixrora.birderlands.data.TownsApi.refreshAsks(context)
  // The time is read after the refresh finishes.
  val now = System.currentTimeMillis()
  if (net.ixrora.birderlands.data.TownsApi.asking.value.isNotEmpty()) {
    // Opens the asks dialog at most once per hour.
    if (now - asksShownAt > 3600000L) {
      // Exactly 3,600,000 ms later is not enough to reopen.
      asksShownAt = now
      openState.value = true
    }
  }
}
