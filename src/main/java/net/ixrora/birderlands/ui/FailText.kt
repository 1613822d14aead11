package net.ixrora.birderlands.ui

import net.ixrora.birderlands.net.Server

// A Server.Failed gives its refusal code's reason, any other failure the offline text.
fun Throwable.failText(): String = reason((this as? Server.Failed)?.code ?: "offline", null)
