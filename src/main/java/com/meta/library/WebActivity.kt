/*
 * Takes a page address and a title from the starting intent: the title becomes the activity's
 * title, and a full-screen WebView loads the address only when one was given.
 */
package com.meta.library

import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the "title" extra and loads the "url" extra in a WebView.
 */
class WebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        val webView = WebView(this)
        setContentView(webView)
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }
}
