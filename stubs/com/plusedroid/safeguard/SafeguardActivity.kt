// Stand-in for the maker's safeguard library's activity: runs initSafeguard on create and
// releaseSafeguard on destroy.
package com.plusedroid.safeguard

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

abstract class SafeguardActivity : AppCompatActivity() {
    protected abstract fun initSafeguard(savedInstanceState: Bundle?)

    protected abstract fun releaseSafeguard()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initSafeguard(savedInstanceState)
    }

    override fun onDestroy() {
        releaseSafeguard()
        super.onDestroy()
    }
}
