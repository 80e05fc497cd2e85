/*
 * Builds the launcher activity under Robolectric as a device start would, then prints its shown
 * texts to standard output, and writes a PNG as well when native graphics is on. The activity is
 * found by an intent query rather than by name, so it follows the manifest.
 */
package com.facebook.lock

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import java.io.File

/**
 * Not a test: the README's start command. Starts the app as a launcher does (the real
 * Application, then the activity the manifest marks MAIN/LAUNCHER) and prints what its screen
 * shows. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // single() fails unless the manifest has exactly one MAIN/LAUNCHER activity in this
        // package.
        val activityInfo = context.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(activityInfo.name) as Class<Activity>
        // setup() takes the activity through create, start, resume and becoming visible, so the
        // decor view is laid out.
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        // Runs the work the activity posted during startup, so the dump shows its result.
        shadowOf(Looper.getMainLooper()).idle()
        println("Application: ${context.javaClass.name}")
        println("Screen: ${activity.javaClass.name}")
        printTexts(activity.window.decorView)
        // With -Drobolectric.graphicsMode=NATIVE, where native graphics loads, a picture too.
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) {
            val view = activity.window.decorView
            // Sized from the laid-out decor view; a zero width or height would make createBitmap
            // throw.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path is relative to the working directory, and PNG is lossless, so the quality
            // of 100 has no effect.
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Picture of the screen: target/start.png")
        }
    }

    private fun printTexts(view: View) {
        // Prints a text only if it is shown, has a non-empty visible rect and is not blank;
        // children follow depth first, in child order.
        if (view is TextView && view.isShown && view.getGlobalVisibleRect(Rect()) && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
