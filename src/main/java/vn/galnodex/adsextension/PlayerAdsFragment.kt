/*
 * Plays one ad inside a fragment: either a static image with a countdown driven by a one-second
 * handler tick, or a video played through ExoPlayer with a countdown label driven by the player's
 * position. newInstance puts the ad item and title into the arguments, onCreate reads them back,
 * and onViewCreated wires the buttons before bindAdsItem picks the image or video path. For video,
 * resolveAndPlay either extracts stream URLs for a "ytb=" link or cleans a direct link, and then
 * startPlayback builds a media source chosen from the inferred content type. An empty or failed
 * link moves on through qualityList; playback ending, a player error while visible, or running out
 * of entries reports onFinished. Both timers share mainHandler; they stop on pause and on release
 * and restart on resume.
 */
package vn.galnodex.adsextension

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoSize
import java.util.Locale
import lib.video.extractor.ExtractedStream
import lib.video.extractor.ExtractionContext
import lib.video.extractor.VideoUrlExtractor
import vn.galnodex.adsextension.loadingIndicator.LoadingIndicatorView
import vn.galnodex.adsextension.service.AdsLoader
import vn.galnodex.adsextension.service.ItemSimpleParam
import vn.galnodex.adsextension.util.AdsViewHelper
import vn.galnodex.adsextension.util.DebugLogger

/**
 * The fragment registers itself as the player listener in initPlayer, so playback state changes,
 * errors and size changes arrive in the overrides below.
 */
class PlayerAdsFragment : BaseAdsFragment(), Player.Listener {

    private var adsItem: ItemAds? = null
    private var finishListener: OnAdsFinishedListener? = null
    private var actionListener: OnAdsActionListener? = null
    /**
     * Follows the lifecycle: true after onResume, false after onPause. initPlayer copies it into
     * each new player, so a player built while paused stays paused.
     */
    private var playWhenReady : Boolean = false
    private var exoPlayer: ExoPlayer? = null
    /**
     * In image mode this counts elapsed seconds, starting at 0 and rising by one per skipTimer
     * tick. onPause does not reset it, so the countdown resumes where it stopped.
     */
    private var playbackPosition: Long = 0
    /**
     * Holds either a "ytb=" prefixed id that still needs extraction or a direct URL that is ready
     * to play.
     */
    private var linkPlay: String? = ""
    /**
     * bindAdsItem clears this list and adds exactly one entry, so advanceToNextItem finishes
     * instead of cycling.
     */
    private var qualityList = ArrayList<ItemSimpleParam>()
    private  var ytExtractor: VideoUrlExtractor? = null
    private lateinit var trackSelector: DefaultTrackSelector
    private lateinit var mediaDataSourceFactory: DataSource.Factory
    private var adsLoader: AdsLoader? = null
    /**
     * Set together with audioUrl when extraction picks separate video and audio streams. A
     * non-empty audioUrl makes startPlayback merge the two sources.
     */
    private var videoUrl : String?= ""
    private var audioUrl : String?= ""
    /**
     * Index into qualityList; it wraps back to 0 past the last entry.
     */
    private var currentIndex = 0
    private var title :String =""
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Both timers tick once per second.
     */
    private val timerIntervalMs = 1000L
    private var artworkUrl: String? = null

    // === Skip Timer (image) ===
    private val skipTimer = object : Runnable {
        // Shows the remaining seconds (duration minus elapsed) and then reschedules itself. With
        // duration 5, the ticks at elapsed 0 through 5 show 00:05 down to 00:00, and the next
        // tick, at elapsed 6, calls onFinished.
        override fun run() {
            if (isDetached) return

            // A null duration ends the tick without rescheduling, so the countdown stops and never
            // reaches onFinished from here.
            val durationSec = adsItem!!.duration ?: return

            // A negative duration falls to the else branch and finishes on the first tick.
            if (durationSec >= 0 && playbackPosition <= durationSec) {
                val remainingFormatted = DateUtils.formatElapsedTime(durationSec - playbackPosition)

                DebugLogger.log("timerDurationPosition", "duration = $durationSec, currentPosition = $playbackPosition, $remainingFormatted")
                val adsText = "Quảng cáo $title- $remainingFormatted"
                view?.findViewById<TextView>(R.id.textAdsTime)?.text = adsText
                // Passes elapsed seconds, the same unit as skipTime.
                updateSkipButton(playbackPosition)
                playbackPosition++
                scheduleSkipTimer()
            } else {
                finishListener?.onFinished()
            }
        }
    }

