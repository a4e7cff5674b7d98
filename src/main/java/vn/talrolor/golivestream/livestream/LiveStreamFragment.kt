/*
 * Runs the live-streaming screen: a camera preview that can be sent to an RTMP server, recorded to
 * a local file, captured as a still image and decorated with filters or a movable sprite. Nothing
 * starts until checkPermissions finds the required permissions granted; then
 * initAfterPermissionsPublic builds the stream config from saved preferences, creates the
 * RtmpCamera1 streamer and wires every button. Going live runs startStream, then, if needed, the
 * createLivestream API call, then the countdown, then onCountDownFinished, which prepares the
 * encoders and starts the stream on the returned url. The RTMP callbacks drive the duration timer,
 * the reconnect attempts and stopStreamUi, which puts the controls back to idle. Shared flags such
 * as titleUploadPending, wasStreaming and isDisconnectByUser carry state between these paths and
 * the fragment lifecycle.
 */
package vn.talrolor.golivestream.livestream

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.NoiseSuppressor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.skydoves.powermenu.CircularEffect
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem
import com.pedro.encoder.input.gl.SpriteGestureController
import com.pedro.encoder.input.gl.render.filters.*
import com.pedro.encoder.input.video.CameraHelper
import com.pedro.rtmp.utils.ConnectCheckerRtmp
import com.pedro.rtplibrary.rtmp.RtmpCamera1
import com.pedro.rtplibrary.view.OpenGlView
import com.pedro.rtplibrary.view.TakePhotoCallback
import permission.runtime.helper.PermissionHelper
import permission.runtime.helper.PermissionListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import vn.talrolor.golivestream.Anim
import vn.talrolor.golivestream.R.color as ColorRes
import vn.talrolor.golivestream.R.dimen as DimenRes
import vn.talrolor.golivestream.Icon
import vn.talrolor.golivestream.ViewIds
import vn.talrolor.golivestream.R.layout as LayoutRes
import vn.talrolor.golivestream.R.raw as RawRes
import vn.talrolor.golivestream.R.string as StringRes
import vn.talrolor.golivestream.config.AppSettings
import vn.talrolor.golivestream.config.DebugLog
import vn.talrolor.golivestream.selectedfile.FileManagerFragment
import vn.talrolor.golivestream.model.ItemLive
import vn.talrolor.golivestream.model.ItemLivestreamConfig
import vn.talrolor.golivestream.network.ApiService
import vn.talrolor.golivestream.network.RequestParams
import vn.talrolor.golivestream.network.RequestTask
import vn.talrolor.golivestream.util.AppUtils
import vn.talrolor.golivestream.util.DialogHelper
import vn.talrolor.golivestream.util.DisplayHelper
import vn.talrolor.golivestream.util.LoadingDialog
import vn.talrolor.golivestream.util.SettingPrefs

/**
 * Lifecycle hooks pause recording in onPause, restart a stream that was live in onResume, and stop
 * the stream and timer in onDetach; the streamer, config and buttons only exist once permissions
 * are granted.
 */
class LiveStreamFragment : BaseFragment() {
    /**
     * Set through setActivity and only handed on to the FileManagerFragment in showFileManager.
     */
    private var hostActivity: AppCompatActivity? = null

    // Views of fragment_go_livestream
    private val surfaceView get() = requireView().findViewById<OpenGlView>(ViewIds.surfaceView)
    /**
     * Each of these getters looks the view up again on every access through requireView, so
     * reading one before onCreateView returns or after the view is destroyed throws
     * IllegalStateException.
     */
    private val editStreamTitle get() = requireView().findViewById<EditText>(ViewIds.editStreamTitle)
    private val layoutTitle get() = requireView().findViewById<View>(ViewIds.layoutTitle)
    private val textCountDown get() = requireView().findViewById<TextView>(ViewIds.textCountDown)
    private val textDuration get() = requireView().findViewById<TextView>(ViewIds.textDuration)
    private val loadingBottom get() = requireView().findViewById<ContentLoadingProgressBar>(ViewIds.loadingBottom)
    private val buttonLive get() = requireView().findViewById<View>(ViewIds.buttonLive)
    private val buttonSwitchCamera get() = requireView().findViewById<View>(ViewIds.buttonSwitchCamera)
    private val buttonRecordAudio get() = requireView().findViewById<View>(ViewIds.buttonRecordAudio)
    private val buttonCamera get() = requireView().findViewById<View>(ViewIds.buttonCamera)
    private val buttonSetting get() = requireView().findViewById<View>(ViewIds.buttonSetting)
    private val buttonUploadFile get() = requireView().findViewById<View>(ViewIds.buttonUploadFile)
    private val buttonFilter get() = requireView().findViewById<View>(ViewIds.buttonFilter)
    private val buttonRecordVideo get() = requireView().findViewById<ImageView>(ViewIds.buttonRecordVideo)
    private val buttonDoneAddLogo get() = requireView().findViewById<View>(ViewIds.buttonDoneAddLogo)
    private val viewTransparentAlpha get() = requireView().findViewById<View>(ViewIds.viewTransparentAlpha)
    private val imageStream get() = requireView().findViewById<ImageView>(ViewIds.imageStream)
    /**
     * Read from the "ID" argument in onCreateView; showFileManager uses it both as the container
     * view id for the transaction and as the "ID" argument of the FileManagerFragment it opens.
     */
    private var fileManagerRequestId = 0
    /**
     * Carries a picture file between launching a pick or capture and its onActivityResult branch,
     * and is set back to null once that branch has used it.
     */
    private var pendingPhotoFile: File? = null

    /**
     * Orientation the activity was last asked for; comparing it with a newly saved config decides
     * whether a settings change needs a rotation.
     */
    private var isLandscape = false
    /**
     * Built in initAfterPermissions; prepareEncoders and the settings button read it, so reading
     * it before permissions are granted throws UninitializedPropertyAccessException.
     */
    lateinit var itemLivestreamConfig: ItemLivestreamConfig
    /**
     * Every startPreview call uses this, so the preview reopens the same camera after a surface
     * change, a settings reload or the file manager closing.
     */
    private var cameraFacing = CameraHelper.Facing.BACK

    private var permissionHelper: PermissionHelper? = null

    /**
     * Null until initStreamer runs after permissions are granted; most callers use safe calls and
     * quietly do nothing while it is null.
     */
    private var streamer: RtmpCamera1? = null

    /**
     * Handle of the pending createLivestream request; openStreamSettingsDialog cancels it before a
     * new request, and dismissing the loading dialog cancels it too.
     */
    private var loadingDialog: RequestTask? = null
    /**
     * The livestream returned by the API; its streamUrl is where the stream is sent, and its title
     * is compared with the typed title to decide whether a new request is needed.
     */
    private var livestreamItem: ItemLive? = null
    /**
     * Starts true. onDisconnectRtmp resets the UI only while it is true and then clears it; the
     * live button sets it again just before a user stop.
     */
    private var isDisconnectByUser = true

    /**
     * At most one timer runs, because startDurationTimer cancels any existing one before creating
     * its own.
     */
    private var durationTimer: Timer? = null

    /**
     * Built on the first showFilterMenu call and reused afterwards, so it keeps its selected
     * position between openings.
     */
    private var filterMenu: PowerMenu? = null

    /**
     * Built once by showThumbnailMenu and shown again on later taps.
     */
    private var thumbnailMenu: PowerMenu? = null

