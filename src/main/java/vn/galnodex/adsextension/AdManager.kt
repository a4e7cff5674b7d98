/*
 * Schedules timed ads over an ExoPlayer playback. attachPlayer stores the player and view, builds
 * the request params and fetches an ad list. A successful, non-empty response is stored and then,
 * on the UI thread, turned into timeline markers plus a player listener. A main-thread handler
 * polls every 300 ms, comparing the playback position (for live streams, a counter advanced by
 * each tick) with each ad's start time in seconds. When an ad is due, the player is stopped, its
 * position saved and an ad fragment placed over the player view. Finishing or skipping removes
 * that fragment and the item, then resumes at the saved position; setApiConfig must come before
 * attachPlayer or no ads are requested.
 */
package vn.galnodex.adsextension

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import vn.galnodex.adsextension.service.AdsApi
import vn.galnodex.adsextension.service.AdsLoader
import vn.galnodex.adsextension.service.RequestParams
import vn.galnodex.adsextension.util.AdsViewHelper
import vn.galnodex.adsextension.util.DebugLogger

class AdManager {

    /**
     * Host callbacks; onAdFinished fires on both the finish path and the skip path.
     */
    interface AdListener {
        fun onAdFinished()
        fun onAdClicked()
    }

    /**
     * Pending ads, null until a successful non-empty response; each item is removed once finished
     * or skipped, so the list shrinks as ads play.
     */
    private var ads: ArrayList<ItemAds>? = null
    /**
     * Kept only so that reset can cancel an in-flight request.
     */
    private var loader: AdsLoader? = null

    private var zone: String? = null
    private var apiList: String? = null

    private var player: Player? = null
    private var playerView: StyledPlayerView? = null
    val activity: FragmentActivity
    val fragment: Fragment
    private var adType: String? = null
    /**
     * Set on STATE_READY; when true, positions come from livePosition instead of
     * player.currentPosition.
     */
    private var liveStream = false
    var adListener: AdListener? = null

    constructor(activity: FragmentActivity, fragment: Fragment) {
        this.activity = activity
        this.fragment = fragment
    }

    /**
     * The ad fragment on screen, tracked so a new ad or reset removes it first.
     */
    private var currentAdFragment: PlayerAdsFragment? = null
    private fun showAd(item: ItemAds) {
        adIndex += 1

        // remove old fragment
        currentAdFragment?.let {
            AdsViewHelper.replaceFragment(fragment, it)
            currentAdFragment = null
        }

        // adIndex counts from 1, so with adCount 3 the second ad gets "2/3 ", while a single-ad
        // list gets no counter text.
        val adCountText = if (adCount < 2) "" else "$adIndex/$adCount "
        // show fragment
        val adFragment = PlayerAdsFragment.newInstance(item, adCountText)
        adFragment.setFinishListener(object : PlayerAdsFragment.OnAdsFinishedListener {
            override fun onFinished() {
                adListener?.onAdFinished()
                AdsViewHelper.replaceFragment(fragment, adFragment)
                this@AdManager.ads?.remove(item)
                DebugLogger.log("AdViewManager", "REMOVE ADS: list size = ${this@AdManager.ads?.size}")
                // Runs before resuming so that another ad already due at the current position is
                // shown at once; it returns true only when an ad is showing or was just started.
                if (checkAdPlayback()) return
                this@AdManager.player?.playWhenReady = true
                this@AdManager.player?.prepare()
                // No seek for live streams, where livePosition is the clock.
                if (!liveStream){ this@AdManager.player?.seekTo(seekPosition) }
            }
        })
        adFragment.setActionListener(object : PlayerAdsFragment.OnAdsActionListener {
            // Resumes directly without checkAdPlayback; polling restarts through
            // onIsPlayingChanged once playback is running again.
            override fun onSkip() {
                adListener?.onAdFinished()
                AdsViewHelper.replaceFragment(fragment, adFragment)
                this@AdManager.ads?.remove(item)
                DebugLogger.log("AdViewManager", "REMOVE ADS: list size = ${this@AdManager.ads?.size}")
                this@AdManager.player?.playWhenReady = true
                this@AdManager.player?.prepare()
                if (!liveStream) this@AdManager.player?.seekTo(seekPosition)
                trackEvent(item.id, "click_skip")
            }

            override fun onLearnMore() {
                adListener?.onAdClicked()
                AdsViewHelper.openLink(activity, item.link)
                trackEvent(item.id, "click")
            }
        })

        // add fragment over the player view
        AdsViewHelper.addFragment(fragment, playerView!!.id, adFragment, false)
        currentAdFragment = adFragment

        // track event after add fragment
        trackEvent(item.id, "view")
    }

