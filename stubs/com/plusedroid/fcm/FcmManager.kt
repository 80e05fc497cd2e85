// Stand-in for the maker's FCM library (messaging service, not rebuilt): keeps the listener, and
// deliverMessage plays the arrival of a message: listener, notification, listener. Called members
// only, besides deliverMessage, which stands for the messaging service.
package com.plusedroid.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.util.Log
import com.plusedroid.fcm.listener.FcmEventListener

class FcmManager private constructor(private val context: Context) {
    private var listener: FcmEventListener? = null

    fun initialize() {
        Log.i("FcmManager", "initialized")
    }

    fun initializeWithListener(listener: FcmEventListener) {
        this.listener = listener
    }

    fun deliverMessage(collapseKey: String, title: String, text: String) {
        listener?.onMessageReceived(collapseKey)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel("fcm", "Messages", NotificationManager.IMPORTANCE_DEFAULT))
        }
        manager.notify(collapseKey.hashCode(), NotificationCompat.Builder(context, "fcm")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text)
                .build())
        listener?.onNotificationShown(collapseKey)
    }

    companion object {
        private var instance: FcmManager? = null

        @JvmStatic
        fun getInstance(context: Context): FcmManager {
            val application = context.applicationContext
            return instance?.takeIf { it.context === application }
                    ?: FcmManager(application).also { instance = it }
        }
    }
}
