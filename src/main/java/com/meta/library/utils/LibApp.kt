/*
 * Keeps the application context in a static field set in `onCreate`, so `getContext` works only
 * after the Application has been created.
 */
package com.meta.library.utils

import android.app.Application
import android.content.Context

class LibApp : Application() {

    companion object {
        private lateinit var context: Context

        fun getContext(): Context = context
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }
}
