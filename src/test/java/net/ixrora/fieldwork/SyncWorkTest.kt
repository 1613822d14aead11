package net.ixrora.fieldwork

import androidx.work.WorkInfo
import androidx.work.WorkManager
import net.ixrora.birderlands.net.Beta
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncWorkTest {
    @Test
    fun joiningQueuesASyncThatRuns() {
        val a = startMain()
        Beta.adopt(a, JSONObject().put("account", "ksync"))
        // The sync reaches the server stand-in, which refuses this unknown account; the worker ends
        // its run and the periodic work's next run moves hours ahead.
        val sync = { WorkManager.getInstance(a).getWorkInfosForUniqueWork("bl-sync").get().single() }
        val ran = { sync().state == WorkInfo.State.ENQUEUED && sync().nextScheduleTimeMillis > System.currentTimeMillis() + 3_600_000 }
        val until = System.currentTimeMillis() + 60_000
        while (!ran() && System.currentTimeMillis() < until) { settle(a); Thread.sleep(50) }
        assertTrue(sync().toString(), ran())
    }
}