    // === Video Timer ===
    private val videoTimer = object : Runnable {
        override fun run() {
            // Player values are in milliseconds. Without a player both values are 0, so the
            // remaining time shows as zero.
            val duration = exoPlayer?.duration ?: 0L
            val position = exoPlayer?.currentPosition ?: 0L

            // While the duration is still unknown (negative), the tick only reschedules and leaves
            // the label as it is.
            if (duration < 0 || position < 0) {
                DebugLogger.log("PlayerAds","runnableTimerAdsVideo 1")
                scheduleVideoTimer()
                return
            }
            // Example: duration 30000 and position 12500 give 17500 / 1000 = 17 seconds, shown as
            // 00:17.
            val remainingFormatted = DateUtils.formatElapsedTime((duration - position) / 1000)

            // Returning here without rescheduling ends the loop once the fragment is detached.
            if (isDetached) {
                DebugLogger.log("PlayerAds","runnableTimerAdsVideo 2")
                return

            } else {
                DebugLogger.log("PlayerAds","runnableTimerAdsVideo 3")
            }

            DebugLogger.log("timerDurationPosition", "duration = $duration, currentPosition = $position, $remainingFormatted")
            val adsText = "Quảng cáo $title - $remainingFormatted"
            view?.findViewById<TextView>(R.id.textAdsTime)?.text = adsText
            // Integer division gives whole seconds, so 12500 ms becomes 12.
            updateSkipButton(position / 1000)
            scheduleVideoTimer()
        }
    }

    /**
     * Cleans the link and then starts playback on the UI thread. An empty link moves straight on
     * to the next item.
     */
    private fun loadLink() {
        if (isDetached || !isAdded) return
        if (linkPlay.isNullOrEmpty()) {
            advanceToNextItem()
            return
        }

        linkPlay = linkPlay?.trim() ?: ""
        // Strips literal two-character sequences (backslash plus n, t or r), then any remaining
        // backslashes. For example, "\/\/cdn/x.m3u8" becomes "//cdn/x.m3u8".
        linkPlay = linkPlay?.replace("\\n", "")
            ?.replace("\\t", "")
            ?.replace("\\r", "")
            ?.replace("\\", "")
            ?.trim()
        if (linkPlay!!.startsWith("//")) {
            linkPlay = "http:$linkPlay"
        }
        requireActivity().runOnUiThread {
            startPlayback()
        }
    }

    /**
     * Clears the extracted URLs so that an audio track from the last item is not merged into the
     * next one. With one entry or none it ends the ad instead.
     */
    private fun advanceToNextItem() {
        if (isDetached || !isAdded) return
        tempUrl = ""
        videoUrl = ""
        audioUrl= ""
        if (qualityList.size <= 1) {
            requireActivity().runOnUiThread { finishListener?.onFinished() }
            return
        }
        currentIndex++
        if (currentIndex >= qualityList.size) currentIndex = 0
        requireActivity().runOnUiThread {
            showLoading()
            loadCurrentItem()
        }
    }

    /**
     * Releases the old player before resolving, so startPlayback builds a fresh one for the new
     * link.
     */
    private  fun loadCurrentItem() {
        val item = qualityList[currentIndex]
        linkPlay = item.value
        releasePlayer()
        resolveAndPlay()
    }

    private fun stopTimers() {
        try {
            stopSkipTimer()
            stopVideoTimer()
        }catch (e :Exception){
            e.printStackTrace()
        }
    }

    private fun stopSkipTimer() {
        mainHandler.removeCallbacks(skipTimer)
    }

    private fun stopVideoTimer() {
        mainHandler.removeCallbacks(videoTimer)
    }

    private var tempUrl =""
    /**
     * Always starts from the first entry. An empty list does nothing, and artwork loading is
     * started first.
     */
    private fun playFirstQuality() {
        if (qualityList.isEmpty()) return

        loadArtwork()

        currentIndex = 0

        val item = qualityList[0]
        linkPlay = item.value

        resolveAndPlay()
    }