    private var requestParams: RequestParams? = null

    private var playerListener: Player.Listener? = null

    /**
     * Reuses the shared params from attachPlayer (type, category_id, video_id) and overwrites
     * event_type and id before sending to the zone; without params, a fresh set holding only these
     * two is sent, and a null id is sent as the text "null".
     */
    fun trackEvent(id: String?, type: String) {
        requestParams?.params?.let {
            if (it.contains("event_type")) it.remove("event_type")
            if (it.contains("id")) it.remove("id")
        }
        if (requestParams == null) requestParams = RequestParams()
        requestParams?.put("event_type", type)
        requestParams?.put("id", id.toString())
        AdsApi.fetchApi(activity, requestParams, zone ?: "")
    }

    /**
     * Fixed to the list size in setupAds, while adIndex is reset there.
     */
    private var adCount: Int = 0
    private var adIndex: Int = 0

    /**
     * Synthetic live clock, advanced 300 ms per poll tick and reset to 0 by attachPlayer; it does
     * not advance while polling is stopped.
     */
    private var livePosition = 0L
    /**
     * Position at which the last ad was triggered, used to resume playback.
     */
    private var seekPosition = 0L
    /**
     * Returning true without rescheduling ends the poll loop until playback restarts. Returning
     * false either stops polling, when nothing can be checked, or queues the next tick.
     */
    private fun checkAdPlayback(): Boolean {
        if (player == null || playerView == null || ads.isNullOrEmpty()) {
            stopPolling()
            return false
        }
        val currentPosition = if (liveStream) livePosition else player?.currentPosition
        // Keeps polling until the player reports a usable position.
        if (currentPosition == null || currentPosition < 0) {
            startPolling()
            return false
        }

        // The first item in list order that is showing or due wins; for example, with startTime 10
        // and a position of 12000 ms, 12000 >= 10000 triggers it.
        for (item: ItemAds in ads!!) {
            // While an ad is on screen the player is held paused and no second ad can start.
            if (item.showing == true){
                this.player?.playWhenReady = false
                return true
            }
            val startTime = item.startTime
            if (startTime != null && currentPosition >= startTime * 1000L){

                // save position to resume after the ad
                seekPosition = currentPosition

                DebugLogger.log("AdViewManager", "isLiveStream = $liveStream, SHOW ADS: currentPositionLiveStream = $livePosition, currentPosition = ${player?.currentPosition}")
                this.player?.playWhenReady = false
                this.player?.stop()
                // Marked before showAd so that later checks see this ad as showing.
                item.showing = true
                showAd(item)
                return true
            }
        }

        // no ad to show yet
        startPolling()
        return false
    }

    private fun requestAds()
    {
        // apiList!! relies on setApiConfig; attachPlayer already returns early when apiList is
        // null or empty.
        AdsApi.fetchAds(
            activity,
            false,
            requestParams,
            apiList!!,
            object : AdsApi.ListCallback{
                override fun onReady(loader: AdsLoader) {
                    this@AdManager.loader = loader
                }

                override fun onResponse(
                    success: Boolean,
                    message: String?,
                    code: Int?,
                    adCount: Int?,
                    ads: ArrayList<ItemAds>?
                ) {
                    handleAdsResponse(success, message, code, ads)
                }

            }
        )
    }

    private fun handleAdsResponse(
        success: Boolean,
        message: String?,
        code: Int?,
        ads: ArrayList<ItemAds>?
    ) {
        // Failed or empty responses leave ads as they were and start no polling.
        if (!success) return
        if (ads.isNullOrEmpty()) return

        this.ads = ads
        // Setup touches views and the player, so it is handed to runOnUiThread, and skipped when
        // the activity is going away.
        if (!activity.isDestroyed && !activity.isFinishing) {
            try {
                activity.runOnUiThread { setupAdsOnUiThread() }
            } catch (e: Exception){ e.printStackTrace() }
        }
    }

