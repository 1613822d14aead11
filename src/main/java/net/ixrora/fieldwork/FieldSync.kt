/*
 * Each reply updates the stored gate before anything else. The two refreshes are guarded
 * independently, so neither can throw back into the kit's sync.
 */
package net.ixrora.fieldwork

import android.content.Context
import net.ixrora.birderlands.GameSync
import net.ixrora.birderlands.Kit
import net.ixrora.birderlands.data.PatchesApi
import net.ixrora.birderlands.net.Updater
import net.ixrora.birderlands.ui.Mode
import net.ixrora.birderlands.ui.Play
import net.ixrora.birderlands.ui.PlayStyle
import org.json.JSONObject

/** FieldWork's [GameSync]: after every reply, note the GROUND gate from it and, when ground is on
 *  and the play style is FULL, refresh the contest [Mode] settings and the day's patches.
 */
object FieldSync : GameSync {
    override fun after(ctx: Context, reply: JSONObject) {
        // The gate is noted unconditionally, even when ground is off, so the stored flag follows
        // every reply.
        GroundGate.note(ctx, reply)
        if (Kit.config.ground && PlayStyle.get(ctx) == Play.FULL) {
            // Because the calls are wrapped separately, a failing mode update still lets the
            // forced day sync run.
            runCatching { PatchesApi.mode(ctx, Mode.contests(ctx)) }
            runCatching { PatchesApi.syncDays(ctx, force = true) }
        }
    }
    // Background self-update check; failures are ignored.
    override fun background(ctx: Context) {
        runCatching { Updater.background(ctx) }
    }
}
