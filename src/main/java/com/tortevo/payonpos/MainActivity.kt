package com.tortevo.payonpos

import android.os.Bundle
import android.view.View
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the POS portal in the webview; the page reaches the phone through WebAppInterface, named
 * Android in JavaScript.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        webView = findViewById(R.id.webview)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClientImpl(this)
        webView.addJavascriptInterface(WebAppInterface(this), "Android")
        webView.loadUrl(PORTAL_URL)

        findViewById<View>(R.id.btnRetry).setOnClickListener {
            // Hides the offline screen that WebViewClientImpl shows; it shows again if still offline.
            for (id in intArrayOf(R.id.img, R.id.txt1, R.id.txt2, R.id.txt3, R.id.btnRetry)) {
                findViewById<View>(id).visibility = View.GONE
            }
            webView.visibility = View.VISIBLE
            webView.reload()
        }
    }

    fun scanQR() {}

    fun sendDeviceSettings() {}

    fun setWebAppChangesKey(key: String) {}

    fun setFingerPrint(status: Boolean) {}

    fun invokeFingerPrintPromt() {}

    companion object {
        const val PORTAL_URL = "https://pos-portal.example/"
    }
}
