// Stand-in for the maker's FCM library's listener (messaging service, not rebuilt).
package com.plusedroid.fcm.listener

interface FcmEventListener {
    fun onMessageReceived(collapseKey: String)

    fun onNotificationShown(collapseKey: String)
}
