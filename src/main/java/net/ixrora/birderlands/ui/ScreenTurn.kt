/*
 * Stores an orientation choice by enum name in the "screen" preferences file. It applies that
 * choice as an activity's requested orientation.
 */
package net.ixrora.birderlands.ui

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo

/** Which way the screen is oriented, remembered in preferences. Default is FOLLOW. */
object ScreenTurn {
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("screen", Context.MODE_PRIVATE)

    /** Each choice with the requested orientation it applies. */
    enum class Mode(val orientation: Int) { FOLLOW(ActivityInfo.SCREEN_ORIENTATION_FULL_USER), UPSIDE(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) }

    /**
     * Any stored value other than "UPSIDE", including no value, means FOLLOW.
     */
    fun mode(ctx: Context): Mode =
        if (prefs(ctx).getString("turn", null) == "UPSIDE") Mode.UPSIDE else Mode.FOLLOW

    fun apply(a: Activity) { a.requestedOrientation = mode(a).orientation }

    fun set(a: Activity, m: Mode) {
        // The value is stored before apply runs, so the mode(a) call inside apply already reads
        // the new choice.
        prefs(a).edit().putString("turn", m.name).apply()
        apply(a)
    }
}
