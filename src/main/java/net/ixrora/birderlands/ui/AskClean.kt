package net.ixrora.birderlands.ui

import android.content.Context

import net.ixrora.birderlands.data.TownsApi

/** Asks Towns about the cleaned text [clean] and returns its reply. */
suspend fun askClean(
    context: Context,
    clean: String,
): TownsApi.Reply = TownsApi.ask(context, clean)
