package com.valnefen.mysasymobile

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * In-app web page: loads the "url" extra and shows the "title" extra in the action bar.
 */
class BrowserActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)

        // Without a title extra the activity keeps its default title.
        intent.getStringExtra("title")?.let {
            title = it
        }

        val webView = findViewById<WebView>(R.id.webview)
        // Links followed on the page stay in this view instead of opening another browser.
        webView.webViewClient = WebViewClient()
        // Scripts run on every page loaded here, including pages reached by following links.
        webView.settings.javaScriptEnabled = true
        // Without a url extra the view stays blank.
        intent.getStringExtra("url")?.let {
            webView.loadUrl(it)
        }
    }
}
