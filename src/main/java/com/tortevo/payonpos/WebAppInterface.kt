/*
 * Exposes MainActivity operations to JavaScript in the app's WebView, with each annotated method
 * either forwarding a page call to the activity or acting on the WebView itself. These calls
 * arrive on the WebView's JavaScript bridge thread, not the UI thread.
 */
package com.tortevo.payonpos

import android.app.Activity
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.core.app.ActivityCompat

import kotlin.system.exitProcess

class WebAppInterface(private val mContext: Activity) {

    /**
     * The cast runs at construction, so building this with any activity other than MainActivity
     * throws ClassCastException.
     */
    private val activity: MainActivity = mContext as MainActivity

    @JavascriptInterface
    fun exitApp() {
        ActivityCompat.finishAffinity(mContext)
        exitProcess(0)
    }

    @JavascriptInterface
    fun clearCache(){
        val webV = mContext.findViewById<WebView>(R.id.webview)
        // WebView methods must run on the view's own thread, so the work is posted there from the
        // bridge thread.
        webV.post {
            webV.clearCache(true)
            Log.d("dev", "cleared");
        }
    }

    @JavascriptInterface
    fun scanQR(){
        activity.scanQR();
    }


    @JavascriptInterface
    fun getDeviceSettings(){
        activity.sendDeviceSettings();
    }


    @JavascriptInterface
    fun setWebAppKey(s:String){
        // The cache is cleared before the new key reaches the activity.
        clearCache()
        Log.d("dev", s)
        activity.setWebAppChangesKey(s);
    }

    @JavascriptInterface
    fun enableFingerPrint(status:Boolean = true){
        Log.d("dev", "called");
        activity.setFingerPrint(status);
    }

    @JavascriptInterface
    fun unlockApp(){
        activity.invokeFingerPrintPromt();
    }
}
