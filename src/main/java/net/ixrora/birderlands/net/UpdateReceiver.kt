/*
 * Handles two broadcasts, the package installer's status callback and the package-replaced event.
 * Both use Updater for their notifications and Kit for visibility and config.
 */
package net.ixrora.birderlands.net

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import net.ixrora.birderlands.Kit
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.tr

/*
  The app-side half of self-update. One receiver, two actions.
	- UPDATE_STATUS with STATUS_PENDING_USER_ACTION: fire the system
	 confirm dialog if the app is visible, otherwise park on a
	 notification.
	- MY_PACKAGE_REPLACED - we are the new version; clear the prompt
	 and tell the user.
 */
class UpdateReceiver: BroadcastReceiver() {

	override fun onReceive(ctx: Context, i: Intent) {
		when(i.action) {
			"net.ixrora.birderlands.UPDATE_STATUS" -> {
				// A missing EXTRA_STATUS defaults to STATUS_FAILURE, so only an explicit
				// pending-user-action status gets past this line.
				if(i.getIntExtra(PackageInstaller.EXTRA_STATUS,
					PackageInstaller.STATUS_FAILURE) != PackageInstaller.STATUS_PENDING_USER_ACTION) return
				// NEW_TASK is added because the confirm activity is started from a receiver's
				// Context rather than an Activity.
				val confirm = i.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
				confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				// A launch that throws is swallowed by runCatching. The parked notification uses
				// request code 5 and an immutable PendingIntent.
				if(Kit.visible > 0)
					runCatching { ctx.startActivity(confirm) }
				else
					Updater.notify(ctx, tr(R.string.update_allow_title), tr(R.string.update_allow_body),
						PendingIntent.getActivity(ctx, 5, confirm, PendingIntent.FLAG_IMMUTABLE))
			}
			Intent.ACTION_MY_PACKAGE_REPLACED -> {
				Updater.cleared(ctx)
				// The listening state picks which completion body string the user sees.
				val listening = Kit.config.listening(ctx)
				Updater.notify(ctx, tr(R.string.update_done_title, Kit.config.version),
					tr(if(listening) R.string.update_done_listen else R.string.update_done_open),
					Updater.openApp(ctx))
			}
		}
	}
}
