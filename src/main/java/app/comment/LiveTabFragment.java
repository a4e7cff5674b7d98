/*
 * Runs one live-stream tab: a player area and a banner, each sized to a 16:9 frame of the screen
 * width, a login prompt shown while no ConfigInfo exists, and a WebView that loads the category's
 * web page with the access token added. Control starts in loadContent: the first call marks the
 * tab selected and, after 200 ms, binds views and reads the arguments, waiting for onViewCreated
 * if the view does not exist yet; later calls refresh access, layout and playback. The WebView's
 * chrome client grants permission requests coming from the page's own origin and answers file
 * inputs with chooser intents, which first need camera, storage or audio permission. The picked
 * file comes back through onActivityResult to the stored callback, with cameraOutputUri and
 * filePathCallback shared between the chooser and the result handler.
 */
package app.comment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import app.home.callbacks.CompleteListener;
import app.home.callbacks.DismissListener;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.BaseActivity;
import vn.galnodex.ntvgo.app.AppLog;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ConfigInfo;
import vn.galnodex.ntvgo.model.ItemHomeCategory;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.util.ScreenMetrics;

public class LiveTabFragment extends Fragment {
    /**
     * Read from the IS_RUN_PLAY argument and passed on unchanged to the player fragment.
     */
    private boolean runPlay;
    /**
     * Filled by setupPlayerFragment; refreshPlayer starts no playback while it is blank.
     */
    private String streamUrl;
    /**
     * Starts false; the first loadContent call sets it and schedules the initial load, so it also
     * marks that this load has begun.
     */
    private boolean isTabSelected;
    private String emptyText;
    private String streamType;
    private ApiClient streamService;
    private ItemHomeCategory homeCategory;
    private CompleteListener loadListener;
    private PlayerFragment playerFragment;
    private View rootView;
    private RelativeLayout loginLayout;
    private SimpleDraweeView bannerImage;
    private TextView loginButton;
    private FrameLayout playerContainer;
    private WebView webView;
    private ProgressBar loadingProgress;
    private int requestFileChooserLollipop;
    /**
     * The file-input callback that is waiting for an answer. At most one is held, and each one is
     * answered once, with the picked Uris or null.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> filePathCallbackLegacy;
    private int requestFileChooserLegacy;
    private int requestImagePermissions;
    private int requestAudioPermission;
    /**
     * Media type codes used by createFileChooserIntent, checkPermissions and createMediaFileUri: 1
     * image, 2 video, 3 audio, with 0 meaning none.
     */
    private int typeImage;
    private int typeVideo;
    private int typeAudio;
    private String[] mediaPermissions;
    /**
     * The capture target prepared by createMediaFileUri. onActivityResult uses it when the capture
     * app returns no data Uri.
     */
    private Uri cameraOutputUri;

    public LiveTabFragment() {
        super();
        this.emptyText = "";
        this.streamType = "";
        this.isTabSelected = false;
        this.requestFileChooserLollipop = 3001;
        this.requestFileChooserLegacy = 3002;
        this.requestImagePermissions = 2001;
        this.requestAudioPermission = 2002;
        this.typeImage = 1;
        this.typeVideo = 2;
        this.typeAudio = 3;
        // Below API 29 the camera flow also asks for external storage write; this matches the
        // condition in checkPermissions.
        this.mediaPermissions = Build.VERSION.SDK_INT < 29 ? new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"} : new String[]{"android.permission.CAMERA"};
    }

    /**
     * Attached to the WebView by loadWebPage; it handles the page's permission and file-input
     * requests.
     */
    public class LivestreamChromeClient extends WebChromeClient {
        public LivestreamChromeClient() {
            super();
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            AppLog.log("MyWebChromeClient", "onPermissionRequest");
            // Grants every requested resource only when the origin matches the category's web URL
            // by scheme, host and port. Any other origin falls through to the default handling.
            if(Build.VERSION.SDK_INT >= 21 && LiveTabFragment.this.isPageOrigin(request.getOrigin())) {
                request.grant(request.getResources());
                return;
            }

            super.onPermissionRequest(request);
        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
            super.onPermissionRequestCanceled(request);
        }