    /**
     * Counts consecutive RTMP connection failures; it is reset to 0 on a successful connection and
     * when the retry limit is reached.
     */
    private var reconnectCount = 0
    /**
     * Set true once a connection succeeds, captured from streamer.isStreaming in onPause, and read
     * in onResume to restart the stream.
     */
    private var wasStreaming = false

    /**
     * Path of the compressed thumbnail image, sent as "image_file" with the createLivestream
     * request when it is not empty.
     */
    private var thumbnailPath: String? = null
    /**
     * Set when a saved config changes orientation; onConfigurationChanged uses it once to force a
     * full preview reload and then clears it.
     */
    private var reloadPreviewOnRotate = false

    private val REQUEST_CODE_GALLERY = 1
    private val REQUEST_CODE_CAMERA = 2
    /**
     * Its baseObjectFilterRender decides what the preview's touch listener does: while it is set,
     * touches that hit the sprite move and scale it, and other touches zoom.
     */
    private val filterManager = SpriteGestureController()

    /**
     * True means the next live press has to call the API again. Only a successful createLivestream
     * response sets it false; a new thumbnail, a dismissed loading dialog and every other response
     * set it true.
     */
    private var titleUploadPending = true


    /**
     * Path of the current local recording; stopRecording adds this same path to the gallery.
     */
    private var recordFilePath = ""

