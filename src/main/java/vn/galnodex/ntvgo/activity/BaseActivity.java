/*
 * Gives every screen of the app a shared base: it routes local broadcasts to detail screens or
 * links, stacks three overlay fragments in frameLayoutDialog, builds alert, loading, choice and
 * live-notification dialogs, and styles bars and backgrounds from the app config and theme
 * settings. The openReceiver is registered in onResume and unregistered in onStop only after one
 * of the openActivity methods has cleared inAppNavigation, and again in finish and onDestroy. Each
 * overlay is tracked by a fragment field plus a shown flag. showPanel, showPlayer and showSheet
 * set that pair and lock the drawer; the matching hide method clears them, and onKeyUp calls that
 * hide method when the back key is released.
 */
package vn.galnodex.ntvgo.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.MediaRouteButton;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.news.adapter.SimpleAdapter;
import app.home.callbacks.AuctionListener;
import app.home.callbacks.BooleanResultListener;
import app.home.callbacks.DismissListener;
import app.home.callbacks.ItemClickListener;
import app.home.callbacks.NavigationListener;
import app.comment.CommentFragment;
import app.comment.LoginFragment;
import app.comment.RegisterFragment;
import app.theme.ThemeSettings;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.app.AppLog;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.AppConfig;
import vn.galnodex.ntvgo.model.ChoiceItem;
import vn.galnodex.ntvgo.model.ItemAuction;
import vn.galnodex.ntvgo.model.ItemHome;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.util.ApiHelper;
import vn.go.fenvibex.util.FullScreenDialog;
import vn.galnodex.ntvgo.util.HtmlUtils;
import vn.galnodex.ntvgo.util.ScreenMetrics;

