/*
 * Plays a stream link passed in the "data" argument inside a StyledPlayerView, choosing the
 * ExoPlayer media source by content type. On view creation the back button is wired, and
 * loadArguments starts playback. startPlayback tears down any previous player, builds a new one,
 * sets the shared HTTP data source factory, then builds and prepares the source. The fragment
 * listens to its own player so it can show buffering, readiness and errors and switch the resize
 * mode when the video size changes. The player is released in onDestroyView and onDetach.
 */
package vn.talrolor.golivestream.selectedfile

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoSize
import vn.talrolor.golivestream.R.layout as LayoutRes
import vn.talrolor.golivestream.R.string as StringRes
import vn.talrolor.golivestream.ViewIds
import vn.talrolor.golivestream.livestream.BaseFragment

class PlayLinkFragment : BaseFragment(), Player.Listener {
    private var playUrl: String = ""
    /**
     * Created once and reused for every RTMP source, unlike the HTTP factories, which are rebuilt
     * per call.
     */
    private val rtmpFactory = RtmpDataSource.Factory()
    private var player: ExoPlayer? = null
    /**
     * lateinit, so it must be assigned before createMediaSource3 runs. Otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mediaDataSourceFactory: DataSource.Factory
    lateinit var trackSelector: DefaultTrackSelector

    fun interface PlayLinkListener{
        fun onBack()
    }

    /**
     * Returns a new HTTP factory with a fixed user-agent string, 45000 ms (45 s) connect and read
     * timeouts, and redirects allowed between http and https.
     */
    private fun createHttpDataSourceFactory(): DataSource.Factory {
        return DefaultHttpDataSource
            .Factory().apply {
                setUserAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.116 Safari/537.36")
                setConnectTimeoutMs(45000)
                setReadTimeoutMs(45000)
                setAllowCrossProtocolRedirects(true)
            }
    }

    /**
     * The content type is inferred from the URI. DASH and SmoothStreaming use the shared factory
     * for media chunks and a new HTTP factory for the manifest. For example, a path ending in
     * .m3u8 maps to HLS. An rtmp-scheme URI falls under OTHER and is read through rtmpFactory.
     */
    private fun createMediaSource3(
        uri: Uri,
        overrideExtension: String
    ): MediaSource {
        val type = Util.inferContentType(uri, overrideExtension)
        val dataSourceFactory = mediaDataSourceFactory
        val mediaItem = MediaItem.Builder()
            .setUri(uri)
            .build()
        return when (type) {
            C.CONTENT_TYPE_DASH -> DashMediaSource.Factory(
                DefaultDashChunkSource.Factory(dataSourceFactory),
                createHttpDataSourceFactory()
            )
                .createMediaSource(mediaItem)

            C.CONTENT_TYPE_SS -> SsMediaSource.Factory(
                DefaultSsChunkSource.Factory(dataSourceFactory),
                createHttpDataSourceFactory()
            )
                .createMediaSource(mediaItem)

            C.CONTENT_TYPE_HLS -> HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mediaItem)

            C.CONTENT_TYPE_OTHER -> {
                //rtmp source
                if (uri.scheme == "rtmp") {
                    ProgressiveMediaSource.Factory(rtmpFactory)
                        .createMediaSource(mediaItem)
                } else {
                    ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(mediaItem)
                }
            }

            else -> {
                HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mediaItem)
            }
        }
    }

    fun setupBackButton() {
        requireView().findViewById<ImageView>(ViewIds.buttonBack).setOnClickListener { view ->
            handleBackClick(view)
        }
    }

    /**
     * A null listener makes the back button do nothing.
     */
    private var onBackListener: PlayLinkListener? = null

    fun setOnBackListener(listener: PlayLinkListener?) {
        onBackListener = listener
    }

    private fun handleBackClick(view: View) {
        onBackListener?.onBack()
    }

    fun loadArguments() {
        val link = arguments?.getString("data")
        // With no "data" string, no player is created and the screen stays empty.
        if (link != null) {
            playUrl = link
            startPlayback()
        }
    }

    private fun initPlayer() {
        val trackSelectionFactory: ExoTrackSelection.Factory = AdaptiveTrackSelection.Factory()
        // Public and lateinit. It is replaced with a new selector each time a player is built.
        trackSelector = DefaultTrackSelector(requireContext(), trackSelectionFactory)
        val renderersFactory = DefaultRenderersFactory(requireContext())
        player = ExoPlayer.Builder(requireContext(),renderersFactory )
            .setTrackSelector(trackSelector)
            .build()
        player?.addListener(this)
        requireView().findViewById<StyledPlayerView>(ViewIds.playerView).setUseController(true)
        requireView().findViewById<StyledPlayerView>(ViewIds.playerView).setPlayer(player)
        requireView().findViewById<StyledPlayerView>(ViewIds.playerView).setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
        // With playWhenReady set here, playback begins on its own once prepare in startPlayback
        // has buffered enough.
        player?.playWhenReady = true
    }

    fun startPlayback() {
        // Releasing first ensures that repeated calls never leave an earlier player running
        // alongside the new one.
        releasePlayer()
        initPlayer()
        // Must come before createMediaSource3, which reads mediaDataSourceFactory.
        mediaDataSourceFactory = createHttpDataSourceFactory()
        val uri = Uri.parse(playUrl)
        val mediaSource = createMediaSource3(uri, "")
        // Passing true resets the position, so the new source starts from its default position.
        player?.setMediaSource(mediaSource, true)
        player?.prepare()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutRes.fragment_go_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBackButton()
        loadArguments()
    }

    /**
     * Exceptions from release are printed and swallowed. player is still nulled, so later player?.
     * calls become no-ops.
     */
    private fun releasePlayer() {
        try {
            player?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        player = null
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Buffering shows the spinner and hides the message, and ready hides both. Idle and ended
        // leave the views as they are.
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.textMessage).visibility = View.GONE
            }
            Player.STATE_READY -> {
                requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                requireView().findViewById<TextView>(ViewIds.textMessage).visibility = View.GONE
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // The message is only touched while the fragment is attached, and the view?. lookups skip
        // it when the view is gone.
        if (!isDetached && isAdded) {
            view?.findViewById<TextView>(ViewIds.textMessage)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(ViewIds.textMessage)?.text = getString(StringRes.msg_link_error)
            super<Player.Listener>.onPlayerError(error)
        }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        // Landscape video fills the frame and anything else fits. For example, 1920x1080 gives
        // FILL, while 720x1280 or a square 1080x1080 gives FIT.
        if (videoSize.width > videoSize.height) {
            requireView().findViewById<StyledPlayerView>(ViewIds.playerView).setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)
        } else {
            requireView().findViewById<StyledPlayerView>(ViewIds.playerView).setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
        }
    }

    override fun onDetach() {
        // Released before super.onDetach so that the player and its listener reference to this
        // fragment do not outlive the attachment.
        releasePlayer()
        super.onDetach()
    }
    override fun onDestroyView() {
        releasePlayer()
        super.onDestroyView()
    }
}
