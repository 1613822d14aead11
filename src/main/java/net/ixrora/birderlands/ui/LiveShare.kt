/*
 * Cancels the notification with one fixed ID each time tick is called.
 */
package net.ixrora.birderlands.ui

import android.app.NotificationManager
import android.content.Context

/** Clears the live-share notification on every tick. */
object LiveShare {
    private const val ID = 4711

    fun tick(ctx: Context) {
        // A null manager skips the cancel.
        ctx.getSystemService(NotificationManager::class.java)?.cancel(ID)
    }
}
