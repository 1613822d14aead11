package net.ixrora.birderlands.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import net.ixrora.birderlands.data.TownsApi

/** Asks Towns to set the findable flag to the opposite of [findable]'s current value. */
suspend fun findableReply(
    context: Context,
    findable: MutableState<Boolean>,
): TownsApi.Reply = TownsApi.findable(context, !findable.value)
