/*
 * Turns the server's daily digest counts into a notification that is posted at most once a day.
 * notifyIfDue drives the flow: it checks the hour and a per-day marker in the "digest"
 * preferences, fetches, records the day, and only then decides whether anything is worth posting.
 * lines and story render the same counts as a multi-line body and as a one-line headline. Missing
 * counts read as 0 through optInt, so absent keys simply drop out.
 */
package net.ixrora.birderlands.data

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import net.ixrora.birderlands.Kit
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.net.Server
import net.ixrora.birderlands.tr
import net.ixrora.birderlands.ui.Mode
import org.json.JSONObject
import java.time.LocalDateTime

/** The daily digest: fetches the summary and posts at most one
 *  notification per day, not before 7:00. */
object Digest {
    fun fetch(): JSONObject = Server.call("GET", "/api/digest")

    /**
     * Each positive count adds one localized line with a leading symbol, in a fixed order. The
     * points line appears when earned or spent is positive and also carries the "points" value.
     * For example, {earned:3, lost:1} gives the points line and then the ✕ lost line.
     */
    fun lines(d: JSONObject): List<String> = buildList {
        val e = d.optInt("earned"); val s = d.optInt("spent")
        if (e > 0 || s > 0) add(tr(R.string.digest_points, e, s, d.optInt("points")))
        d.optInt("claimed").takeIf { it > 0 }?.let { add("⚑ " + tr(R.string.digest_claimed, it)) }
        d.optInt("taken").takeIf { it > 0 }?.let { add("⚔ " + tr(R.string.digest_taken, it)) }
        d.optInt("defended").takeIf { it > 0 }?.let { add("🛡 " + tr(R.string.digest_defended, it)) }
        d.optInt("lost").takeIf { it > 0 }?.let { add("✕ " + tr(R.string.digest_lost, it)) }
        d.optInt("attacks_failed").takeIf { it > 0 }?.let { add("○ " + tr(R.string.digest_failed, it)) }
        d.optInt("under_battle").takeIf { it > 0 }?.let { add("⚔ " + tr(R.string.digest_under_battle, it)) }
        d.optInt("needs_bolster").takeIf { it > 0 }?.let { add("⚠ " + tr(R.string.digest_needs, it)) }
        d.optInt("ties").takeIf { it > 0 }?.let { add("⚖ " + tr(R.string.digest_ties, it)) }
        d.optInt("town_hexes").takeIf { it > 0 }?.let { add("■ " + tr(R.string.digest_town, it)) }
    }

    /** A one-line summary of the digest. The first matching case wins;
     *  null when no count is positive. */
    fun story(d: JSONObject): String? {
        fun n(k: String) = d.optInt(k)
        return when {
            // Order decides the headline. With taken 2 and lost 1 the swap story wins, even if
            // defended or claimed are also positive.
            n("taken") > 0 && n("lost") > 0 -> tr(R.string.digest_story_swap, n("taken"), n("lost"))
            n("taken") > 0 -> tr(R.string.digest_story_taken, n("taken"))
            n("lost") > 0 -> tr(R.string.digest_story_lost, n("lost"))
            n("defended") > 0 -> tr(R.string.digest_story_defended, n("defended"))
            n("under_battle") > 0 -> tr(R.string.digest_story_battle, n("under_battle"))
            n("ties") > 0 -> tr(R.string.digest_story_ties, n("ties"))
            n("needs_bolster") > 0 -> tr(R.string.digest_story_bolster, n("needs_bolster"))
            n("claimed") > 0 -> tr(R.string.digest_story_claimed, n("claimed"))
            n("earned") > 0 -> tr(R.string.digest_story_points, n("earned"))
            n("town_hexes") > 0 -> tr(R.string.digest_story_town, n("town_hexes"))
            else -> null
        }
    }

    /**
     * Only these six counts can trigger a notification. claimed, earned, spent and town_hexes on
     * their own never do, though they still appear in the body.
     */
    private fun notable(d: JSONObject) =
        listOf("taken", "defended", "lost", "under_battle", "needs_bolster", "ties")
            .any { d.optInt(it) > 0 }

    /** Post the digest at most once per day, from 7:00 on, and only when
     *  one of the notable counts is positive. */
    fun notifyIfDue(ctx: Context) {
        val now = LocalDateTime.now()
        // Before 7:00 nothing is fetched or recorded, so a later call on the same day can still
        // post.
        if (now.hour < 7) return
        val p = ctx.getSharedPreferences("digest", Context.MODE_PRIVATE)
        val day = now.toLocalDate().toString()
        if (p.getString("told", "") == day) return
        // The day is stored only after fetch returns, but before the notable, permission and mode
        // checks. A quiet day or turned-off notifications therefore still use up the day. If fetch
        // throws, nothing is stored and the next call tries again.
        val d = fetch()
        p.edit().putString("told", day).apply()
        if (!notable(d)) return
        if (!Kit.canNotify(ctx) || !Mode.notifyOn(ctx, true)) return
        val nm = ctx.getSystemService(NotificationManager::class.java)
        val chan = "digest"
        // This runs on every post so the channel exists before notify; the same "digest" id never
        // yields a second channel.
        nm.createNotificationChannel(NotificationChannel(
            chan, tr(R.string.digest_channel), NotificationManager.IMPORTANCE_LOW))
        // SINGLE_TOP reuses the configured activity when it is already on top instead of stacking
        // another copy.
        val pi = PendingIntent.getActivity(ctx, 5,
            Intent(ctx, Kit.config.activity).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE)
        val body = lines(d).joinToString("\n")
        val n = Notification.Builder(ctx, chan)
            .setContentTitle(tr(R.string.digest_title))
            .setContentText(story(d) ?: body)
            .setStyle(Notification.BigTextStyle().bigText(body))
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentIntent(pi).setAutoCancel(true).build()
        // The fixed id 4200 makes each new digest replace the previous one, and runCatching
        // swallows any exception notify throws.
        runCatching { nm.notify(4200, n) }
    }
}