    private fun setupAdsOnUiThread() { setupAds() }

    private fun setupAds() {
        if (ads.isNullOrEmpty()) return

        adCount = ads!!.size
        adIndex = 0
        val markList = LongArray(ads!!.size)
        val playedAdGroups  = BooleanArray(ads!!.size)
        for (index in ads!!.indices){
            // Every ad must carry a startTime here; seconds become milliseconds for the markers,
            // for example 30 becomes 30000.
            markList[index] = ads!![index].startTime!!*1000L
            playedAdGroups[index] = false
        }

        // All markers start unplayed.
        this.playerView?.setExtraAdGroupMarkers(markList, playedAdGroups)

        playerListener?.let { player?.removeListener(it) }
        val listener = object : Player.Listener{
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) {
                    DebugLogger.log("AdViewManager", "start currentPositionLiveStream = $livePosition, currentPosition = ${player!!.currentPosition}")
                    startPolling()
                } else {
                    DebugLogger.log("AdViewManager", "remove currentPositionLiveStream = $livePosition, currentPosition = ${player!!.currentPosition}")
                    stopPolling()
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY){
                    // A dynamic media item, or a non-dynamic one whose duration is C.TIME_UNSET,
                    // counts as live.
                    liveStream = if (player?.isCurrentMediaItemDynamic != true)
                        player?.duration == C.TIME_UNSET
                    else true
                }
            }

        }
        playerListener = listener
        player?.addListener(listener)

        // Starts the first poll whether or not the player is playing yet.
        startPolling()
    }

    ///////////////////////////////////////////////////////////////

    private val pollIntervalMs = 300L

    /**
     * Main looper, so ticks run on the thread where the player and fragments are used.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val pollRunnable = Runnable { onPollTick() }

    private fun stopPolling() { handler.removeCallbacks(pollRunnable) }

    private fun startPolling() {
        // Removing any pending tick first keeps at most one queued.
        stopPolling()
        handler.postDelayed(pollRunnable, pollIntervalMs)
    }

    private fun onPollTick() {
        DebugLogger.log("AdViewManager", "currentPositionLiveStream = $livePosition, currentPosition = ${player?.currentPosition}")
        // The clock advances before the check, so after 10 ticks livePosition is 3000 ms.
        if (liveStream) livePosition += pollIntervalMs
        checkAdPlayback()
    }

    ///////////////////////////////////////////////////////////////

    fun attachPlayer(
        player: Player,
        playerView: StyledPlayerView,
        adType: String,
        categoryId: String?,
        videoId: String?
    ) {
        // The live state and params are cleared before the early return, so without apiList no
        // params exist and no request is made.
        livePosition = 0
        liveStream = false
        requestParams = null
        if (apiList.isNullOrEmpty()) return
        // Cancels any previous load and removes a shown ad fragment before the new player is
        // stored.
        reset()

        playerListener?.let { this.player?.removeListener(it) }
        playerListener = null
        this.player = player
        this.playerView = playerView
        this.adType = adType

        // create request params
        requestParams = RequestParams()
        requestParams!!.put("type", adType)
        if (categoryId != null) requestParams!!.put("category_id", categoryId)
        if (videoId != null) requestParams!!.put("video_id", videoId)

        requestAds()
    }

    /**
     * apiList is passed to fetchAds; zone is used for event tracking, as "" when null.
     */
    fun setApiConfig(apiList: String, zone: String?) {
        this.apiList = apiList
        this.zone = zone
    }

    fun reset() {
        // Exceptions during cleanup are printed and swallowed, so reset never throws.
        try {
            seekPosition = 0
            loader?.cancel()
            stopPolling()
            currentAdFragment?.let {
                AdsViewHelper.replaceFragment(fragment, it)
                currentAdFragment = null
            }
        } catch (e: Exception){ e.printStackTrace() }
    }
}
