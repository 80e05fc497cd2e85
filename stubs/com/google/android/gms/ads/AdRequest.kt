// Stand-in for AdMob's ad request (ad service, not rebuilt).
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
