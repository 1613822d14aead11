/*
 * Declares optional callbacks that an app can override and pass in as KitConfig's sync field; each
 * hook the app leaves alone returns null or does nothing.
 */
package net.ixrora.birderlands

import android.content.Context

import org.json.JSONObject

/** Hooks the kit calls into the app's sync layer; each one defaults to doing nothing. */
interface GameSync {
    /** Null when there is nothing to report. */
    fun listening(ctx: Context): String? = null
    fun last(ctx: Context) {}
    fun scheduled(ctx: Context) {}
    fun background(ctx: Context) {}
    fun push(ctx: Context, push: JSONObject) {}
    fun after(ctx: Context, reply: JSONObject) {}
}