        @Override
        @TargetApi(value=21) public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
            String[] acceptTypes = params.getAcceptTypes();
            Intent intent = params.createIntent();
            int index;
            for(index = 0; true; ++index) {
                if(index >= acceptTypes.length) {
                    break;
                }

                String acceptType = acceptTypes[index];
                AppLog.log("acceptType_" + index, "" + acceptType);
                intent = LiveTabFragment.this.createFileChooserIntent(acceptType);
                if(intent == null) {
                    continue;
                }

                break;
            }

            if(intent == null) {
                return false;
            }

            // An older pending callback is answered with null before it is replaced, so its
            // request ends and is not left waiting.
            if(LiveTabFragment.this.filePathCallback != null) {
                LiveTabFragment.this.filePathCallback.onReceiveValue(null);
                LiveTabFragment.this.filePathCallback = null;
            }

            LiveTabFragment.this.filePathCallback = callback;
            try {
                LiveTabFragment.this.startActivityForResult(intent, LiveTabFragment.this.requestFileChooserLollipop);
                return true;
            }
            catch(ActivityNotFoundException e) {
                LiveTabFragment.this.filePathCallback = null;
                BaseActivity activity = (BaseActivity)LiveTabFragment.this.getActivity();
                activity.showToastResId(R.string.msg_not_found_task);
            }

