/*
 * Exercises the Settings tab: registration and its persistence across a new activity, the server
 * latency and VPN lines, the VPN button with and without a VPN app installed, and the code-gated
 * debug console. Each test starts on the Settings tab with a fresh engine. waitUntil gives the
 * latency value up to ten seconds to arrive.
 */
package com.example.sipdialer

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {
    /**
     * Finds a text field by its label; the label is part of the node's text, so hasText matches
     * it.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))

    /**
     * Replaces every field, so values typed earlier never mix in, then presses Register.
     */
    private fun registerAs(domain: String) {
        field("Username").performTextReplacement("alice")
        field("Password").performTextReplacement("secret")
        field("Domain").performTextReplacement(domain)
        click("Register")
    }

    /**
     * Runs after the AppTest rules have started the activity.
     */
    @Before
    fun openSettings() = click("Settings")

    @Test
    fun registerKeepsTheAccountAcrossStarts() {
        // An unusable domain must leave the state at Failed; the same form is then registered
        // again.
        registerAs("not a domain")
        rule.onNodeWithText("Registration: Failed").assertExists()
        registerAs("pbx.test")
        assertEquals("sip:alice@pbx.test", core.defaultAccount!!.params!!.identityAddress!!.asString())
        val auth = core.authInfoList.single()
        // Exactly one auth entry must be present after both registrations, holding the last
        // values.
        assertEquals(listOf("alice", "secret", "pbx.test"), listOf(auth.username, auth.password, auth.domain))
        rule.onNodeWithText("Registration: Ok").assertExists()

        // Drops the engine and builds a second activity with no saved state, so only the stored
        // preferences can restore the identity.
        SipManager.core = null
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals("sip:alice@pbx.test", core.defaultAccount!!.params!!.identityAddress!!.asString())
    }

    @Test
    fun connectivityShowsLatencyAndFollowsTheVpn() {
        registerAs("no-such-host.invalid")
        // -1 is the value that the screen shows as unreachable.
        rule.waitUntil(10_000) { SipManager.globalLatency.value == -1L }
        rule.onNodeWithText("Server latency: unreachable").assertExists()
        registerAs("localhost")
        rule.waitUntil(10_000) { SipManager.globalLatency.value >= 0 }
        rule.onNodeWithText("Server latency: ${SipManager.globalLatency.value} ms").assertExists()

        val cm = rule.activity.getSystemService(ConnectivityManager::class.java)
        // A network with VPN transport and without NOT_VPN, which is how a VPN network appears.
        val vpn = NetworkCapabilities.Builder().addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN).build()
        // Counted before the change, so the test can prove that exactly one more refresh happened.
        val refreshes = LogManager.logs.value.count { it == "SIP: Manually refreshing registers..." }
        // The shadow calls back only the callbacks whose request the VPN network satisfies.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, vpn)
        rule.onNodeWithText("VPN: connected").assertExists()
        assertEquals(refreshes + 1, LogManager.logs.value.count { it == "SIP: Manually refreshing registers..." })
    }

    @Test
    fun vpnButtonOpensOpenVpn() {
        click("VPN")
        // With no VPN app installed, the button only logs this error.
        assertEquals("VPN ERROR: No OpenVPN app detected on this device.", LogManager.logs.value.last())

        val openVpn = ComponentName("de.blinkt.openvpn", "de.blinkt.openvpn.Main")
        val packageManager = shadowOf(rule.activity.packageManager)
        packageManager.addActivityIfNotPresent(openVpn)
        // A launcher entry for the package makes the app count as installed, so the next click
        // starts it.
        packageManager.addIntentFilterForActivity(
            openVpn,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) },
        )
        click("VPN")
        assertEquals("de.blinkt.openvpn", shadowOf(rule.activity).nextStartedActivity.component?.packageName)
    }

    @Test
    fun debugConsoleNeedsTheCode() {
        click("Debug console")
        field("Code").performTextInput("1234")
        click("Confirm")
        // A wrong code must show this toast and keep the dialog open with the code masked.
        assertEquals("Incorrect Password", ShadowToast.getTextOfLatestToast())
        rule.onNode(hasSetTextAction() and hasText("Code")).assert(hasText("••••"))

        // Logged before the console opens, so the console must show it.
        LogManager.log("console check")
        field("Code").performTextReplacement("0619")
        click("Confirm")
        // The console's list is lazy, so it is scrolled to the last line to make that line
        // composed.
        rule.onNode(hasScrollAction() and hasAnyAncestor(isDialog()))
            .performScrollToIndex(LogManager.logs.value.lastIndex)
        // Two matches are expected while the console is open and one after Close, the remaining
        // one being in the Settings log area.
        rule.onAllNodesWithText("console check").assertCountEquals(2)
        click("Close")
        rule.onAllNodesWithText("console check").assertCountEquals(1)
    }
}
