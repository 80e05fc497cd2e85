// Stand-in for the maker's rating helper: opens the app's store page.
package com.plusedroid.generics.rating

import android.app.Activity
import android.content.Intent
import android.net.Uri

object AppRating {
    @JvmStatic
    fun rate(activity: Activity) {
        activity.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)))
    }
}
