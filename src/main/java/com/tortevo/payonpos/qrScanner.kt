/*
 * Runs a barcode scan screen on the journeyapps ZXing scanner. CaptureManager is created in
 * onCreate from the launching intent and then gets every lifecycle, state-saving and permission
 * callback, so it must exist before any of those run. The activity is its own torch listener, so
 * the flash button icon follows torch changes reported by the scanner view. Click handlers toggle
 * the torch, recolor the viewfinder mask or return a scan-from-file request to the caller.
 */
package com.tortevo.payonpos

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.ViewfinderView

import java.util.Random

class qrScanner : AppCompatActivity(), DecoratedBarcodeView.TorchListener {
    private var capture: CaptureManager? = null
    private var viewfinderView: ViewfinderView? = null
    private var barcodeScannerView: DecoratedBarcodeView? = null
    private var switchFlashlightButton: ImageButton? = null

    /**
     * Starts false to match the setTorchOff call in onCreate; switchFlashlight flips it after each
     * toggle.
     */
    private var flashOn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scanner)

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner)
        viewfinderView = findViewById(R.id.zxing_viewfinder_view)

        barcodeScannerView?.setTorchListener(this)

        switchFlashlightButton = findViewById(R.id.btnFlash)
        if (!hasFlash()) {
            switchFlashlightButton?.visibility  = View.GONE
        }

        // Starting with the torch off keeps flashOn consistent, and the listener set above updates
        // the button icon.
        barcodeScannerView!!.setTorchOff();

        capture = CaptureManager(this, barcodeScannerView!!)
        capture!!.initializeFromIntent(intent, savedInstanceState)
        capture!!.setShowMissingCameraPermissionDialog(false);
        capture!!.decode()
    }

    override fun onResume() {
        super.onResume()

        capture!!.onResume()
    }

    override fun onPause() {
        super.onPause()

        capture!!.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()

        capture!!.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        capture!!.onSaveInstanceState(outState)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The scanner view handles keys first, where volume up and down switch the torch;
        // unhandled keys fall through to the default handling.
        return barcodeScannerView!!.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    private fun hasFlash(): Boolean {
        return applicationContext.packageManager
            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    /**
     * The torch is switched according to the flashOn flag, not by querying the camera.
     */
    fun switchFlashlight(view: View) {
        if (!flashOn) {
            barcodeScannerView!!.setTorchOn();
        } else {
            barcodeScannerView!!.setTorchOff();
        }
        flashOn = !flashOn
    }

    fun changeMaskColor(view: View) {
        val rnd = Random()
        // An alpha of 100 out of 255 keeps the mask translucent, and nextInt(256) gives each RGB
        // channel a value from 0 to 255.
        val color = Color.argb(100, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))
        viewfinderView!!.setMaskColor(color)
    }

    fun changeLaserVisibility(visible: Boolean) {
        viewfinderView!!.setLaserVisibility(visible)
    }

    override fun onTorchOn() {
        switchFlashlightButton?.foreground = getDrawable(R.drawable.flash_on)
    }

    override fun onTorchOff() {
        switchFlashlightButton?.foreground = getDrawable(R.drawable.flash_off)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        capture!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun chooseFile(view: View) {
        val intent = Intent(Intents.Scan.ACTION)
        intent.putExtra("SCAN_FROM_FILE", true)
        // The result is RESULT_CANCELED, so only the SCAN_FROM_FILE extra marks this as a file
        // request.
        setResult(RESULT_CANCELED, intent);
        // Closing here hands the result intent straight back to whichever activity started the
        // scanner.
        finish();
    }
}
