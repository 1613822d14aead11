package net.ixrora.birderlands.ui

import androidx.compose.foundation.lazy.LazyListScope

/** One titled section with an icon and a hint. `cards` emits the section body as [LazyListScope]
 *  items.
 */
class YouSection(
    val id: String,
    val icon: String,
    val title: String,
    val hint: String,
    val cards: LazyListScope.() -> Unit,
)