            return false;
        }
    }

    private boolean isPageOrigin(Uri origin) {
        if(origin == null || this.homeCategory == null || this.homeCategory.getWebUrl() == null) {
            return false;
        }

        Uri page = Uri.parse(this.homeCategory.getWebUrl());
        return page.getScheme() != null && page.getHost() != null
                && page.getScheme().equalsIgnoreCase(origin.getScheme())
                && page.getHost().equalsIgnoreCase(origin.getHost())
                && page.getPort() == origin.getPort();
    }

    /**
     * The height is the screen width times 9/16 in integer arithmetic, so a 1080 px width gives
     * 9720 / 16 = 607 px.
     */
    private void loadBanner() {
        MyApplication.getInstance().loadFrescoImage(this.getActivity(), this.bannerImage, this.homeCategory.getImageUrl());
        int bannerHeight = new ScreenMetrics(this.getActivity()).getWidth() * 9 / 16;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.bannerImage.getLayoutParams();
        layoutParams.height = bannerHeight;
        this.bannerImage.setLayoutParams(layoutParams);
        this.bannerImage.setVisibility(View.VISIBLE);
    }

    /**
     * Both callers reach here only with homeCategory set, because loadWebPage reads it. The player
     * fragment is created only once, while playerFragment is still null. Accessible categories
     * hide the banner; others load it.
     */
    private void refreshState() {
        if(MyApplication.getInstance().getAppState().getConfigInfo() == null) {
            this.loginLayout.setVisibility(View.VISIBLE);
            this.webView.setVisibility(View.GONE);
        }
        else {
            this.loginLayout.setVisibility(View.GONE);
            this.loadWebPage();
        }

        if(this.homeCategory == null) {
            return;
        }

        if(this.playerFragment == null) {
            this.setupPlayerFragment();
        }

        if(this.homeCategory.isAccessible()) {
            this.bannerImage.setVisibility(View.GONE);
            return;
        }

        this.loadBanner();
    }

    /**
     * Returns true only when every result is 0, which is PERMISSION_GRANTED. An empty array gives
     * true, and [0, -1] gives false.
     */
    private boolean allGranted(int[] grantResults, String[] permissions) {
        int index = 0;
        while(true) {
            if(index >= grantResults.length) {
                return true;
            }

            if(grantResults[index] != 0) {
                break;
            }

            ++index;
        }

        return false;
    }

    /**
     * The type is found by substring: "image" gives 1, "camera" gives 2 (video), "audio" gives 3,
     * and anything else gives 0. When a needed permission is missing it is requested and null is
     * returned, so onShowFileChooser moves on to the next accept type.
     */
    private Intent createFileChooserIntent(String acceptType) {
        int noType = 0;
        int mediaType = acceptType.contains("image") ? this.typeImage : (acceptType.contains("camera") ? this.typeVideo : (acceptType.contains("audio") ? this.typeAudio : noType));
        if(!this.checkPermissions(mediaType)) {
            return null;
        }

        if(acceptType.contains("image")) {
            Intent contentIntent = new Intent("android.intent.action.GET_CONTENT");
            contentIntent.addCategory("android.intent.category.OPENABLE");
            contentIntent.setType("image/*");
            Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            this.cameraOutputUri = this.createMediaFileUri(this.typeImage);
            captureIntent.putExtra("output", this.cameraOutputUri);
            Intent pickIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Intent[] initialIntents = new Intent[2];
            initialIntents[0] = captureIntent;
            initialIntents[1] = pickIntent;
            Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
            chooserIntent.putExtra("android.intent.extra.INTENT", contentIntent);
            chooserIntent.putExtra("android.intent.extra.TITLE", this.getString(R.string.select_task));
            chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", initialIntents);
            return chooserIntent;
        }

        // An accept type naming "camera" is served with video content, video capture and video
        // pick.
        if(acceptType.contains("camera")) {
            Intent contentIntent = new Intent("android.intent.action.GET_CONTENT");
            contentIntent.addCategory("android.intent.category.OPENABLE");
            contentIntent.setType("video/*");
            Intent captureIntent = new Intent("android.media.action.VIDEO_CAPTURE");
            this.cameraOutputUri = this.createMediaFileUri(this.typeVideo);
            captureIntent.putExtra("output", this.cameraOutputUri);
            Intent pickIntent = new Intent("android.intent.action.PICK", MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            Intent[] initialIntents = new Intent[2];
            initialIntents[0] = captureIntent;
            initialIntents[1] = pickIntent;
            Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
            chooserIntent.putExtra("android.intent.extra.INTENT", contentIntent);
            chooserIntent.putExtra("android.intent.extra.TITLE", this.getString(R.string.select_task));
            chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", initialIntents);
            return chooserIntent;
        }

        // Offers sound recording into a prepared .m4a Uri, plus a second GET_CONTENT for audio
        // beside the main openable one.
        if(acceptType.contains("audio")) {
            Intent contentIntent = new Intent("android.intent.action.GET_CONTENT");
            contentIntent.addCategory("android.intent.category.OPENABLE");
            contentIntent.setType("audio/*");
            Intent recordIntent = new Intent("android.provider.MediaStore.RECORD_SOUND");
            this.cameraOutputUri = this.createMediaFileUri(this.typeAudio);
            recordIntent.putExtra("output", this.cameraOutputUri);
            Intent audioPickIntent = new Intent();
            audioPickIntent.setType("audio/*");
            audioPickIntent.setAction("android.intent.action.GET_CONTENT");
            Intent[] initialIntents = new Intent[2];
            initialIntents[0] = recordIntent;
            initialIntents[1] = audioPickIntent;
            Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
            chooserIntent.putExtra("android.intent.extra.INTENT", contentIntent);
            chooserIntent.putExtra("android.intent.extra.TITLE", this.getString(R.string.select_task));
            chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", initialIntents);
            return chooserIntent;
        }

        // No known type matched: a plain GET_CONTENT with no MIME type set, and no capture Uri is
        // prepared.
        Intent fallbackIntent = new Intent("android.intent.action.GET_CONTENT");
        fallbackIntent.putExtra("android.intent.extra.TITLE", this.getString(R.string.select_task));
        return fallbackIntent;
    }

    /**
     * Image and video need CAMERA, and below API 29 also WRITE_EXTERNAL_STORAGE. Audio needs
     * RECORD_AUDIO, and type 0 always passes. On false the current chooser attempt is given up;
     * onRequestPermissionsResult does not reopen it, so the page must ask again.
     */
    private boolean checkPermissions(int mediaType) {
        if(mediaType != this.typeImage && mediaType != this.typeVideo) {
            if(mediaType == this.typeAudio && androidx.core.content.ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.RECORD_AUDIO") != 0) {
                this.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, this.requestAudioPermission);
                return false;
            }
        }
        else if((Build.VERSION.SDK_INT < 29 && androidx.core.content.ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0) || androidx.core.content.ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.CAMERA") != 0) {
            this.requestPermissions(this.mediaPermissions, this.requestImagePermissions);
            return false;
        }

        return true;
    }

    /**
     * Builds a path under the app-specific external files directory, in a folder named after the
     * app with its spaces removed, such as Img_<millis>.jpg, Video_<millis>.mp4 or
     * Audio_<millis>.m4a. Only the folder is created here. The Uri comes from FileProvider with
     * authority package name + ".provider", and getUriForFile throws if no provider with that
     * authority covers this path.
     */
    private Uri createMediaFileUri(int mediaType) {
        String folderName = this.getString(R.string.app_name).replace(" ", "");
        File storageDir = this.getActivity().getExternalFilesDir(null);
        File mediaDir = new File(storageDir.getAbsolutePath() + "/" + folderName + "/");
        if(!mediaDir.exists()) {
            mediaDir.mkdirs();
        }

        String fileName = mediaType == this.typeImage ? "Img_" + Calendar.getInstance(Locale.ENGLISH).getTimeInMillis() + ".jpg" : (mediaType == this.typeVideo ? "Video_" + Calendar.getInstance(Locale.ENGLISH).getTimeInMillis() + ".mp4" : (mediaType == this.typeAudio ? "Audio_" + Calendar.getInstance(Locale.ENGLISH).getTimeInMillis() + ".m4a" : "Noname_" + Calendar.getInstance(Locale.ENGLISH).getTimeInMillis()));
        String filePath = mediaDir.getAbsolutePath() + "/" + fileName;
        return androidx.core.content.FileProvider.getUriForFile(this.getActivity(), this.getActivity().getPackageName() + ".provider", new File(filePath));
    }

    /**
     * Must run after bindViews, because it touches loginLayout, webView and loginButton. It does
     * nothing when the "result" parcelable is absent.
     */
    private void initArguments() {
        Bundle arguments = this.getArguments();
        if(arguments == null) {
            return;
        }

        this.homeCategory = (ItemHomeCategory)arguments.getParcelable("result");
        if(this.homeCategory == null) {
            return;
        }

        this.runPlay = arguments.getBoolean("IS_RUN_PLAY");
        this.refreshState();
        if(MyApplication.getInstance().getAppState().getConfigInfo() == null) {
            this.loginLayout.setVisibility(View.VISIBLE);
            this.webView.setVisibility(View.GONE);
        }
        else {
            this.loginLayout.setVisibility(View.GONE);
            this.loadWebPage();
        }

        // The login button releases the current player before the activity's showPlayer flow
        // opens. On success the user is marked logged in, the prompt is hidden, playback is
        // refreshed and the page is loaded again, this time with the new token.
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(LiveTabFragment.this.playerFragment != null) {
                    LiveTabFragment.this.playerFragment.releasePlayer();
                }

                ((BaseActivity)LiveTabFragment.this.getActivity()).showPlayer(null, new DismissListener() {
                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onStateChanged(boolean success) {
                        if(success) {
                            MyApplication.getInstance().getAppState().setLoggedIn(true);
                            LiveTabFragment.this.loginLayout.setVisibility(View.GONE);
                            if(LiveTabFragment.this.playerFragment != null) {
                                LiveTabFragment.this.refreshPlayer();
                            }

                            LiveTabFragment.this.loadWebPage();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns while detached from an activity. playerFragment is set before the transaction
     * commits, so refreshState's null check keeps a second player from being added to the same
     * container.
     */
    private void setupPlayerFragment() {
        if(this.getActivity() == null) {
            return;
        }

        this.streamUrl = this.homeCategory.getStreamUrl();
        int playerHeight = new ScreenMetrics(this.getActivity()).getWidth() * 9 / 16;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.playerContainer.getLayoutParams();
        layoutParams.height = playerHeight;
        this.playerContainer.setLayoutParams(layoutParams);
        this.playerContainer.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        this.playerFragment = new PlayerFragment();
        Bundle playerArguments = new Bundle();
        playerArguments.putString("result", this.streamUrl);
        playerArguments.putString("type", this.streamType);
        playerArguments.putBoolean("isTabSelected", this.isTabSelected);
        playerArguments.putBoolean("isLiveStream", true);
        playerArguments.putBoolean("IS_CHECK_SHOW_ADS", false);
        // The same 16:9 height given to the container is passed on, so the player can size itself
        // to match.
        playerArguments.putInt("FRAME_PLAYER_HEIGHT", playerHeight);
        playerArguments.putBoolean("IS_RUN_PLAY", this.runPlay);
        this.playerFragment.setArguments(playerArguments);
        transaction.add(this.playerContainer.getId(), this.playerFragment);
        transaction.commit();
    }

    /**
     * rootView must already be set by onCreateView; loadContent makes sure of this before calling.
     */
    private void bindViews() {
        this.loginLayout = this.rootView.findViewById(R.id.layoutRequireLogin);
        this.loginButton = this.rootView.findViewById(R.id.buttonLogin);
        this.webView = this.rootView.findViewById(R.id.webView);
        this.loadingProgress = this.rootView.findViewById(R.id.progressBar);
        this.playerContainer = this.rootView.findViewById(R.id.frameLayout);
        this.bannerImage = this.rootView.findViewById(R.id.imageBanner);
    }

    /**
     * Without a network it returns at once and leaves the progress bar as it is; a blank URL only
     * hides the progress bar.
     */
    @SuppressLint(value={"SetJavaScriptEnabled"}) private void loadWebPage() {
        String url = this.homeCategory.getWebUrl();
        if(!MyApplication.getInstance().isNetworkAvailable()) {
            return;
        }

        if(MyApplication.getInstance().isBlank(url)) {
            this.loadingProgress.setVisibility(View.GONE);
            return;
        }

        this.webView.setVisibility(View.VISIBLE);
        // The progress bar is shown from page start until page finish, including each new
        // navigation.
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                LiveTabFragment.this.loadingProgress.setVisibility(View.GONE);
                super.onPageFinished(view, pageUrl);
            }

            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                LiveTabFragment.this.loadingProgress.setVisibility(View.VISIBLE);
                super.onPageStarted(view, pageUrl, favicon);
            }
        });
        this.webView.setWebChromeClient(new LivestreamChromeClient());
        WebSettings settings = this.webView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);
        // Lets the page start audio and video without a user tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        CookieManager.getInstance().setAcceptCookie(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        ConfigInfo configInfo = MyApplication.getInstance().getAppState().getConfigInfo();
        if(configInfo != null) {
            url = url + (url.contains("?") ? "&" : "?") + "access_token=" + configInfo.getAccessToken();
        }

        this.webView.loadUrl(url);
        // 130 is View.FOCUS_DOWN, which gives the WebView input focus so the page can take key
        // input.
        this.webView.requestFocus(130);
    }

    /**
     * Does nothing until both the player fragment and its player exist.
     */
    public void setPlayWhenReady2(boolean playWhenReady) {
        if(this.playerFragment == null) {
            return;
        }

        if(this.playerFragment.getPlayer() == null) {
            return;
        }

        this.playerFragment.getPlayer().setPlayWhenReady(playWhenReady);
    }

    /**
     * Reads homeCategory, so it must already be set. A category that is not accessible gets the
     * banner instead of playback; otherwise playback starts with the current tab selection, unless
     * no player fragment exists or the stream URL is blank.
     */
    public void refreshPlayer() {
        if(!this.homeCategory.isAccessible()) {
            this.loadBanner();
            return;
        }

        this.bannerImage.setVisibility(View.GONE);
        if(this.playerFragment != null) {
            if(MyApplication.getInstance().isBlank(this.streamUrl)) {
                return;
            }

            this.playerFragment.setTabSelected(this.isTabSelected);
            this.playerFragment.startPlayback();
        }
    }

    /**
     * The listener runs from onViewCreated; loadContent uses it to wait for the view before its
     * first bind.
     */
    public void setLoadCallback(CompleteListener listener) {
        this.loadListener = listener;
    }

    /**
     * Only stores the flag. Setting it true before the first loadContent sends that call down the
     * refresh path, which returns at once while homeCategory is still null.
     */
    public void setTabSelected(boolean tabSelected) {
        this.isTabSelected = tabSelected;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(Build.VERSION.SDK_INT >= 21) {
            if(requestCode == this.requestFileChooserLollipop) {
                ValueCallback<Uri[]> callback = this.filePathCallback;
                if(callback == null) {
                    return;
                }

                // An empty Intent stands in for missing data so the capture Uri can be attached to
                // it. parseResult still gives null when the result is not RESULT_OK.
                if(data == null) {
                    data = new Intent();
                }

                // Capture apps return no data; fall back to the prepared output file.
                if((this.cameraOutputUri != null) && (data.getData() == null)) {
                    data.setData(this.cameraOutputUri);
                }

                callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                this.filePathCallback = null;
                // Both pieces of shared state are cleared, so the next chooser starts fresh.
                this.cameraOutputUri = null;
            }

            return;
        }

        if(requestCode == this.requestFileChooserLegacy) {
            ValueCallback<Uri> legacyCallback = this.filePathCallbackLegacy;
            if(legacyCallback == null) {
                return;
            }

            // -1 is Activity.RESULT_OK; a cancelled pick or missing data answers the callback with
            // null.
            Uri result = data != null ? (resultCode == -1 ? data.getData() : null) : null;
            legacyCallback.onReceiveValue(result);
            this.filePathCallbackLegacy = null;
            return;
        }

        ((BaseActivity)this.getActivity()).showToastResId(R.string.msg_error_choose_file);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // a ViewPager2 page (TabPagerAdapter) is added without a container: it still needs its view
        this.rootView = inflater.inflate(R.layout.fragment_livestream, container, false);
        // The view is kept so bindViews can look up views in it, and so loadContent can tell
        // whether the view exists yet.
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels any call still in flight on the stored client before the fragment is torn down.
        if(this.streamService != null) {
            this.streamService.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a denial of this fragment's two request codes shows a toast; a grant does nothing
        // further here.
        if((requestCode == this.requestImagePermissions || requestCode == this.requestAudioPermission) && !this.allGranted(grantResults, permissions)) {
            ((BaseActivity)this.getActivity()).showToastResId(R.string.msg_require_accept_permission);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This is where a deferred first load runs. It runs before super, once onCreateView has
        // already stored rootView.
        if(this.loadListener != null) {
            this.loadListener.onComplete();
        }

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The first call starts the initial load; later calls push the current access state into the
     * category and then refresh the layout and the player.
     */
    public void loadContent() {
        if(!this.isTabSelected) {
            this.isTabSelected = true;
            // The first load waits until the view has been created.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With no view yet, binding and argument reading are left to the load callback
                    // that onViewCreated fires.
                    if(LiveTabFragment.this.rootView == null) {
                        LiveTabFragment.this.setLoadCallback(new CompleteListener() {
                            @Override
                            public void onComplete() {
                                LiveTabFragment.this.bindViews();
                                LiveTabFragment.this.initArguments();
                            }
                        });
                    }
                    else {
                        LiveTabFragment.this.bindViews();
                        LiveTabFragment.this.initArguments();
                    }
                }
            }, 200);
            return;
        }

        if(this.homeCategory == null) {
            return;
        }

        // The access state is applied first, so that isAccessible in refreshState and
        // refreshPlayer reflects it.
        this.homeCategory.updateAccess(MyApplication.getInstance().getAppState().getAccessState());
        this.refreshState();
        this.refreshPlayer();
    }

    public ItemHomeCategory getHomeCategory() {
        return this.homeCategory;
    }

    /**
     * Releases the player but keeps playerFragment assigned, so refreshState will not add a second
     * player fragment later.
     */
    public void resetPlayer() {
        // as LiveTvFragment.stopPlayback: the tab can be left before its player is set up
        if (this.playerFragment == null) {
            return;
        }
        this.playerFragment.releasePlayer();
    }
}
