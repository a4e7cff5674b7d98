/*
 * Bottom sheet that records microphone audio to a new file and then plays it back with a seek bar.
 * Tapping the record button starts a MediaRecorder and a one-second timer task that updates the
 * elapsed label. Tapping it again stops recording, registers the file with the gallery and builds
 * a MediaPlayer from the same path. During playback a 100 ms timer copies the player position, in
 * seconds, into the seek bar, and dragging the bar pauses playback and then seeks. Both timers run
 * off the main thread, so their view writes go through runOnUiThread, and dismissing the sheet
 * releases the recorder, the player and the timers.
 */
package vn.talrolor.golivestream.livestream

import android.content.DialogInterface
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import vn.talrolor.golivestream.R.color as ColorIds
import vn.talrolor.golivestream.Icon
import vn.talrolor.golivestream.R.layout as LayoutRes
import vn.talrolor.golivestream.R.string as StringRes
import vn.talrolor.golivestream.ViewIds
import vn.talrolor.golivestream.config.DebugLog
import vn.talrolor.golivestream.util.AppUtils

class RecordAudioFragment : BottomSheetDialogFragment() {

    /**
     * Path of the latest recording. It stays empty until the first recording starts, and the
     * playback and seek code return early while it is empty.
     */
    private var outputPath = ""
    fun getOutputPath() = outputPath
    /**
     * Non-null only between startRecording and stopRecording.
     */
    private var recorder: MediaRecorder? = null

    private var player: MediaPlayer? = null
    fun getPlayer() = player
    /**
     * Runs RecordAudioDurationTask once per second while recording, and is replaced on each start.
     */
    private var recordTimer: Timer? = null

