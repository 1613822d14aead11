/*
 * Runs one Beta.sync pass for each WorkManager run and turns its outcome into a Result. The error
 * is held until after the background step, so that step still runs when the sync throws.
 */
package net.ixrora.birderlands.net

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import net.ixrora.birderlands.Kit

/*
  The periodic sync, a WorkManager CoroutineWorker. Outcomes:
  success, Result.failure() on a 4xx from the server,
  retry on any other failure.
  sync.background(ctx) runs after every attempt, whatever its result.
 */
class SyncWorker(ctx: Context, p: WorkerParameters): CoroutineWorker(ctx, p) {

	override suspend fun doWork(): Result {
		// runCatching captures any Throwable, so a Server.Failed with status 404 gives
		// Result.failure(), while status 503 or any other exception gives Result.retry().
		val o = runCatching { Beta.sync(applicationContext) }
		Kit.config.sync.background(applicationContext)
		return o.fold(
			onSuccess = {
				Result.success()
			},
			onFailure = { e ->
				if(e is Server.Failed && e.status in 400..499)
					Result.failure()
				else
					Result.retry()
			},
		)
	}
}
