/*
 * Plays a single media stream in an ExoPlayer hosted by a fragment, after first finding a playable
 * URL. onViewCreated reads the fragment arguments, binds views, builds the fullscreen dialog and
 * ad manager, and with autoPlay calls refreshDataSource and then loadMedia. loadMedia plays
 * streamUrl directly when youtubeUrl is blank. Otherwise a live stream goes to resolveViaService,
 * which scans a fetched page for an HLS manifest URL, and anything else goes to
 * resolveViaExtractor, which picks a stream from extracted results. Resolved URLs reach
 * startPlayback on the UI thread, which rebuilds the player each time; failed resolution goes to
 * playFallback. The shared fields streamUrl, videoOnlyUrl, audioOnlyUrl, sourceResolving and
 * startPosition carry state between these steps.
 */
package app.comment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSource;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.home.callbacks.ItemClickListener;
import app.home.callbacks.StateListener;
import lib.video.extractor.ExtractedStream;
import lib.video.extractor.ExtractionContext;
import lib.video.extractor.VideoUrlExtractor;
import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.BaseActivity;
import vn.galnodex.ntvgo.activity.MainActivity;
import vn.galnodex.ntvgo.app.AppLog;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ChoiceItem;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.util.ApiHelper;
import vn.go.fenvibex.util.FullScreenDialog;
import vn.galnodex.ntvgo.util.AppSettings;

/**
 * The fragment is its own player event listener and controller visibility listener; most of the
 * listener callbacks below only defer to the interface defaults.
 */
@SuppressLint("SourceLockedOrientationActivity")
public class PlayerFragment extends Fragment implements Player.Listener, StyledPlayerView.ControllerVisibilityListener {

    /**
     * Called after the fullscreen button or the dialog's back press has toggled the mode; the new
     * value of isFullscreen decides which method runs.
     */
    public interface FullscreenListener {
        void onEnterFullscreen();

        void onExitFullscreen();
    }

    /**
     * One static manager is shared by every instance of the fragment; bindViews installs it as the
     * JVM default cookie handler, which the HttpURLConnection-based HTTP data sources consult for
     * stream requests.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Source page to resolve before playing. A blank value makes loadMedia play streamUrl as is,
     * and playFallback clears it so later loads skip resolution.
     */
    private String youtubeUrl;
    /**
     * showAds gates attaching the ad manager in startPlayback; isFullscreen records whether
     * playerView currently sits in the dialog or in the framePlayer frame.
     */
    private boolean showAds = true, isFullscreen;
    private Dialog fullscreenDialog;
    private StyledPlayerView playerView;
    private ProgressBar progressBar;
    private DataSource.Factory dataSourceFactory;
    private FullscreenListener fullscreenListener;
    /**
     * Paired with videoOnlyUrl: when both are non-blank, startPlayback merges the two sources
     * instead of playing streamUrl. Each resolution resets both to empty strings.
     */
    private String audioOnlyUrl = "";
    private ExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * playWhenReady is applied to every newly built player. autoPlay selects
     * seek-and-keep-position in startPlayback. isTabSelected gates startPlayback and loading.
     * sourceResolving is true while a direct or fallback URL plays; it shows the quality button
     * and stops the error and ended handlers from calling playFallback again.
     */
    private boolean playWhenReady = true, keepPlayingInBackground, audioOnly, autoPlay, isTabSelected, isLiveStream, sourceResolving;
    /**
     * streamUrl is the URL startPlayback plays; fallbackUrl holds the original "result" argument
     * and is played when there are no quality options.
     */
    private String streamUrl = "", fallbackUrl = "";
    private int framePlayerHeight = 0;
    /**
     * Used only for URIs with the rtmp scheme; every other progressive URI goes through the HTTP
     * factory.
     */
    private RtmpDataSource.Factory rtmpFactory = new RtmpDataSource.Factory();
    /**
     * Playback position in milliseconds. savePosition refreshes it when a player is released, and
     * startPlayback seeks to it in autoPlay mode.
     */
    private long startPosition = -1;
    private vn.galnodex.adsextension.AdManager adManager = null;
    /**
     * categoryId and videoId are passed unchanged to the ad manager when it attaches to the
     * player.
     */
    private String categoryId = null, videoId = null, videoOnlyUrl = "";
    /**
     * Index of the host tab, compared against MainActivity's current tab to decide orientation and
     * fullscreen handling.
     */
    private int tabPosition = -1;

