/*
 * Runs as a foreground service with an ongoing low-importance notification; it creates its channel
 * on start and rejects binding by returning no binder.
 */
package com.cyderel

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder

class RetroService : Service() {

    override fun onCreate() {
        super.onCreate()

        // Creating a channel whose id already exists does nothing harmful, so calling onCreate
        // again is fine.
        val channel = NotificationChannel(
            "retro_messenger_channel",
            "RetroMessenger",
            NotificationManager.IMPORTANCE_LOW
        )

        val manager = getSystemService(NotificationManager::class.java)
        manager!!.createNotificationChannel(channel)

        val notification = Notification.Builder(
            this,
            "retro_messenger_channel"
        )
            .setContentTitle("RetroMessenger Running")
            .setContentText("Listening for messages...")
            .build()

        // startForeground needs a notification id that is not zero.
        startForeground(1, notification)
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