    /**
     * Posts to the UI thread because it is called from advanceToNextItem, which can run from the
     * extraction callback path.
     */
    fun showLoading(){
        requireActivity().runOnUiThread {
            view?.findViewById<LoadingIndicatorView>(R.id.progressBar)?.visibility = View.VISIBLE
        }
    }

    /**
     * adsLoader is created in bindAdsItem and cancelled here each time resolveAndPlay starts on a
     * link.
     */
    private fun releaseAdsLoader() {
        adsLoader?.cancel()
    }

    // === CẬP NHẬT NÚT BỎ QUA ===
    private fun updateSkipButton(position: Long) {
        if (isDetached) return

        val skipBtn = view?.findViewById<TextView>(R.id.buttonSkip) ?: return
        if (skipBtn.visibility != View.VISIBLE) return
        adsItem!!.skipTime?.toLong()?.let { skipTime ->
            val remaining = skipTime - position

            val text = if (remaining <= 0) {
                "Bỏ qua"
            } else {
                String.format(Locale.getDefault(), "Bỏ qua (%s)", remaining)
            }

            view?.findViewById<TextView>(R.id.buttonSkip)?.text = text
        }
        val skipBtn1 = view?.findViewById<TextView>(R.id.buttonSkip) ?: return

        skipBtn1.isClickable = true
    }

    /**
     * releasePlayer also stops the timers, which is why scheduleVideoTimer runs again at the end.
     */
    private fun startPlayback() {
        if (isDetached || !isAdded) return

        releasePlayer()

        if (exoPlayer == null) initPlayer()

        DebugLogger.log("MY_CHECK_addLinkPlayWithUserAgent_", linkPlay.toString())

        // Must be assigned before createMediaSource2 runs, because that method reads this lateinit
        // field and would throw if it were still unset.
        mediaDataSourceFactory = createDataSourceFactory()

        val uri = Uri.parse(linkPlay)

        // With a non-empty audioUrl, the separate video and audio sources are merged and played
        // together.
        val mediaSource = if (!audioUrl.isNullOrEmpty()) {
            MergingMediaSource(createMediaSource2(uri), createMediaSource2(Uri.parse(audioUrl)))
        } else {
            createMediaSource2(uri)
        }

        exoPlayer?.setMediaSource(mediaSource)

        exoPlayer?.prepare()

        scheduleVideoTimer()
    }

    /**
     * Uses a fixed desktop user agent, 45-second connect and read timeouts, and allows redirects
     * between http and https.
     */
    private fun createHttpDataSourceFactory(): DefaultHttpDataSource.Factory {
        val factory = DefaultHttpDataSource.Factory()

        factory.setUserAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.2.3986.149 Safari/517.32")

        // Cấu hình thời gian chờ
        factory.setConnectTimeoutMs(45000)
        factory.setReadTimeoutMs(45000)

        // Cho phép chuyển hướng qua các giao thức khác nhau (nếu cần)
        factory.setAllowCrossProtocolRedirects(true)

        return factory
    }

    /**
     * Returns a new factory on every call.
     */
    private fun createDataSourceFactory(): DataSource.Factory {
        return createHttpDataSourceFactory()
    }

    /**
     * Util.inferContentType guesses the type from the URI, with no override extension. DASH and
     * Smooth Streaming get a separate manifest factory, HLS and progressive use
     * mediaDataSourceFactory, and any other inferred type falls back to HLS.
     */
    private fun createMediaSource2(mediaItem: Uri): MediaSource {
        val type = Util.inferContentType(mediaItem, "")
        val streamItem = MediaItem.Builder().setUri(mediaItem).build()

        return when (type) {
            C.CONTENT_TYPE_DASH -> {
                val dataSourceFactory = DefaultDashChunkSource.Factory(mediaDataSourceFactory)
                val manifestDataSourceFactory = createDataSourceFactory()
                DashMediaSource.Factory(dataSourceFactory, manifestDataSourceFactory).createMediaSource(streamItem)
            }
            C.CONTENT_TYPE_HLS -> {
                val dataSourceFactory: DataSource.Factory = mediaDataSourceFactory
                HlsMediaSource.Factory(dataSourceFactory).createMediaSource(streamItem)
            }
            C.CONTENT_TYPE_SS -> {
                // === Smooth Streaming (.ism / .ismc) ===
                val chunkSourceFactory = DefaultSsChunkSource.Factory(mediaDataSourceFactory)
                val manifestDataSourceFactory = createDataSourceFactory()

                SsMediaSource.Factory(chunkSourceFactory, manifestDataSourceFactory)
                    .createMediaSource(streamItem)
            }
            C.CONTENT_TYPE_OTHER -> {
                // Only the rtmp scheme switches progressive playback to the RTMP data source.
                if (mediaItem.scheme != null && mediaItem.scheme == "rtmp") {
                    ProgressiveMediaSource.Factory(rtmpDataSourceFactory).createMediaSource(streamItem)
                } else {
                    ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(streamItem)
                }
            }
            else -> HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(streamItem)
        }
    }

