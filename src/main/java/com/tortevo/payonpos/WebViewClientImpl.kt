/*
 * Steers WebView navigation and resource loading by connectivity. While a Wi-Fi or cellular
 * network is active, links to the app's own HTTPS host load in the WebView and all other links are
 * kept out of it. Without such a network, loading stops and the WebView is swapped for an offline
 * panel of an image, three texts and a retry button. Both callbacks repeat the connectivity check
 * on every call.
 */
package com.tortevo.payonpos

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

class WebViewClientImpl(private val activity: Activity) : WebViewClient() {
    override fun shouldOverrideUrlLoading(
        view: WebView, url: String
    ): Boolean {
        if (checkInternet()) {
            // Only the app's own site is loaded inside the WebView
            return !isOwnSite(url)
        } else {
            // Offline branch: if any of these ids is missing from the activity's layout,
            // findViewById returns null and the cast throws.
            view.stopLoading()

            val img = activity.findViewById(R.id.img) as ImageView
            val t1 = activity.findViewById(R.id.txt1) as TextView
            val t2 = activity.findViewById(R.id.txt2) as TextView
            val t3 = activity.findViewById(R.id.txt3) as TextView
            val btn = activity.findViewById(R.id.btnRetry) as Button

            img.visibility = View.VISIBLE
            t1.visibility = View.VISIBLE
            t2.visibility = View.VISIBLE
            t3.visibility = View.VISIBLE
            btn.visibility = View.VISIBLE
            view.visibility = View.GONE

            return false
        }
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        if (checkInternet()) {
            super.onLoadResource(view, url)
            // Each resource load while online makes the WebView visible again, which undoes the
            // hiding done by the offline branches.
            view?.visibility = View.VISIBLE
        } else {
            view?.stopLoading()

            val img = activity.findViewById(R.id.img) as ImageView
            val t1 = activity.findViewById(R.id.txt1) as TextView
            val t2 = activity.findViewById(R.id.txt2) as TextView
            val t3 = activity.findViewById(R.id.txt3) as TextView
            val btn = activity.findViewById(R.id.btnRetry) as Button

            img.visibility = View.VISIBLE
            t1.visibility = View.VISIBLE
            t2.visibility = View.VISIBLE
            t3.visibility = View.VISIBLE
            btn.visibility = View.VISIBLE

            view?.visibility = View.GONE
        }
    }

    /**
     * Scheme and host must match exactly, ignoring case, so the same host over http or any
     * subdomain fails; a URL with no scheme also fails because the null scheme never equals
     * "https".
     */
    private fun isOwnSite(url: String): Boolean {
        val uri = Uri.parse(url)
        return uri.scheme.equals("https", ignoreCase = true) &&
            uri.host.equals("pos-portal.example", ignoreCase = true)
    }

    /**
     * Only Wi-Fi or cellular transport counts as online. No active network, missing capabilities,
     * or another transport such as Ethernet all give false. Having the transport does not show
     * that the internet is reachable.
     */
    private fun checkInternet(): Boolean {
        val connectivityManager =
            activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork ?: return false
        val networkCapabilities =
            connectivityManager.getNetworkCapabilities(network) ?: return false
        return when {
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            else -> false
        }
    }


}
