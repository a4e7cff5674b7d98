/*
 * Holds the app-wide state in a singleton that onCreate stores, and offers helpers for text,
 * network, version and image loading. onCreate builds the AppState, ThemeManager and
 * ScreenMetrics, picks the API base URL, then starts Fresco with a MemoryTrimRegistry, Firebase
 * and the livestream module, so getInstance returns null until it has run. Several getters are
 * aliases that return the same object or value. The Glide image helpers, and the one Fresco
 * helper, return early on a null view and, in most of them, on a blank URL.
 */
package vn.galnodex.ntvgo.app;

import vn.talrolor.golivestream.config.LiveStreamManager;
import com.google.firebase.FirebaseApp;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.util.ArrayList;

import app.theme.ThemeManager;
import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.util.MemoryTrimRegistry;
import vn.galnodex.ntvgo.util.ScreenMetrics;

/**
 * The Application: the app's shared state and helpers, reached through getInstance().
 * The API base URL starts as the stand-in server's (system property "app.server") when set, else the string
 * resource api_base_url; the app config loaded by SplashActivity then replaces it with its api_url.
 */
public class MyApplication extends Application {
    /**
     * Implemented by loadDrawable's callers. It is called once per load: with the image on
     * success, or with null after a failure.
     */
    public interface ImageLoadCallback {
        void onDrawableLoaded(Drawable drawable);
    }

    /**
     * Set at the start of onCreate. It stays null before that, so getInstance must not be relied
     * on earlier.
     */
    private static MyApplication instance;

    /**
     * Holds the registered activities in the order they were added. It is a plain unsynchronised
     * ArrayList, and removeActivity drops only the first equal entry, so an activity added twice
     * stays listed once after one removal.
     */
    private final ArrayList<AppCompatActivity> activities = new ArrayList<>();
    private AppState appState;
    private ThemeManager themeManager;
    private ScreenMetrics screenMetrics;
    /** The API base URL (set from the config's api_url). */
    private String deviceId;
    /** The config's app_id. */
    private String secretKey;
    /** The config's secret_key, the key of the request signature. */
    private String language;
    /** True while a device registration is being sent (FcmRegistrar). */
    private boolean enabled;

    /**
     * Returns the object onCreate stored, or null if onCreate has not run yet.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so every later step of onCreate already sees a non-null
        // getInstance().
        instance = this;
        appState = new AppState();
        themeManager = new ThemeManager(this);
        screenMetrics = new ScreenMetrics(this);
        // The property value is joined to "api/" as is, so it must end with "/": a value "X/"
        // gives "X/api/", while "X" would give "Xapi/". When the property is unset the
        // api_base_url string resource is used, and setDeviceId can replace either value later.
        String server = System.getProperty("app.server");
        deviceId = server != null ? server + "api/" : getString(R.string.api_base_url);
        // Fresco must be initialised before any SimpleDraweeView loads, including through
        // loadFrescoImage. Its image pipeline is built with the given MemoryTrimRegistry.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryTrimmableRegistry(new MemoryTrimRegistry())
                .build());
        FirebaseApp.initializeApp(this);
        LiveStreamManager.AppInitializerHelper.initialize(this);
    }

    /**
     * True for null, for "" and for whitespace-only text such as "  ", because trim() strips
     * characters up to U+0020 first.
     */
    public boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * Gives the same result as isBlank, so whitespace-only text also counts as empty here and in
     * isNullOrEmpty.
     */
    public boolean isEmpty(String text) {
        return isBlank(text);
    }

    public boolean isNullOrEmpty(String text) {
        return isBlank(text);
    }

