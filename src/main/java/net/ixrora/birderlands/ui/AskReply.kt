package net.ixrora.birderlands.ui

import android.content.Context

import net.ixrora.birderlands.data.TownsApi

/** Asks Towns about [n] and returns its reply. */
suspend fun askReply(
    context: Context,
    n: String,
): TownsApi.Reply = TownsApi.ask(context, n)
