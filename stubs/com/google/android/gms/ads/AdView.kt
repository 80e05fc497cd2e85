// Stand-in for AdMob's banner (ad service, not rebuilt; served only as AndroidX builds): a plain
// view that contacts no ad network. Called members only.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {}

    fun resume() {}

    fun pause() {}

    fun destroy() {}
}
