/*
 * A WorkManager job that installs the update only when Kit.visible is zero or below and
 * Updater.auto is exactly true (a null counts as off). It reports success even if install throws.
 */
package net.ixrora.birderlands.net

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import net.ixrora.birderlands.Kit

/** Installs the update in the background when nothing is visible and auto-install is on. */
class InstallWorker(ctx: Context, p: WorkerParameters) : CoroutineWorker(ctx, p) {
    override suspend fun doWork(): Result {
        if (Kit.visible <= 0 && Updater.auto(applicationContext) == true)
            runCatching { Updater.install(applicationContext) }
        return Result.success()
    }
}
