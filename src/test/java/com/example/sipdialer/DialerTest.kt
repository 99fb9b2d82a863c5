/*
 * Drives the Dialer through its UI under Robolectric on a fresh engine with alice registered, and
 * checks each result both on screen and in the engine. Separate tests cover an outgoing call, an
 * incoming call followed by a refused one, the in-call controls and push-to-talk. FarEnd.call
 * starts an incoming call from a given number, and FarEnd.reportStats feeds a latency value for a
 * call.
 */
package com.example.sipdialer

import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.AudioDevice
import org.linphone.core.Call
import org.linphone.core.FarEnd
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialerTest : AppTest() {
    /**
     * Robolectric's shadow of the notification manager, read to find posted notifications by id.
     */
    private val notifications get() = shadowOf(rule.activity.getSystemService(NotificationManager::class.java))

    /**
     * Runs after both AppTest rules, so it registers on the engine that the just-started activity
     * created.
     */
    @Before
    fun registerAlice() {
        SipManager.register("alice", "secret", "pbx.test")
    }

    @Test
    fun outgoingCall() {
        for (key in listOf("1", "2", "3")) click(key)
        click("Call")
        // The digits typed on the keypad become the user part of a sip address at the registered
        // domain.
        assertEquals("sip:123@pbx.test", SipManager.currentCall!!.remoteAddress.asString())
        rule.onNodeWithText("Call state: StreamsRunning").assertExists()
        click("Hang up")
        rule.onNodeWithText("Call state: Released").assertExists()
        assertEquals(listOf("sip:123@pbx.test"), core.callLogs.map { it.remoteAddress.asString() })
    }

    @Test
    fun incomingCallRingsAndLongCallersAreRefused() {
        // The incoming call from 1001 must post a ringing notification under SipService's call id
        // and channel.
        FarEnd.call(core, "1001")
        val ringing = notifications.getNotification(SipService.CALL_NOTIFICATION_ID)
        assertEquals(SipService.CALL_CHANNEL_ID, ringing.channelId)
        assertEquals("Incoming Call", ringing.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("From: 1001", ringing.extras.getString(Notification.EXTRA_TEXT))
        rule.onNodeWithText("sip:1001@localhost").assertIsDisplayed()
        click("Answer")
        assertEquals(Call.State.StreamsRunning, SipManager.currentCall!!.state)
        click("Hang up")
        // Hanging up must also remove the ringing notification.
        assertNull(notifications.getNotification(SipService.CALL_NOTIFICATION_ID))

        // A nine-digit caller ends up Released with no notification and no IncomingReceived log
        // line, unlike the four-digit caller above.
        val refused = FarEnd.call(core, "123456789")
        assertEquals(Call.State.Released, refused.state)
        assertNull(notifications.getNotification(SipService.CALL_NOTIFICATION_ID))
        assertFalse(LogManager.logs.value.any { it.startsWith("Call: IncomingReceived - sip:123456789") })
    }

    @Test
    fun inCallControls() {
        SipManager.makeCall("200")
        rule.waitForIdle()
        val call = SipManager.currentCall!!
        click("Hold")
        assertEquals(Call.State.Paused, call.state)
        click("Resume")
        assertEquals(Call.State.StreamsRunning, call.state)
        // The label names the current state, so clicking "Speaker off" switches the output to the
        // speaker.
        click("Speaker off")
        assertEquals(AudioDevice.Type.Speaker, core.outputAudioDevice!!.type)
        click("Mute")
        assertFalse(core.isMicEnabled)
        rule.onNodeWithText("Unmute").assertExists()
        // The keypad toggle is an icon found by content description, so it is scrolled into view
        // and clicked directly rather than through click().
        rule.onNodeWithContentDescription("Keypad").performScrollTo().performClick()
        click("5")
        assertEquals("5", call.sentDtmfs)
        FarEnd.reportStats(core, call, 42f)
        // A latency of 42 reported for the call must appear as the latency line.
        rule.onNodeWithText("Latency: 42 ms").assertExists()
    }

    @Test
    fun pushToTalkCallsWhileHeld() {
        // Only a press, with no release, so the call to 89 must start while the finger is still
        // down.
        rule.onNodeWithText("Push to talk").performTouchInput { down(center) }
        rule.waitForIdle()
        assertEquals("sip:89@pbx.test", SipManager.currentCall!!.remoteAddress.asString())
        rule.onNodeWithText("Talking…").assertIsDisplayed().performTouchInput { up() }
        rule.waitForIdle()
        // Releasing ends the call and leaves exactly one log, for 89.
        assertNull(SipManager.currentCall)
        assertTrue(core.callLogs.single().remoteAddress.username == "89")
    }
}