    private var playbackTimer: Timer? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutRes.fragment_record_audio, container, false)
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Frees the recorder, the player and the timers before the dialog goes away, so the microphone
     * and the player are released once the sheet closes.
     */
    override fun onDismiss(dialog: DialogInterface) {
        releaseResources()
        super.onDismiss(dialog)
    }

    private fun startRecordTimer() {
        // Counter of elapsed seconds, passed to the task, which increments it on each tick. A
        // fresh counter is made on every start, so each recording counts from zero.
        val duration = Ref.LongRef()
        // Cancelling first keeps at most one recording timer alive. The cancel also writes 00:00,
        // which the next line then overwrites.
        cancelRecordTimer()
        activity?.runOnUiThread { requireView().findViewById<TextView>(ViewIds.textDuration).text = AppUtils.formatDuration(0L) }
        recordTimer = Timer()
        // The first tick comes after 1000 ms and then every 1000 ms, so the counter reaches 1 at
        // one second, 2 at two seconds, and so on.
        recordTimer!!.schedule(RecordAudioDurationTask(duration, this), 1000, 1000)
    }

    fun cancelRecordTimer() {
        // Does nothing when no timer exists. The label reset is posted to the UI thread because
        // RecordAudioDurationTask can call this from the timer thread.
        recordTimer?.let {
            try {
                it.cancel()
                it.purge()
                recordTimer = null
                activity?.runOnUiThread { requireView().findViewById<TextView>(ViewIds.textDuration).text = "00:00" }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun startPlaybackTimer() {
        cancelPlaybackTimer()
        // Needs both a player and a recording path; otherwise no timer is created.
        if (player == null) return
        if (outputPath.isEmpty()) return
        playbackTimer = Timer()
        // No initial delay and a 100 ms period, so the bar moves in tenth-of-a-second steps.
        playbackTimer!!.schedule(object : TimerTask() {
            override fun run() {
                // Once the fragment is detached, the timer cancels itself from its own thread and
                // stops updating the bar.
                if (isDetached) {
                    //exit to cancel
                    cancelPlaybackTimer()
                    return
                }
                // The position is in milliseconds. Dividing by 1000 matches the seek bar, whose
                // max is the duration in seconds; for example, 2500 ms becomes 2.5.
                val newProgressSeconds = try { (player ?: return).currentPosition.toFloat() / 1000F } catch (e: IllegalStateException) { return } //second
                DebugLog.track("timerSeekbar_run", "$newProgressSeconds")
                activity?.runOnUiThread { requireView().findViewById<IndicatorSeekBar>(ViewIds.seekBar).setProgress(newProgressSeconds) }
            }
        }, 0, 100L)
    }

    fun cancelPlaybackTimer() {
        try {
            playbackTimer?.cancel()
            playbackTimer?.purge()
            playbackTimer = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startRecording() {
        // The selected state of this button is the recording flag that the click listener in
        // bindListeners reads.
        requireView().findViewById<ImageView>(ViewIds.buttonRecordVideo).isSelected = true

        // Keeps the screen awake while recording; stopRecording clears the flag.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        startRecordTimer()
        outputPath = AppUtils.newAudioFilePath(requireActivity())
        // MediaRecorder needs this call order: audio source, then output format, then encoder and
        // output file, then prepare before start.
        recorder = MediaRecorder().also {
            it.setAudioSource(MediaRecorder.AudioSource.MIC)
            it.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            it.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            it.setOutputFile(outputPath)
            it.prepare()
            it.start()
        }
    }

    private fun stopRecording() {
        requireView().findViewById<ImageView>(ViewIds.buttonRecordVideo).isSelected = false
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        cancelRecordTimer()
        // Stop, reset and release run in that order so the recorder can be dropped and the
        // microphone freed. The null-safe calls let this also run from onDismiss when nothing is
        // recording.
        try {
            recorder?.stop()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        recorder?.reset()
        recorder?.release()
        recorder = null
    }

    private fun releaseResources() {
        // Called from onDismiss. It stops any recording, moves it into the gallery, frees the player and cancels both timers.
        stopRecording()
        AppUtils.addToGalleryRunBackground(requireActivity(), outputPath, AppUtils.storageFolderName)
        releasePlayer()
        cancelRecordTimer()
        cancelPlaybackTimer()
    }

    private fun releasePlayer() {
        try {
            // Exceptions from stopping the player or from reading the views are printed and
            // swallowed.
            player?.stop()
            player?.release()
            player = null
            requireView().findViewById<ImageView>(ViewIds.buttonPlay).isSelected = false
            requireView().findViewById<IndicatorSeekBar>(ViewIds.seekBar).setProgress(0F)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initPlayer() {
        DebugLog.track("initPlayer", "-- init --")
        // Drops any previous player, so only one exists at a time.
        releasePlayer()
        MediaPlayer().also {
            player = it
            try {
                it.setDataSource(outputPath)
                // Synchronous prepare, so the duration is known right after this call.
                it.prepare()
                // Duration in seconds as a float, which becomes the seek bar max. For example,
                // 12345 ms gives 12.345, and the label is given 12 because toLong truncates.
                val sec = (it.duration.toFloat() / 1000F)
                DebugLog.track("timerSeekbar_duration", "$sec")
                requireView().findViewById<TextView>(ViewIds.textTotalDuration).text = AppUtils.formatDuration(sec.toLong())
                requireView().findViewById<IndicatorSeekBar>(ViewIds.seekBar).max = sec
                it.setOnPreparedListener {
                    requireView().findViewById<IndicatorSeekBar>(ViewIds.seekBar).setProgress(0F)
                }
                // At the end of playback, stops the position timer, rewinds the player and the bar
                // to zero and clears the play button state, so the next tap plays from the start.
                it.setOnCompletionListener {
                    cancelPlaybackTimer()
                    getPlayer()!!.pause()
                    requireView().findViewById<IndicatorSeekBar>(ViewIds.seekBar).setProgress(0F)
                    getPlayer()!!.seekTo(0)
                    requireView().findViewById<ImageView>(ViewIds.buttonPlay).isSelected = false
                }

                // Reached only when setDataSource and prepare succeed, so the player controls stay
                // hidden for a file that cannot be read.
                requireView().findViewById<RelativeLayout>(ViewIds.layoutPlayer).visibility = View.VISIBLE

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun configureHeader() {
        requireView().findViewById<ImageView>(ViewIds.buttonDone).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.textHeaderTitle).text = getString(StringRes.item_main_record_audio)
        requireView().findViewById<TextView>(ViewIds.textHeaderTitle).setTextColor(ContextCompat.getColor(requireActivity(), ColorIds.dark_text))
        requireView().findViewById<ImageView>(ViewIds.buttonClose).setImageResource(Icon.ic_close)
    }

    private fun setHeaderTitle() {
        requireView().findViewById<TextView>(ViewIds.textHeaderTitle).text = getString(StringRes.record_audio)
    }

    fun bindListeners() {
        requireView().findViewById<ImageView>(ViewIds.buttonRecordVideo).setOnClickListener {
            // Selected means a recording is in progress, so it is stopped and its file is loaded
            // for playback before the gallery copy moves it; otherwise a new recording begins.
            if (requireView().findViewById<ImageView>(ViewIds.buttonRecordVideo).isSelected) {
                stopRecording()
                initPlayer()
                AppUtils.addToGalleryRunBackground(requireActivity(), outputPath, AppUtils.storageFolderName)
            } else {
                startRecording()
            }
        }
        requireView().findViewById<ImageView>(ViewIds.buttonClose).setOnClickListener { dismiss() }
        requireView().findViewById<ImageView>(ViewIds.buttonPlay).setOnClickListener {
            // Taps are ignored until a player exists, which first happens when a recording is
            // stopped.
            player?.let {
                if (it.isPlaying) {
                    it.pause()
                    requireView().findViewById<ImageView>(ViewIds.buttonPlay).isSelected = false
                    cancelPlaybackTimer()
                } else {
                    it.start()
                    requireView().findViewById<ImageView>(ViewIds.buttonPlay).isSelected = true
                    startPlaybackTimer()
                }
            }
        }
        requireView().findViewById<IndicatorSeekBar>(ViewIds.seekBar).setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams) {
            }

            // Pauses playback and its timer while the user drags, so the timer does not move the
            // bar under the finger.
            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {
                if (player == null) return
                if (outputPath.isEmpty()) return
                if (player!!.isPlaying) {
                    player!!.pause()
                    cancelPlaybackTimer()
                }
                requireView().findViewById<ImageView>(ViewIds.buttonPlay).isSelected = false
            }

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {
                if (player == null) return
                if (outputPath.isEmpty()) return
                val seekValue = requireView().findViewById<IndicatorSeekBar>(ViewIds.seekBar).progress
                // Progress read here is in whole seconds, and multiplying by 1000 gives the
                // millisecond offset; for example, 7 becomes 7000.
                player!!.seekTo(seekValue * 1000)
                // Playback always resumes after a drag, even if it was paused before.
                startPlaybackTimer()
                player!!.start()
                requireView().findViewById<ImageView>(ViewIds.buttonPlay).isSelected = true
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Opens the sheet fully expanded. Because skipCollapsed is set, dragging down hides the
        // sheet instead of stopping at the collapsed state.
        dialog?.setOnShowListener { dialogInterface: DialogInterface ->
            val d = dialogInterface as BottomSheetDialog
            val sheet = d.behavior
            sheet.skipCollapsed = true
            sheet.isDraggable = true
            sheet.state = BottomSheetBehavior.STATE_EXPANDED
        }
        configureHeader()
        // Runs after configureHeader and replaces the title text that method set.
        setHeaderTitle()
        bindListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
