/*
 * Hosts a ZXingView camera scanner, sizes its scan box, and handles scan results through a
 * QRCodeView.Delegate. A non-empty decode saves the frame bitmap through UiHelper, sets scanned,
 * shows a QrCodeResultFragment and stops the camera. When that result fragment detaches, its
 * listener clears scanned, deletes the saved image and restarts the camera through onResume. The
 * scanned flag is the shared state that stops onStart and onResume from restarting the camera
 * while a result is on screen. Every step looks the scanner up by id, so setup can only run after
 * the view has been inflated.
 */
package app.qrcode.result

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.R.layout as LayoutRes
import app.resource.ViewIds
import app.common.Logger
import app.common.UiHelper
import app.menu.PermissionFragment
import vn.go.fenvibex.fragment.qrcode.core.QRCodeView
import vn.go.fenvibex.fragment.qrcode.core.ZXingView
import app.lifecycle.LifecycleHelper
import vn.go.fenvibex.util.ScreenSize

class QrScanFragment : PermissionFragment() {
    companion object Factory {
        /**
         * Stores the flag in the arguments Bundle so it is kept when the fragment is recreated; a
         * null flag is stored as false.
         */
        fun create(statusBarMargin: Boolean?): QrScanFragment {
            val args = Bundle()
            args.putBoolean("STATUS_BAR_MARGIN", statusBarMargin ?: false)
            val resultFragment = QrScanFragment()
            resultFragment.arguments = args
            return resultFragment
        }
    }

    /**
     * Read back from the arguments in onCreate, and stays false when there are no arguments.
     */
    private var statusBarMargin: Boolean = false

    private var lifecycleListener: LifecycleHelper? = null
    /**
     * True from a successful decode until the result fragment detaches. While it is true, onStart
     * and onResume leave the camera and scanning off.
     */
    private var scanned = false
    /**
     * Holds the path returned by UiHelper.saveBitmap for the latest decode. If saving throws, it
     * is set to an empty string, and that value is what the result fragment receives.
     */
    private var bitmapPath = ""
    private val fragments = mutableListOf<Fragment>()

    private fun initNothing() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        lifecycleListener?.onCreate()
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            statusBarMargin = args.getBoolean("STATUS_BAR_MARGIN")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(LayoutRes.fragment_qr_code_content, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        lifecycleListener?.onViewCreated()
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * Both adjustScanBox and initScanner call requireView, so this must run from onViewCreated or
     * later.
     */
    private fun setupViews() {
        adjustScanBox()
        initScanner()
        initNothing()
    }

    private fun initScanner() {
        setScanCallback()
    }

    /**
     * The delegate is registered once for each view. Each callback looks the scanner view up again
     * instead of holding a reference to it.
     */
    private fun setScanCallback() {
        val zxingView = requireView().findViewById<ZXingView>(ViewIds.barcodeView)
        zxingView?.setDelegate(object : QRCodeView.Delegate {
            override fun onScanQRCodeOpenCameraError() {
                Logger.log("onScanQRCodeOpenCameraError", "Error opening camera")

            }

            // Adds the low-light hint to the tip text while it is dark and removes it again afterwards
            override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
                Logger.log("onCameraAmbientBrightnessChanged", "isDark = $isDark")
                val tips = requireView().findViewById<ZXingView>(ViewIds.barcodeView).scanBoxView.tipText
                if (isDark) {
                    // The contains check stops repeated dark callbacks from appending the hint
                    // more than once.
                    if (!tips.contains("\nÁnh sáng hơi yếu. Vui lòng bật đèn flash để quét tốt hơn")) {
                        val tipText = tips + "\nÁnh sáng hơi yếu. Vui lòng bật đèn flash để quét tốt hơn"
                        requireView().findViewById<ZXingView>(ViewIds.barcodeView).scanBoxView.setTipText(tipText)
                    }
                } else {
                    if (tips.contains("\nÁnh sáng hơi yếu. Vui lòng bật đèn flash để quét tốt hơn")) {
                        // Cuts the tip text where the hint begins, so the text before it comes
                        // back unchanged. For example, "Align code" followed by the hint becomes
                        // "Align code" again.
                        val tipText = tips.substring(0, tips.indexOf("\nÁnh sáng hơi yếu. Vui lòng bật đèn flash để quét tốt hơn"))
                        requireView().findViewById<ZXingView>(ViewIds.barcodeView).scanBoxView.setTipText(tipText)
                    }
                }
            }

            override fun onScanQRCodeSuccess(result: String?, bitmap: Bitmap) {
                Logger.log("onScanQRCodeSuccess", result.toString())
                // Vibrates on every callback, including an empty result that only leads to a
                // rescan.
                vibrate()
                if (result.isNullOrEmpty()) {
                    // Nothing decoded: scan again shortly
                    Handler(Looper.getMainLooper()).postDelayed({
                        view?.findViewById<ZXingView>(ViewIds.barcodeView)?.restartScanning()
                    }, 200)
                } else {
                    try {
                        bitmapPath = UiHelper.saveBitmap(bitmap)
                    } catch (e: Exception) {
                        bitmapPath = ""
                        e.printStackTrace()
                    }
                    Logger.log("bitmapPath", bitmapPath)
                    // Set before the result is shown and the camera stopped. Later onStart or
                    // onResume calls then skip the camera until the result fragment detaches.
                    scanned = true
                    showResultFragment(result, bitmapPath)
                    // Calls this fragment's own onPause override directly, which stops the camera
                    // while the result is displayed.
                    onPause()
                }
            }

        })
    }

