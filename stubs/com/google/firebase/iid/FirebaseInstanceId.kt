// Stand-in for Firebase Instance ID (served only as AndroidX builds): an id made once on this
// device and kept in the app's preferences. Called members only.
package com.google.firebase.iid

import android.app.ActivityThread
import java.util.UUID

class FirebaseInstanceId private constructor(private val id: String) {
    fun getId() = id

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseInstanceId {
            val preferences = ActivityThread.currentApplication().getSharedPreferences("instance_id", 0)
            val id = preferences.getString("id", null)
                    ?: UUID.randomUUID().toString().also { preferences.edit().putString("id", it).apply() }
            return FirebaseInstanceId(id)
        }
    }
}
