/*
 * Drives the History and Contacts tabs with alice registered. Each test first makes calls through
 * SipManager so the engine has logs, then works through the dialogs and checks the engine's logs
 * and the "sip_contacts" preferences. The tests cover deleting, cancelling, clearing and
 * redialing, saving a contact from a log, and calling a contact.
 */
package com.example.sipdialer

import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryContactsTest : AppTest() {
    /**
     * Null until a contact is saved, because null is the default given.
     */
    private val contacts get() =
        rule.activity.getSharedPreferences("sip_contacts", Context.MODE_PRIVATE).getStringSet("contacts", null)

    /**
     * Each call and hang-up leaves one log whose username is the extension.
     */
    private fun callAndHangUp(extension: String) {
        SipManager.makeCall(extension)
        SipManager.hangUp()
    }

    private fun numbers() = core.callLogs.map { it.remoteAddress.username }

    @Before
    fun registerAlice() {
        SipManager.register("alice", "secret", "pbx.test")
    }

    @Test
    fun historyRedialDeleteAndClear() {
        callAndHangUp("100")
        callAndHangUp("200")
        click("History")
        rule.onNodeWithText("100").assertExists()
        click("200")
        click("Delete")
        // Delete followed by Yes must remove only the log that was tapped.
        click("Yes")
        assertEquals(listOf("100"), numbers())
        rule.onAllNodesWithText("200").assertCountEquals(0)

        click("Clear all")
        click("Cancel")
        assertEquals(listOf("100"), numbers())

        click("100")
        click("Redial")
        rule.onNodeWithText("Call state: StreamsRunning").assertExists()
        assertEquals("sip:100@pbx.test", SipManager.currentCall!!.remoteAddress.asString())
        SipManager.hangUp()

        // Redial switched to the Dialer tab, so History has to be opened again.
        click("History")
        click("Clear all")
        click("Yes")
        assertEquals(emptyList<String>(), numbers())
        rule.onAllNodesWithText("100").assertCountEquals(0)
    }

    @Test
    fun addContactFromHistory() {
        callAndHangUp("100")
        click("History")
        click("100")
        click("Add to contacts")
        // Saving with an empty name must store nothing and leave the dialog open.
        click("Save")
        assertNull(contacts)
        rule.onNodeWithText("Name").assertExists()

        rule.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Ann")
        click("Save")
        // Stored as "name|number", the form that ContactsScreen splits at the last '|'.
        assertEquals(setOf("Ann|100"), contacts)
        click("Contacts")
        rule.onNodeWithText("Ann").assertExists()
    }

    @Test
    fun tappingAContactCallsIt() {
        // commit() writes at once, before Contacts is opened and reads the preferences.
        rule.activity.getSharedPreferences("sip_contacts", Context.MODE_PRIVATE).edit()
            .putStringSet("contacts", setOf("Bob|300")).commit()
        click("Contacts")
        click("Bob")
        assertEquals("sip:300@pbx.test", SipManager.currentCall!!.remoteAddress.asString())
        rule.onNodeWithText("Call state: StreamsRunning").assertExists()
    }
}