    private var rtmpDataSourceFactory = RtmpDataSource.Factory()

    /**
     * The single dispatch point for a link. An empty link advances to the next item, a "ytb=" link
     * goes to extraction, and anything else is played directly.
     */
    private fun resolveAndPlay() {
        val link = linkPlay
        if (link.isNullOrEmpty()) {
            advanceToNextItem()
            return
        }

        DebugLogger.log("MY_CHECK_checkPlayLink_", link)
        releaseAdsLoader()

        if (link.startsWith("ytb=")) {
            resolveYoutubeLink()
        } else {
            loadLink()
        }
    }

    private fun resolveYoutubeLink() {
        // Drops the four-character "ytb=" prefix, so "ytb=abc" yields "abc".
        val videoId = linkPlay!!.substring(4, linkPlay!!.length)
        // Cancels any earlier extraction before a new one starts.
        ytExtractor?.cancel()
        ytExtractor = VideoUrlExtractor(requireContext())
        ytExtractor?.setListener(object : VideoUrlExtractor.ExtractionListener {
            override fun onExtractionComplete(sparseArray: SparseArray<ExtractedStream>?, videoMeta: ExtractionContext) {
                chooseStreamUrl(sparseArray)
            }

        })
        ytExtractor?.extract(videoId)
    }

    /**
     * Tries the keys 37, 22 and 18 as single URLs, then 136 or 135 paired with 140 as separate
     * video and audio, then 17. The first non-empty match wins and sets linkPlay to a plain URL,
     * so the second pass through resolveAndPlay goes to loadLink. A null or empty result, or no
     * match, advances to the next item.
     */
    private fun chooseStreamUrl(sparseArray: SparseArray<ExtractedStream>?) {
        if (isDetached || !isAdded) return

        if (sparseArray != null && sparseArray.size() != 0) {
            sparseArray.get(37)?.let {
                val url = it.url
                if (!url.isNullOrEmpty()) {
                    linkPlay = url.toString().trim()
                    reloadLinkOnUiThread()
                    return
                }
            }
            sparseArray.get(22)?.let { it ->
                val url = it.url
                if (!url.isNullOrEmpty()) {
                    linkPlay = url.toString().trim()
                    reloadLinkOnUiThread()
                    return
                }
            }
            sparseArray.get(18)?.let {
                val url = it.url
                if (!url.isNullOrEmpty()) {
                    linkPlay = url.toString().trim()
                    reloadLinkOnUiThread()
                    return
                }
            }
            // This pair is used only when both URLs are non-empty. A video URL without key 140
            // falls through to the next key.
            sparseArray.get(136)?.let {
                videoUrl = it.url
                if (!videoUrl.isNullOrEmpty()) {
                    videoUrl = videoUrl!!.trim()
                    sparseArray.get(140)?.let { it1 ->
                        audioUrl = it1.url
                        if (!audioUrl.isNullOrEmpty()) {
                            audioUrl = audioUrl!!.trim()
                            // linkPlay takes the video URL, and audioUrl is kept for the merge in
                            // startPlayback.
                            linkPlay = videoUrl
                            reloadLinkOnUiThread()
                            return
                        }
                    }
                }
            }
            sparseArray.get(135)?.let {
                videoUrl = it.url
                if (!videoUrl.isNullOrEmpty()) {
                    videoUrl = videoUrl!!.trim()
                    sparseArray.get(140)?.let { it1 ->
                        audioUrl = it1.url
                        if (!audioUrl.isNullOrEmpty()) {
                            audioUrl = audioUrl!!.trim()
                            linkPlay = videoUrl
                            reloadLinkOnUiThread()
                            return
                        }
                    }
                }
            }
            sparseArray.get(17)?.let { it1 ->
                val url = it1.url
                if (!url.isNullOrEmpty()) {
                    linkPlay = url.toString().trim()
                    reloadLinkOnUiThread()
                    return
                }
            }
            // Clears any half-filled pair left over from the failed checks above.
            videoUrl = ""
            audioUrl = ""
        }
        advanceToNextItem()
    }

