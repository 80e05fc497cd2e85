// Stand-in for the Answers custom event (analytics service, not rebuilt): a name and attributes.
package com.crashlytics.android.answers

class CustomEvent(private val name: String) {
    private val attributes = LinkedHashMap<String, String>()

    fun putCustomAttribute(key: String, value: String) = apply { attributes[key] = value }

    override fun toString() = "$name $attributes"
}