    private ImageButton fullscreenButton, qualityButton;
    private DefaultTimeBar timeBar;
    private String artworkUrl;
    private ImageView artworkView;
    private boolean showArtworkTop = false;
    /**
     * Selectable streams whose values are URLs. playFallback uses the first entry, and the quality
     * dialog lists all of them.
     */
    private ArrayList<ChoiceItem> qualityOptions;
    private FullScreenDialog qualityDialog;
    private ApiClient apiClient;
    private String contentLabel = "";
    /**
     * Created lazily and reused; its listener is set only once, at creation.
     */
    private VideoUrlExtractor extractor;
    private String mediaType;
    private SeekBar volumeBar;
    private View rootView;
    private StateListener playbackListener;

    public PlayerFragment() {
        // Required empty public constructor
    }

    /**
     * Needs rootView from onCreateView and reads isLiveStream and artworkUrl, so onViewCreated
     * must fill those from the arguments before calling it.
     */
    private void bindViews() {
        playerView = rootView.findViewById(R.id.playerView);
        progressBar = rootView.findViewById(R.id.progressBar);

        // install the shared cookie manager as the default handler
        if (CookieHandler.getDefault() != cookieManager) CookieHandler.setDefault(cookieManager);

        fullscreenButton = rootView.findViewById(R.id.buttonFullScreen);
        artworkView = rootView.findViewById(R.id.imageArtwork);
        timeBar = rootView.findViewById(R.id.exo_progress);
        qualityButton = rootView.findViewById(R.id.buttonSelectQuality);

        if (isLiveStream) {

            // Returning true consumes every touch, so the time bar never receives a scrub gesture
            // and a live stream cannot be seeked by hand.
            timeBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            playerView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View v, Outline outline) {
                    // The radius is 5dp converted to pixels; for example, at a density of 3 it is
                    // 15px.
                    float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics());
                    // The outline's bottom edge extends one radius below the view, so its lower
                    // rounded corners fall outside the clip and only the top two corners of the
                    // player look rounded.
                    outline.setRoundRect(0,
                            0,
                            v.getWidth(),
                            (int) (v.getHeight() + cornerRadius),
                            cornerRadius);
                }
            });
            playerView.setClipToOutline(true);

        }

        // Runs last because the artwork callback writes into views bound just above.
        refreshArtwork();
    }

    /**
     * Exceptions from cancel are only printed, so callers can always go on to start a new
     * extraction.
     */
    public void cancelExtraction() {
        if (extractor != null) {
            try {
                extractor.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called only when player is null, so each call pairs with an earlier releasePlayer. A new
     * track selector and player are built, this fragment is registered for events, and the stored
     * playWhenReady is applied.
     */
    private void createPlayer() {
        playerView.setControllerVisibilityListener(this);
        AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();

        trackSelector = new DefaultTrackSelector(getActivity(), adaptiveTrackSelectionFactory);

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(getActivity());

        player = new ExoPlayer.Builder(getActivity(), renderersFactory)
                .setTrackSelector(trackSelector)
                .build();
        player.addListener(this);

        playerView.setUseController(true);
        playerView.setPlayer(player);
        // RESIZE_MODE_FILL stretches the video to the view bounds and ignores its aspect ratio.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        player.setPlayWhenReady(playWhenReady);

    }

    /**
     * Re-parents playerView into the dialog; the view must have a parent at this point, since it
     * is removed from that parent before being added to the dialog.
     */
    private void enterFullscreen() {
        if (fullscreenDialog == null) createFullscreenDialog();

        if (playerView == null || fullscreenButton == null)
            return;

        ((ViewGroup) playerView.getParent()).removeView(playerView);
        fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.ic_fullscreen_minimize));
        isFullscreen = true;
        fullscreenDialog.show();

        if (getActivity() instanceof MainActivity) {
            // When this fragment's tab is not the current one the method forces landscape; when it
            // is, it only tells MainActivity that a dialog is open.
            if (((MainActivity) getActivity()).getCurrentTabIndex() != tabPosition) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                ((MainActivity) getActivity()).setDialogOpen(true);
            }
        }
    }

    /**
     * Portrait is requested before the view moves, so the activity turns back even when the early
     * return below is taken.
     */
    private void exitFullscreen() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (fullscreenDialog == null) createFullscreenDialog();
        if (playerView == null || fullscreenButton == null)
            return;

        ((ViewGroup) playerView.getParent()).removeView(playerView);
        ((FrameLayout) rootView.findViewById(R.id.framePlayer)).addView(playerView);
        isFullscreen = false;
        fullscreenDialog.dismiss();
        fullscreenButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.ic_fullscreen_expand));

        if (getActivity() instanceof MainActivity) {

            if (((MainActivity) getActivity()).getCurrentTabIndex() != tabPosition) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                ((MainActivity) getActivity()).setDialogOpen(false);
            }
        }

    }

    public ExoPlayer getPlayer() {
        return player;
    }

    /**
     * Returns the position saved at the last release or set from outside, not the live player
     * position.
     */
    public long getPosition() {
        return startPosition;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    /**
     * Entry point after any failed resolution; it may be called from extractor or network
     * callbacks, so the choice of URL runs on the UI thread. Setting sourceResolving first keeps a
     * failure of the fallback itself from triggering another fallback in onPlayerError or on
     * STATE_ENDED.
     */
    public void playFallback() {
        if (isDetached() || !isAdded())
            return;

        showProgress();
        sourceResolving = true;
        youtubeUrl = "";

        getActivity().runOnUiThread(new Runnable() {

            public void run() {
                // The first quality option is preferred over fallbackUrl; on this branch an
                // existing paused player is left paused, while the fallbackUrl branch starts
                // playback without checking.
                if (qualityOptions != null && qualityOptions.size() > 0) {
                    streamUrl = qualityOptions.get(0).getValue();

                    if (player != null && !player.getPlayWhenReady())
                        return;

                    startPlayback();
                } else {
                    streamUrl = fallbackUrl;
                    startPlayback();
                }
            }


        });
    }

    public boolean isSourceResolving() {
        return sourceResolving;
    }

    /**
     * Applies only to audio-only content with a non-blank artworkUrl, and loads the image
     * asynchronously.
     */
    public void refreshArtwork() {
        if (isDetached() || !isAdded())
            return;

        if (!audioOnly || MyApplication.getInstance().isBlank(artworkUrl))
            return;

        MyApplication.getInstance().loadDrawable(getActivity(), artworkUrl, new MyApplication.ImageLoadCallback() {

            @Override
            public void onDrawableLoaded(Drawable drawable) {
                // The callback can arrive after the views are gone, so a null playerView ends it.
                if (playerView == null)
                    return;

                playerView.setDefaultArtwork(drawable);

                // showArtworkTop picks between the separate artwork image above the player and the
                // player's own exo_artwork view; either way the drawable also becomes the player's
                // default artwork.
                if (showArtworkTop) {
                    artworkView.setImageDrawable(drawable);
                    artworkView.setVisibility(View.VISIBLE);
                } else {
                    artworkView.setVisibility(View.GONE);
                    ImageView exoArtworkView = playerView.findViewById(R.id.exo_artwork);

                    if (exoArtworkView != null) {
                        exoArtworkView.setVisibility(View.VISIBLE);
                        exoArtworkView.setImageDrawable(drawable);
                    }
                }
            }


        });
    }

    /**
     * A chain of guards returns early on a missing view, a finishing or destroyed activity, an
     * unselected tab, a blank streamUrl, or a pending service request. After these, it releases
     * any current player (saving its position), builds a fresh one, and prepares the media source.
     */
    public void startPlayback() {
        if (playerView == null)
            return;

        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed() || isDetached())
            return;

        if (!isTabSelected)
            return;

        if (MyApplication.getInstance().isBlank(streamUrl))
            return;

        AppLog.log("MY_CHECK_PLAYEFRAGMENT", "B_  isTabselected = " + isTabSelected + " _ link=" + streamUrl);

        if (apiClient != null && !apiClient.isFinished())
            return;

        // Releasing first stores the current position in startPosition, which the autoPlay branch
        // below seeks back to.
        releasePlayer();

        getActivity().runOnUiThread(new Runnable() {

            public void run() {
                showProgress();
            }


        });

        if (apiClient != null && !apiClient.isFinished())
            return;

        MediaSource mediaSource;

        if (player == null) {
            createPlayer();
        }

        dataSourceFactory = createDataSourceFactory();

        // Split URLs from pickStreamUrl take priority; in that case streamUrl only served to pass
        // the blank check above.
        if (!MyApplication.getInstance().isBlank(videoOnlyUrl) && !MyApplication.getInstance().isBlank(audioOnlyUrl)) {
            AppLog.log("PlayerFragment_linkOnlyVideoHD", videoOnlyUrl + "");
            AppLog.log("PlayerFragment_linkOnlyAudioHD", audioOnlyUrl + "");
            MediaSource vsource = buildMediaSource(Uri.parse(videoOnlyUrl), "");
            MediaSource asource = buildMediaSource(Uri.parse(audioOnlyUrl), "");

            mediaSource = new MergingMediaSource(vsource, asource);
        } else {
            AppLog.log("PlayerFragment_linkPlay", streamUrl + "");
            mediaSource = buildMediaSource(Uri.parse(streamUrl), "");

        }

        // The quality button is shown only while a direct or fallback URL plays, the same state in
        // which playFallback reads qualityOptions.
        if (isSourceResolving()) {
            qualityButton.setVisibility(View.VISIBLE);
        } else {
            qualityButton.setVisibility(View.GONE);
        }

        // With autoPlay the seek is kept by passing resetPosition false; otherwise true makes the
        // player start from the default position and ignore startPosition.
        if (autoPlay) {
            player.seekTo(startPosition);
            player.setMediaSource(mediaSource, false);
        } else {
            player.setMediaSource(mediaSource, true);
        }

        player.prepare();
        playerView.requestFocus();

        // Ads attach only after prepare, so the ad manager receives a player that already holds
        // the media source.
        if (showAds && adManager != null) {
            adManager.attachPlayer(player, playerView, mediaType, categoryId, videoId);
        }

    }

    public void releaseAds() {
        if (adManager != null) {
            adManager.reset();
        }
    }

    /**
     * The position is saved before release because the player cannot be queried afterwards;
     * setting the field to null makes the next startPlayback build a new player.
     */
    public void releasePlayer() {
        savePosition();

        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            player = null;
        }

    }

    /**
     * Resuming also lets playResolvedUrl and parseWatchPage start playback again, since both skip
     * when an existing player is paused.
     */
    public void resumePlayback() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public void setQualityOptions(ArrayList<ChoiceItem> qualityOptions) {
        this.qualityOptions = qualityOptions;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    /**
     * Only the time bar's touch handling follows the mode here; the rounded outline is set only in
     * bindViews. Before the views are bound, only the flag changes.
     */
    public void setLiveStreamMode(boolean isLiveStream) {
        this.isLiveStream = isLiveStream;

        if (timeBar == null)
            return;

        if (isLiveStream) {
            timeBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            // Returning false leaves touch events to the time bar, so seeking works again.
            timeBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
    }

    public void setPlaybackListener(StateListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    /**
     * The value is stored for players created later and also applied at once to the current one.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;

        if (player != null) {
            player.setPlayWhenReady(this.playWhenReady);
        }
    }

    public void setShowArtworkTop(boolean showArtworkTop) {
        this.showArtworkTop = showArtworkTop;

        if (artworkView != null) {
            artworkView.setVisibility(showArtworkTop ? (View.VISIBLE) : (View.GONE));
        }
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public void setTabSelected(boolean tabSelected) {
        isTabSelected = tabSelected;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setContentLabel(String contentLabel) {
        this.contentLabel = contentLabel;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
    }

    /**
     * Posts to the UI thread so that callbacks running on background threads can call it.
     */
    public void showProgress() {
        if (isDetached())
            return;

        getActivity().runOnUiThread(new Runnable() {

            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }


        });

    }

    /**
     * Acts only when this fragment's tab is the current tab of MainActivity, and keeps fullscreen
     * in step with rotation: landscape enters it, any other orientation exits it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getActivity() == null)
            return;

        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (getActivity() instanceof MainActivity) {
            if (((MainActivity) getActivity()).getCurrentTabIndex() != tabPosition)
                return;
        }

        if (landscape) {
            enterFullscreen();
        } else {
            exitFullscreen();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Without a container no view is inflated, rootView stays null, and onViewCreated is not
     * called by the framework.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_player, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Releases the player, cancels any pending page request and resets ads before the fragment
     * loses its activity.
     */
    @Override
    public void onDetach() {
        releasePlayer();

        if (apiClient != null) {
            apiClient.cancel();
        }

        if (adManager != null) {
            adManager.reset();
        }

        super.onDetach();
    }

    /**
     * Keeps the volume bar in step when the device volume changes by other means, such as hardware
     * keys.
     */
    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);

        if (volumeBar != null) {
            volumeBar.setProgress(volume);
        }
    }

    /**
     * Playback continues in the background only when both the IS_TAB_RADIO argument and the
     * background-radio setting are on; for example, with the argument true but the setting off,
     * the player pauses.
     */
    @Override
    public void onPause() {
        if (player != null) {
            if (!keepPlayingInBackground || !AppSettings.isBackgroundRadioEnabled(getActivity())) {
                player.setPlayWhenReady(false);
            }
        }

        super.onPause();
    }

    /**
     * BUFFERING shows the spinner. READY hides it, calls onHidden and refreshes artwork. ENDED
     * hides the spinner, calls onShown and, for a live stream that is not already on a fallback,
     * switches to the fallback.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        if (isDetached())
            return;

        switch (state) {
            case Player.STATE_BUFFERING:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_ENDED:
                if (progressBar != null) {
                    if (getActivity() == null)
                        return;

                    progressBar.setVisibility(View.GONE);
                    if (playbackListener != null) playbackListener.onShown();
                    refreshArtwork();

                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            if (isLiveStream && !sourceResolving) {
                                playFallback();
                            }
                        }

                    });
                }
                break;
            case Player.STATE_IDLE:
                break;
            case Player.STATE_READY:
                progressBar.setVisibility(View.GONE);
                if (playbackListener != null) playbackListener.onHidden();
                refreshArtwork();
            // READY falls through into default, which only breaks.
            default:
                break;
        }
    }

    /**
     * An error on a live stream that is not yet on a fallback triggers one fallback attempt; after
     * that, sourceResolving stops any further attempts.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        if (isDetached() || !isAdded()) return;

        getActivity().runOnUiThread(new Runnable() {

            public void run() {
                refreshArtwork();

                if (isLiveStream && !sourceResolving) {
                    playFallback();
                }
            }


        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The order matters. The fields are read from the arguments before bindViews uses them, and
     * the ad manager is created before refreshDataSource, because a blank youtubeUrl makes
     * loadMedia call startPlayback at once, which attaches ads and toggles qualityButton.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle == null) return;

        tabPosition = bundle.getInt("TAB_POSITION");
        // streamUrl and fallbackUrl both start from the "result" argument; resolution may replace
        // streamUrl, but fallbackUrl keeps the original.
        streamUrl = bundle.getString("result");
        fallbackUrl = bundle.getString("result");
        youtubeUrl = bundle.getString("YOUTUBE_URL", null);
        mediaType = bundle.getString("type");
        audioOnly = bundle.getBoolean("IS_AUDIO", false);

        keepPlayingInBackground = bundle.getBoolean("IS_TAB_RADIO");
        autoPlay = bundle.getBoolean("IS_RUN_PLAY");
        showAds = bundle.getBoolean("IS_CHECK_SHOW_ADS", true);
        startPosition = bundle.getLong("TIME_START_POSITION");
        isTabSelected = bundle.getBoolean("isTabSelected");
        isLiveStream = bundle.getBoolean("isLiveStream");
        framePlayerHeight = bundle.getInt("FRAME_PLAYER_HEIGHT");
        artworkUrl = bundle.getString("IMAGE");
        showArtworkTop = bundle.getBoolean("IS_SHOW_ARTWORK_TOP");
        categoryId = bundle.getString("CATEGORY_ID", null);
        videoId = bundle.getString("VIDEO_ID", null);
        volumeBar = rootView.findViewById(R.id.seekBarVolume);

        // getLong returns 0 for a missing key, so only an explicitly negative value reaches this
        // clamp.
        if (startPosition < 0) {
            startPosition = 0;
        }

        bindViews();
        createFullscreenDialog();

        adManager = new vn.galnodex.adsextension.AdManager(requireActivity(), this);
        adManager.setApiConfig(ApiHelper.buildUrl("advertise/index"), ApiHelper.buildUrl("advertise/view"));
        adManager.setAdListener(new vn.galnodex.adsextension.AdManager.AdListener() {

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFinished() {
                // Leaving fullscreen when an ad finishes also restores portrait, because
                // exitFullscreen requests it first.
                exitFullscreen();
            }


        });

        if (autoPlay) {
            refreshDataSource();
        }
        setupFullscreenButton();
        setupVolumeBar();
        setupQualityButton();
    }


    /**
     * Back in fullscreen exits it and notifies the listener; with no listener the method returns
     * before super, since exitFullscreen has already dismissed the dialog. Outside fullscreen,
     * super handles back as usual.
     */
    private void createFullscreenDialog() {
        fullscreenDialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

            public void onBackPressed() {
                if (isFullscreen) {
                    exitFullscreen();
                    if (fullscreenListener == null) return;

                    if (isFullscreen) {
                        fullscreenListener.onEnterFullscreen();
                    } else {
                        fullscreenListener.onExitFullscreen();
                    }
                }

                super.onBackPressed();
            }


        };
    }

    /**
     * Adds the app-wide headers to every HTTP request. Headers with a null or empty title are
     * skipped, and for a repeated title the later value wins because the map overwrites it.
     */
    public DataSource.Factory createDataSourceFactory() {
        DefaultHttpDataSource.Factory dataSourceFactory = createHttpFactory();

        ArrayList<ChoiceItem> headers = MyApplication.getInstance().getAppState().getHeaders();

        if (headers != null && !headers.isEmpty()) {
            HashMap<String, String> properties = new HashMap<>();

            for (ChoiceItem item : headers) {
                if (item.getTitle() == null || item.getTitle().isEmpty())
                    continue;

                properties.put(item.getTitle(), item.getValue());
            }

            dataSourceFactory = dataSourceFactory.setDefaultRequestProperties(properties);
        }

        return dataSourceFactory;
    }

    /**
     * Uses a fixed user-agent string and 45-second connect and read timeouts (45 * 1000 = 45000
     * ms), and follows redirects that change protocol, such as http to https.
     */
    private DefaultHttpDataSource.Factory createHttpFactory() {
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();
        factory.setUserAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.116 Safari/537.36");
        factory.setConnectTimeoutMs(45 * 1000);
        factory.setReadTimeoutMs(45 * 1000);
        factory.setAllowCrossProtocolRedirects(true);

        return factory;
    }

    /**
     * Util.inferContentType classifies the URI from its path or extension. For example, a path
     * ending in .m3u8 becomes HLS, and an rtmp URI with no known extension falls into
     * CONTENT_TYPE_OTHER and uses rtmpFactory.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        int type = Util.inferContentType(uri);
        MediaItem mediaItem = new MediaItem.Builder().setUri(uri).build();

        switch (type) {
            // DASH and SmoothStreaming load chunks through the current dataSourceFactory and
            // manifests through a freshly built factory carrying the same headers.
            case C.CONTENT_TYPE_DASH:
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(dataSourceFactory),
                        createDataSourceFactory()
                ).createMediaSource(mediaItem);
            case C.CONTENT_TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(dataSourceFactory),
                        createDataSourceFactory()
                ).createMediaSource(mediaItem);
            case C.CONTENT_TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            case C.CONTENT_TYPE_OTHER:

                if (uri.getScheme() != null && uri.getScheme().equals("rtmp")) {
                    return new ProgressiveMediaSource.Factory(rtmpFactory).createMediaSource(mediaItem);
                } else {
                    return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
                }
            // Any other inferred type is treated as HLS.
            default: {
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            }
        }

    }

    /**
     * Extractor listener target; it passes the results straight to pickStreamUrl.
     */
    private void handleStreams(SparseArray<ExtractedStream> streams, ExtractionContext context) {
        pickStreamUrl(streams, context);
    }

    /**
     * The callbacks from here to onVolumeChanged only call the interface defaults or have empty
     * bodies; this fragment acts on player events only in onPlaybackStateChanged, onPlayerError
     * and onDeviceVolumeChanged.
     */
    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public void onCues(List<Cue> cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
    }

    @Override
    public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onPlayerErrorChanged(@Nullable PlaybackException error) {
        Player.Listener.super.onPlayerErrorChanged(error);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        Player.Listener.super.onSeekBackIncrementChanged(seekBackIncrementMs);
    }

    @Override
    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        Player.Listener.super.onSeekForwardIncrementChanged(seekForwardIncrementMs);
    }

    public void onSeekProcessed() {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(trackSelectionParameters);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
    }

    /**
     * Controller visibility changes from StyledPlayerView are ignored.
     */
    @Override
    public void onVisibilityChanged(int visibility) {
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    /**
     * Tries stream keys in a fixed order: 22 and then 18, each as a single URL, then 135 and then
     * 136, each paired with 140 as separate video and audio URLs. The first usable entry starts
     * playback; an empty result or no match falls back.
     */
    private void pickStreamUrl(SparseArray<ExtractedStream> streams, ExtractionContext context) {
        if (streams == null || streams.size() == 0) {
            playFallback();
            return;
        }

        // try the preferred stream formats in order
        ExtractedStream mp4 = streams.get(22);

        if (mp4 != null) {
            String url = mp4.getUrl();

            if (!MyApplication.getInstance().isBlank(url)) {
                streamUrl = url.trim();
                playResolvedUrl();

                return;
            }
        }

        mp4 = streams.get(18);

        if (mp4 != null) {
            String url = mp4.getUrl();

            if (!MyApplication.getInstance().isBlank(url)) {
                streamUrl = url.trim();
                playResolvedUrl();

                return;
            }
        }

        mp4 = streams.get(135);
        if (mp4 != null) {
            videoOnlyUrl = mp4.getUrl();

            if (!MyApplication.getInstance().isBlank(videoOnlyUrl)) {
                videoOnlyUrl = videoOnlyUrl.trim();
                ExtractedStream mp4a = streams.get(140);

                if (mp4a != null) {
                    audioOnlyUrl = mp4a.getUrl();
                    if (!MyApplication.getInstance().isBlank(audioOnlyUrl)) {
                        audioOnlyUrl = audioOnlyUrl.trim();
                        // streamUrl is set to the video URL only so that startPlayback's blank
                        // check passes; the merge branch plays videoOnlyUrl and audioOnlyUrl.
                        streamUrl = videoOnlyUrl;
                        playResolvedUrl();
                        return;
                    }
                }
            }
        }

        mp4 = streams.get(136);
        if (mp4 != null) {
            videoOnlyUrl = mp4.getUrl();

            if (!MyApplication.getInstance().isBlank(videoOnlyUrl)) {
                videoOnlyUrl = videoOnlyUrl.trim();
                ExtractedStream mp4a = streams.get(140);

                if (mp4a != null) {
                    audioOnlyUrl = mp4a.getUrl();
                    if (!MyApplication.getInstance().isBlank(audioOnlyUrl)) {
                        audioOnlyUrl = audioOnlyUrl.trim();
                        streamUrl = videoOnlyUrl;
                        playResolvedUrl();
                        return;
                    }
                }
            }
        }

        // A key 135 or 136 without a usable 140 leaves videoOnlyUrl set, so both split URLs are
        // cleared here to keep a later startPlayback from merging stale values.
        videoOnlyUrl = "";
        audioOnlyUrl = "";

        playFallback();

    }

    /**
     * Hops to the UI thread from the extractor callback and skips playback when an existing player
     * was paused.
     */
    private void playResolvedUrl() {
        if (isDetached() || !isAdded()) return;

        getActivity().runOnUiThread(new Runnable() {

            public void run() {
                if (player != null && !player.getPlayWhenReady()) {
                    return;
                }

                startPlayback();
            }

        });
    }

    /**
     * The split URLs are cleared before extraction so that results from a previous item cannot be
     * merged in. An existing extractor is cancelled and reused, keeping the listener it was
     * created with.
     */
    private void resolveViaExtractor() {
        videoOnlyUrl = "";
        audioOnlyUrl = "";

        if (extractor != null) {
            cancelExtraction();
            extractor.extract(youtubeUrl);
        } else {
            extractor = new VideoUrlExtractor(requireContext());
            extractor.setListener(this::handleStreams);
            extractor.extract(youtubeUrl);
        }
    }

    /**
     * Allows only one page request at a time: a running request makes this return, and a finished
     * one is cancelled and reused. Failure falls back, and success hands the body to
     * parseWatchPage.
     */
    private void resolveViaService() {
        if (apiClient != null && !apiClient.isFinished())
            return;

        if (apiClient == null) {
            apiClient = new ApiClient(getActivity());
        } else {
            apiClient.cancel();
        }

        apiClient.requestAsyncWithBrowserHeaders(false, youtubeUrl, null, true, new ApiClient.ApiCallback() {

            @Override
            public void onFailure(int responseCode) {
                if (getActivity() == null || isDetached()) return;

                playFallback();
            }

            @Override
            public void onSuccess(int responseCode, String responseBody) {
                parseWatchPage(responseBody);
            }


        });
    }

    /**
     * Scans the page as plain text instead of parsing JSON, and reads only the first occurrence of
     * each marker.
     */
    private void parseWatchPage(String responseBody) {
        if (MyApplication.getInstance().isBlank(responseBody)) {
            playFallback();
            return;
        }

        // only a page that is live now carries a usable HLS manifest URL
        String[] tokens = responseBody.split("\"isLiveNow");

        if (tokens.length <= 1) {
            playFallback();
            return;
        }

        int index = 0;
        // ++index selects the text after the first marker. For example, the token ":true,...
        // splits at the first comma into ":true, and stripping backslashes, quotes and colons
        // leaves true. Only the exact value false triggers the fallback.
        String status = tokens[++index].split(",")[0];
        status = status.replace("\\", "");
        status = status.replace("\":", "");
        status = status.replace("\"", "");
        status = status.replace(":", "");
        status = status.trim();

        if (status.equals("false")) {
            playFallback();
            return;
        }

        tokens = responseBody.split("\"hlsManifestUrl");

        if (tokens.length <= 1) {
            playFallback();
            return;
        }

        index = 0;
        // For example, ":"abc.m3u8","x"... is cut at the first "} and then at the first ", leaving
        // ":"abc.m3u8. The replacements then remove backslashes first, which turns escaped \/ into
        // /, then the leading ":" and any quotes, giving abc.m3u8.
        streamUrl = tokens[++index].split("\"\\}")[0].split("\",")[0];
        streamUrl = streamUrl.replace("\\", "");
        streamUrl = streamUrl.replace("\":\"", "");
        streamUrl = streamUrl.replace("\"},", "");
        streamUrl = streamUrl.replace("\"", "");
        streamUrl = streamUrl.trim();

        getActivity().runOnUiThread(new Runnable() {

            public void run() {
                if (player != null && !player.getPlayWhenReady()) {
                    return;
                }

                startPlayback();
            }

        });
    }

    /**
     * Rebuilds the factory so that the current app headers apply, and loads only while the tab is
     * selected.
     */
    private void refreshDataSource() {
        dataSourceFactory = createDataSourceFactory();

        if (isTabSelected) {
            loadMedia();
        }
    }

    /**
     * Compares whole seconds and restarts from 0 when the position has reached the end; for
     * example, position 59800 with duration 59900 gives 59 >= 59. An unknown duration comes back
     * as C.TIME_UNSET, a large negative value, so the test also holds and the position resets to
     * 0.
     */
    private void savePosition() {
        if (player != null) {
            startPosition = player.getCurrentPosition();
            long duration = player.getDuration();

            if ((startPosition / 1000) >= (duration / 1000)) {
                startPosition = 0;
            }
        }
    }

    /**
     * Landscape is requested before entering fullscreen. The listener is notified from
     * isFullscreen after the toggle, so it sees the new state.
     */
    private void setupFullscreenButton() {
        fullscreenButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isFullscreen) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    enterFullscreen();
                } else {
                    exitFullscreen();
                }

                if (fullscreenListener == null) return;

                if (isFullscreen) {
                    fullscreenListener.onEnterFullscreen();
                } else {
                    fullscreenListener.onExitFullscreen();
                }
            }


        });
    }

    /**
     * Opens a choice dialog over qualityOptions with index 0 preselected. Picking an item saves
     * the position, switches streamUrl to the item's value and restarts playback; with no options
     * the tap does nothing.
     */
    private void setupQualityButton() {
        qualityButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (qualityOptions == null || qualityOptions.size() == 0) return;

                qualityDialog = ((BaseActivity) getActivity()).showChoiceDialog(getString(R.string.select_quality), qualityOptions, 0, new ItemClickListener() {

                    @Override
                    public void onItemClick(ChoiceItem item, int pos) {
                        releasePlayer();
                        streamUrl = item.getValue();
                        startPlayback();
                    }


                });

                qualityDialog.show();
            }


        });
    }

    /**
     * The bar's range is the music stream's maximum volume. Every progress change, including
     * setProgress from onDeviceVolumeChanged, writes back to the music stream with no flags,
     * because fromUser is not checked.
     */
    private void setupVolumeBar() {
        if (volumeBar == null)
            return;

        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeBar.setProgress(volume);

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }


        });
    }

    /**
     * Starts a load from scratch. With a blank youtubeUrl it plays streamUrl directly and leaves
     * sourceResolving true; otherwise it clears the flag and resolves through the service for live
     * streams or through the extractor for everything else.
     */
    public void loadMedia() {
        videoOnlyUrl = "";
        audioOnlyUrl = "";
        sourceResolving = true;
        showProgress();

        if (MyApplication.getInstance().isBlank(youtubeUrl)) {
            startPlayback();
            return;
        }

        sourceResolving = false;

        if (isLiveStream) {
            resolveViaService();
        } else {
            resolveViaExtractor();
        }
    }

}
