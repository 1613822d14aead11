/*
 * Keeps the current play style in a StateFlow and stores it by enum name under "style" in the
 * "mode" preferences file. The flow starts at FULL and shows the stored choice only after load has
 * run. set writes the preference and the flow together.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import net.ixrora.birderlands.Kit

/** The chosen play style, persisted in preferences and exposed as a flow. */
object PlayStyle {

    private val _now = MutableStateFlow(Play.FULL)
    val now: StateFlow<Play> = _now.asStateFlow()
    private fun prefs(ctx: Context): SharedPreferences = ctx.getSharedPreferences("mode", Context.MODE_PRIVATE)

    /**
     * True once any style has been stored, even one that get later downgrades.
     */
    fun chosen(ctx: Context) = prefs(ctx).contains("style")

    fun get(ctx: Context): Play {
        // A missing or unknown name gives FULL, which may then drop to BEAUTY below.
        val saved = prefs(ctx).getString("style", null)?.let { s ->
            Play.entries.firstOrNull { it.name == s }
        } ?: Play.FULL
        // without ground support FULL is not available, so it falls back to BEAUTY
        return if (saved == Play.FULL && !Kit.config.ground) Play.BEAUTY else saved
    }

    fun load(ctx: Context) { _now.value = get(ctx) }

    /** Stores the style; choosing anything other than FULL also turns contests mode off. */
    fun set(ctx: Context, s: Play) {
        prefs(ctx).edit().putString("style", s.name).apply()
        // The flow takes s exactly as given, without the ground check that get applies. So after
        // set(FULL) the flow holds FULL even where get would return BEAUTY.
        _now.value = s
        if (s != Play.FULL && Mode.contests(ctx)) Mode.set(ctx, false)
    }

    /** Resets the style to FULL. */
    fun keep(ctx: Context) { set(ctx, Play.FULL) }

    /**
     * Reads the flow, not preferences, so it only reflects calls to load or set.
     */
    val diary get() = _now.value == Play.DIARY
}
