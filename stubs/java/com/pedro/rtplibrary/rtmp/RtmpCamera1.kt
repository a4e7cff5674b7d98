// Stand-in for the RTMP camera streamer library (not served): a plain camera/stream host with no device; it keeps the stream state and reports connection events to the ConnectCheckerRtmp on the main looper (refused while `refusing` is set, as when the ingest server is down).
package com.pedro.rtplibrary.rtmp

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import com.pedro.encoder.input.video.CameraHelper
import com.pedro.rtmp.utils.ConnectCheckerRtmp
import com.pedro.rtplibrary.view.GlInterface
import com.pedro.rtplibrary.view.OpenGlView

class RtmpCamera1(private val openGlView: OpenGlView, private val connectChecker: ConnectCheckerRtmp) {
    private val mainThread = Handler(Looper.getMainLooper())
    private var url: String? = null
    private var videoBitrate = 0
    private var audioEnabled = true
    private var facing = CameraHelper.Facing.BACK
    private var zoom = 1f
    private var lastSpan = -1f

    /** The ingest server refuses connections (down). */
    var refusing = false

    var isStreaming = false
        private set
    var isRecording = false
        private set
    var isOnPreview = false
        private set
    var streamWidth = 640
        private set
    var streamHeight = 480
        private set
    var recordPath: String? = null
        private set

    val glInterface: GlInterface
        get() = openGlView

    fun setVideoBitrateOnFly(bitrate: Int) {
        videoBitrate = bitrate
    }

    fun prepareVideo(width: Int, height: Int, fps: Int, bitrate: Int, rotation: Int): Boolean {
        if (width <= 0 || height <= 0 || fps <= 0 || bitrate <= 0) return false
        streamWidth = width
        streamHeight = height
        videoBitrate = bitrate
        return true
    }

    fun prepareAudio(bitrate: Int, sampleRate: Int, isStereo: Boolean, echoCanceler: Boolean, noiseSuppressor: Boolean): Boolean =
        bitrate > 0 && sampleRate > 0

    fun disableAudio() {
        audioEnabled = false
    }

    fun enableAudio() {
        audioEnabled = true
    }

    fun isAudioMuted(): Boolean = !audioEnabled

    /**
     * No camera is opened here. Only the facing and the preview flag change, unlike the library,
     * which opens the device camera.
     */
    fun startPreview(cameraFacing: CameraHelper.Facing) {
        facing = cameraFacing
        isOnPreview = true
    }

    fun startPreview() = startPreview(facing)

    fun stopPreview() {
        isOnPreview = false
    }

    fun switchCamera() {
        facing = if (facing == CameraHelper.Facing.BACK) CameraHelper.Facing.FRONT else CameraHelper.Facing.BACK
    }

    fun isFrontCamera(): Boolean = facing == CameraHelper.Facing.FRONT

    /** Pinch zoom: the distance between two fingers sets the zoom level. */
    fun setZoom(event: MotionEvent) {
        // Only the stored zoom changes here, and nothing reads it, unlike the library, which zooms
        // the device camera.
        if (event.pointerCount < 2) return
        val dx = event.getX(0) - event.getX(1)
        val dy = event.getY(0) - event.getY(1)
        val span = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
        if (lastSpan > 0f) zoom = (zoom * span / lastSpan).coerceIn(1f, 10f)
        lastSpan = span
    }

    /** The recorder's output file is made at start (empty here: no encoder). */
    fun startRecord(path: String) {
        java.io.File(path).createNewFile()
        recordPath = path
        isRecording = true
    }

    fun stopRecord() {
        isRecording = false
    }

    fun startStream(url: String?) {
        this.url = url
        isStreaming = true
        connect(0)
    }

    fun reTry(delay: Long, reason: String?): Boolean {
        if (!isStreaming) return false
        connect(delay)
        return true
    }

    fun stopStream() {
        if (!isStreaming) return
        isStreaming = false
        mainThread.post { connectChecker.onDisconnectRtmp() }
    }

    /**
     * No socket is opened here: the result comes only from the refusing flag and the URL's form,
     * unlike the library, which connects to the server.
     */
    private fun connect(delay: Long) {
        val target = url ?: ""
        mainThread.postDelayed({
            if (!isStreaming) return@postDelayed
            connectChecker.onConnectionStartedRtmp(target)
            if (refusing) {
                connectChecker.onConnectionFailedRtmp("Connection refused")
            } else if (!target.matches(Regex("^rtmps?://[^/]+/.+"))) {
                connectChecker.onConnectionFailedRtmp("Endpoint malformed, should be: rtmp://ip:port/appname/streamname")
            } else {
                connectChecker.onConnectionSuccessRtmp()
                if (videoBitrate > 0) connectChecker.onNewBitrateRtmp(videoBitrate.toLong())
            }
        }, delay)
    }
}
