/*
 * Wraps a friends-list click as a no-argument function object that holds a context, text,
 * coroutine scope and three Compose states.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import net.ixrora.birderlands.data.TownsApi

class FriendsListClick(private val context: Context, private val text: String, private val scope: kotlinx.coroutines.CoroutineScope, private val state: MutableState<Boolean>, private val intState: MutableIntState, private val state2: MutableState<List<TownsApi.Friend>>) : () -> Unit {
  override fun invoke() {
    // Invoking passes every held value on unchanged, in constructor order, to onFriendsListClick.
    onFriendsListClick(
      context,
      text,
      scope,
      state,
      intState,
      state2,
    )
  }
}
