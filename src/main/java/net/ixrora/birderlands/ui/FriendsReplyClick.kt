/*
 * Wraps a friends reply click as a no-argument function object that holds a context, text,
 * coroutine scope, a nullable reply state and an int state.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import net.ixrora.birderlands.data.TownsApi

class FriendsReplyClick(private val context: Context, private val text: String, private val scope: kotlinx.coroutines.CoroutineScope, private val state: MutableState<TownsApi.Reply?>, private val intState: MutableIntState) : () -> Unit {
  override fun invoke() {
    // Each invocation passes all five held values straight to onFriendsReplyClick.
    onFriendsReplyClick(
      context,
      text,
      scope,
      state,
      intState,
    )
  }
}
