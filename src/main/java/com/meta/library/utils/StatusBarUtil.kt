/*
 * Adjusts an activity's status bar: a transparent bar with the content drawn beneath it, and dark
 * icons for light backgrounds.
 */
package com.meta.library.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object StatusBarUtil {

    /**
     * Lays the content under a transparent status bar.
     */
    fun transparencyBar(activity: Activity) {
        val window = activity.window
        // The status bar colour only takes effect once translucent status is off and the window
        // draws the system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // This replaces all visibility flags. Calling it after StatusBarLightMode would drop the
        // light flag.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Dark status bar icons, for a light background.
     */
    fun StatusBarLightMode(activity: Activity) {
        val decorView = activity.window.decorView
        // OR keeps flags already set, such as the layout flags from `transparencyBar`.
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
