/*
 * Keeps the app running as a foreground service so the SIP engine in SipManager stays alive and
 * can receive calls. onCreate makes both notification channels and then promotes the service with
 * a low-priority ongoing notification. SipManager posts its incoming-call notification on the
 * high-importance channel declared here, under the id defined in this class.
 */
package com.example.sipdialer

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

class SipService : Service() {

    companion object {
        const val CHANNEL_ID = "SipServiceChannel"
        const val CALL_CHANNEL_ID = "SipCallChannel"
        /**
         * The two ids differ, so the incoming-call notification never replaces the service
         * notification.
         */
        const val NOTIFICATION_ID = 1
        const val CALL_NOTIFICATION_ID = 2
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        val notification = createNotification("Desk Phone: Running")
        // startForeground runs straight after the channel exists, because SipManager.init starts
        // this service with startForegroundService on Android O and later.
        startForeground(NOTIFICATION_ID, notification)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY
    }

    /**
     * Binding is not supported; the service is only started.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    private fun createNotificationChannel() {
        // Notification channels exist only from Android O; on older versions the builders' channel
        // ids are unused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(NotificationManager::class.java)
            
            // Main Service Channel (Low Priority - Ongoing)
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,
                "Desk Phone SIP Service",
                NotificationManager.IMPORTANCE_LOW
            )
            manager.createNotificationChannel(serviceChannel)

            // Call Notification Channel (High Importance - Heads-up)
            val callChannel = NotificationChannel(
                CALL_CHANNEL_ID,
                "Incoming Calls",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Shows incoming call notifications"
                enableLights(true)
                lightColor = 0xFF00FF00.toInt()
                enableVibration(true)
                // Same vibration pattern that SipManager sets on the incoming-call notification.
                vibrationPattern = longArrayOf(0, 500, 500, 500)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            manager.createNotificationChannel(callChannel)
        }
    }

    private fun createNotification(content: String): Notification {
        val notificationIntent = Intent(this, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(
            this, 0, notificationIntent, 
            PendingIntent.FLAG_IMMUTABLE
        )

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Desk Phone")
            .setContentText(content)
            .setSmallIcon(android.R.drawable.ic_menu_call)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build()
    }
}
