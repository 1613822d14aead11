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
        // No server answers here, so the sync's call fails and its worker asks for a retry: one
        // finished run.
        val sync = { WorkManager.getInstance(a).getWorkInfosForUniqueWork("bl-sync").get().single() }
        val ran = { sync().runAttemptCount == 1 && sync().state == WorkInfo.State.ENQUEUED }
        val until = System.currentTimeMillis() + 60_000
        while (!ran() && System.currentTimeMillis() < until) { settle(a); Thread.sleep(50) }
        assertTrue(sync().toString(), ran())
    }
}
