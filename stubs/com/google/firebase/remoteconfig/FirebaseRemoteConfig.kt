// Stand-in for Firebase Remote Config (served only as AndroidX builds without setDefaults(int) and
// activateFetched()): defaults come from the XML resource; the server is played by the properties
// file that the system property remote_config.file names, and without one every fetch fails as
// offline. Called members only.
package com.google.firebase.remoteconfig

import android.app.ActivityThread
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.xmlpull.v1.XmlPullParser
import java.io.FileReader
import java.io.IOException
import java.util.Properties

class FirebaseRemoteConfig private constructor(private val context: Context) {
    private val defaults = HashMap<String, String>()
    private var fetched: Map<String, String>? = null
    private var active: Map<String, String> = emptyMap()

    fun setDefaults(resourceId: Int) {
        val parser = context.resources.getXml(resourceId)
        var tag: String? = null
        var key: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.END_TAG -> tag = null
                XmlPullParser.TEXT -> when (tag) {
                    "key" -> key = parser.text.trim()
                    "value" -> key?.let { defaults[it] = parser.text.trim() }
                }
            }
        }
    }

    fun fetch(): Task<Void> {
        val file = System.getProperty("remote_config.file")
                ?: return Tasks.forException(IOException("offline: no remote config server"))
        return try {
            val values = Properties().apply { FileReader(file).use { load(it) } }
            fetched = values.stringPropertyNames().associateWith { values.getProperty(it) }
            Tasks.forResult<Void>(null)
        } catch (e: IOException) {
            Tasks.forException(e)
        }
    }

    /** Makes the last fetched values active; false when nothing new was fetched. */
    fun activateFetched(): Boolean {
        active = fetched ?: return false
        fetched = null
        return true
    }

    private fun value(key: String) = active[key] ?: defaults[key]

    /**
     * Only "true", in any letter case, counts as true here, while the library's getBoolean also
     * accepts values such as "1", "yes" and "on".
     */
    fun getBoolean(key: String) = value(key)?.toBoolean() ?: false

    fun getLong(key: String) = value(key)?.toLongOrNull() ?: 0L

    companion object {
        private var instance: FirebaseRemoteConfig? = null

        /** One instance for each application: a new application starts with no fetched values. */
        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig {
            val application = ActivityThread.currentApplication()
            return instance?.takeIf { it.context === application }
                    ?: FirebaseRemoteConfig(application).also { instance = it }
        }
    }
}