    public boolean isNetworkAvailable() {
        // Returns false when the connectivity service is missing or there is no active network.
        // The check uses NetworkInfo.isConnected, which reports a link, not that a server can be
        // reached.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    /** The API base URL (named so as not to hide Context.getDeviceId()). */
    public String getApiBaseUrl() {
        return deviceId;
    }

    /**
     * Replaces the value that getApiBaseUrl returns. Requests built after this call see the new
     * base.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Reads the int versionCode of the installed package. It falls back to 0 when the package
     * lookup throws NameNotFoundException.
     */
    public int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void addActivity(AppCompatActivity activity) {
        activities.add(activity);
    }

    public void removeActivity(AppCompatActivity activity) {
        activities.remove(activity);
    }

    /**
     * Returns the list itself, not a copy. Adding or removing activities while a caller iterates
     * it throws ConcurrentModificationException.
     */
    public ArrayList<AppCompatActivity> getActivities() {
        return activities;
    }

    /** Forgets the open activities when the main screen closes. */
    public void release() {
        // Only drops the references; the activities themselves are not finished.
        activities.clear();
    }

    /** The user, the app config and the flags: one object under three names. */
    public AppState getAppState() {
        return appState;
    }

    public AppState getUserManager() {
        return appState;
    }

    public AppState getConfigManager() {
        return appState;
    }

    /**
     * Returns the ScreenMetrics object built in onCreate.
     */
    public ScreenMetrics getConfig() {
        return screenMetrics;
    }

    /** The light/dark theme: one ThemeManager under two names. */
    public ThemeManager getThemeManager() {
        return themeManager;
    }

    public ThemeManager getLocalStorage() {
        return themeManager;
    }

    public float dpToPx(Context context, int dp) {
        // Scales dp by the display density of the given context without rounding: 16 dp at density
        // 2.0 gives 32.0f.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public void loadImage(Context context, ImageView imageView, String url) {
        // A blank URL leaves whatever image the view already shows. This matters when views are
        // reused.
        if (imageView == null || isBlank(url)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    public void loadImage(Context context, int resId, ImageView imageView) {
        // Same as loadResourceImage, with the argument order changed.
        loadResourceImage(context, resId, imageView);
    }

    public void loadResourceImage(Context context, int resId, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Glide.with(context).load(resId).into(imageView);
    }

    public void loadImageImmediate(Context context, ImageView imageView, String url) {
        if (imageView == null || isBlank(url)) {
            return;
        }
        // IMMEDIATE priority lets this request start ahead of queued loads of lower priority, such
        // as those of loadImage.
        Glide.with(context).load(url).apply(new RequestOptions().priority(Priority.IMMEDIATE)).into(imageView);
    }

    public void loadImageWithPlaceholder(Context context, ImageView imageView, String url, int placeholder) {
        if (imageView == null) {
            return;
        }
        // A blank URL shows the placeholder at once rather than keeping an older image. A failed
        // load ends on the same resource through error().
        if (isBlank(url)) {
            imageView.setImageResource(placeholder);
            return;
        }
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(placeholder).error(placeholder)).into(imageView);
    }

    /** rounded: clip to the radius_conner_item corners. */
    public void loadCornerImage(Context context, ImageView imageView, String url, boolean rounded) {
        if (imageView == null || isBlank(url)) {
            return;
        }
        RequestOptions options = new RequestOptions();
        // The radius comes from the dimen resource in pixels. CenterCrop runs before
        // RoundedCorners, so the corners are cut on the cropped image that fills the view. With
        // rounded false no transform is applied.
        if (rounded) {
            int radius = context.getResources().getDimensionPixelSize(R.dimen.radius_conner_item);
            options = options.transform(new CenterCrop(), new RoundedCorners(radius));
        }
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    public void loadFrescoImage(Context context, SimpleDraweeView imageView, String url) {
        if (imageView == null || isBlank(url)) {
            return;
        }
        // The view's own controller does the loading, which works only after the Fresco.initialize
        // call in onCreate.
        imageView.setImageURI(Uri.parse(url));
    }

    /** Loads url as a Drawable; the callback gets null when it cannot be loaded. */
    public void loadDrawable(Context context, String url, final ImageLoadCallback callback) {
        // HIGH priority places this ahead of normal-priority loads. The Drawable goes to a
        // CustomTarget instead of a view, so the caller decides where it is shown.
        Glide.with(context).load(url).apply(new RequestOptions().priority(Priority.HIGH))
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        if (callback != null) {
                            callback.onDrawableLoaded(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        if (callback != null) {
                            callback.onDrawableLoaded(null);
                        }
                    }

                    // Nothing is released here: the target keeps no reference of its own to the
                    // Drawable it passed on.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }
}