/**
 * Subclasses get these helpers by extending this activity; most view helpers look up fixed ids
 * such as drawer_layout, frameLayoutDialog, layoutMainContent and layoutActionbar, and quietly do
 * nothing when the current layout lacks them.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Set together with isPlayerShown in showPlayer and cleared together in hidePlayer; onKeyUp
     * and onActivityResult check both the flag and a non-null fragment before acting.
     */
    protected LoginFragment playerFragment;
    protected boolean isPlayerShown;

    /**
     * Paired with isSheetShown the same way: showSheet sets both, hideSheet resets both, and the
     * back key hides this overlay only after the player overlay.
     */
    protected RegisterFragment sheetFragment;
    protected boolean isSheetShown;

    /**
     * Paired with isPanelShown; showPanel and hidePanel keep the two in step, and isPanelShown()
     * exposes the flag to callers.
     */
    protected CommentFragment panelFragment;
    protected boolean isPanelShown;
    /**
     * Keeps the restart-required dialog to at most one per activity instance, even though
     * checkAppError runs on every onResume.
     */
    private boolean appErrorShown;
    /**
     * Created on the first showLoading call and reused afterwards, so only one loading dialog
     * exists per activity; dismissLoading only hides it.
     */
    private Dialog loadingDialog;
    /**
     * Non-null means registered; registerLiveNotifyReceiver will not register a second one, and
     * only onDestroy unregisters it and sets it back to null.
     */
    private BroadcastReceiver liveNotifyReceiver;
    /**
     * Non-null means registered; onResume creates it, while onStop (after in-app navigation),
     * finish and onDestroy unregister it and reset it to null so it can be registered again.
     */
    private BroadcastReceiver openReceiver;
    /**
     * One-shot marker read by openDetail: when set, the next detail launch uses request code 188
     * and the flag is cleared; otherwise 189 is used.
     */
    private boolean resultPending;

    private FirebaseAnalytics analytics;
    /**
     * Cleared by every openActivity method just before another activity starts; onStop unregisters
     * openReceiver only while this is false, and onCreate and onResume set it back to true.
     */
    private boolean inAppNavigation = true;
    /**
     * Delay in milliseconds before showPlayer and showSheet hide the main content, giving the
     * overlay's slide-in animation time to cover it.
     */
    private int transitionDelayMs = 300;
    /**
     * Updated in onPause and onResume; the live-notify receiver drops broadcasts while it is true,
     * so no dialog opens over a screen the user cannot see.
     */
    private boolean isActivityPaused = false;

    /**
     * Safe to call repeatedly because an existing receiver makes it return at once; onResume calls
     * it on each resume.
     */
    private void registerOpenReceiver() {
        if (openReceiver != null) {
            return;
        }
        openReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                // Both actions carry their payload under the "result" extra, so a broadcast
                // without extras is ignored.
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                try {
                    // A detail request marks resultPending first, so openDetail starts the detail
                    // screen with request code 188 instead of 189.
                    if (intent.getAction().equals("ACTION_OPEN_DETAIL")) {

                        ItemNews item = bundle.getParcelable("result");
                        BaseActivity.this.setResultPending(true);
                        BaseActivity.this.openDetail(item);

                    } else if (intent.getAction().equals("ACTION_OPEN_URL")) {

                        String url = bundle.getString("result");

                        BaseActivity.this.openUrl(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_OPEN_DETAIL");
        intentFilter.addAction("ACTION_OPEN_URL");
        registerLocalReceiver(openReceiver, intentFilter);
    }

    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33 the same effect comes from a permission string built from the package
            // name; only senders holding that permission are delivered to this receiver.
            registerReceiver(receiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    // Schedules the splash screen shortly ahead and kills the process.
    private void restartApp() {
        Intent intent = new Intent(this, SplashActivity.class);
        // A random request code from 0 to 9999 together with FLAG_CANCEL_CURRENT replaces any
        // earlier pending intent that shares the code; FLAG_IMMUTABLE is required for
        // PendingIntent on newer API levels.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(10000), intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device; the alarm fires 300 ms after this
        // call.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 300, pendingIntent);
        // The alarm must be set before the process ends, because nothing runs after System.exit
        // returns control to the system.
        System.exit(0);
    }

    private void applyStatusBarMargin(FrameLayout frameLayoutDialog) {
        // Comparing canonical names matches only MainActivity itself, not its subclasses.
        if (!getClass().getCanonicalName().equals(MainActivity.class.getCanonicalName())) {
            return;
        }
        int statusbarHeight = getStatusBarHeight();
        // The dialog frame's parent must be a RelativeLayout, otherwise this cast throws
        // ClassCastException.
        RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) frameLayoutDialog.getLayoutParams();
        frameParams.topMargin = statusbarHeight;
        frameLayoutDialog.setLayoutParams(frameParams);
    }

    private void checkAppError() {
        String secretKey = MyApplication.getInstance().getSecretKey();
        // The dialog appears only when isBlank reports the application's key as blank and the
        // dialog has not been shown yet on this instance.
        if (!MyApplication.getInstance().isBlank(secretKey) || appErrorShown) {
            return;
        }
        appErrorShown = true;
        // The dialog cannot be cancelled and shows only the left "close" button, which calls
        // onNext, so the only way out is restartApp.
        showAlertDialog(false, getString(R.string.notification), getString(R.string.msg_app_error_restart), getString(R.string.close), null, new NavigationListener() {
            public void onPrevious() {
            }

            public void onNext() {
                restartApp();
            }
        });
    }

    public void openDetail(ItemNews newsItem) {
        // Items without a type are ignored because the type decides which screen opens.
        if (newsItem == null || newsItem.getType() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("result", newsItem);

        Class<?> classActivity = null;
        // Example: type "video" with parentType "news" opens DetailNewsActivity, while type
        // "video" with any other parentType opens DetailVideoBoxActivity when the config's player
        // type is "2" and DetailVideoActivity otherwise.
        if (newsItem.getType().equals("news")) {
            classActivity = DetailNewsActivity.class;
        } else if (newsItem.getType().equals("video") || newsItem.getType().equals("audio")) {
            if (newsItem.getParentType().equals("news")) {
                classActivity = DetailNewsActivity.class;
            } else {
                AppConfig appConfig = MyApplication.getInstance().getAppState().getAppConfig();
                if (appConfig != null && appConfig.getPlayerType().equals("2")) {
                    classActivity = DetailVideoBoxActivity.class;
                } else {
                    classActivity = DetailVideoActivity.class;
                }
            }
        } else if (newsItem.getType().equals("photo")) {
            classActivity = DetailPhotoActivity.class;
        }

        // Any type other than news, video, audio or photo leaves classActivity null, and nothing
        // opens.
        if (classActivity == null) {
            return;
        }

        // While live playback is active, the live fragment on the running MainActivity refreshes
        // its current tab before the detail screen takes over.
        if (MyApplication.getInstance().getAppState().isLivePlaying()) {
            if (MainActivity.getInstance() != null) {
                if (MainActivity.getInstance().getLiveFragment() != null) {
                    MainActivity.getInstance().getLiveFragment().refreshCurrentTab();
                }
            }
        }

        // The flag is cleared before launching, so only the first openDetail call after a
        // broadcast uses code 188.
        if (resultPending) {
            setResultPending(false);
            openActivityWithBundleForResult(classActivity, bundle, 188);
        } else {
            openActivityWithBundleForResult(classActivity, bundle, 189);
        }
    }

    public void trackScreen(String screenName) {
        if (analytics == null) {
            return;
        }

        // Passing the class's canonical name makes analytics report each subclass as its own
        // screen class.
        analytics.setCurrentScreen(this, screenName, this.getClass().getCanonicalName());
    }

    public void openActivity(Class<?> activityClass, Bundle bundle) {
        // Clearing this makes the upcoming onStop unregister openReceiver, so while the started
        // activity is in front the broadcasts go to its own receiver; onResume registers again on
        // return.
        inAppNavigation = false;
        Intent intent = new Intent(this, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    /**
     * Reverses lockDrawer; the hide methods call it when an overlay is removed.
     */
    public void unlockDrawer() {
        if (findViewById(R.id.drawer_layout) == null) {
            return;
        }
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void openActivityForResult(Class<?> activityClass, int requestCode) {
        // Same onStop effect as openActivity; the result comes back through onActivityResult,
        // which forwards it to the player overlay when that overlay is shown.
        inAppNavigation = false;
        Intent intent = new Intent(this, activityClass);
        startActivityForResult(intent, requestCode);
    }

    public void openActivityWithBundleForResult(Class<?> activityClass, Bundle bundle, int requestCode) {
        // openDetail launches through this method, passing the item in the "result" extra and
        // request code 188 or 189.
        inAppNavigation = false;
        Intent intent = new Intent(this, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivityForResult(intent, requestCode);
    }

    public void hideKeyboard(EditText editText) {
        // Hiding needs the window token of the given EditText, so the view must be attached to a
        // window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Only the first call's isHappeningTV and listener are captured; later calls return early
     * until onDestroy clears the receiver.
     */
    public void registerLiveNotifyReceiver(final boolean isHappeningTV, final AuctionListener auctionListener) {
        if (liveNotifyReceiver != null) {
            return;
        }
        liveNotifyReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                AppLog.log("initBroadcastNotifyLive", "isActivityPaused = " + isActivityPaused);
                // Broadcasts arriving while the activity is paused are dropped, not queued, so the
                // notification is lost for this screen.
                if (isActivityPaused) {
                    return;
                }

                if (intent == null || intent.getAction() == null) {
                    return;
                }
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }

                if (intent.getAction().equals("ACTION_NOTIFY_LIVE")) {
                    ItemHome mItemHome = null;
                    try {
                        // A parcel that cannot be read is printed and treated as missing, which
                        // ends the handling below.
                        mItemHome = bundle.getParcelable("result");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (mItemHome == null) {
                        return;
                    }
                    ArrayList<ItemAuction> mListAuctions = mItemHome.getAuctions();
                    // Only the first auction of the item is shown; an empty or missing list shows
                    // nothing.
                    if (mListAuctions == null || mListAuctions.size() == 0) {
                        return;
                    }
                    ItemAuction mItemAuction = mListAuctions.get(0);

                    BaseActivity.this.showLiveNotifyDialog(isHappeningTV, mItemAuction, auctionListener);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_NOTIFY_LIVE");

        registerLocalReceiver(liveNotifyReceiver, intentFilter);
    }

    protected void setupCastButton() {
        ImageView casticon = findViewById(R.id.buttonCast);
        if (casticon == null) {
            return;
        }
        // The cast control is shown only from API 21; on older versions it is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            casticon.setVisibility(View.VISIBLE);
            casticon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // With a second display attached, the media route picker opens; otherwise
                        // the user is sent to the system cast settings.
                        if (isExternalDisplayConnected()) {
                            BaseActivity.this.showCastDialog();
                        } else {
                            Intent intent = new Intent(Settings.ACTION_CAST_SETTINGS);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Other API versions.
            casticon.setVisibility(View.GONE);
        }
    }

    public boolean isExternalDisplayConnected() {
        DisplayManager displayManager = (DisplayManager) this.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager == null) {
            return false;
        }

        // The built-in screen is always one of the listed displays, so any count above one means
        // an extra display is attached.
        return displayManager.getDisplays().length > 1;
    }

    public boolean isPanelShown() {
        return isPanelShown;
    }

    public void keepScreenOn() {
        AppLog.log("CHECK_KEEP_SCREEN", "keepScreenOn");
        // The flag stays on the window until removeKeepScreenOn clears it, even across overlay
        // changes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void loadBannerImage(ImageView bannerThumbnail) {
        if (bannerThumbnail == null) {
            return;
        }
        // Both this and loadActionBarLogo load the same config logo URL; the view is made visible
        // only when a non-blank URL exists.
        AppConfig appConfig = MyApplication.getInstance().getAppState().getAppConfig();
        if (appConfig == null || MyApplication.getInstance().isBlank(appConfig.getLogoUrl())) {
            return;
        }
        String url = appConfig.getLogoUrl();
        // Visibility is switched on right after the load request, so the view may show briefly
        // before the image arrives.
        MyApplication.getInstance().loadImageImmediate(this, bannerThumbnail, url);
        bannerThumbnail.setVisibility(View.VISIBLE);
    }

    protected void loadActionBarLogo() {
        ImageView imageIcon = findViewById(R.id.imageLogoActionbar);
        if (imageIcon == null) {
            return;
        }
        AppConfig appConfig = MyApplication.getInstance().getAppState().getAppConfig();
        if (appConfig == null || MyApplication.getInstance().isBlank(appConfig.getLogoUrl())) {
            return;
        }
        String url = appConfig.getLogoUrl();
        // Unlike loadBannerImage, this finds its ImageView by id in the activity layout instead of
        // taking it as a parameter.
        MyApplication.getInstance().loadImageImmediate(this, imageIcon, url);
        imageIcon.setVisibility(View.VISIBLE);
    }

    public void lockDrawer() {
        if (findViewById(R.id.drawer_layout) == null) {
            return;
        }
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // LOCK_MODE_LOCKED_CLOSED closes the drawer and blocks swiping it open; the show methods
        // use it while an overlay covers the screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void openUrl(String url) {
        if (MyApplication.getInstance().isBlank(url)) {
            return;
        }
        url = url.trim();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void hidePanel() {
        // The main content is made visible even when no panel exists, so this call also undoes a
        // hidden main view.
        View viewMain = findViewById(R.id.layoutMainContent);
        if (viewMain != null) {
            viewMain.setVisibility(View.VISIBLE);
        }
        if (panelFragment == null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The remove uses the slide-down animations, the reverse of the slide-up animations used
        // when the overlay was added.
        ft.setCustomAnimations(R.anim.slide_out_down, R.anim.slide_in_down);
        ft.remove(panelFragment);
        ft.commit();
        // The flag and reference are cleared right after commit, so a second hide call finds
        // nothing and only restores the main content.
        isPanelShown = false;
        panelFragment = null;
        unlockDrawer();
    }

    public void removeKeepScreenOn() {
        try {
            AppLog.log("CHECK_KEEP_SCREEN", "removeKeepScreenOn");
            // Clearing a flag that is not set is harmless; failures are logged under the same tag
            // as keepScreenOn.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            AppLog.log("CHECK_KEEP_SCREEN", "removeKeepScreenOn Exception");
            e.printStackTrace();
        }
    }

    public void hidePlayer() {
        View viewMain = findViewById(R.id.layoutMainContent);
        if (viewMain != null) {
            viewMain.setVisibility(View.VISIBLE);
        }
        if (playerFragment == null) {
            return;
        }
        // Same removal sequence as hidePanel but for the player overlay; onKeyUp tries this one
        // first.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_out_down, R.anim.slide_in_down);
        ft.remove(playerFragment);
        ft.commit();
        isPlayerShown = false;
        playerFragment = null;
        unlockDrawer();
    }

    public void hideSheet() {
        View viewMain = findViewById(R.id.layoutMainContent);
        if (viewMain != null) {
            viewMain.setVisibility(View.VISIBLE);
        }
        if (sheetFragment == null) {
            return;
        }
        // Same removal sequence for the sheet overlay; onKeyUp tries it after the player overlay.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_out_down, R.anim.slide_in_down);
        ft.remove(sheetFragment);
        ft.commit();
        isSheetShown = false;
        sheetFragment = null;
        unlockDrawer();
    }

    public void saveLogin(String username, String password, String userId, int loginType, String accessToken) {
        // All five values go to the private "CONFIG" preferences file; apply writes in the
        // background, so a read right after still sees the new values in memory.
        SharedPreferences preferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("USERNAME", username);
        editor.putString("PASSWORD", password);
        editor.putString("ACCESS_TOKEN", accessToken);
        editor.putString("USER_ID", userId);
        editor.putInt("LOGIN_TYPE", loginType);
        editor.apply();
    }

    public void applyActionBarColor() {
        View viewActionbar = findViewById(R.id.layoutActionbar);
        if (viewActionbar == null) {
            return;
        }

        AppConfig appConfig = MyApplication.getInstance().getAppState().getAppConfig();
        if (appConfig == null || MyApplication.getInstance().isBlank(appConfig.getActionbarColor())) {
            return;
        }
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; a value it cannot parse
        // throws IllegalArgumentException out of this method.
        String color = appConfig.getActionbarColor().trim();
        setViewBackgroundColor(viewActionbar, color);
        // if status bar color change supported
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Get the current window
            Window window = getWindow();

            // setStatusBarColor has an effect only when the window draws the system bar
            // backgrounds, so this flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            int argb = Color.parseColor(color);

            // Paint the status bar
            window.setStatusBarColor(argb);
        }
    }

    /**
     * Same color rule as applyActionBarColor but searched inside a given view, such as a
     * fragment's layout, and the status bar is left as it is.
     */
    public void applyActionBarColorTo(View targetView) {
        if (targetView == null) {
            return;
        }
        View viewActionbar = targetView.findViewById(R.id.layoutActionbar);
        if (viewActionbar == null) {
            return;
        }
        AppConfig appConfig = MyApplication.getInstance().getAppState().getAppConfig();
        if (appConfig == null || MyApplication.getInstance().isBlank(appConfig.getActionbarColor())) {
            return;
        }
        String color = appConfig.getActionbarColor().trim();
        setViewBackgroundColor(viewActionbar, color);
    }

    public void setViewBackgroundColor(View targetView, String color) {
        // A null view or blank color leaves the current background as it was.
        if (targetView == null || MyApplication.getInstance().isBlank(color)) {
            return;
        }
        int mColor = Color.parseColor(color);

        targetView.setBackgroundColor(mColor);
    }

    public void loadLeftMenuBackground() {
        View imageBackground = findViewById(R.id.imageBgLeftMenu);
        // The instanceof check also guards against a missing view, since findViewById then returns
        // null.
        if (imageBackground instanceof ImageView) {
            MyApplication.getInstance().loadResourceImage(this, R.drawable.bg_left_menu, (ImageView) imageBackground);
        }
    }

    public void setResultPending(boolean status) {
        resultPending = status;
    }

    public void applyMainBackground() {
        // Theme settings supply both the background image resource and the background color;
        // either target view may be missing from the layout.
        ThemeSettings ts = MyApplication.getInstance().getLocalStorage().getSettings();
        View imageBackground = findViewById(R.id.imageBgMain);
        if (imageBackground instanceof ImageView) {
            int resourceId = ts.getBackgroundRes();
            MyApplication.getInstance().loadResourceImage(this, resourceId, (ImageView) imageBackground);
        }
        View background = findViewById(R.id.layoutBackground);
        if (background == null) {
            return;
        }
        setViewBackgroundColor(background, ts.getBackgroundColor());
    }

    public void applyViewBackground(View mainView) {
        if (mainView == null) {
            return;
        }
        View background = mainView.findViewById(R.id.layoutBackground);
        if (background == null) {
            return;
        }
        // Applies only the theme color, not the background image, to a layout that was inflated
        // outside the activity's own content.
        setViewBackgroundColor(background, MyApplication.getInstance().getLocalStorage().getSettings().getBackgroundColor());
    }

    public void setTransparentStatusBar() {
        Window w = getWindow();

        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw under the status bar, which
        // becomes fully transparent; the translucent flag is cleared so it does not add its own
        // tint.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        w.setStatusBarColor(Color.TRANSPARENT);

        View viewActionbar = findViewById(R.id.layoutActionbar);
        if (viewActionbar == null) {
            return;
        }

        // "#00000000" has alpha zero, so the action bar becomes fully see-through over the content
        // behind it.
        setViewBackgroundColor(viewActionbar, "#00000000");

        // Only MainActivity and DetailTabTVActivity push their action bar down; example: with a 63
        // px status bar, topMargin becomes 63 so the bar starts right below it.
        if (getClass().getCanonicalName().equals(MainActivity.class.getCanonicalName())
                || getClass().getCanonicalName().equals(DetailTabTVActivity.class.getCanonicalName())) {
            int statusbarHeight = getStatusBarHeight();
            RelativeLayout.LayoutParams toolbarParams = (RelativeLayout.LayoutParams) viewActionbar.getLayoutParams();
            toolbarParams.topMargin = statusbarHeight;
            viewActionbar.setLayoutParams(toolbarParams);
        }
    }

    public void shareText(String textMessage) {
        // Null or empty text shows a toast instead of opening the share chooser.
        if (textMessage == null || textMessage.isEmpty()) {
            showToastResId(R.string.msg_empty_data);
            return;
        }
        androidx.core.app.ShareCompat.IntentBuilder.from(this)
                .setType("text/plain")
                .setText(textMessage)
                .setChooserTitle(getString(R.string.select_share_app))
                .startChooser();
    }

    public void shareNews(ItemNews itemNews) {
        // shareArticle is called with the article id before the share chooser opens; a null item
        // throws here.
        ApiHelper.shareArticle(this, itemNews.getId());
        shareText(itemNews.getShareLink());
    }

    @Override
    public void finish() {
        // Unregistering here, before onStop and onDestroy, stops broadcasts from arriving while
        // the activity is finishing.
        if (openReceiver != null) {
            try {
                unregisterReceiver(openReceiver);
                openReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.finish();
    }

    public void shareNewsToFacebook(ItemNews itemNews) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, itemNews.getShareLink());
        // Lists every activity that accepts plain-text ACTION_SEND and picks the first whose class
        // name contains the string in the check.
        List<ResolveInfo> resInfo = this.getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : resInfo) {
            if (info.activityInfo.name.contains("com.facebook")) {
                ActivityInfo activity = info.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                // With a match, the intent is made explicit to that component and started in a new
                // task; when nothing matches, the loop ends and the chooser below opens.
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shareIntent.setComponent(name);
                startActivity(shareIntent);
                return;
            }
        }

        startActivity(Intent.createChooser(shareIntent, getString(R.string.chooser_share_title)));
    }

    public void shareAppLink() {
        AppConfig appConfig = MyApplication.getInstance().getAppState().getAppConfig();
        if (appConfig == null || MyApplication.getInstance().isBlank(appConfig.getShareLink())) {
            return;
        }
        // shareApp runs only when the config has a non-blank share link, and always before the
        // chooser opens.
        ApiHelper.shareApp(this);
        shareText(appConfig.getShareLink());
    }

    public void showPanel(ItemNews newsItem) {
        if (newsItem == null) {
            return;
        }

        // Without a frameLayoutDialog in the layout, the panel is not shown and the flags stay
        // unchanged.
        FrameLayout frameLayoutDialog = findViewById(R.id.frameLayoutDialog);
        if (frameLayoutDialog == null) {
            return;
        }

        applyStatusBarMargin(frameLayoutDialog);

        // Unlike the player and sheet overlays, the panel leaves the main content visible and
        // takes no dismiss listener.
        isPanelShown = true;
        panelFragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("result", newsItem);
        panelFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
        ft.add(R.id.frameLayoutDialog, panelFragment);
        ft.commit();
        lockDrawer();
    }

    public FullScreenDialog showAlertDialog(boolean isCancelable, String title, String msg, String leftLabel, String rightLabel, NavigationListener listener) {
        // Dialogs from this method never close on an outside touch; only isCancelable controls the
        // back key.
        boolean cancel_on_touch_outside = false;
        FullScreenDialog dialog = createAlertDialog(isCancelable, cancel_on_touch_outside, title, msg, leftLabel, rightLabel, listener);

        return dialog;
    }

    public FullScreenDialog createAlertDialog(boolean isCancelable, boolean cancel_on_touch_outside, String title, String msg, String leftLabel, String rightLabel, NavigationListener listener) {
        // Returns null for a finishing or destroyed activity, so callers that keep the result must
        // check for null.
        if (isFinishing() || isDestroyed()) {
            return null;
        }
        FullScreenDialog dialog;
        dialog = new FullScreenDialog(this);

        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A fresh LayoutParams replaces the window's attributes, setting centered gravity and the
        // left-right animation style.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.gravity = Gravity.CENTER;
        wlp.windowAnimations = R.style.DialogAnimationLeftRight;
        dialog.getWindow().setAttributes(wlp);

        // The title feature has to be requested before setContentView, otherwise the framework
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(cancel_on_touch_outside);
        dialog.setContentView(R.layout.layout_dialog);
        final ScreenMetrics screenMetrics = new ScreenMetrics(this);

        // Width is nine tenths of the screen; example: a 1080 px wide screen gives a 972 px
        // dialog, with height following the content.
        dialog.getWindow().setLayout(screenMetrics.getWidth() * 9 / 10, WindowManager.LayoutParams.WRAP_CONTENT);

        final View main = dialog.findViewById(R.id.layoutRoot);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.textTitle);
        TextView txtDescription = (TextView) dialog.findViewById(R.id.textMessage);
        TextView buttonLeft = (TextView) dialog.findViewById(R.id.buttonLeft);
        TextView buttonRight = (TextView) dialog.findViewById(R.id.buttonRight);

        // Clipping to a rounded outline with a 15 px radius gives the dialog rounded corners
        // without a shaped background.
        main.setClipToOutline(true);
        main.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        15);
            }
        });

        if (!MyApplication.getInstance().isBlank(title)) {
            // A blank title leaves whatever text the layout defines for the title view.
            txtTitle.setText(title);
        }
        if (!MyApplication.getInstance().isBlank(msg)) {
            // The message is rendered as HTML, and LinkMovementMethod makes any links inside it
            // clickable.
            HtmlUtils.setHtmlText(msg, txtDescription);
            txtDescription.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // A blank label hides its button, so passing null for one side gives a single-button
        // dialog.
        if (MyApplication.getInstance().isBlank(leftLabel)) {
            buttonLeft.setVisibility(View.GONE);
        } else {
            buttonLeft.setText(leftLabel);
            buttonLeft.setVisibility(View.VISIBLE);
        }
        if (MyApplication.getInstance().isBlank(rightLabel)) {
            buttonRight.setVisibility(View.GONE);
        } else {
            buttonRight.setText(rightLabel);
            buttonRight.setVisibility(View.VISIBLE);
        }

        // The left button calls onNext and the right button calls onPrevious; example: in
        // showExitConfirm the left "close" does nothing and the right "exit" finishes the
        // activity.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onNext();
                }
            }
        });
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onPrevious();
                }
            }
        });
        // A failed show is printed and swallowed, and the dialog is still returned to the caller.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public void showNotification(String msg) {
        // Cancelable, single-button and without a listener, so closing it has no further effect.
        showAlertDialog(true, getString(R.string.notification), msg, getString(R.string.close), null, null);
    }

    public void showAlertDialogWithResIds(boolean isCancelable, int titleId, int descriptionId, int labelLeftId, int labelRightId, NavigationListener listener) {
        // A resource id of 0 becomes null, which hides the button or leaves the text as it is in
        // createAlertDialog.
        String title = titleId != 0 ? getString(titleId) : null;
        String description = descriptionId != 0 ? getString(descriptionId) : null;
        String labelLeft = labelLeftId != 0 ? getString(labelLeftId) : null;
        String labelRight = labelRightId != 0 ? getString(labelRightId) : null;
        showAlertDialog(isCancelable, title, description, labelLeft, labelRight, listener);
    }

    public void showErrorAndFinish(String msg) {
        // Not cancelable; the only button calls finish, so the user cannot stay on this screen.
        showAlertDialog(false, getString(R.string.notification), msg, getString(R.string.close), null, new NavigationListener() {
            public void onPrevious() {
            }

            public void onNext() {
                finish();
            }
        });
    }

    public void showExitConfirm() {
        showAlertDialogWithResIds(true, R.string.notification, R.string.exit_msg, R.string.close, R.string.exit, new NavigationListener() {

            public void onPrevious() {
                finish();
            }

            public void onNext() {
            }
        });
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        if (isPlayerShown) {
            if (playerFragment != null) {
                playerFragment.onActivityResult(arg0, arg1, arg2);
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity with the application; onDestroy removes it again.
        MyApplication.getInstance().addActivity(this);
        inAppNavigation = true;
        analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        // Both receivers are unregistered and reset so no broadcast reaches a destroyed activity;
        // errors such as an already-unregistered receiver are printed and ignored.
        if (openReceiver != null) {
            try {
                unregisterReceiver(openReceiver);
                openReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (liveNotifyReceiver != null) {
            try {
                unregisterReceiver(liveNotifyReceiver);
                liveNotifyReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            MyApplication.getInstance().removeActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        // Only a hint to the runtime to collect garbage; it may run later or not at all.
        System.gc();
        // Clears the application's main-running state when MainActivity itself is destroyed.
        if (getClass().getCanonicalName().equals(MainActivity.class.getCanonicalName())) {
            MyApplication.getInstance().getAppState().setMainRunning(false);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // One overlay closes per back-key release, in the order player, sheet, panel; with none
        // shown, the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPlayerShown) {
                if (playerFragment != null) {
                    hidePlayer();
                    return true;
                }
            }
            if (isSheetShown) {
                if (sheetFragment != null) {
                    hideSheet();
                    return true;
                }
            }
            if (isPanelShown) {
                if (panelFragment != null) {
                    hidePanel();
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set after super.onPause, so from here on live-notify broadcasts are ignored until the
        // next resume.
        isActivityPaused = true;
    }

    @Override
    protected void onResume() {
        // inAppNavigation is reset and the receiver registered before super.onResume, so
        // broadcasts are accepted as soon as the activity resumes.
        inAppNavigation = true;
        if (openReceiver == null) {
            registerOpenReceiver();
        }
        super.onResume();
        isActivityPaused = false;
        // The splash screen skips the key check; every other screen runs it on each resume.
        if (getClass().getCanonicalName().equals(SplashActivity.class.getCanonicalName())) {
            return;
        }
        checkAppError();
    }

    @Override
    protected void onStop() {
        // After an in-app launch through an openActivity method, the receiver is dropped;
        // otherwise it stays registered while the activity is stopped.
        if (!inAppNavigation) {
            if (openReceiver != null) {
                try {
                    unregisterReceiver(openReceiver);
                    openReceiver = null;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        super.onStop();
    }

    public void showKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        // Focus is requested first because SHOW_IMPLICIT asks for the keyboard on the focused
        // view; the request is only a hint.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void showLoadingWithResId(boolean isCancelable, int messsageId, BooleanResultListener listener) {
        // The resource must exist; getString throws for an unknown id.
        String message = getString(messsageId);
        showLoading(isCancelable, message, listener);
    }

    public void showLoading(boolean isCancelable, String message, BooleanResultListener listener) {
        // Skips showing once the activity is finishing or destroyed, because a dialog cannot be
        // attached to a dead window.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The existing dialog is dismissed, reconfigured and shown again, and the new cancel
        // listener replaces the previous one.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog.setCancelable(isCancelable);
            loadingDialog.setCanceledOnTouchOutside(false);
            TextView textMessage = (TextView) loadingDialog.findViewById(R.id.textMessage);
            // A blank message hides the text view, leaving only the progress layout.
            if (MyApplication.getInstance().isBlank(message)) {
                textMessage.setVisibility(View.GONE);
            } else {
                textMessage.setText(message);
                textMessage.setVisibility(View.VISIBLE);
            }
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface arg0) {
                    // Cancelling with the back key reports true to the listener; dismissLoading
                    // does not call it.
                    if (listener != null) {
                        listener.onResult(true);
                    }
                }
            });
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // First use: the dialog is built once with a transparent window and the loading layout,
        // then kept in loadingDialog for later calls.
        loadingDialog = new Dialog(this);
        if (loadingDialog.getWindow() != null)
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setCancelable(isCancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(R.layout.layout_loading);
        TextView textMessage = (TextView) loadingDialog.findViewById(R.id.textMessage);
        if (MyApplication.getInstance().isBlank(message)) {
            textMessage.setVisibility(View.GONE);
        } else {
            textMessage.setText(message);
            textMessage.setVisibility(View.VISIBLE);
        }
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface arg0) {
                if (listener != null) {
                    listener.onResult(true);
                }
            }
        });
        try {
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showPleaseWait(boolean isCancelable, BooleanResultListener listener) {
        // Shortcut for showLoading with the standard please-wait message.
        showLoadingWithResId(isCancelable, R.string.please_waiting, listener);
    }

    public void showPlayer(ItemNews newsItem, DismissListener listener) {
        // The item is stored as given, even when null; the fragment reads it from the "result"
        // argument.
        FrameLayout frameLayoutDialog = findViewById(R.id.frameLayoutDialog);
        if (frameLayoutDialog == null) {
            return;
        }

        applyStatusBarMargin(frameLayoutDialog);

        isPlayerShown = true;
        playerFragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("result", newsItem);
        playerFragment.setArguments(bundle);
        // The dismiss listener is handed to the fragment before the commit, so it is set when the
        // fragment starts.
        playerFragment.setDismissListener(listener);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
        ft.add(R.id.frameLayoutDialog, playerFragment);
        ft.commit();
        lockDrawer();
        final View viewMain = findViewById(R.id.layoutMainContent);
        if (viewMain == null) {
            return;
        }

        // Hiding the main content after transitionDelayMs (300 ms by default) keeps it visible
        // while the overlay slides up; hidePlayer shows it again.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                viewMain.setVisibility(View.GONE);
            }
        }, transitionDelayMs);
    }

    public void showLiveNotifyDialog(final boolean isHappeningTV, final ItemAuction mItemAuction, final AuctionListener auctionListener) {
        if (mItemAuction == null) {
            return;
        }

        // Marks in the app state that a live notification has been shown, before the dialog is
        // even built.
        MyApplication.getInstance().getAppState().setLiveNotifyShown(true);

        final FullScreenDialog dialog = new FullScreenDialog(this);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        final ScreenMetrics mScreenMetrics = new ScreenMetrics(this);
        WindowManager.LayoutParams mParentLayout = new WindowManager.LayoutParams();
        mParentLayout.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParentLayout.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParentLayout.gravity = Gravity.BOTTOM;
        // A dim amount of 0 together with clearing FLAG_DIM_BEHIND leaves the screen behind fully
        // visible.
        mParentLayout.dimAmount = 0.0f;

        mParentLayout.windowAnimations = R.style.DialogAnimationNotifyLive;
        dialog.getWindow().setAttributes(mParentLayout);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.layout_notify_live);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Width is 95 percent of the screen; example: 1080 px gives 1026 px, anchored at the
        // bottom.
        dialog.getWindow().setLayout(mScreenMetrics.getWidth() * 95 / 100, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView mTextTitle = (TextView) dialog.findViewById(R.id.textTitle);
        ImageView mImageThumbnail = (ImageView) dialog.findViewById(R.id.imageThumbnail);
        ImageView buttonPlay = (ImageView) dialog.findViewById(R.id.buttonPlay);
        ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonClose);
        View viewSpace = dialog.findViewById(R.id.viewSpace);
        // The spacer is shown only when the receiver was registered with isHappeningTV true.
        viewSpace.setVisibility(isHappeningTV ? View.VISIBLE : View.GONE);

        mTextTitle.setText(mItemAuction.getTitle());
        MyApplication.getInstance().loadImage(this, mImageThumbnail, mItemAuction.getImage());

        // Close calls onAuctionSelected and play calls onAuctionUpdated; both dismiss the dialog
        // first.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (auctionListener != null) {
                    auctionListener.onAuctionSelected(mItemAuction);
                }
            }
        });
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (auctionListener != null) {
                    auctionListener.onAuctionUpdated(mItemAuction);
                }
            }
        });

        // Unlike createAlertDialog, this show call is not checked for a finishing activity nor
        // wrapped in a try.
        dialog.show();
    }

    public FullScreenDialog showChoiceDialog(String title, final ArrayList<ChoiceItem> items, final int checkedItem, final ItemClickListener listener) {
        // A null list returns null with no dialog; an empty list still opens an empty sheet.
        if (items == null)
            return null;

        final FullScreenDialog dialog = new FullScreenDialog(this);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        final ScreenMetrics mScreenMetrics = new ScreenMetrics(this);
        WindowManager.LayoutParams mParentLayout = new WindowManager.LayoutParams();
        mParentLayout.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParentLayout.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParentLayout.gravity = Gravity.BOTTOM;

        mParentLayout.windowAnimations = R.style.DialogAnimationBottom;
        dialog.getWindow().setAttributes(mParentLayout);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.layout_simple_listview);

        // The list fills the screen width at the bottom and closes on an outside touch or the back
        // key.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        RecyclerView mRecyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        TextView lblTitle = (TextView) dialog.findViewById(R.id.textTitle);

        // A null title shows an empty header instead of failing.
        lblTitle.setText(title == null ? "" : title);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        SimpleAdapter adapter = new SimpleAdapter(this, items);

        // checkedItem marks the first highlighted row; a tap moves the highlight, dismisses the
        // dialog and then calls the listener.
        adapter.setSelectedPosition(checkedItem);
        adapter.setOnItemClickListener(new SimpleAdapter.SimpleItemClickListener() {
            @Override
            public void onItemClick(final ChoiceItem item, final int position) {
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();

                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });
        // The adapter is attached last, after its selection and click listener are set.
        mRecyclerView.setAdapter(adapter);

        dialog.show();
        return dialog;
    }

    public void showSheet(ItemNews newsItem, DismissListener listener) {
        // Like showPlayer but for the sheet overlay; frameLayoutDialog is required, and the main
        // content is hidden after the same delay.
        FrameLayout frameLayoutDialog = findViewById(R.id.frameLayoutDialog);
        if (frameLayoutDialog == null) {
            return;
        }

        applyStatusBarMargin(frameLayoutDialog);

        isSheetShown = true;
        sheetFragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("result", newsItem);
        sheetFragment.setArguments(bundle);
        sheetFragment.setDismissListener(listener);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
        ft.add(R.id.frameLayoutDialog, sheetFragment);
        ft.commit();
        lockDrawer();

        final View viewMain = findViewById(R.id.layoutMainContent);
        if (viewMain == null) {
            return;
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                viewMain.setVisibility(View.GONE);
            }
        }, transitionDelayMs);

    }

    public void showCastDialog() {
        // Requires a mediaRouteButton in the layout; setupCastButton calls this when an external
        // display is present.
        MediaRouteButton mediaRouteButton = (MediaRouteButton) findViewById(R.id.mediaRouteButton);
        if (mediaRouteButton == null) {
            return;
        }
        mediaRouteButton.showDialog();
    }

    public void showToastResId(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    public int getStatusBarHeight() {
        // Reads the platform's status_bar_height dimension; if the resource cannot be found the
        // result stays 0 and no margin is added.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId != 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void showToast(String message) {
        // Concatenating with "" turns a null message into the text "null" instead of failing.
        Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();
    }
}