    private fun reloadLinkOnUiThread() {
        if (isDetached || !isAdded) return
        requireActivity().runOnUiThread {
            resolveAndPlay()
        }
    }

    private fun onLearnMoreClick() {
        actionListener?.onLearnMore()
    }

    /**
     * The skip button is shown only when skip is true. An image ad shows the picture and starts
     * skipTimer without a player. A video ad with an empty fileLink finishes at once; otherwise it
     * gets a single "HD" entry, a player and an AdsLoader.
     */
    private fun bindAdsItem() {
        releaseAdsLoader()

        requireView().findViewById<TextView>(R.id.buttonSkip).visibility = if (adsItem!!.skip != null && adsItem!!.skip!!) View.VISIBLE else View.GONE


        if (adsItem!!.type == "image") {
            requireView().findViewById<ImageView>(R.id.imageAds).visibility = View.VISIBLE
            AdsViewHelper.loadImage(requireContext(), requireView().findViewById<ImageView>(R.id.imageAds), adsItem!!.fileLink)
            scheduleSkipTimer()
            return
        }
        var linkPlay = adsItem!!.fileLink
        if (linkPlay.isNullOrEmpty()) {
            finishListener?.onFinished()
            return
        }
        qualityList.clear()
        linkPlay = adsItem!!.fileLink
        qualityList.add(ItemSimpleParam("HD", linkPlay))

        initPlayer()
        adsLoader = AdsLoader(requireContext())
        playFirstQuality()
    }

    /**
     * Removing the pending tick before posting keeps at most one tick queued, so calls from both
     * onResume and run do not double the speed.
     */
    private fun scheduleSkipTimer() {
        stopSkipTimer()
        mainHandler.postDelayed(skipTimer, timerIntervalMs)
    }

    private fun scheduleVideoTimer() {
        stopVideoTimer()
        DebugLogger.log("PlayerAds","initTimerAdsVideo")
        mainHandler.postDelayed(videoTimer, timerIntervalMs)
    }

    private fun applyButtonStyle() {
        AdsViewHelper.setRoundedCorners(
            requireContext(),
            requireView().findViewById<TextView>(R.id.buttonSkip),
            R.dimen.dimen_2
        )

    }

    /**
     * Does nothing if a player already exists. The player is prepared before it has media and
     * listens through this fragment.
     */
    private fun initPlayer() {
        if (exoPlayer != null) return

        // Cấu hình Track Selector và Adaptive Track Selection
        val trackSelectionFactory = AdaptiveTrackSelection.Factory()
        trackSelector = DefaultTrackSelector(requireContext(), trackSelectionFactory)

        // Cấu hình Renderer Factory
        val rendererFactory = DefaultRenderersFactory(requireContext())

        // Khởi tạo ExoPlayer.Builder
        exoPlayer = ExoPlayer.Builder(requireContext(), rendererFactory)
            .setTrackSelector(trackSelector)
            .build()
            .apply {
                prepare()
                addListener(this@PlayerAdsFragment)
            }

        requireView().findViewById<StyledPlayerView>(R.id.playerViewAds).player = exoPlayer
        requireView().findViewById<StyledPlayerView>(R.id.playerViewAds).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        exoPlayer?.playWhenReady = playWhenReady
    }

    // Tải ảnh artwork cho player
    fun loadArtwork() {
        if (isDetached) return

        val imageUrl = artworkUrl
        if (!imageUrl.isNullOrEmpty()) {

            view?.findViewById<StyledPlayerView>(R.id.playerViewAds)?.setUseArtwork(true)

            val context = requireContext()

            AdsViewHelper.loadDrawable(context, imageUrl, object : AdsViewHelper.DrawableCallback{
                override fun onDrawableLoaded(drawable: Drawable?) {
                    if (isDetached) return

                    if (drawable != null) {

                        view?.findViewById<StyledPlayerView>(R.id.playerViewAds)?.defaultArtwork = drawable

                        (view?.findViewById<StyledPlayerView>(R.id.playerViewAds)?.findViewById<ImageView>(R.id.exo_artwork))?.apply {
                            visibility = View.VISIBLE
                            setImageDrawable(drawable)
                        }
                    }
                }
            })
        }
    }

