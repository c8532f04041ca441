package com.selvorix.bingoringo.presentation.internet

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

class InternetActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        /* LIFECYCLE METHOD CONFIG */
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        /* PAGES OPEN INSIDE THIS SCREEN */
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("link") ?: "")
    }
}
