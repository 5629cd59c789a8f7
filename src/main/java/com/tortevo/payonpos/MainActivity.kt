/*
 * Hosts the POS portal in a JavaScript-enabled WebView and connects it to phone features: QR
 * scanning by camera or from a picked image, two stored settings, and a fingerprint unlock. Every
 * result goes back through sendToPage as a call to a global JavaScript function, so the page must
 * define onScanResult, onDeviceSettings and onAppUnlock. A camera scan that ends with no contents
 * but with a true SCAN_FROM_FILE extra opens the image picker, and the chosen image is decoded
 * locally with ZXing. Both settings live in the private "settings" preferences and are read fresh
 * each time sendDeviceSettings runs.
 */
package com.tortevo.payonpos

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

import org.json.JSONObject

/**
 * Shows the POS portal in the webview; the page reaches the phone through WebAppInterface, named
 * Android in JavaScript.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var webView: WebView
    /**
     * Lazy so the preferences are opened only when first used, after the activity has a context;
     * field initializers run before that.
     */
    private val settings by lazy { getSharedPreferences("settings", MODE_PRIVATE) }

    /**
     * Both launchers are registered as fields so registration happens before the activity starts,
     * as the Activity Result API requires; a null URI from a cancelled picker is ignored.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { readQrFromImage(it) }
    }

    /**
     * Scanned contents win; with no contents, only a returned intent carrying SCAN_FROM_FILE =
     * true opens the picker, so a plain cancel sends nothing to the page.
     */
    private val scan = registerForActivityResult(ScanContract()) { result ->
        if (result.contents != null) {
            // JSONObject.quote turns the text into a string literal, e.g. pay "42" becomes "pay
            // \"42\"", so quotes in the scan stay inside the argument.
            sendToPage("onScanResult", JSONObject.quote(result.contents))
        } else if (result.originalIntent?.getBooleanExtra("SCAN_FROM_FILE", false) == true) {
            pickImage.launch("image/*")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        webView = findViewById(R.id.webview)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClientImpl(this)
        webView.addJavascriptInterface(WebAppInterface(this), "Android")
        webView.loadUrl(PORTAL_URL)

        // Undoes the offline screen by hiding its views and showing the webview again before
        // reloading the portal.
        findViewById<View>(R.id.btnRetry).setOnClickListener {
            for (id in intArrayOf(R.id.img, R.id.txt1, R.id.txt2, R.id.txt3, R.id.btnRetry)) {
                findViewById<View>(id).visibility = View.GONE
            }
            webView.visibility = View.VISIBLE
            webView.reload()
        }
    }

    /**
     * Bridge methods are invoked off the main thread, so the launch is moved to the UI thread.
     */
    fun scanQR() = runOnUiThread {
        scan.launch(ScanOptions().setCaptureActivity(qrScanner::class.java))
    }

    private fun readQrFromImage(uri: Uri) {
        val bitmap = contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
        // getPixels fills one ARGB int per pixel, row by row with stride equal to the width; a
        // 200x200 image gives 40,000 entries.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        try {
            // HybridBinarizer thresholds the luminance in local blocks; only NotFoundException is
            // caught, so a failed decode shows a toast and sends nothing.
            val text = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text
            sendToPage("onScanResult", JSONObject.quote(text))
        } catch (e: NotFoundException) {
            Toast.makeText(this, "No QR code found", Toast.LENGTH_SHORT).show()
        }
    }

    private fun sendToPage(function: String, argument: String) = runOnUiThread {
        // evaluateJavascript must run on the UI thread; the null callback discards any return
        // value, e.g. the page receives onAppUnlock(true).
        webView.evaluateJavascript("$function($argument)", null)
    }

    fun sendDeviceSettings() {
        val json = JSONObject()
            .put("fingerPrint", settings.getBoolean("fingerPrint", false))
            .put("webAppKey", settings.getString("webAppKey", null) ?: JSONObject.NULL)
        sendToPage("onDeviceSettings", json.toString())
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk later, so a following
     * sendDeviceSettings already sees the new value.
     */
    fun setWebAppChangesKey(key: String) = settings.edit().putString("webAppKey", key).apply()

    fun setFingerPrint(status: Boolean) = settings.edit().putBoolean("fingerPrint", status).apply()

    fun invokeFingerPrintPromt() = runOnUiThread {
        // Only success and error are reported; a rejected finger leaves the prompt open and tells
        // the page nothing.
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) =
                sendToPage("onAppUnlock", "true")

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) =
                sendToPage("onAppUnlock", "false")
        }
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.app_name))
            .setNegativeButtonText("Cancel")
            .build()
        // The main executor delivers the callbacks on the main thread.
        BiometricPrompt(this, ContextCompat.getMainExecutor(this), callback).authenticate(info)
    }

    companion object {
        const val PORTAL_URL = "https://pos-portal.example/"
    }
}