    /**
     * WRITE_EXTERNAL_STORAGE is dropped on API 33 and above. For example, on API 34 the array is
     * [CAMERA, RECORD_AUDIO], so onPermissionsGranted compares the granted count against 2.
     */
    private val requiredPermissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO
    ).filter { Build.VERSION.SDK_INT < 33 || it != Manifest.permission.WRITE_EXTERNAL_STORAGE }.toTypedArray()

    private var filters = ArrayList<BaseFilterRender>()

    // Initial setup
    private fun initAfterPermissions() {
        // Saved quality name; if it matches no preset title, the first preset is used.
        var videoQuality = SettingPrefs.getVideoQuality(requireActivity())
        val qualityOptions = AppUtils.getQualityOptions()

        // Matching ignores case, so a saved "720P" still selects a preset titled "720p".
        val findQuality = qualityOptions.any { quality ->
            videoQuality.equals(quality.title.toString(), ignoreCase = true)
        }
        if (!findQuality) {
            videoQuality = qualityOptions[0].title.toString()
        }

        DebugLog.Logger.track("initItemLivestreamConfig", "videoQuality = $videoQuality")
        // The activity is asked for a fixed orientation before the streamer exists, so the preview
        // is created with the saved orientation.
        isLandscape = SettingPrefs.getBoolean(requireActivity(), "KEY_LANDSCAPE")
        if (isLandscape) requireActivity().requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // When the device has no noise suppressor the flag is forced off, whatever the saved
        // preference says; the echo canceler on the next line is handled the same way.
        val isNoiseSuppressor = if (!NoiseSuppressor.isAvailable()) false
        else SettingPrefs.getBoolean(requireActivity(), "KEY_NOISE_SUPPRESSOR")
        val isEchoCanceler = if (!AcousticEchoCanceler.isAvailable()) false
        else SettingPrefs.getBoolean(requireActivity(), "KEY_ECHO_CANCELER")
        val isStereo = SettingPrefs.getBoolean(requireActivity(), "KEY_STEREO")
        val isAudioMute = SettingPrefs.getBoolean(requireActivity(), "KEY_AUDIO_MUTE")
        val isAntiAliasing = SettingPrefs.getBoolean(requireActivity(), "KEY_ANTI_ALIASING")

        itemLivestreamConfig = ItemLivestreamConfig()

        // The quality preset fills in the video bitrate, fps, size, audio bitrate and sample rate.
        itemLivestreamConfig = AppUtils.applyQualityPreset(videoQuality, itemLivestreamConfig)

        // The config is rebuilt by position: the six preset values are copied, then the
        // orientation and five audio or video flags are added, so the argument order must match
        // the constructor.
        itemLivestreamConfig = ItemLivestreamConfig(
            itemLivestreamConfig.videoBitrate,
            itemLivestreamConfig.fps,
            itemLivestreamConfig.videoWidth,
            itemLivestreamConfig.videoHeight,
            itemLivestreamConfig.audioBitrate,
            itemLivestreamConfig.sampleRate,
            isLandscape,
            isNoiseSuppressor, isEchoCanceler, isStereo, isAudioMute, isAntiAliasing
        )
    }

    // Prepare encoders before live
    private fun prepareEncoders(): Boolean {
        // A missing streamer counts as a failed preparation for every caller.
        val streamer = this.streamer ?: return false

        // The config bitrate is multiplied by 1024 before it reaches the encoder; for example,
        // 2500 becomes 2,560,000.
        val videoBitrate = itemLivestreamConfig.videoBitrate * 1024
        // Applies the bitrate to the running encoder as well, so a stream that is already live
        // takes the new value.
        streamer.setVideoBitrateOnFly(videoBitrate)
        streamer.glInterface.enableAA(itemLivestreamConfig.isAntiAliasing)
        // The rotation comes from the activity's current orientation, so preparing the encoders
        // again after a rotation picks up the new one.
        val rotation = CameraHelper.getCameraOrientation(activity)
        DebugLog.Logger.track("prepareEncoders_rotation", "$rotation _ ${CameraHelper.getCameraOrientation(activity)}")

        val videoOk = streamer.prepareVideo(
            itemLivestreamConfig.videoWidth,
            itemLivestreamConfig.videoHeight,
            itemLivestreamConfig.fps,
            videoBitrate,
            rotation
        )

        // The audio bitrate is scaled the same way; for example, 128 becomes 131,072.
        val audioBitrate = itemLivestreamConfig.audioBitrate * 1024

        val audioOk = streamer.prepareAudio(
            audioBitrate,
            itemLivestreamConfig.sampleRate,
            itemLivestreamConfig.isStereo,
            itemLivestreamConfig.isEchoCanceler,
            itemLivestreamConfig.isNoiseSuppressor
        )

        // Mute is applied after prepareAudio, so audio is prepared even when it is disabled.
        if (itemLivestreamConfig.isAudioMute) {
            streamer.disableAudio()
        } else {
            streamer.enableAudio()
        }
        // Both video and audio have to prepare successfully for recording or streaming to go
        // ahead.
        return videoOk && audioOk
    }

    private fun startStream() {
        // With no network, the user gets the generic network error dialog and the controls reset
        // without contacting the server.
        if (!isNetworkAvailable()) {
            onStreamError(null)

            stopStreamUi()
            return
        }
        val currentTitle = editStreamTitle.text.toString().trim()

        // The stored livestream is reused only when no new upload is pending, its streamUrl is
        // non-empty and its title equals the typed title. A null url gives null rather than false,
        // so it fails this test. For example, after a successful request titled "abc", pressing
        // live again with "abc" goes straight to the countdown, while typing "abcd" sends a new
        // request that includes the livestream id.
        if (!titleUploadPending && livestreamItem?.streamUrl?.isEmpty() == false && livestreamItem?.title?.equals(
                currentTitle
            ) == true
        ) {
            Handler(Looper.getMainLooper()).postDelayed({
                startCountDown()
            }, 150)

        } else {
            openStreamSettingsDialog()
        }
    }

    // Start streaming to the received url
    private fun startStreamingNow() {
        DebugLog.Logger.track("Stream_url", "starting stream")
        // Re-enables the live button that the click handler disabled while the stream was being
        // set up.
        buttonLive.isEnabled = true
        // Connects to the url returned by createLivestream.
        streamer?.startStream(livestreamItem?.streamUrl)
    }

    // Countdown before going live
    private fun startCountDown() {
        // Hides the title editor for the countdown; stopStreamUi shows it again.
        layoutTitle.visibility = View.GONE
        // The two animations alternate: each zoom-in is followed by a zoom-out, and the end of
        // each zoom-out lowers this number.
        var countDownNumber = 3
        val zoomInAnimation =
            AnimationUtils.loadAnimation(requireActivity(), Anim.zoom_in_count_down)
        val zoomOutAnimation =
            AnimationUtils.loadAnimation(requireActivity(), Anim.zoom_out_count_down)

        textCountDown.text = "$countDownNumber"
        textCountDown.visibility = View.VISIBLE

        zoomInAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Animation ends can arrive after the fragment is detached, and the view lookups
                // would then fail.
                if (isDetached) return
                textCountDown.startAnimation(zoomOutAnimation)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        zoomOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                if (isDetached) return
                // Trace: "3" is shown, then in and out gives 2, in and out gives 1, and in and out
                // gives 0. The label then hides, and 150 ms later onCountDownFinished runs, so
                // there are three full cycles.
                countDownNumber--
                if (countDownNumber <= 0) {
                    countDownNumber = 3
                    textCountDown.visibility = View.GONE

                    Handler(Looper.getMainLooper()).postDelayed({
                        onCountDownFinished()
                    }, 150)
                } else {
                    textCountDown.text = countDownNumber.toString()
                    textCountDown.startAnimation(zoomInAnimation)
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })


        // Starts the first cycle; the listeners above drive the rest.
        textCountDown.startAnimation(zoomInAnimation)
    }

    // Create the RTMP camera and bind the preview surface
    private fun initStreamer() {
        // These callbacks report the RTMP connection state and decide how the UI reacts.
        streamer = RtmpCamera1(surfaceView, object : ConnectCheckerRtmp {
            override fun onConnectionStartedRtmp(rtmpUrl: String) {

            }

            override fun onAuthSuccessRtmp() {
                DebugLog.Logger.track("initOpenSurfaceView", "onAuthSuccessRtmp")

            }

            override fun onAuthErrorRtmp() {
                DebugLog.Logger.track("initOpenSurfaceView", "onAuthErrorRtmp")
                // The toast is posted to the UI thread because these callbacks are not assumed to
                // run on it; stopStreamUi does its own posting.
                activity?.runOnUiThread {
                    showToast("L\u1ed7i x\u00e1c th\u1ef1c")
                }
                stopStreamUi()
            }

            override fun onConnectionSuccessRtmp() {
                // A successful connection ends any retry sequence, so a later drop gets the full
                // number of retries again.
                reconnectCount = 0
                DebugLog.Logger.track("initOpenSurfaceView", "onConnectionSuccessRtmp, numberReconnect = $reconnectCount")

                // Recorded so that onPause and onResume can restart the stream.
                wasStreaming = true
                activity?.runOnUiThread {
                    loadingBottom.hide()
                }
                // The elapsed time starts counting at the real connection, not at the live button
                // press.
                startDurationTimer()
            }

            override fun onConnectionFailedRtmp(reason: String) {
                DebugLog.Logger.track("initOpenSurfaceView", "onConnectionFailedRtmp, numberReconnect = $reconnectCount, reason = $reason")
                // Some errors could be recovered from, try to reconnect
                if (reconnectCount >= 20) {
                    reconnectCount = 0
                    stopStreamUi()
                } else {
                    reconnectCount++
                    streamer?.reTry(1000, null)
                }
            }

            // Disconnects that the user did not ask for leave the UI as it is; only a user stop
            // resets it here, and the flag is then consumed.
            override fun onDisconnectRtmp() {
                DebugLog.Logger.track("initOpenSurfaceView", "onDisconnectRtmp, numberReconnect = $reconnectCount, disconnectByUser = $isDisconnectByUser")
                if (isDisconnectByUser) {
                    stopStreamUi()
                    isDisconnectByUser = false
                }
            }

            override fun onNewBitrateRtmp(l2: Long) {
                DebugLog.Logger.track("initOpenSurfaceView", "onNewBitrateRtmp = $l2")
            }

        })

        // Encoders are prepared here, before the surface callback below starts the preview.
        prepareEncoders()

        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(p0: SurfaceHolder) {
            }

            // The preview restarts on every surface change with the current facing.
            override fun surfaceChanged(p0: SurfaceHolder, p1: Int, p2: Int, p3: Int) {
                DebugLog.Logger.track(
                    "streamSize",
                    "${streamer?.streamWidth} x ${streamer?.streamHeight}"
                )
                streamer?.startPreview(cameraFacing)
            }

            // Recording and streaming are stopped before the preview, because the surface they
            // draw from is going away.
            override fun surfaceDestroyed(p0: SurfaceHolder) {
                if (streamer?.isRecording == true)  streamer?.stopRecord()
                if (streamer?.isStreaming == true)  streamer?.stopStream()
                streamer?.stopPreview()
            }
        })
        // Custom separated touch method for separated zoom
        surfaceView.setOnTouchListener { v, event ->
            val action = event.action
            if (event.pointerCount > 1) {
                if (action == MotionEvent.ACTION_MOVE) {
                    // Pass the MotionEvent to the streamer for pinch zoom
                    streamer?.setZoom(event)
                }
            }
            // Consumes every touch, so the view gets no other touch handling.
            true
        }
    }

    // Switch camera
    private fun switchCameraDelayed() {
        streamer?.switchCamera()
        // Reads the facing back after the switch so that later startPreview calls reopen the
        // camera now in use.
        cameraFacing = if (streamer?.isFrontCamera()!!) CameraHelper.Facing.FRONT else CameraHelper.Facing.BACK
    }

    // Setup switch camera button
    private fun setupSwitchCameraButton() {
        buttonSwitchCamera.setOnClickListener {
            // The switch runs 150 ms after the tap instead of inside the click handler.
            Handler(Looper.getMainLooper()).postDelayed({
                switchCameraDelayed()
            }, 150)
        }
    }

    // Setup microphone mute
    private fun setupMuteMicButton() {
        buttonRecordAudio.setOnClickListener {
            // Audio recording opens only when the streamer is neither streaming nor recording; a
            // null streamer makes this test false, so it shows the toast.
            if (streamer?.isStreaming == false && streamer?.isRecording == false) {
                showSheetDelayed(RecordAudioFragment(), null)
            } else {
                showToastRes(StringRes.msg_can_not_record_audio_in_streaming)
            }
        }
    }

    // Setup camera screenshot
    private fun setupCameraButton() {
        buttonCamera.setOnClickListener {
            streamer?.glInterface?.takePhoto(object : TakePhotoCallback {
                override fun onTakePhoto(bitmap: Bitmap) {
                    // The encoding and file write run on the IO dispatcher, off the GL and main
                    // threads.
                    GlobalScope.launch(Dispatchers.IO) {
                        // Save the captured frame to the device gallery
                        val resultFilePath = AppUtils.createTimestampedPngFilePath(requireActivity())

                        DebugLog.Logger.track("saveImage", "file = $resultFilePath")
                        try {
                            // A null path from AppUtils skips the save and shows no message.
                            resultFilePath?.let {
                                val fileOut = FileOutputStream(File(it))
                                // PNG is lossless, so the quality argument of 90 has no effect on
                                // the output.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOut)
                                fileOut.close()
                                // Adds the saved file to the gallery under the app's storage
                                // folder.
                                AppUtils.addToGalleryRunBackground(
                                    requireActivity(),
                                    it,
                                    AppUtils.storageFolderName
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Failures are reported with a toast posted back to the UI thread.
                            activity?.runOnUiThread {
                                showToast("Kh\u00f4ng l\u01b0u \u0111\u01b0\u1ee3c \u1ea3nh")
                            }
                        }
                    }
                }
            })
        }
    }

    // Setup video recording
    private fun setupRecordVideoButton() {
        buttonRecordVideo.setOnClickListener {
            // A streamer that is not recording starts a recording; one that is recording stops it.
            if (streamer?.isRecording == false) {
                try {
                    // Each recording gets a fresh file path, which stopRecording later adds to the
                    // gallery.
                    recordFilePath = AppUtils.newVideoFilePath(requireActivity())

                    DebugLog.Logger.track("fileName", recordFilePath.toString())

                    // When no stream is live the encoders have not been prepared yet, so they must
                    // be prepared first; while streaming, the recording uses the encoders that are
                    // already running.
                    if (streamer?.isStreaming == false)  {
                        val canRecord = prepareEncoders()
                        if (canRecord) {
                            buttonRecordVideo.isSelected = true
                            // A red tint shows that recording is on; stopRecording clears it.
                            buttonRecordVideo.setColorFilter(
                                ContextCompat.getColor(
                                    this.requireActivity(),
                                    ColorRes.red
                                )
                            )
                            streamer?.startRecord(recordFilePath)
                        } else {
                            showToastRes(StringRes.msg_error_config_record)
                        }
                    } else {
                        buttonRecordVideo.isSelected = true
                        buttonRecordVideo.setColorFilter(
                            ContextCompat.getColor(
                                this.requireActivity(),
                                ColorRes.red
                            )
                        )
                        streamer?.startRecord(recordFilePath)
                    }

                } catch (e: Exception) {
                    // Any failure puts the button back to idle and forgets the path.
                    buttonRecordVideo.isSelected = false
                    recordFilePath = ""
                    e.printStackTrace()
                }
            } else {
                stopRecording()
            }
        }
    }
    /**
     * Called both from the record button and from onPause, so leaving the screen ends the
     * recording and adds the file to the gallery.
     */
    private fun stopRecording() {
        buttonRecordVideo.isSelected = false
        buttonRecordVideo.clearColorFilter()
        streamer?.stopRecord()
        AppUtils.addToGalleryRunBackground(
            requireActivity(),
            recordFilePath,
            AppUtils.storageFolderName
        )
    }

    // Setup done button for logo editing
    private fun setupLogoButton() {
        // Ends sprite editing: it hides the Done button and overlay, detaches the sprite from the
        // gesture controller and leaves the filter on the stream.
        buttonDoneAddLogo.setOnClickListener {
            buttonDoneAddLogo.visibility = View.INVISIBLE
            viewTransparentAlpha.visibility = View.GONE

            clearViewCache()
            onLogoDone()
        }
    }

    // Show filter menu
    private fun showFilterMenu() {
        // On later openings the existing menu is reshown and its stored selection is highlighted
        // again.
        if (filterMenu != null) {
            filterMenu!!.showAsAnchorRightTop(buttonFilter)
            filterMenu!!.setSelection(filterMenu!!.selectedPosition)
            return
        }

        val items = buildFilterList()
        val displayHelper = DisplayHelper(requireActivity())
        val menuWidth = displayHelper.width / 3
        val maxHeight = displayHelper.height * 3 / 4
        // The menu height is the 50 dimen in pixels times the item count, capped at three quarters
        // of the screen height. For example, if the dimen is 150 px, 32 items need 4800 px, and on
        // a 2400 px screen the menu gets 1800 px and scrolls.
        val itemsHeight = resources.getDimensionPixelSize(DimenRes.dimen_50) * items.size
        val menuHeight = if (itemsHeight <= maxHeight) itemsHeight else maxHeight

        val menu = PowerMenu.Builder(requireActivity())
            .addItemList(items)
            .setAnimation(MenuAnimation.SHOWUP_BOTTOM_RIGHT)
            .setShowBackground(true)
            .setAutoDismiss(true)
            .setHeight(menuHeight)
            .setMenuRadius(10f)
            .setMenuShadow(10f)
            .setDividerHeight(1)
            .setDivider(ColorDrawable(ContextCompat.getColor(requireActivity(), ColorRes.gray2)))
            .setCircularEffect(CircularEffect.BODY)
            .setTextSize(16)
            .setTextGravity(Gravity.START)
            .setTextColor(ContextCompat.getColor(requireActivity(), ColorRes.dark_text))
            .setTextTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
            .setSelectedTextColor(ContextCompat.getColor(requireActivity(), ColorRes.color_primary))
            .setMenuColor(ContextCompat.getColor(requireActivity(), ColorRes.white))
            .setSelectedMenuColor(ContextCompat.getColor(requireActivity(), ColorRes.white))
            .setOnMenuItemClickListener(object : OnMenuItemClickListener<PowerMenuItem> {
                override fun onItemClick(position: Int, item: PowerMenuItem?) {
                    // The selection is recorded before dismissing so that the next opening shows
                    // it.
                    filterMenu!!.setSelectedPosition(position)
                    filterMenu!!.dismiss()
                    // The filter is applied 200 ms after the menu dismisses.
                    Handler(Looper.getMainLooper()).postDelayed({
                        applyFilter(position, item)
                    }, 200)
                }
            })
            .build()
        filterMenu = menu
        menu.showAsAnchorRightTop(buttonFilter)
    }

    // Build filter menu items
    fun buildFilterList(): ArrayList<PowerMenuItem> {
        val list = ArrayList<PowerMenuItem>()
        list.add(PowerMenuItem(getString(StringRes.item_filter_no_filter)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_image)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_text)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_gif)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_snow)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_blur)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_beauty)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_black)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_brightness)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_cartoon)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_circle)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_duotone)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_earlybird)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_edge_detection)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_fire)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_glitch)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_grey_scale)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_halftone_lines)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_lamoish)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_money)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_negative)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_pixelated)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_polygonization)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_ripple)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_saturation)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_sepia)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_sharpness)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_swirl)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_rainbow)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_temperature)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_zebra)))
        list.add(PowerMenuItem(getString(StringRes.item_filter_basic_deformation)))

        return list
    }

    fun applyFilter(position: Int, item: PowerMenuItem?) {
        // Titles are compared with the localized strings, so adding a filter needs both a menu
        // entry and a branch here.
        if (item == null) return
        val filter: BaseFilterRender = when (item.title) {
            getString(StringRes.item_filter_no_filter) -> NoFilterRender()
            getString(StringRes.item_filter_image) -> {
                // Object filters clear the menu selection, because they open sprite editing rather
                // than staying as a chosen effect.
                filterMenu?.setSelectedPosition(-1)
                addImageFilter()
                return
            }

            getString(StringRes.item_filter_text) -> {
                filterMenu?.setSelectedPosition(-1)
                addTextFilter()
                return
            }

            getString(StringRes.item_filter_gif) -> {
                filterMenu?.setSelectedPosition(-1)
                addGifFilter()
                return
            }

            getString(StringRes.item_filter_surface_filter) -> return
            getString(StringRes.item_filter_add_view) -> return

            getString(StringRes.item_filter_analog_tv) -> AnalogTVFilterRender()
            getString(StringRes.item_filter_snow) -> SnowFilterRender()
            getString(StringRes.item_filter_blur) -> BlurFilterRender()
            getString(StringRes.item_filter_beauty) -> BeautyFilterRender()
            getString(StringRes.item_filter_black) -> BlackFilterRender()
            getString(StringRes.item_filter_brightness) -> BrightnessFilterRender()
            getString(StringRes.item_filter_cartoon) -> CartoonFilterRender()
            getString(StringRes.item_filter_circle) -> CircleFilterRender()
            getString(StringRes.item_filter_duotone) -> DuotoneFilterRender()
            getString(StringRes.item_filter_earlybird) -> EarlyBirdFilterRender()
            getString(StringRes.item_filter_edge_detection) -> EdgeDetectionFilterRender()
            getString(StringRes.item_filter_fire) -> FireFilterRender()
            getString(StringRes.item_filter_glitch) -> GlitchFilterRender()
            getString(StringRes.item_filter_grey_scale) -> GreyScaleFilterRender()
            getString(StringRes.item_filter_halftone_lines) -> HalftoneLinesFilterRender()
            getString(StringRes.item_filter_lamoish) -> LamoishFilterRender()
            getString(StringRes.item_filter_money) -> MoneyFilterRender()
            getString(StringRes.item_filter_negative) -> NegativeFilterRender()
            getString(StringRes.item_filter_pixelated) -> PixelatedFilterRender()
            getString(StringRes.item_filter_polygonization) -> PolygonizationFilterRender()
            getString(StringRes.item_filter_ripple) -> RippleFilterRender()
            getString(StringRes.item_filter_saturation) -> SaturationFilterRender()
            getString(StringRes.item_filter_sepia) -> SepiaFilterRender()
            getString(StringRes.item_filter_sharpness) -> SharpnessFilterRender()
            getString(StringRes.item_filter_swirl) -> SwirlFilterRender()
            getString(StringRes.item_filter_rainbow) -> RainbowFilterRender()
            getString(StringRes.item_filter_temperature) -> TemperatureFilterRender()
            getString(StringRes.item_filter_zebra) -> ZebraFilterRender()
            getString(StringRes.item_filter_basic_deformation) -> BasicDeformationFilterRender()

            else -> return
        }
        // Every filter goes into slot 0, so each choice replaces the previous one, including an
        // object filter placed earlier.
        streamer?.glInterface?.setFilter(0, filter)
    }

    // Show image stream thumbnail menu
    private fun showThumbnailMenu() {
        // The item list is built on every call but is only used when the menu is first built.
        val items = ArrayList<PowerMenuItem>()
        items.add(PowerMenuItem(getString(StringRes.select_from_gallery)))
        items.add(PowerMenuItem(getString(StringRes.select_from_camera)))
        if (thumbnailMenu != null) {
            thumbnailMenu!!.showAsDropDown(imageStream)
            return
        }

        // The header shows the thumbnail title above the two choices.
        val headerView = TextView(activity)
        headerView.textSize = 17f
        headerView.setTextColor(ContextCompat.getColor(requireActivity(), ColorRes.color_primary_dark))
        headerView.text = getString(StringRes.stream_thumbnail_title)
        headerView.setPadding(25, 15, 15, 15)
        headerView.setBackgroundColor(Color.parseColor("#f8f8f8"))
        headerView.typeface = Typeface.create("sans-serif-medium", Typeface.BOLD)
        val menuWidth = DisplayHelper(requireActivity()).width * 2 / 3

        val menu = PowerMenu.Builder(requireActivity())
            .addItemList(items)
            .setAnimation(MenuAnimation.SHOWUP_TOP_LEFT)
            .setAutoDismiss(true)
            .setShowBackground(true)
            .setWidth(menuWidth)
            .setMenuRadius(10f)
            .setMenuShadow(10f)
            .setDividerHeight(1)
            .setDivider(ColorDrawable(ContextCompat.getColor(requireActivity(), ColorRes.dark_text)))
            .setCircularEffect(CircularEffect.BODY)
            .setTextSize(16)
            .setTextGravity(Gravity.START)
            .setTextColor(ContextCompat.getColor(requireActivity(), ColorRes.dark_text))
            .setTextTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
            .setSelectedTextColor(ContextCompat.getColor(requireActivity(), ColorRes.dark_text))
            .setMenuColor(Color.parseColor("#f8f8f8"))
            .setSelectedMenuColor(Color.parseColor("#f8f8f8"))
            .setOnMenuItemClickListener(object : OnMenuItemClickListener<PowerMenuItem> {
                override fun onItemClick(position: Int, item: PowerMenuItem?) {
                    // The menu is dismissed before the choice is handled, including when the item
                    // is null.
                    thumbnailMenu!!.dismiss()
                    if (item == null) return
                    val title = item.title
                    // API 33 and above use READ_MEDIA_IMAGES; older versions ask for the storage
                    // permissions.
                    val permissions = if (Build.VERSION.SDK_INT >= 33) {
                        arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
                    } else {
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    }
                    if (title == getString(StringRes.select_from_gallery)) {
                        // On API 23 and above the gallery opens only after
                        // onRequestPermissionsResult sees request code 100 granted; older versions
                        // open it directly.
                        if (Build.VERSION.SDK_INT >= 23) {
                            requestPermissions(permissions, 100)
                            return
                        }
                        openGallery()
                        return
                    }
                    if (title == getString(StringRes.select_from_camera)) {
                        // The camera is handled the same way, with request code 101.
                        if (Build.VERSION.SDK_INT >= 23) {
                            requestPermissions(permissions, 101)
                            return
                        }
                        takePictureIntent()
                    }
                }
            })
            .setHeaderView(headerView)
            .build()
        thumbnailMenu = menu
        menu.showAsDropDown(imageStream)
    }

    // Open gallery
    fun openGallery() {
        // The picked image comes back to onActivityResult with request code 100.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(intent, 100)
    }

    // Take picture intent (camera)
    fun takePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Nothing happens when no app can handle image capture.
        if (takePictureIntent.resolveActivity(requireActivity().packageManager) != null) {
            var photoFile: File? = null
            try {
                // If the file cannot be created the error is only printed, and the camera is not
                // launched.
                photoFile = createImageFile()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            if (photoFile != null) {
                // The authority is the package name plus ".provider", so a FileProvider must be
                // declared with that authority for this call to succeed.
                val photoURI = FileProvider.getUriForFile(
                    requireActivity(),
                    requireActivity().packageName + ".provider",
                    photoFile
                )
                // Stored so that onActivityResult 101 knows where the camera wrote the picture.
                pendingPhotoFile = photoFile
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // The capture result comes back with request code 101.
                startActivityForResult(takePictureIntent, 101)
            }
        }
    }

    // Create image file for camera
    @Throws(IOException::class)
    private fun createImageFile(): File? {
        // The timestamp is only the file prefix; createTempFile adds a unique suffix, so two
        // captures in the same second do not collide.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // Returns null when app-specific external storage is unavailable.
        val storageDir =
            requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return null
        return File.createTempFile(timeStamp, ".jpg", storageDir)
    }

    // Show loading dialog and request the livestream from the API
    private fun openStreamSettingsDialog() {
        // The first call creates a placeholder task; later calls cancel whatever request is still
        // pending before a new one starts.
        if (loadingDialog == null)
            this.loadingDialog = RequestTask(
                requireActivity()
            )
        else loadingDialog?.cancel()


        // When the loading dialog reports back, the request is cancelled, a new upload is marked
        // pending and the controls reset; the isVisible value is not read.
        LoadingDialog.LoadingDialogHolder.showLoading(
            requireActivity(),
            true,
            StringRes.msg_prepare_stream,
            object : LoadingDialog.LoadingListener {
                override fun onResult(isVisible: Boolean) {
                    loadingDialog?.cancel()
                    titleUploadPending = true
                    stopStreamUi()
                }
            })
        val currentTitle = editStreamTitle.text.toString().trim()

        // Every request carries the platform, credentials, app id and the trimmed title.
        val params = RequestParams()
        params.put("type", "android")
        params.put("access_token", AppSettings.accessToken)
        params.put("app_id", AppSettings.appId)
        params.put("name", currentTitle)

        if (!thumbnailPath.isNullOrEmpty()) {
            params.put("image_file", thumbnailPath)
        }

        // A livestream obtained earlier is identified by its liveId so the request refers to it
        // again.
        if (livestreamItem != null) {
            params.put("id", livestreamItem?.liveId.toString())
        }
        ApiService.ApiServiceHolder.createLivestream(
            requireActivity(),
            params,
            object : ApiService.Callback {
                override fun onTaskCreated(task: RequestTask) {
                    // Replaces the placeholder with the real task, so later cancel calls reach
                    // this request.
                    loadingDialog = task
                }

                override fun onResult(
                    success: Boolean,
                    message: String?,
                    errorCode: Int?,
                    item: ItemLive?
                ) {
                    // A response that arrives after the fragment leaves is dropped, because
                    // requireActivity would throw.
                    if (isDetached || !isAdded) return
                    titleUploadPending = true
                    requireActivity()
                        .runOnUiThread {
                            // The loading dialog closes on the UI thread for success and failure
                            // alike.
                            LoadingDialog.LoadingDialogHolder.dismissLoading()
                        }

                    if (success && item != null) {
                        // This is the only place the pending flag is cleared, which lets the next
                        // live press reuse this livestream.
                        titleUploadPending = false

                        requireActivity().runOnUiThread {
                            // The title is read again from the field and stored on the item, so
                            // startStream's reuse check compares against what was current when the
                            // response arrived.
                            item.title = editStreamTitle.text.toString().trim()
                            livestreamItem = item
                            startCountDown()
                        }
                    } else {
                        requireActivity().runOnUiThread {
                            stopStreamUi()
                            // The server message is shown when there is one; otherwise the generic
                            // network error is shown.
                            onStreamError(message)
                        }
                    }
                }
            })
    }

    fun onStreamError(message: String?) {
        // Resets the controls before showing a message dialog built from the given text or the
        // network error string.
        stopStreamUi()
        val msg = message ?: getString(StringRes.msg_network_error)
        DialogHelper.DialogHelperHolder.showMessage(requireActivity(), msg)
    }

    fun onCountDownFinished() {
        loadingBottom.show()
        // A recording in progress has already prepared the encoders, so they are only prepared
        // again when not recording; a missing streamer or a failed preparation goes to the error
        // branch.
        if (streamer != null && (streamer?.isRecording == true || prepareEncoders())) {
            buttonLive.isSelected = true
            layoutTitle.visibility = View.GONE
            textDuration.visibility = View.VISIBLE
            // Shows 0 until startDurationTimer, run on a successful connection, takes over.
            textDuration.text = AppUtils.formatDuration(0)
            Handler(Looper.getMainLooper()).postDelayed({
                // The stream starts 150 ms later.
                startStreamingNow() }, 150)

        } else {
            showToast("X\u1ea3y ra l\u1ed7i khi chu\u1ea9n b\u1ecb stream")
            // Hides the progress bar shown at the top of this method.
            loadingBottom.hide()
            stopStreamUi()
        }
    }

    // Start duration timer
    fun startDurationTimer() {
        // The counter belongs to this timer, so every new start counts from 0.
        var durationSeconds = 0L
        // Cancels any earlier timer so that two timers never update the label at once.
        stopDurationTimer()

        activity?.runOnUiThread {
            textDuration.visibility = View.VISIBLE
            textDuration.text = AppUtils.formatDuration(0)
        }
        durationTimer = Timer()
        // Tick every second and update the elapsed time label
        durationTimer?.schedule(object : TimerTask() {
            override fun run() {
                durationSeconds++
                activity?.runOnUiThread {
                    textDuration.text = AppUtils.formatDuration(durationSeconds)
                }
            }
        }, 1000, 1000)
    }

    fun stopDurationTimer() {
        durationTimer?.let {
            try {
                // purge drops the cancelled task from the timer's queue, and the field is cleared
                // so a later stop does nothing.
                it.cancel()
                it.purge()
                durationTimer = null
                activity?.runOnUiThread {
                    textDuration.text = ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun stopStreamUi() {
        stopDurationTimer()

        // The stream is stopped and the controls reset on the UI thread; the live button is
        // re-enabled and the title editor shown again.
        activity?.runOnUiThread {
            streamer?.stopStream()
            buttonLive.isSelected = false
            buttonLive.isEnabled = true
            layoutTitle.visibility = View.VISIBLE
            textDuration.visibility = View.GONE
            loadingBottom.hide()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and captures are ignored.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            100 -> {
                // Gallery pick: the uri is turned into a file path, and a missing path stops here.
                val imageUri = data?.data ?: return
                val realPath = AppUtils.getRealPathFromUri(requireActivity(), imageUri)
                if (realPath.isNullOrEmpty()) return

                val imageFile = File(realPath)
                // The compressed copy is shown in the thumbnail view and becomes the path uploaded
                // with the next request.
                pendingPhotoFile = AppUtils.compressFile(imageFile)
                loadImage(imageStream, pendingPhotoFile, true)
                updateThumbnailPath(pendingPhotoFile.toString())
                pendingPhotoFile = null
            }

            101 -> {
                // Camera capture: this only proceeds if takePictureIntent stored the target file
                // first.
                val photoFile = pendingPhotoFile ?: return
                pendingPhotoFile = AppUtils.compressFile(photoFile)
                loadImage(imageStream, pendingPhotoFile, true)
                updateThumbnailPath(pendingPhotoFile.toString())
                pendingPhotoFile = null
            }
        }
    }

    private fun updateThumbnailPath(path: String?) {
        // A new thumbnail forces the next live press to call the API again so the image is
        // uploaded.
        titleUploadPending = true
        thumbnailPath = path
    }

    fun bindButtons() {
        // The visibility of each control comes from AppSettings.
        setViewVisible(buttonSetting, AppSettings.settingVisible)
        setViewVisible(buttonRecordAudio, AppSettings.recordAudioVisible)
        setViewVisible(buttonRecordVideo, AppSettings.recordVideoVisible)
        setViewVisible(buttonCamera, AppSettings.cameraVisible)
        setViewVisible(buttonSwitchCamera, AppSettings.switchCameraVisible)
        setViewVisible(imageStream, AppSettings.imageStreamVisible)
        setViewVisible(editStreamTitle, AppSettings.titleVisible)
        // Uses the configured hint or icon when one is set, and the app defaults otherwise.
        editStreamTitle.hint = AppSettings.titleHint ?: getString(StringRes.stream_hint_title)
        imageStream.setImageResource(AppSettings.imageStreamIcon ?: Icon.ic_launcher)

        setupMuteMicButton()
        setupSwitchCameraButton()

        buttonLive.setOnClickListener {
            // Before permissions are granted there is no streamer and the press does nothing.
            if (streamer == null) {
                wasStreaming = false

                return@setOnClickListener
            }
            if (streamer?.isStreaming == true) {
                buttonLive.isSelected = false
                wasStreaming = false
                // Set before stopping so that onDisconnectRtmp resets the UI for this user stop.
                isDisconnectByUser = true
                // Stops after 150 ms; the timer is stopped here because the disconnect callback
                // only resets the UI when the flag is still set.
                Handler(Looper.getMainLooper()).postDelayed({
                    streamer?.stopStream()
                    stopDurationTimer()
                    buttonLive.isEnabled = true
                }, 150)
            } else {
                // Disabled so that repeated taps cannot start a second setup; startStreamingNow or
                // stopStreamUi enables it again.
                buttonLive.isEnabled = false
                startStream()
            }
        }

        setupCameraButton()
        setupRecordVideoButton()

        buttonFilter.setOnClickListener {
            Handler(Looper.getMainLooper()).postDelayed({
                showFilterMenu()
            }, 150)
        }

        buttonSetting.setOnClickListener {
            // A selected live button means a stream is running or starting, and settings are
            // refused then.
            if (buttonLive.isSelected) {
                showToastRes(StringRes.msg_not_setting_while_streaming)
                return@setOnClickListener
            }
            val settingDialog = LivestreamSettingDialog()

            val args = Bundle().apply {
                // The current config goes to the dialog under the "data" key.
                putParcelable("data", itemLivestreamConfig)
            }

            settingDialog.setListener(object : LivestreamSettingDialog.OnConfigSavedListener {
                override fun onConfigSaved(config: ItemLivestreamConfig) {
                    if (config != null) {
                        itemLivestreamConfig = config

                        // Applied 400 ms after the dialog saves. With the same orientation the
                        // encoders are prepared again, restarting the preview only if the width
                        // changed. With a new orientation the activity is rotated and the reload
                        // waits for onConfigurationChanged.
                        Handler(Looper.getMainLooper()).postDelayed({
                            if (isLandscape == config.isLandscape) {
                                reloadPreview(false)
                            } else {
                                isLandscape = itemLivestreamConfig.isLandscape
                                if (isLandscape) {
                                    requireActivity().requestedOrientation =
                                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                } else requireActivity().requestedOrientation =
                                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                reloadPreviewOnRotate = true
                            }
                        }, 400)
                    }
                }
            })

            showSheetDelayed(settingDialog, args)
        }

        imageStream.setOnClickListener {
            showThumbnailMenu()
        }
        buttonUploadFile.setOnClickListener {

            // The file manager opens 400 ms after the tap.
            Handler(Looper.getMainLooper()).postDelayed({
                showFileManager()
            }, 400)
        }
    }

    // Open the file manager over the preview, pausing the camera until it closes
    private fun showFileManager() {
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        // Custom enter and exit animations for the file manager transaction.
        transaction.setCustomAnimations(
            Anim.fragment_bottom_to_top,
            Anim.fragment_top_to_bottom,
            Anim.fragment_top_to_bottom,
            Anim.fragment_top_to_bottom
        )
        val fileManagerFragment = FileManagerFragment()
        val bundle = Bundle()
        bundle.putInt("ID", fileManagerRequestId)
        fileManagerFragment.arguments = bundle
        // Closing the file manager restarts the camera preview with the same facing.
        fileManagerFragment.setDismissListener(object : FileManagerFragment.DismissListener {
            override fun onDismiss() {
                streamer?.startPreview(cameraFacing)
            }
        })
        // The preview is stopped while the file manager covers the screen.
        streamer?.stopPreview()
        // Added inside the container whose id came in as "ID" and put on the back stack;
        // commitAllowingStateLoss avoids an exception when state has already been saved.
        transaction.add(fileManagerRequestId, fileManagerFragment, "fileManagerFragment")
        transaction.addToBackStack("fileManagerFragment")
        transaction.commitAllowingStateLoss()
        fileManagerFragment.setHostActivity(hostActivity)
    }

    private fun setupStreamView() {
        // The config must exist first, because initStreamer calls prepareEncoders, which reads it.
        initAfterPermissions()
        initStreamer()
        // Sprite gestures first; any other touch is the pinch zoom of initStreamer's listener
        surfaceView.setOnTouchListener { view, event ->
            if (filterManager.spriteTouched(view, event)) {
                filterManager.moveSprite(view, event)
                filterManager.scaleSprite(event)
                true
            } else {
                if (event.pointerCount > 1 && event.action == MotionEvent.ACTION_MOVE) streamer?.setZoom(event)
                true
            }
        }
    }

    fun reloadPreview(forceReload: Boolean) {
        // Forced reload, used after a rotation, where the new rotation needs new encoder settings
        // and a fresh preview.
        if (forceReload) {
            prepareEncoders()
            streamer?.stopPreview()
            streamer?.startPreview(cameraFacing)
            return
        }

        // Only the width is compared. For example, a stream at 1920 with a config width of 1280
        // restarts the preview, while a change of height alone only prepares the encoders again.
        val sizeChanged = streamer?.streamWidth != itemLivestreamConfig.videoWidth
        if (sizeChanged) {

            DebugLog.Logger.track("TAG", "reloadPreview")

            prepareEncoders()
            streamer?.stopPreview()
            streamer?.startPreview(cameraFacing)
        } else {
            DebugLog.Logger.track("TAG", "not reloadPreview")

            prepareEncoders()
        }
    }

    override fun onResume() {

        // If a stream was live when the fragment paused, this goes through onCountDownFinished
        // again, which prepares the encoders and reconnects to the stored url.
        if (wasStreaming) {
            onCountDownFinished()
        }
        super.onResume()
    }

    override fun onPause() {
        if (streamer != null) {
            // Saves whether the stream was live so that onResume can restart it.
            wasStreaming = streamer?.isStreaming == true
            DebugLog.Logger.track("onPause", "isStreaming = $wasStreaming")
            // Recording does not survive a pause: it is stopped and the file added to the gallery.
            if (streamer?.isRecording == true) stopRecording()
        }
        super.onPause()
    }

    override fun onDetach() {
        // Undoes the keep-screen-on flag set in initAfterPermissionsPublic.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        filterMenu?.dismiss()
        streamer?.stopStream()
        stopDurationTimer()
        super.onDetach()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        DebugLog.Logger.track("TAG", "onConfigurationChanged")

        // Consumes the flag set by a saved config that changed orientation, so only that rotation
        // forces a reload.
        if (reloadPreviewOnRotate) {
            reloadPreview(true)
            reloadPreviewOnRotate = false
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Arguments are read only when a container is given; otherwise the id stays 0.
        if (container != null) {
            fileManagerRequestId = arguments?.getInt("ID") ?: 0
        }
        return inflater.inflate(LayoutRes.fragment_go_livestream, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All other setup waits for the permission check.
        checkPermissions()
    }

    // Initial setup after permissions are granted
    fun initAfterPermissionsPublic() {
        // Setup fails with an exception when no access token or API config has been set.
        if (AppSettings.accessToken.isEmpty()) {
            throw Exception("Invalid accessToken. Please use LivestreamConfig.init() for config")
        }
        if (AppSettings.apiConfig.isEmpty()) {
            throw Exception("Invalid apiConfig. Please use LivestreamConfig.init() for config")
        }

        // The screen stays on while this screen is shown; onDetach clears the flag.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The streamer and config have to exist before the buttons are wired, because the settings
        // handler reads the config.
        setupStreamView()
        bindButtons()

        setupLogoButton()
    }

    // Check required permissions
    fun checkPermissions() {
        permissionHelper = PermissionHelper.Builder()
            .withActivity(requireActivity())
            .withListener(object : PermissionListener {
                override fun onPermissionsGranted(permissionsGranted: List<String>) {
                    // Setup runs when every required permission is in the granted list, or when
                    // the helper confirms they are all held.
                    if (permissionsGranted.size == requiredPermissions.size) {
                        initAfterPermissionsPublic()
                    } else if (getPermissionHelper()?.hasPermissions(*requiredPermissions) == true) {
                        initAfterPermissionsPublic()
                    }
                }

                override fun onPermissionsDenied(permissionsDenied: List<String>) {
                    activity?.runOnUiThread {
                        showToast("Vui l\u00f2ng cho ph\u00e9p c\u00e1c quy\u1ec1n \u0111\u1ec3 ti\u1ebfp t\u1ee5c s\u1eed d\u1ee5ng")
                    }
                    // Asks again only when the system still allows a rationale for some denied
                    // permission; otherwise it stops after the toast.
                    val host = activity ?: return
                    if (permissionsDenied.any { ActivityCompat.shouldShowRequestPermissionRationale(host, it) }) checkPermissions()
                }

                override fun onPermissionsChecked(permissionsGranted: List<String>) {
                    initAfterPermissionsPublic()
                }
            })
            .build()

        // If everything is already granted, setup runs at once without prompting.
        if (permissionHelper?.hasPermissions(*requiredPermissions) == true) {
            initAfterPermissionsPublic()
        } else {
            permissionHelper?.requestPermissions(*requiredPermissions)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The helper gets every result, so its own requests reach the listener above.
        permissionHelper?.onRequestPermissionsResult(permissions, grantResults)

        // Request codes 100 and 101 are the thumbnail gallery and camera requests from
        // showThumbnailMenu.
        if (requestCode == 100 || requestCode == 101) {
            for (permission in permissions) {
                // A permission that can still be explained leads to the explanation dialog and
                // stops there.
                if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {

                    DialogHelper.DialogHelperHolder.showMessage(
                        requireActivity(),
                        getString(StringRes.msg_accept_permission)
                    )
                    return
                }
                val result =
                    ContextCompat.checkSelfPermission(requireActivity(), permission)
                // A permission that is refused without a rationale sends the user to the app's
                // system settings page.
                if (result != PackageManager.PERMISSION_GRANTED) {
                    openAppSettings(requestCode)
                    return
                }
            }
            // Opened once, when every permission asked for is granted
            when (requestCode) {
                100 -> openGallery()
                101 -> takePictureIntent()
            }
        }
    }

    private fun openAppSettings(requestCode: Int) {
        val intent = Intent()
        // Opens the app details page built from this package name, so the user can grant
        // permissions there.
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri: Uri =
            Uri.fromParts("package", requireActivity().packageName, null)
        intent.data = uri
        startActivityForResult(intent, requestCode)
    }

    fun setViewVisible(view: View, visible: Boolean) {
        // Hidden views use GONE, so they take no layout space.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    //region ACCESSORS
    fun setActivity(activity: AppCompatActivity?) {
        // Stored for showFileManager, which passes it on to the file manager.
        this.hostActivity = activity
    }

    fun getLoadingDialog(): RequestTask? {
        return loadingDialog
    }

    fun setLoadingDialog(loadingDialog: RequestTask?) {
        this.loadingDialog = loadingDialog
    }

    fun getStreamer(): RtmpCamera1? {
        return streamer
    }

    fun getCameraFacing(): CameraHelper.Facing {
        return cameraFacing
    }

    fun getThumbnailMenu(): PowerMenu? {
        return thumbnailMenu
    }

    fun getFilterManager(): SpriteGestureController {
        return filterManager
    }

    fun getFilterMenu(): PowerMenu? {
        return filterMenu
    }

    fun getPermissionHelper(): PermissionHelper? {
        return permissionHelper
    }

    fun isLandscape(): Boolean {
        return isLandscape
    }

    fun isDisconnectByUser(): Boolean {
        return isDisconnectByUser
    }

    fun setLandscape(landscape: Boolean) {
        isLandscape = landscape
    }

    /**
     * Setting false lets startStream reuse livestreamItem without a new API call, as long as its
     * url and title still match.
     */
    fun setTitleUploadPending(titleUploadPending: Boolean) {
        this.titleUploadPending = titleUploadPending
    }

    /**
     * Setting true makes the next onConfigurationChanged force a full preview reload.
     */
    fun setReloadPreviewOnRotate(reloadPreviewOnRotate: Boolean) {
        this.reloadPreviewOnRotate = reloadPreviewOnRotate
    }

    fun setLivestreamItem(livestreamItem: ItemLive?) {
        this.livestreamItem = livestreamItem
    }

    fun setDisconnectByUser(disconnectByUser: Boolean) {
        isDisconnectByUser = disconnectByUser
    }

    /**
     * Decides whether onResume restarts the stream.
     */
    fun setWasStreaming(wasStreaming: Boolean) {
        this.wasStreaming = wasStreaming
    }

    //endregion

    // The sprite gestures let go of the object filter: touches on the preview zoom again
    private fun clearViewCache() {
        // With no object filter, every touch on the preview is handled as zoom.
        filterManager.baseObjectFilterRender = null
    }

    // The app's logo on the stream
    private fun addImageFilter() {
        // The sprite shows the launcher icon.
        val imageFilter = ImageObjectFilterRender()
        imageFilter.setImage(BitmapFactory.decodeResource(resources, Icon.ic_launcher))
        editObjectFilter(imageFilter)
    }

    // The stream's title on the stream
    private fun addTextFilter() {
        val textFilter = TextObjectFilterRender()
        // The sprite is the trimmed title text, drawn at size 22 in white.
        textFilter.setText(editStreamTitle.text.toString().trim(), 22f, Color.WHITE)
        editObjectFilter(textFilter)
    }

    private fun addGifFilter() {
        val gifFilter = GifObjectFilterRender()
        // The GIF sprite is read from a raw resource.
        gifFilter.setGif(resources.openRawResource(RawRes.filter_gif_placeholder))
        editObjectFilter(gifFilter)
    }

    // Put an object filter on the stream and edit it: the sprite gestures move and scale it until Done
    private fun editObjectFilter(objectFilter: BaseFilterRender) {
        // The object filter takes slot 0, replacing any effect chosen earlier, and is attached to
        // the gesture controller so touches move and scale it until Done is pressed.
        streamer?.glInterface?.setFilter(0, objectFilter)
        filterManager.baseObjectFilterRender = objectFilter
        buttonDoneAddLogo.visibility = View.VISIBLE
        viewTransparentAlpha.visibility = View.VISIBLE
    }

    private fun onLogoDone() {
        // Only logs; the filter stays on the stream where the user left it.
        DebugLog.Logger.track("onLogoDone", "the object filter stays where it was left")
    }

}
