/*
 * Drives MainActivity under Robolectric and checks what the portal page would see: the loaded URL,
 * which links stay inside, the offline screen and retry, scan results, picked images, stored
 * settings and fingerprint unlock. The webview shadow's last evaluated JavaScript stands for the
 * message delivered to the page, and it stays null while nothing has been sent. Work posted to the
 * main looper by bridge calls must be idled before that record is read. The helpers chain the
 * activity-result round trips: scanFromPage starts the scanner, and pickImage walks the
 * choose-from-file path through to a chosen PNG.
 */
package com.tortevo.payonpos

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.webkit.WebView

import androidx.biometric.BiometricPrompt

import com.google.zxing.BarcodeFormat
import com.google.zxing.client.android.Intents
import com.google.zxing.qrcode.QRCodeWriter

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new test-class instance for each test, so these fields give every test its own
     * freshly set-up activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = activity.findViewById<WebView>(R.id.webview)
    private val client = shadowOf(webView).webViewClient
    /**
     * The cast holds because the object registered under the name Android is a WebAppInterface.
     */
    private val bridge = shadowOf(webView).getJavascriptInterface("Android") as WebAppInterface
    private val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private fun sentToPage() = shadowOf(webView).lastEvaluatedJavascript

    private fun idle() = ShadowLooper.idleMainLooper()

    /**
     * Replaces the active network's capabilities with exactly one transport, so passing
     * TRANSPORT_ETHERNET makes the active network ethernet-only.
     */
    private fun useTransport(transport: Int) {
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(transport)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * Counts the offline screen as shown when the retry button and image are visible and the
     * webview is gone.
     */
    private fun offlineShown() = activity.findViewById<View>(R.id.btnRetry).visibility == View.VISIBLE &&
        activity.findViewById<View>(R.id.img).visibility == View.VISIBLE && webView.visibility == View.GONE

    /**
     * Idles the main looper so any posted launch has run before the started intent is read.
     */
    private fun scanFromPage(): Intent {
        bridge.scanQR()
        idle()
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    /**
     * The scanner is answered with RESULT_CANCELED and a SCAN_FROM_FILE extra, which should open
     * the picker; the picker is then answered with a file URI to the PNG, which MainActivity
     * decodes.
     */
    private fun pickImage(bitmap: Bitmap) {
        val file = File.createTempFile("pick", ".png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val fromFile = Intent(Intents.Scan.ACTION).putExtra("SCAN_FROM_FILE", true)
        shadowOf(activity).receiveResult(scanFromPage(), Activity.RESULT_CANCELED, fromFile)
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        // GetContent starts its intent with the MIME type passed to launch as the intent type.
        assertEquals("image/*", pick.type)
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun startLoadsPortalWithClientAndBridge() {
        assertEquals("https://pos-portal.example/", shadowOf(webView).lastLoadedUrl)
        assertTrue(client is WebViewClientImpl)
        assertTrue(webView.settings.javaScriptEnabled)
    }

    @Test
    fun onlyHttpsLinksOnThePortalStayInside() {
        // Expected: the portal host matches case-insensitively and its port and path don't matter,
        // while another host or plain http is handed outside.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://POS-portal.example:8443/sale?id=1"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://pos-portal.example/"))
    }

    @Test
    fun noNetworkShowsOfflineScreen() {
        // With no active network info, a single resource load is expected to be enough to bring up
        // the offline screen.
        shadowOf(cm).setActiveNetworkInfo(null)
        client.onLoadResource(webView, "https://pos-portal.example/app.js")
        assertTrue(offlineShown())
    }

    @Test
    fun ethernetCountsAsOfflineAndRetryReloadsOnWifi() {
        useTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        // Even while ethernet counts as offline, a portal link still stays inside the webview.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://pos-portal.example/"))
        assertTrue(offlineShown())

        useTransport(NetworkCapabilities.TRANSPORT_WIFI)
        activity.findViewById<View>(R.id.btnRetry).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.txt1).visibility)
        assertEquals(View.VISIBLE, webView.visibility)
        // Exactly one reload, the one triggered by the retry click.
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun scanResultReachesThePage() {
        val scan = scanFromPage()
        assertEquals(qrScanner::class.java.name, scan.component!!.className)
        // Intents.Scan.RESULT is the extra that ScanContract reads as the scanned contents.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "pay \"42\""))
        // Shows the quoting: the embedded quotes arrive escaped inside a single string argument.
        assertEquals("onScanResult(\"pay \\\"42\\\"\")", sentToPage())
    }

    @Test
    fun scanScreenSwitchesFlashAndChoosesFile() {
        val app = RuntimeEnvironment.getApplication()
        // The scanner activity needs camera permission, a flash feature and one registered camera
        // before it can be set up.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        val scanner = Robolectric.buildActivity(qrScanner::class.java).setup().get()
        val flash = scanner.findViewById<View>(R.id.btnFlash)
        // The flash button's icon starts at flash_off and switches to flash_on after one click.
        assertEquals(R.drawable.flash_off, shadowOf(flash.foreground).createdFromResId)
        flash.performClick()
        assertEquals(R.drawable.flash_on, shadowOf(flash.foreground).createdFromResId)

        scanner.changeMaskColor(flash)
        scanner.findViewById<View>(R.id.btnChooseImage).performClick()
        assertTrue(scanner.isFinishing)
        // Choosing an image finishes the scanner with SCAN_FROM_FILE, the extra MainActivity uses
        // to open the picker.
        assertTrue(shadowOf(scanner).resultIntent.getBooleanExtra("SCAN_FROM_FILE", false))
    }

    @Test
    fun qrCodeInPickedImageReachesThePage() {
        // A plain white image holds no code, so the decode fails, a toast appears and nothing
        // reaches the page.
        val blank = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
        blank.eraseColor(Color.WHITE)
        pickImage(blank)
        assertEquals("No QR code found", ShadowToast.getTextOfLatestToast())
        assertNull(sentToPage())

        val matrix = QRCodeWriter().encode("order-7", BarcodeFormat.QR_CODE, 200, 200)
        val qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        // A true matrix cell is a dark module, painted black on white so the decoder reads back
        // order-7.
        for (x in 0 until 200) for (y in 0 until 200) qr.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        pickImage(qr)
        assertEquals("onScanResult(\"order-7\")", sentToPage())
    }

    @Test
    fun settingsFromPageAreStoredAndSentAndKeyClearsCache() {
        // A fresh preferences file yields the defaults false and null.
        bridge.getDeviceSettings()
        idle()
        assertEquals("onDeviceSettings({\"fingerPrint\":false,\"webAppKey\":null})", sentToPage())
        bridge.setWebAppKey("k-1")
        bridge.enableFingerPrint(true)
        idle()
        assertTrue(shadowOf(webView).wasClearCacheCalled())

        // A second activity reads the same preferences, showing the key and fingerprint flag
        // persist beyond the activity that stored them.
        val webView2 = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<WebView>(R.id.webview)
        (shadowOf(webView2).getJavascriptInterface("Android") as WebAppInterface).getDeviceSettings()
        idle()
        assertEquals("onDeviceSettings({\"fingerPrint\":true,\"webAppKey\":\"k-1\"})", shadowOf(webView2).lastEvaluatedJavascript)
    }

    @Test
    fun unlockTellsPageTheFingerprintResult() {
        bridge.unlockApp()
        idle()
        // A single failed attempt is not reported, and the still-open session can then succeed and
        // send true.
        ShadowBiometricPrompt.failCurrentSessionOnce()
        idle()
        assertNull(sentToPage())
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        assertEquals("onAppUnlock(true)", sentToPage())

        bridge.unlockApp()
        idle()
        // A user cancel arrives as an authentication error and is reported as false.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_USER_CANCELED, "Cancel")
        idle()
        assertEquals("onAppUnlock(false)", sentToPage())
    }
}
