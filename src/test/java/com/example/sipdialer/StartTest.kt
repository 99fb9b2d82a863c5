/*
 * Robolectric tests of startup. The first test uses the rule and click helpers from AppTest to
 * walk the four tabs, then asks the application's shadow which service was started. The second
 * builds SipService by itself and checks its foreground notification, both notification channels
 * and its restart mode.
 */
package com.example.sipdialer

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    @Test
    fun startShowsTheTabsAndStartsTheService() {
        for (tab in listOf("Dialer", "Contacts", "History", "Settings")) rule.onNodeWithText(tab).assertIsDisplayed()
        rule.onNodeWithText("Call state: Idle").assertIsDisplayed()
        click("History")
        rule.onNodeWithText("Call history").assertIsDisplayed()
        click("Settings")
        rule.onNodeWithText("Register").assertIsDisplayed()

        // nextStartedService takes the earliest recorded service start, so this checks the first
        // service that launching the app started.
        val started = shadowOf(rule.activity.application).nextStartedService
        assertEquals(SipService::class.java.name, started.component?.className)
    }

    @Test
    fun serviceRunsInTheForeground() {
        // Only onCreate runs here, so the foreground notification checked next must be posted from
        // onCreate.
        val service = Robolectric.buildService(SipService::class.java).create().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Desk Phone: Running", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(SipService.NOTIFICATION_ID, shadowOf(service).lastForegroundNotificationId)
        val manager = service.getSystemService(NotificationManager::class.java)
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel(SipService.CHANNEL_ID).importance)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(SipService.CALL_CHANNEL_ID).importance)
        // The system passes a null intent when it restarts a sticky service, and this call checks
        // that such a restart is handled.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1))
    }
}
