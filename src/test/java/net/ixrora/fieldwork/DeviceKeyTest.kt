/*
 * Walks a fresh start through the welcome, the onboarding and the survey style into the You tab's
 * account section, then checks that the sign-in form is offered and the old-phone form is not.
 */
package net.ixrora.fieldwork

import net.ixrora.birderlands.kit.R as KitR
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceKeyTest {
    @Test
    fun accountCardOffersSignInWithTheSeatKey() {
        val a = startMain()
        // Each click settles the looper and layout, so the next step finds the screen this tap led
        // to.
        click(a, R.string.fw_welcome_go)
        click(a, R.string.fw_ob_next)
        click(a, R.string.fw_ob_not_now)
        click(a, R.string.fw_ob_start)
        click(a, R.string.fw_style_survey_title)
        click(a, R.string.fw_tab_you)
        click(a, KitR.string.you_sec_account)
        // The seat's Ed25519 key from the device key store lets the card show its sign-in form.
        assertTrue(shownTexts(a).toString(), a.getString(R.string.fw_acct_email) in shownTexts(a))
        assertFalse(a.getString(R.string.fw_acct_old_phone) in shownTexts(a))
    }
}
