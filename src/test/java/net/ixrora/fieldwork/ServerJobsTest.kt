package net.ixrora.fieldwork

import android.Manifest
import android.app.Activity
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import net.ixrora.birderlands.ui.PlayStyle
import net.ixrora.birderlands.data.You
import net.ixrora.birderlands.kit.R as KitR
import net.ixrora.birderlands.data.TownsApi
import net.ixrora.birderlands.net.Beta
import net.ixrora.birderlands.net.Server
import net.ixrora.fieldwork.data.Field
import net.ixrora.fieldwork.engine.Sensor
import net.ixrora.fieldwork.engine.fieldDeeds
import net.ixrora.fieldwork.sense.Scan
import net.ixrora.standin.ServerStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowSensor

/** The jobs that talk to the game server and the coverage service, against the stand-in of both
 *  (stubs/) that [ServerSetting] points the app at. A tall screen lets the You tab show every card. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class ServerJobsTest {
    /** The app's last calls are let finish before its screen ends. */
    @After
    fun end() {
        repeat(10) { pass(50); Thread.sleep(20) }
        endMain()
    }

    private val standIn = ServerSetting.standIn

    @Test
    fun joinsWithAnInviteCodeAfterAWrongOneAndSendsAnEarlierCrash() {
        val a = open()
        Thread { error("field crash") }.apply { start(); join() }
        you(a, KitR.string.you_sec_account)
        type(a, a.getString(R.string.fw_join_code), "WRONG123")
        click(a, R.string.fw_join_adult)
        click(a, R.string.fw_join_go)
        shows(a, a.getString(R.string.fw_join_err, "bad_code"))
        type(a, a.getString(R.string.fw_join_code), ServerSetting.code())
        click(a, R.string.fw_join_go)
        until(a) { standIn.crashes.any { "field crash" in it.optString("message") } }
        you(a, KitR.string.you_sec_game)
        shows(a, a.getString(KitR.string.friends_title))
        you(a, KitR.string.you_sec_privacy)
        shows(a, a.getString(R.string.fw_del_title))
    }

    @Test
    fun namesTheTownAndAcceptsASecondAccountsAsk() {
        val a = open()
        join(a)
        you(a, KitR.string.you_sec_game)
        shows(a, a.getString(KitR.string.friends_pick_name))
        type(a, a.getString(KitR.string.friends_pick_name), "Wren")
        click(a, KitR.string.friends_claim)
        shows(a, a.getString(KitR.string.friends_your_name, "Wren"))
        // A second player's phone joins, names itself and asks the first.
        askFrom("c2Vjb25kLXBob25lLWtleQ", "Kestrel", "Wren")
        you(a, KitR.string.you_sec_game)
        shows(a, "🙋 Kestrel")
        click(a, KitR.string.friends_accept)
        until(a) { "Kestrel" in TownsApi.friendNames(a) }
    }

    @Test
    fun aFriendAskShowsItsDialogAndTheYouTabsBadgeUntilAccepted() {
        val a = open()
        join(a)
        post("/api/towns/name", JSONObject().put("name", "Robin"), Server.accountId())
        askFrom("dGhpcmQtcGhvbmUta2V5", "Merlin", "Robin")
        // The asks are fetched when the app comes to the foreground; the You tab's badge reads them.
        val b = startMain()
        until(b) { TownsApi.askOpen.value && TownsApi.asking.value == listOf("Merlin") }
        val dialog = composeRoot(ShadowDialog.getLatestDialog().window!!.decorView)!!.semanticsOwner
        val accept = dialog.getAllSemanticsNodes(true).first { n -> n.config.getOrNull(SemanticsActions.OnClick) != null &&
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "✓ " + b.getString(KitR.string.friends_accept) } }
        accept.config[SemanticsActions.OnClick].action!!.invoke()
        // The accepted ask leaves the list that the dialog and the badge show.
        until(b) { TownsApi.asking.value.isEmpty() }
    }

    @Test
    fun setsHomeFromASearchAndShowsTheTeam() {
        val a = open()
        join(a)
        you(a, KitR.string.you_sec_account)
        shows(a, a.getString(KitR.string.home_change))
        click(a, KitR.string.home_change)
        type(a, a.getString(KitR.string.home_change), "colum")
        val pick = a.getString(KitR.string.home_pick, "Columbus, Ohio, US")
        shows(a, pick)
        click(a, pick)
        shows(a, a.getString(KitR.string.home_now))
        assertTrue(a.getString(KitR.string.home_line, "Columbus", "Ohio", "US") in shownTexts(a))
        you(a, KitR.string.you_sec_game)
        shows(a, a.getString(KitR.string.team_title))
    }

    @Test
    fun townsShowsTheServersBoardWithThePointsOfPostedDeeds() {
        val a = open(scan = true)
        join(a)
        scan(a)
        click(a, R.string.fw_tab_towns)
        // The server's board has ranks, unlike the phone's own, and counts each deed's amount.
        val t = Field.totals.value
        val points = fieldDeeds(You.me(a), t.met.values, t.days, t.completed).sumOf { it.amount }.toInt()
        until(a) { shownTexts(a).let { a.getString(KitR.string.score_yours, "%,d".format(points)) in it &&
            a.getString(KitR.string.score_rank_offline) !in it } }
    }

    @Test
    fun deletingTheAccountReachesTheServer() {
        val a = open()
        join(a)
        you(a, KitR.string.you_sec_privacy)
        click(a, R.string.fw_del_title)
        click(a, R.string.fw_del_confirm)
        until(a) { Server.accountId() in standIn.deleted }
    }

    @Test
    fun signsInByPasswordAndByEmailCodeAndDeliversAScansOutbox() {
        val a = open(scan = true)
        you(a, KitR.string.you_sec_account)
        type(a, a.getString(R.string.fw_acct_email), "ana@example.org")
        type(a, a.getString(R.string.fw_acct_password), "wrong")
        click(a, R.string.fw_acct_sign_in)
        shows(a, "Wrong email or password.")
        type(a, a.getString(R.string.fw_acct_password), "secret")
        click(a, R.string.fw_acct_sign_in)
        shows(a, a.getString(R.string.fw_acct_signed_in, "Ana"))
        click(a, R.string.fw_acct_sign_out)
        type(a, a.getString(R.string.fw_acct_email), "ana@example.org")
        click(a, R.string.fw_acct_code_start)
        shows(a, a.getString(R.string.fw_acct_code_sent, "ana@example.org"))
        type(a, a.getString(R.string.fw_acct_code), standIn.emailCodes.getValue("ana@example.org"))
        click(a, R.string.fw_acct_code_go)
        shows(a, a.getString(R.string.fw_acct_signed_in, "Ana"))
        scan(a)
        you(a, KitR.string.you_sec_account)
        click(a, R.string.fw_acct_send)
        until(a) { standIn.summaries.any { it.optString("account") == "Ana" && it.getJSONArray("items").length() > 0 } }
    }

    /** Starts the app against the stand-in, past the welcome; with [scan], with a light sensor and a
     *  location fix at hand. */
    private fun open(scan: Boolean = false): Activity {
        val app = RuntimeEnvironment.getApplication()
        Field.welcome(app)
        PlayStyle.keep(app)
        if (scan) {
            Field.set(app, Sensor.LIGHT, true)
            shadowOf(app.getSystemService(SensorManager::class.java))
                .addSensor(ShadowSensor.newInstance(android.hardware.Sensor.TYPE_LIGHT))
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
            shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location("gps").apply {
                latitude = 39.9612; longitude = -82.9988; accuracy = 10f; time = System.currentTimeMillis() })
        }
        return startMain()
    }

    /** Opens [section] of the You tab afresh. */
    private fun you(a: Activity, section: Int) {
        click(a, R.string.fw_tab_log)
        click(a, R.string.fw_tab_you)
        shows(a, a.getString(section))
        click(a, section)
    }

    private fun join(a: Activity) {
        you(a, KitR.string.you_sec_account)
        type(a, a.getString(R.string.fw_join_code), ServerSetting.code())
        click(a, R.string.fw_join_adult)
        click(a, R.string.fw_join_go)
        until(a) { Beta.joined(a) }
    }

    /** Scans with the light sensor fed daylight, past the reveal and the results. */
    private fun scan(a: Activity) {
        val manager = a.getSystemService(SensorManager::class.java)
        val sm = shadowOf(manager)
        val done = Scan.state.value.done
        click(a, R.string.fw_scan_now)
        until(a) {
            sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(manager.getDefaultSensor(android.hardware.Sensor.TYPE_LIGHT),
                floatArrayOf(5000f)).build())
            Scan.state.value.done != done
        }
        val reveal = a.getString(R.string.fw_reveal_done)
        // The sheet's title shows while the scan runs too; the screen has caught up once "Scanning…" is gone.
        until(a) { shownTexts(a).let { t -> t.any { it.endsWith(reveal) } ||
            a.getString(R.string.fw_scan_result_title) in t && a.getString(R.string.fw_scanning) !in t } }
        if (shownTexts(a).any { it.endsWith(reveal) }) click(a, R.string.fw_reveal_done)
        shows(a, a.getString(R.string.fw_back))
        click(a, R.string.fw_back)
        shows(a, a.getString(R.string.fw_tab_towns))
    }

    /** Types [text] into the field labelled [label], as the keyboard does. */
    private fun type(a: Activity, label: String, text: String) {
        composeRoot(a).semanticsOwner.getAllSemanticsNodes(true).first { n ->
            n.config.getOrNull(SemanticsActions.SetText) != null &&
                n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label }
        }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        settle(a)
    }

    /** Lets the app's calls run, in bounded steps, until [done] holds. */
    private fun until(a: Activity, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            pass(100)
            settle(a)
            Thread.sleep(20)
        }
        assertTrue(shownTexts(a).toString(), done())
    }

    /** Moves the clock on by [ms] and runs what is due, in bounded steps: an endless animation
     *  keeps posting frames, which an unbounded idle would run for good. */
    private fun pass(ms: Long) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms))
        val looper = shadowOf(Looper.getMainLooper())
        var n = 0
        while (!looper.isIdle && n++ < 500) looper.runOneTask()
    }

    private fun shows(a: Activity, text: String) = until(a) { shownTexts(a).any { it.endsWith(text) } }

    /** A call to the stand-in as another player's phone makes it. */
    /** Another phone with device [key] joins, takes the town name [name] and asks [to] to be friends. */
    private fun askFrom(key: String, name: String, to: String) {
        val other = post("/api/redeem", JSONObject().put("code", ServerSetting.code()).put("key", key).put("age", "ADULT"))
            .getString("account")
        post("/api/towns/name", JSONObject().put("name", name), other)
        post("/api/towns/ask", JSONObject().put("to", to), other)
    }

    private fun post(path: String, body: JSONObject, account: String? = null): JSONObject {
        val c = URL("http://127.0.0.1:${standIn.port}$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        account?.let { c.setRequestProperty("X-BL-Account", it) }
        c.outputStream.use { it.write(body.toString().toByteArray()) }
        return JSONObject(c.inputStream.use { it.readBytes().decodeToString() })
    }
}

/** Points each test's app at the stand-in of its servers (stubs/) before the app starts, as the
 *  fieldwork.server setting does for the launcher (named in META-INF/services for Robolectric); a
 *  setting given to the test run wins. */
class ServerSetting : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        if (System.getProperty("fieldwork.server") == null) System.setProperty("fieldwork.server", "http://127.0.0.1:${standIn.port}")
    }

    companion object {
        val standIn by lazy {
            ServerStandIn((1..20).flatMap { listOf("--code", "FIELD%03d".format(it)) } +
                listOf("--account", "ana@example.org:secret:Ana", "--town", "Columbus,Ohio,US")).start(0)
        }
        private var codes = 0
        fun code() = "FIELD%03d".format(++codes)
    }
}
