package com.tortevo.payonpos

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.webkit.WebView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = activity.findViewById<WebView>(R.id.webview)
    private val client = shadowOf(webView).webViewClient
    private val bridge = shadowOf(webView).getJavascriptInterface("Android") as WebAppInterface
    private val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private fun useTransport(transport: Int) {
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(transport)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun offlineShown() = activity.findViewById<View>(R.id.btnRetry).visibility == View.VISIBLE &&
        activity.findViewById<View>(R.id.img).visibility == View.VISIBLE && webView.visibility == View.GONE

    @Test
    fun startLoadsPortalWithClientAndBridge() {
        assertEquals("https://pos-portal.example/", shadowOf(webView).lastLoadedUrl)
        assertTrue(client is WebViewClientImpl)
        assertTrue(webView.settings.javaScriptEnabled)
    }

    @Test
    fun onlyHttpsLinksOnThePortalStayInside() {
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://POS-portal.example:8443/sale?id=1"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://pos-portal.example/"))
    }

    @Test
    fun noNetworkShowsOfflineScreen() {
        shadowOf(cm).setActiveNetworkInfo(null)
        client.onLoadResource(webView, "https://pos-portal.example/app.js")
        assertTrue(offlineShown())
    }

    @Test
    fun ethernetCountsAsOfflineAndRetryReloadsOnWifi() {
        useTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://pos-portal.example/"))
        assertTrue(offlineShown())

        useTransport(NetworkCapabilities.TRANSPORT_WIFI)
        activity.findViewById<View>(R.id.btnRetry).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.txt1).visibility)
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun clearCacheFromPageClearsWebViewCache() {
        bridge.clearCache()
        ShadowLooper.idleMainLooper()
        assertTrue(shadowOf(webView).wasClearCacheCalled())
    }
}