    /**
     * The detach listener undoes what a successful scan did: it clears scanned, deletes the image
     * saved for this result, and calls onResume, which restarts the camera and scanning because
     * scanned is now false.
     */
    private fun showResultFragment(data: String?, imagePath: String?) {
        Logger.log("showResultFragment", data.toString())
        val resultFragment = QrCodeResultFragment.newInstance(data ?: "", imagePath)
        resultFragment.setListener(object : QrCodeResultFragment.DetachListener {
            override fun onDetach() {
                scanned = false
                UiHelper.deleteFile(imagePath ?: "")
                onResume()
            }
        })
        showBottomSheetDialog(resultFragment)
    }

    /**
     * Makes the scan box a square two thirds of the screen width. For example, a width of 1080
     * gives a 720 by 720 box, and integer division drops any remainder.
     */
    private fun adjustScanBox() {
        val context: Context = requireContext()
        val screenSize = ScreenSize(context)
        val width = screenSize.width
        val boxSize = (width * 2) / 3
        requireView().findViewById<ZXingView>(ViewIds.barcodeView).scanBoxView.setRectWidth(boxSize)
        requireView().findViewById<ZXingView>(ViewIds.barcodeView).scanBoxView.setRectHeight(boxSize)
    }

    /**
     * Gets the default vibrator through VibratorManager on API 31 (S) and later, and through the
     * older service below that. It then vibrates for 300 ms, using VibrationEffect from API 26 (O)
     * and the plain duration call on older versions.
     */
    fun vibrate() {
        val vibrator: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager =
                requireContext().getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(300)
        }
    }

    override fun onDestroyView() {
        lifecycleListener?.onDestroyView()
        view?.findViewById<ZXingView>(ViewIds.barcodeView)?.destroy()

        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        lifecycleListener?.onDetach()
    }

    override fun onDestroy() {
        lifecycleListener?.onDestroy()
        // Releases the scanner if the view still exists; onDestroyView normally releases it first.
        // The safe calls make this do nothing when the view is already gone.
        view?.findViewById<ZXingView>(ViewIds.barcodeView)?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        lifecycleListener?.onPause()
        // Stops the camera on real pauses and also when a scan succeeds.
        view?.findViewById<ZXingView>(ViewIds.barcodeView)?.stopCamera()
        super.onPause()
    }

    override fun onResume() {
        lifecycleListener?.onResume()
        // Starts the camera and scanning only when no result is showing. onStart repeats the same
        // check.
        if (!scanned) {
            view?.findViewById<ZXingView>(ViewIds.barcodeView)?.startCamera()
            view?.findViewById<ZXingView>(ViewIds.barcodeView)?.startScanning()
        }
        super.onResume()
    }

    override fun onStart() {
        lifecycleListener?.onStart()
        if (!scanned) {
            view?.findViewById<ZXingView>(ViewIds.barcodeView)?.startCamera()
            view?.findViewById<ZXingView>(ViewIds.barcodeView)?.startScanning()
        }
        super.onStart()
    }

    override fun onStop() {
        lifecycleListener?.onStop()
        view?.findViewById<ZXingView>(ViewIds.barcodeView)?.stopCamera()
        super.onStop()
    }

}
