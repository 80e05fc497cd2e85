// Stand-in for Fabric (the crash-report services' host, not rebuilt): notes the kits it starts.
package io.fabric.sdk.android

import android.content.Context
import android.util.Log

/**
 * Only logs the kit names; the real Fabric.with starts each kit and returns a Fabric instance.
 */
object Fabric {
    @JvmStatic
    fun with(context: Context, vararg kits: Any) {
        Log.i("Fabric", "started for ${context.packageName}: ${kits.joinToString { it.javaClass.simpleName }}")
    }
}