    /**
     * Exceptions from release or from stopping the timers are only printed. The player is set to
     * null either way, so the next startPlayback builds a new one.
     */
    fun releasePlayer() {
        try {
            exoPlayer?.release()
            stopTimers()
        }catch (e :Exception){
            e.printStackTrace()
        }
        exoPlayer = null
    }

    fun setActionListener(listener: OnAdsActionListener?) {
        actionListener = listener
    }

    fun setFinishListener(listener: OnAdsFinishedListener?) {
        finishListener = listener
    }

    interface OnAdsFinishedListener {
        fun onFinished()
    }

    interface OnAdsActionListener {
        fun onLearnMore()
        fun onSkip()
    }

    /**
     * Reads the same "data" and "TITLE" keys that newInstance writes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            adsItem = it.getParcelable("data")
            title = it.getString("TITLE","")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_player_ads, container, false)
    }

    /**
     * Cancels extraction and releases the player before detaching, so no callback or timer keeps
     * driving this fragment.
     */
    override fun onDetach() {
        ytExtractor?.cancel()
        releasePlayer()
        super.onDetach()
    }

    /**
     * Pauses playback and both timers. onResume restarts whichever timer matches the ad type.
     */
    override fun onPause() {
        super.onPause()
        DebugLogger.log("PlayerAds","onPause")
        playWhenReady =false
        exoPlayer?.playWhenReady = false
        stopTimers()
    }

    /**
     * Shows the loading indicator while buffering, hides it when ready, and ends the ad when
     * playback ends.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                view?.findViewById<LoadingIndicatorView>(R.id.progressBar)?.visibility = View.VISIBLE
            }
            Player.STATE_READY -> {
                view?.findViewById<LoadingIndicatorView>(R.id.progressBar)?.visibility = View.GONE
                loadArtwork()
            }
            Player.STATE_ENDED -> finishListener?.onFinished()
        }
    }

    /**
     * A playback error ends the ad only while the fragment is visible. A hidden fragment ignores
     * it and does not try another item.
     */
    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        if (isDetached || !isAdded) return

        error.printStackTrace()
        if (!isVisible) {
            DebugLogger.log("onPlayerError", "isHidden")
            return   // ngăn xử lý khi Fragment đã ẩn
        } else {
            DebugLogger.log("onPlayerError", "isVisible")
            finishListener?.onFinished()
        }
    }

    /**
     * Only an item with a type restarts a timer: "image" uses skipTimer and every other type uses
     * videoTimer.
     */
    override fun onResume() {
        super.onResume()

        DebugLogger.log("PlayerAds","onResume")
        playWhenReady = true
        exoPlayer?.playWhenReady = true
        if (adsItem?.type != null) {
            when (adsItem!!.type) {
                "image" -> scheduleSkipTimer()
                else -> scheduleVideoTimer()
            }
        }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        requireView().findViewById<StyledPlayerView>(R.id.playerViewAds).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing item or an empty type finishes at once, before any view wiring.
        if (adsItem == null || adsItem!!.type.isNullOrEmpty()) {
            finishListener?.onFinished()
            return
        }
        applyButtonStyle()
        bindClickListeners()
        bindAdsItem()
    }

    fun bindClickListeners() {
        requireView().findViewById<TextView>(R.id.buttonLearnMore).setOnClickListener { onLearnMoreClick() }
        requireView().findViewById<TextView>(R.id.buttonSkip).setOnClickListener {
            // Clicks do nothing until the countdown has set the label to exactly "Bỏ qua".
            if (requireView().findViewById<TextView>(R.id.buttonSkip).text != "Bỏ qua") return@setOnClickListener
            actionListener?.onSkip() }
    }

    /**
     * Builds the fragment with the "data" and "TITLE" arguments that onCreate reads.
     */
    companion object Factory {
        fun newInstance(itemAds: ItemAds,title : String?) = PlayerAdsFragment().apply {
            arguments = Bundle().apply {
                putParcelable("data", itemAds)
                putString("TITLE", title)

            }
        }
    }
}
