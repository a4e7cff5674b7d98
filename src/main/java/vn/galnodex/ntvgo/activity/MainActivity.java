/*
 * Runs the app's main screen: a five-tab ViewPager (home, news, TV, radio, video), a start-side
 * drawer whose category menu is fetched from the "home/menu" endpoint, a header with weather,
 * search and livestream controls, and drawer account actions for login, register, logout, dark
 * mode and background radio. onCreate drives setup in a fixed order. initViews binds views and
 * starts auto-login. handleIntentExtras builds the pager and loads the menu, optionally opening a
 * news item or TV channel passed in the launch intent. setupListeners wires the buttons. Page
 * changes go through selectTab, which tracks currentFragment. The utility MenuFragment and the
 * inherited player, sheet and panel overlays decide how the back key is handled.
 */
package vn.galnodex.ntvgo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import app.news.adapter.ExpandableMenuAdapter;
import app.news.adapter.TabPagerAdapter2;
import app.comment.HomeCategoryTabFragment;
import app.comment.HomeFragment;
import app.comment.HomeTabFragment;
import app.comment.LiveTvFragment;
import app.home.callbacks.AuctionListener;
import app.home.callbacks.DismissListener;
import app.home.callbacks.NavigationListener;
import app.theme.ThemePalette;
import app.theme.ThemeSettings;
import app.menu.MenuFragment;
import app.common.WeatherSdk;

import org.json.JSONObject;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.app.AppLog;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.app.PermissionChecker;
import vn.galnodex.ntvgo.model.ConfigInfo;
import vn.galnodex.ntvgo.model.ItemAuction;
import vn.galnodex.ntvgo.model.ItemHomeCategory;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.model.ItemWeather;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.service.ApiClient.ApiCallback;
import vn.galnodex.ntvgo.service.FcmRegistrar;
import vn.galnodex.ntvgo.util.ApiHelper;
import vn.galnodex.ntvgo.util.ApiJsonParser;
import vn.galnodex.ntvgo.util.AppSettings;
import vn.galnodex.ntvgo.util.HtmlUtils;
import vn.galnodex.ntvgo.util.ScreenMetrics;
import vn.galnodex.ntvgo.util.ViewOutlines;

/**
 * Exposes itself through a static reference set in onCreate and cleared in onDestroy. It relies on
 * BaseActivity for showPlayer, showSheet, hidePanel, the overlay flags and fragments, and the
 * dialog and navigation helpers it calls.
 */
@SuppressLint("SourceLockedOrientationActivity")
public class MainActivity extends BaseActivity {
    /**
     * Holds the live activity between onCreate and onDestroy. It is null before the first onCreate
     * and after destruction, so callers of getInstance must check for null.
     */
    private static MainActivity instance;
    private TextView logoutButton;
    private ImageView searchButton;
    private ImageView livestreamButton;
    private LinearLayout categoryLayout;
    private LinearLayout castSearchLayout;
    private LinearLayout weatherLayout;
    private ScreenMetrics displayHelper;
    /**
     * Weather passed in the launch intent under "WEATHER". It stays null when the activity starts
     * without extras, and showWeather then does nothing.
     */
    private ItemWeather weather;
    private ImageView menuButton;
    private ImageView utilityButton;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout loginLayout;
    private ExpandableListView leftMenuList;
    /**
     * Created on the first loadLeftMenu call and reused afterwards. A later load cancels the
     * earlier request before issuing a new one.
     */
    private ApiClient menuService;
    private ProgressBar leftMenuProgress;
    private TextView leftMenuNotify;
    private View tabLine;
    /**
     * Only touched by stopAuctionTimer, which cancels it and resets it to null.
     */
    private Timer auctionTimer;
    /**
     * Pager pages in the order built by setupViewPager. An index here equals the pager position,
     * and openCategory, showAuction, closeUtilityDialog and onResume hard-code positions against
     * this order, with TV at 2.
     */
    private ArrayList<Fragment> fragments;
    private TabPagerAdapter2 pagerAdapter;
    /**
     * The TV tab at pager position 2. Intent handling, auctions and the resume and close paths
     * address it directly.
     */
    private HomeTabFragment liveFragment;
    /**
     * The page most recently passed to selectTab. It stays null until the first page selection.
     */
    private Fragment currentFragment;
    /**
     * Non-null only while a utility MenuFragment is attached. The back key handler and onResume
     * check it.
     */
    private MenuFragment utilityDialog;
    private RelativeLayout leftMenuLayout;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private TextView weatherText;
    /**
     * Stays true until the first selectTab call ends. While it is true, selectTab skips its
     * immediate orientation changes and lockOrientationForFragment schedules the delayed one.
     */
    private boolean firstSelection = true;
    private boolean dialogOpen = false;
    /**
     * Follows the utility menu's back stack. When it is false, onKeyUp hands every key, including
     * back, to the superclass untouched.
     */
    private boolean canGoBack = true;

    /**
     * Only the first page selection reaches the delayed orientation choice, because selectTab
     * clears firstSelection right after calling this. After 1500 ms the check uses whatever
     * currentFragment is by then, not the page selected at call time. A HomeTabFragment (TV or
     * radio) allows sensor rotation, and any other page is held in portrait.
     */
    private void lockOrientationForFragment() {
        if (!this.firstSelection) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.this.currentFragment == null) {
                    return;
                }
                if (MainActivity.this.currentFragment instanceof HomeTabFragment) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }, 1500L);
    }

    /**
     * Posts to the main thread so auth callbacks from any thread can call it. Passing false always
     * hides the button. Passing true shows it only when the current user's config enables
     * livestreaming.
     */
    private void updateLivestreamButton(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 8 and 0 are View.GONE and View.VISIBLE. The button starts hidden and becomes
                // visible only for an enabled config.
                int visibility = 8;
                if (!show) {
                    livestreamButton.setVisibility(View.GONE);
                    return;
                }
                ConfigInfo config = MyApplication.getInstance().getUserManager().getCurrentUser();
                ImageView imageView = livestreamButton;
                if (config.isLivestreamEnabled()) {
                    visibility = 0;
                }
                imageView.setVisibility(visibility);
            }
        });
    }

    /**
     * Returns null before the first onCreate and after onDestroy.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * When offline it shows the network-error notice and sends no request. Otherwise it shows the
     * spinner and fetches "home/menu". A failure shows the network notice. A success parses on the
     * main thread, hides the notice, and hides the spinner 500 ms later.
     */
    private void loadLeftMenu() {
        if (!MyApplication.getInstance().isNetworkConnected()) {
            showLeftMenuMessage(true, null);
            return;
        }
        this.leftMenuProgress.setVisibility(View.VISIBLE);
        if (this.menuService == null) {
            this.menuService = new ApiClient(this);
        } else {
            // The client is reused, so the previous request is cancelled before the new one is
            // sent.
            this.menuService.cancel();
        }
        this.menuService.requestAsync(false, ApiHelper.buildUrl("home/menu"), null, new ApiCallback() {
            @Override
            public void onFailure(int errorCode) {
                // Drops the response once the activity is finishing or destroyed, so no drawer
                // views of a dead activity are touched.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Any failure code is shown as a network error, and the errorCode value is not
                // inspected.
                showLeftMenuMessage(true, null);
            }

            @Override
            public void onSuccess(int statusCode, final String data) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Parsing and every view change are moved onto the main thread, whichever thread
                // delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parseLeftMenu(data);
                        leftMenuNotify.setVisibility(View.GONE);
                        // The spinner stays visible for 500 ms after the list is filled, then
                        // disappears.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                leftMenuProgress.setVisibility(View.GONE);
                            }
                        }, 500L);
                    }
                });
            }
        });
    }

    /**
     * Turns the menu response into drawer content. Null or empty text, and text that does not
     * parse as a JSON object, show the generic no-data notice. A body whose "status" is not 200
     * shows its "msg", or the no-data text when "msg" is empty. Only a 200 body has its "result"
     * array turned into categories and a new adapter.
     */
    private void parseLeftMenu(String data) {
        if (MyApplication.getInstance().isNullOrEmpty(data)) {
            showLeftMenuMessage(false, null);
            return;
        }
        String jsonText = data.trim();
        JSONObject root = ApiJsonParser.parseObject(jsonText);
        if (root == null) {
            showLeftMenuMessage(false, null);
        } else if (ApiJsonParser.readInt(root, "status") != 200) {
            showLeftMenuMessage(false, ApiJsonParser.readString(root, "msg"));
        } else {
            // A null category list returns without changing the list. The caller then still hides
            // the notice and spinner, so no message appears.
            final ArrayList<ItemHomeCategory> categories = ApiJsonParser.parseHomeCategories(ApiJsonParser.readArray(root, "result"));
            if (categories == null) {
                return;
            }
            final ExpandableMenuAdapter adapter = new ExpandableMenuAdapter(this, categories);
            this.leftMenuList.setAdapter(adapter);
            // Any child tap closes the drawer if it is open. Returning true in both branches marks
            // the tap as handled.
            this.leftMenuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View clickedView, int groupPosition, int childPosition, long id) {
                    // 8388611 is Gravity.START, the edge the drawer is attached to. The same value
                    // is used for every drawer open, close and check in this class.
                    if (MainActivity.this.drawerLayout.isDrawerOpen(8388611)) {
                        MainActivity.this.drawerLayout.closeDrawers();
                        return true;
                    }
                    return true;
                }
            });
            // Resizes the list height before navigating. Returning true tells ExpandableListView
            // the click was handled, so its own expand and collapse handling is skipped. The
            // category is looked up by group position, so adapter groups must match the list
            // order.
            this.leftMenuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View clickedView, int groupPosition, long id) {
                    resizeListForGroup(parent, groupPosition);
                    ItemHomeCategory category = (ItemHomeCategory) categories.get(groupPosition);
                    if (MainActivity.this.drawerLayout.isDrawerOpen(8388611)) {
                        MainActivity.this.drawerLayout.closeDrawers();
                    }
                    openCategory(category);
                    return true;
                }
            });
            // The first size covers only the group headers, as if every group were collapsed.
            measureLeftMenuList(this.leftMenuList);
        }
    }

    /**
     * Called from onPageSelected for every page change, including the one caused by
     * setupViewPager's initial setCurrentItem(2). It swaps the header between cast/search and
     * weather, lets the outgoing TV or radio page refresh, then starts the incoming page. TV,
     * radio and live pages keep the screen on, while category and home pages release it.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void selectTab(int position) {
        // On later selections portrait is forced first. Only the HomeTabFragment branch below
        // loosens it back to sensor rotation. On the first selection both steps are skipped in
        // favour of the delayed choice.
        if (!this.firstSelection) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setDialogOpen(true);
        // Both category tabs (news and video) show the cast/search bar, and every other tab shows
        // the weather block.
        if (this.fragments.get(position) instanceof HomeCategoryTabFragment) {
            setCastSearchVisible(true);
        } else {
            setCastSearchVisible(false);
        }
        // Still the outgoing page at this point, since currentFragment is replaced only below.
        Fragment fragment = this.currentFragment;
        if (fragment != null && (fragment instanceof HomeTabFragment)) {
            ((HomeTabFragment) this.currentFragment).refreshCurrentTab();
        }
        this.currentFragment = this.fragments.get(position);
        Fragment fragment2 = this.currentFragment;
        if (fragment2 instanceof HomeCategoryTabFragment) {
            // Category pages start their own loading each time they are selected.
            removeKeepScreenOn();
            ((HomeCategoryTabFragment) fragment2).startLoading();
        } else if (fragment2 instanceof HomeTabFragment) {
            keepScreenOn();
            HomeTabFragment homeTabFragment = (HomeTabFragment) fragment2;
            homeTabFragment.setAutoPlay(true);
            // TV and radio pages resume autoplay and are told they are visible.
            homeTabFragment.onShown();
            if (!this.firstSelection) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        } else if (fragment2 instanceof LiveTvFragment) {
            keepScreenOn();
            ((LiveTvFragment) fragment2).checkRefresh();
        } else if ((fragment2 instanceof HomeFragment) ) {
            removeKeepScreenOn();
            ((HomeFragment) fragment2).startLoading();
        }
        // Called before firstSelection is cleared, so it only schedules work on the very first
        // selection.
        lockOrientationForFragment();
        this.firstSelection = false;
    }

    /**
     * Needs the views bound by initViews and is called after handleIntentExtras, so
     * currentFragment and the pager already exist when the listeners run.
     */
    private void setupListeners() {
        // Toggles the start-side drawer.
        this.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.this.drawerLayout.isDrawerOpen(8388611)) {
                    MainActivity.this.drawerLayout.closeDrawers();
                } else {
                    MainActivity.this.drawerLayout.openDrawer(8388611);
                }
            }
        });
        this.utilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.showUtilityDialog();
            }
        });
        // Search uses the category selected in the current category tab when one exists, else a
        // placeholder with id -1. It opens SearchActivity with IS_SEARCH set, and its result
        // returns under request code 189 in onActivityResult.
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                ItemHomeCategory category;
                Fragment fragment = MainActivity.this.currentFragment;
                if (fragment instanceof HomeCategoryTabFragment) {
                    category = ((HomeCategoryTabFragment) fragment).getSelectedCategory();
                } else {
                    category = null;
                }
                if (category == null) {
                    category = new ItemHomeCategory(-1, 1, "", "", "", "", "", "", "", "", "", false, 0);
                }
                bundle.putBoolean("IS_SEARCH", true);
                bundle.putParcelable("result", category);
                MainActivity.this.openActivityWithBundleForResult(SearchActivity.class, bundle, 189);
            }
        });
        TextView loginButton = (TextView) findViewById(R.id.buttonLogin);
        TextView registerButton = (TextView) findViewById(R.id.buttonRegister);
        // Closes the drawer, then waits 300 ms before pausing autoplay and showing the login
        // player. On a successful login the drawer's account section is refreshed. The livestream
        // button follows the login flag, and dismissing the player resumes autoplay.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.this.drawerLayout.isDrawerOpen(8388611)) {
                    MainActivity.this.drawerLayout.closeDrawers();
                }
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.setLiveFragmentActive(false);
                        MainActivity.this.showPlayer(null, new DismissListener() {
                            @Override
                            public void onStateChanged(boolean loggedIn) {
                                if (loggedIn) {
                                    MainActivity.this.updateLoginState();
                                }
                                MainActivity.this.updateLivestreamButton(loggedIn);
                            }

                            @Override
                            public void onDismiss() {
                                MainActivity.this.setLiveFragmentActive(true);
                            }
                        });
                    }
                }, 300L);
            }
        });
        // Same flow as login, but it opens the sheet overlay instead of the player.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.this.drawerLayout.isDrawerOpen(8388611)) {
                    MainActivity.this.drawerLayout.closeDrawers();
                }
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.setLiveFragmentActive(false);
                        MainActivity.this.showSheet(null, new DismissListener() {
                            @Override
                            public void onStateChanged(boolean loggedIn) {
                                if (loggedIn) {
                                    MainActivity.this.updateLoginState();
                                }
                                MainActivity.this.updateLivestreamButton(loggedIn);
                            }

                            @Override
                            public void onDismiss() {
                                MainActivity.this.setLiveFragmentActive(true);
                            }
                        });
                    }
                }, 300L);
            }
        });
        // The logout button also acts as login when no user is stored. In that case it opens the
        // player after closing the drawer, without pausing autoplay first. With a user, it asks
        // for confirmation before signing out.
        this.logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.getInstance().getUserManager().getCurrentUser() == null) {
                    if (MainActivity.this.drawerLayout.isDrawerOpen(8388611)) {
                        MainActivity.this.drawerLayout.closeDrawers();
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.showPlayer(null, new DismissListener() {
                                @Override
                                public void onStateChanged(boolean loggedIn) {
                                    if (loggedIn) {
                                        MainActivity.this.updateLoginState();
                                    }
                                    MainActivity.this.updateLivestreamButton(loggedIn);
                                }

                                @Override
                                public void onDismiss() {
                                    MainActivity.this.setLiveFragmentActive(true);
                                }
                            });
                        }
                    }, 300L);
                    return;
                }
                // Logout runs from onPrevious, and onNext does nothing.
                MainActivity.this.showAlertDialogWithResIds(true, R.string.notification, R.string.logout_msg, R.string.close, R.string.exit, new NavigationListener() {
                    @Override
                    public void onPrevious() {
                        // Clears the in-memory user, then the saved credentials, refreshes the
                        // drawer, closes it and signs out of Firebase. A Facebook session, if
                        // present, has its permissions revoked with DELETE /me/permissions/, and
                        // LoginManager logs out once that request completes, whatever the
                        // response.
                        MyApplication.getInstance().getUserManager().setCurrentUser(null);
                        MainActivity.this.saveLogin(null, null, "", -1, null);
                        MainActivity.this.updateLoginState();
                        if (MainActivity.this.drawerLayout.isDrawerOpen(8388611)) {
                            MainActivity.this.drawerLayout.closeDrawers();
                        }
                        FirebaseAuth.getInstance().signOut();
                        if (AccessToken.getCurrentAccessToken() == null) {
                            return;
                        }
                        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                LoginManager.getInstance().logOut();
                            }
                        }).executeAsync();
                    }

                    @Override
                    public void onNext() {
                    }
                });
            }
        });
        // Both switches get their stored values before their listeners are attached, so these
        // setChecked calls trigger no listener and apply no theme.
        final SwitchCompat darkModeSwitch = (SwitchCompat) findViewById(R.id.switchDarkMode);
        final SwitchCompat backgroundSwitch = (SwitchCompat) findViewById(R.id.switchBackgroundRadio);
        TextView shareAppButton = (TextView) findViewById(R.id.buttonShareApp);
        shareAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAppLink();
            }
        });
        backgroundSwitch.setChecked(AppSettings.isBackgroundRadioEnabled(this));
        darkModeSwitch.setChecked(AppSettings.isDarkModeEnabled(this));
        darkModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the choice, applies the matching palette, then restyles the activity
                // chrome and every page 600 ms later through refreshFragments.
                AppSettings.setDarkMode(MainActivity.this, isChecked);
                int theme = isChecked ? ThemePalette.DARK_THEME : ThemePalette.LIGHT_THEME;
                MyApplication.getInstance().getThemeManager().applyTheme(theme);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.refreshFragments();
                    }
                }, 600L);
            }
        });
        backgroundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.setBackgroundRadio(MainActivity.this, isChecked);
            }
        });
        // With no user it shows a login prompt. A user without livestream rights has the button
        // hidden. Otherwise the button is disabled for the 300 ms before LivestreamActivity opens
        // under request code 104, which blocks repeated taps during the delay, and is enabled
        // again afterwards.
        this.livestreamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigInfo config = MyApplication.getInstance().getUserManager().getCurrentUser();
                if (config == null) {
                    showNotification(getString(R.string.msg_require_login));
                } else if (!config.isLivestreamEnabled()) {
                    livestreamButton.setVisibility(View.GONE);
                } else {
                    livestreamButton.setEnabled(false);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openActivityForResult(LivestreamActivity.class, 104);
                            livestreamButton.setEnabled(true);
                        }
                    }, 300L);
                }
            }
        });
    }

    /**
     * Without extras it only builds the pager and loads the menu. With extras it reads weather
     * from "WEATHER" and a news item from "result", shows the weather, and schedules the news item
     * for one second later. setupViewPager runs synchronously below, so the pages exist when the
     * delayed task runs.
     */
    private void handleIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            setupViewPager();
            loadLeftMenu();
            return;
        }
        this.displayHelper = new ScreenMetrics(this);
        this.weather = (ItemWeather) bundle.getParcelable("WEATHER");
        final ItemNews news = (ItemNews) bundle.getParcelable("result");
        showWeather();
        if (news != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && !isDestroyed()) {
                        MainActivity.this.setResultPending(true);
                        String type = news.getType();
                        // A "live" item turns off TV autoplay and scrolls the TV page to the
                        // item's category and channel. The channel id comes from Integer.parseInt
                        // of the item id, which throws on non-numeric text outside the try below.
                        if (type != null && type.equals("live")) {
                            if (MainActivity.this.liveFragment != null) {
                                MainActivity.this.liveFragment.setAutoPlay(false);
                            }
                            MainActivity.this.liveFragment.scrollToChannel(news.getCategoryId(), Integer.parseInt(news.getId()));
                            return;
                        }
                        // Exceptions thrown while opening the detail screen are printed and
                        // swallowed.
                        try {
                            MainActivity.this.openDetail(news);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }, 1000L);
        }
        setupViewPager();
        loadLeftMenu();
    }

    /**
     * Builds five pages in the fixed order home, news, TV, radio, video, with a parallel title
     * list. TabLayout creates one tab per page, and setupTabIcons then decorates them. The page
     * listener is registered before setCurrentItem(2, false), so opening on the TV tab already
     * goes through selectTab as the first selection.
     */
    private void setupViewPager() {
        this.fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        this.fragments.add(new HomeFragment());
        titles.add(getString(R.string.home));
        Fragment newsFragment = new HomeCategoryTabFragment();
        Bundle newsArgs = new Bundle();
        newsArgs.putString("type", "news");
        newsFragment.setArguments(newsArgs);
        this.fragments.add(newsFragment);
        titles.add(getString(R.string.news));
        this.liveFragment = new HomeTabFragment();
        Bundle liveArgs = new Bundle();
        // fragments.size() is read before the add, so the TV page receives TAB_POSITION 2, its own
        // index.
        liveArgs.putInt("TAB_POSITION", this.fragments.size());
        liveArgs.putString("type", "live");
        this.liveFragment.setArguments(liveArgs);
        this.fragments.add(this.liveFragment);
        titles.add(getString(R.string.tv));
        Fragment radioFragment = new HomeTabFragment();
        Bundle radioArgs = new Bundle();
        // Likewise the radio page receives 3.
        radioArgs.putInt("TAB_POSITION", this.fragments.size());
        radioArgs.putString("type", "radio");
        radioFragment.setArguments(radioArgs);
        this.fragments.add(radioFragment);
        titles.add(getString(R.string.radio));
        Fragment videoFragment = new HomeCategoryTabFragment();
        Bundle videoArgs = new Bundle();
        videoArgs.putString("type", "video");
        videoFragment.setArguments(videoArgs);
        this.fragments.add(videoFragment);
        titles.add(getString(R.string.videos));
        this.pagerAdapter = new TabPagerAdapter2(getSupportFragmentManager(), this.fragments, titles);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
            }

            @Override
            public void onPageSelected(int position) {
                MainActivity.this.selectTab(position);
            }
        });
        setupTabIcons();
        // Opens on the TV tab. The move from position 0 fires onPageSelected, and so selectTab(2).
        this.viewPager.setCurrentItem(2, false);
    }

    /**
     * Binds views, applies background and tab colours, and sets up the drawer toggle and the
     * drawer width. It rounds the menu and utility buttons, shows the stored login state, then
     * starts auto-login, which updates the drawer and livestream button the same way the manual
     * login flow does.
     */
    private void initViews() {
        setTransparentStatusBar();
        applyMainBackground();
        this.viewPager = (ViewPager) findViewById(R.id.viewPager);
        this.tabLayout = (TabLayout) findViewById(R.id.tabMain);
        this.leftMenuLayout = (RelativeLayout) findViewById(R.id.layoutMainLeft);
        this.leftMenuNotify = (TextView) findViewById(R.id.textNotifyLeftMenu);
        this.leftMenuList = (ExpandableListView) findViewById(R.id.expandableListView);
        this.leftMenuProgress = (ProgressBar) findViewById(R.id.progressBarLeftMenu);
        this.loginLayout = (LinearLayout) findViewById(R.id.layoutLogin);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.menuButton = (ImageView) findViewById(R.id.imageMenu);
        this.utilityButton = (ImageView) findViewById(R.id.buttonUtility);
        this.logoutButton = (TextView) findViewById(R.id.buttonLogout);
        this.categoryLayout = (LinearLayout) findViewById(R.id.layoutCategory);
        this.weatherLayout = (LinearLayout) findViewById(R.id.layoutWeather);
        this.castSearchLayout = (LinearLayout) findViewById(R.id.layoutCastSearch);
        // The weather block starts visible and the cast/search bar hidden. selectTab swaps them
        // per tab.
        this.weatherLayout.setVisibility(View.VISIBLE);
        this.castSearchLayout.setVisibility(View.GONE);
        this.weatherText = (TextView) findViewById(R.id.textWeather);
        this.searchButton = (ImageView) findViewById(R.id.buttonSearch);
        this.livestreamButton = (ImageView) findViewById(R.id.buttonLivestream);
        this.tabLine = findViewById(R.id.viewLineTabMain);
        // The tab divider is hidden (8) in dark mode and shown (0) otherwise.
        this.tabLine.setVisibility(AppSettings.isDarkModeEnabled(this) ? 8 : 0);
        updateTabBackground();
        loadActionBarLogo();
        loadLeftMenuBackground();
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Opening or closing the drawer invalidates the options menu so it is rebuilt for the new
        // state.
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }
        };
        this.drawerLayout.addDrawerListener(this.drawerToggle);
        this.drawerToggle.syncState();
        // Fixes the drawer at four fifths of the screen width.
        updateLeftMenuWidth();
        ViewOutlines.Companion companion = ViewOutlines.instance;
        companion.setRoundedCorners(this, this.menuButton, R.dimen.dimen_3);
        companion.setRoundedCorners(this, this.utilityButton, R.dimen.dimen_3);
        updateLoginState();
        ApiHelper.autoLogin(this, new DismissListener() {
            @Override
            public void onStateChanged(boolean loggedIn) {
                if (loggedIn) {
                    updateLoginState();
                }
                updateLivestreamButton(loggedIn);
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Does nothing without weather data. The location falls back to the region when empty, and
     * temperature and place are rendered as two HTML lines. The icon is loaded and shown only when
     * its URL is non-empty, and hidden otherwise.
     */
    private void showWeather() {
        ItemWeather itemWeather = this.weather;
        if (itemWeather != null) {
            TextView weatherText = (TextView) findViewById(R.id.textWeather);
            String location = itemWeather.getLocation();
            if (MyApplication.getInstance().isNullOrEmpty(location)) {
                location = this.weather.getRegion();
            }
            String content = weather.getTemperature() + "<br/>" + location;
            HtmlUtils.setHtmlText(content, weatherText);
            ImageView weatherImage = (ImageView) findViewById(R.id.imgWeather);
            if (!MyApplication.getInstance().isNullOrEmpty(weather.getIconUrl())) {
                MyApplication.getInstance().loadImage(this, weatherImage, weather.getIconUrl());
                weatherImage.setVisibility(View.VISIBLE);
            } else {
                weatherImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only TV and radio pages (HomeTabFragment) have autoplay toggled. Any other current page, or
     * none, is left alone.
     */
    private void setLiveFragmentActive(boolean isActive) {
        Fragment fragment = this.currentFragment;
        if (fragment == null) {
            return;
        }
        if (fragment instanceof HomeTabFragment) {
            ((HomeTabFragment) fragment).setAutoPlay(isActive);
        }
    }

    /**
     * Asks for POST_NOTIFICATIONS only on API 33 and above, where it is a runtime permission, and
     * only if it is not already granted. The grant result is ignored. registerForActivityResult
     * must be called before the activity is STARTED, which holds because only onCreate calls this.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT < 33) {
            return;
        }
        if (PermissionChecker.INSTANCE.hasPermission(this, "android.permission.POST_NOTIFICATIONS")) {
            return;
        }
        // The result is not needed here
        registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), results -> {
        }).launch(new String[]{"android.permission.POST_NOTIFICATIONS"});
    }

    /**
     * Sets the drawer to 4/5 of the current screen width, for example 1080 px gives 864 px. It
     * runs at start and on every configuration change so the width follows rotation.
     */
    private void updateLeftMenuWidth() {
        if (this.leftMenuLayout == null) {
            this.leftMenuLayout = (RelativeLayout) findViewById(R.id.layoutMainLeft);
        }
        DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) this.leftMenuLayout.getLayoutParams();
        lp.width = (new ScreenMetrics(this).getWidth() * 4) / 5;
        this.leftMenuLayout.setLayoutParams(lp);
    }

    /**
     * Computes the list height the clicked group would produce if it toggled. Every header is
     * counted. Children are added for groups that are expanded and not clicked, plus the clicked
     * group when it is collapsed. For example, three 50 px headers with clicked collapsed group 1
     * holding two 40 px children and 1 px dividers give 150 + 80 + 2 = 232.
     */
    private void resizeListForGroup(ExpandableListView listView, int position) {
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        int height = 0;
        // 1073741824 is MeasureSpec.EXACTLY, so each row is measured at the list's current width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), 1073741824);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View groupItem = adapter.getGroupView(i, false, null, listView);
            // A height spec of 0 is MeasureSpec.UNSPECIFIED, letting each row report its natural
            // height.
            groupItem.measure(desiredWidth, 0);
            height += groupItem.getMeasuredHeight();
            if ((listView.isGroupExpanded(i) && i != position) || (!listView.isGroupExpanded(i) && i == position)) {
                for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                    View childItem = adapter.getChildView(i, j, false, null, listView);
                    childItem.measure(desiredWidth, 0);
                    height += childItem.getMeasuredHeight();
                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers are counted only between groups, and child rows add none.
        int totalDivider = listView.getDividerHeight() * (adapter.getGroupCount() - 1);
        int totalHeight = height + totalDivider;
        // A total under 10 px becomes 200. For example, no groups with a 2 px divider gives -2,
        // which becomes 200.
        if (totalHeight < 10) {
            totalHeight = 200;
        }
        params.height = totalHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * The colour comes from theme settings as a string. Color.parseColor throws
     * IllegalArgumentException for malformed values.
     */
    private void updateTabBackground() {
        ThemeSettings settings = MyApplication.getInstance().getThemeManager().getSettings();
        this.tabLayout.setBackgroundColor(Color.parseColor(settings.getTabBackgroundColor()));
    }

    /**
     * The icon and title arrays are indexed by tab position, so their five entries must follow
     * setupViewPager's order. An existing custom view is reused, so a rerun after a theme change
     * restyles the tabs in place instead of inflating new ones.
     */
    private void setupTabIcons() {
        int[] icons = {
                R.drawable.item_tab_home,
                R.drawable.item_tab_news,
                R.drawable.item_tab_live,
                R.drawable.item_tab_radio,
                R.drawable.item_tab_video
        };
        int[] darkIcons = {
                R.drawable.item_tab_home_dark,
                R.drawable.item_tab_news_dark,
                R.drawable.item_tab_live_dark,
                R.drawable.item_tab_radio_dark,
                R.drawable.item_tab_video_dark
        };
        if (AppSettings.isDarkModeEnabled(this)) {
            icons = darkIcons;
        }
        final int[] titles = {
                R.string.home, R.string.news, R.string.tv, R.string.radio, R.string.videos
        };
        ThemeSettings theme = MyApplication.getInstance().getThemeManager().getSettings();
        String normalColor = theme.getTabTextColor();
        String selectedColor = theme.getSelectedTextColor();
        // The negated state_selected attribute matches unselected tabs, giving them the normal
        // colour, while selected tabs get the selected colour.
        int[][] states = {new int[]{-android.R.attr.state_selected}, new int[]{android.R.attr.state_selected}};
        int[] colors = {Color.parseColor(normalColor), Color.parseColor(selectedColor)};
        ColorStateList textColor = new ColorStateList(states, colors);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View cachedView = tabLayout.getTabAt(i).getCustomView();
            View baseView;
            ImageView iconView;
            TextView titleView;
            if (cachedView == null) {
                baseView = LayoutInflater.from(this).inflate(R.layout.item_tab_home, null);
                titleView = (TextView) baseView.findViewById(R.id.title);
                iconView = (ImageView) baseView.findViewById(R.id.icon);
            } else {
                baseView = cachedView;
                titleView = (TextView) cachedView.findViewById(R.id.title);
                iconView = (ImageView) cachedView.findViewById(R.id.icon);
            }
            titleView.setTextColor(textColor);
            titleView.setText(getResources().getString(titles[i]));
            iconView.setImageResource(icons[i]);
            tabLayout.getTabAt(i).setCustomView(baseView);
        }
    }

    /**
     * Shows exactly one of the cast/search bar and the weather block.
     */
    private void setCastSearchVisible(boolean visible) {
        if (visible) {
            this.castSearchLayout.setVisibility(View.VISIBLE);
            this.weatherLayout.setVisibility(View.GONE);
        } else {
            this.castSearchLayout.setVisibility(View.GONE);
            this.weatherLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the notice text in this order: network error, then the generic no-data text when the
     * message is empty, then the server message. It also hides the spinner, always on the main
     * thread.
     */
    private void showLeftMenuMessage(final boolean isNetworkError, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text;
                if (isNetworkError) {
                    text = getString(R.string.msg_network_error);
                } else if (MyApplication.getInstance().isNullOrEmpty(message)) {
                    text = getString(R.string.msg_not_data);
                } else {
                    text = message;
                }
                leftMenuNotify.setText(text);
                leftMenuNotify.setVisibility(View.VISIBLE);
                leftMenuProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Does nothing if the dialog container is missing. Otherwise it pauses autoplay and adds a new
     * MenuFragment with header and back action enabled, sliding up, then locks the drawer. Each
     * call replaces the utilityDialog reference with the new fragment.
     */
    private void showUtilityDialog() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayoutDialog);
        if (frameLayout == null) {
            return;
        }
        setLiveFragmentActive(false);
        Boolean isShowHeader = true;
        Boolean isShowActionBack = true;
        this.utilityDialog = MenuFragment.Companion.newInstance(null, "TIỆN ÍCH", isShowHeader, isShowActionBack, null);
        this.utilityDialog.setBackStackListener(new MenuFragment.BackStackListener() {
            @Override
            public void onChanged(int backStackCount) {
                // Back is handled here only while the menu's own back stack is empty. With nested
                // pages open, onKeyUp defers to the superclass.
                MainActivity.this.canGoBack = backStackCount == 0;
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
        transaction.add(R.id.frameLayoutDialog, this.utilityDialog);
        transaction.commit();
        lockDrawer();
    }

    /**
     * Safe to call repeatedly: after cancel and purge the field is nulled, so later calls only
     * log. Exceptions from cancelling are printed, not thrown.
     */
    private void stopAuctionTimer() {
        AppLog.log("getAuctionList", " stopTimerLoadAuctionList");
        if (this.auctionTimer != null) {
            try {
                this.auctionTimer.cancel();
                this.auctionTimer.purge();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.auctionTimer = null;
        }
    }

    /**
     * Restyles the activity chrome first. It stops before touching pages if the pager was never
     * built, then asks each page to restyle by its type.
     */
    private void refreshFragments() {
        applyMainBackground();
        updateTabBackground();
        setupTabIcons();
        this.tabLine.setVisibility(AppSettings.isDarkModeEnabled(this) ? 8 : 0);
        if (this.fragments == null) {
            return;
        }
        for (int i = 0; i < this.fragments.size(); i++) {
            Fragment fragment = this.fragments.get(i);
            if (fragment instanceof HomeCategoryTabFragment) {
                ((HomeCategoryTabFragment) fragment).refreshChildren();
            } else if (fragment instanceof HomeTabFragment) {
                ((HomeTabFragment) fragment).refreshFragments();
            } else if (fragment instanceof LiveTvFragment) {
                ((LiveTvFragment) fragment).refreshUi();
            } else if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).refreshColors();
            }
        }
    }

    /**
     * Only the category pages (news and video) receive the id list. Other pages and an unbuilt
     * pager are skipped.
     */
    public void applyCategoryFilter(ArrayList<Integer> list) {
        if (this.fragments == null) {
            return;
        }
        for (int i = 0; i < this.fragments.size(); i++) {
            Fragment fragment = this.fragments.get(i);
            if (fragment instanceof HomeCategoryTabFragment) {
                ((HomeCategoryTabFragment) fragment).updateChildIds(list);
            }
        }
    }

    /**
     * Maps a category type to its fixed pager position, for example "radio" gives 3. Unknown types
     * and positions outside the adapter are ignored. setCurrentItem reaches selectTab
     * synchronously on a page change, and the page is already current otherwise, so
     * currentFragment is the target page when it is read. A category page then selects the id, and
     * a TV or radio page scrolls to it with channel -1.
     */
    public void openCategory(ItemHomeCategory category) {
        if (this.viewPager != null && this.viewPager.getAdapter() != null && category != null) {
            if (!MyApplication.getInstance().isNullOrEmpty(category.getType())) {
                String type = category.getType();
                // Positions follow the tab order built in setupViewPager
                int position;
                switch (type) {
                    case "live":
                        position = 2;
                        break;
                    case "news":
                        position = 1;
                        break;
                    case "radio":
                        position = 3;
                        break;
                    case "video":
                        position = 4;
                        break;
                    default:
                        position = -1;
                        break;
                }
                if (position >= 0 && position < this.viewPager.getAdapter().getCount()) {
                    this.viewPager.setCurrentItem(position, false);
                    Fragment fragment = this.currentFragment;
                    if (fragment == null) {
                        return;
                    }
                    if (fragment instanceof HomeCategoryTabFragment) {
                        ((HomeCategoryTabFragment) fragment).selectCategoryById(category.getId());
                    } else if (fragment instanceof HomeTabFragment) {
                        ((HomeTabFragment) fragment).scrollToChannel(category.getId(), -1);
                    }
                }
            }
        }
    }

    /**
     * Returns -1 before the pager is bound.
     */
    public int getCurrentTabIndex() {
        ViewPager pager = this.viewPager;
        if (pager == null) {
            return -1;
        }
        return pager.getCurrentItem();
    }

    public HomeTabFragment getLiveFragment() {
        return this.liveFragment;
    }

    /**
     * Reads the user when called, then updates the views on the main thread. With no user the
     * login section and default avatar are shown. With a user the logout button is shown and the
     * avatar is loaded with the default as placeholder.
     */
    public void updateLoginState() {
        final ConfigInfo config = MyApplication.getInstance().getUserManager().getCurrentUser();
        final int labelId = config == null ? R.string.login : R.string.logout;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView imageAvatar;
                imageAvatar = (ImageView) MainActivity.this.findViewById(R.id.imageAvatar);
                logoutButton.setText(labelId);
                logoutButton.setVisibility(View.GONE);
                if (config == null) {
                    loginLayout.setVisibility(View.VISIBLE);
                    logoutButton.setVisibility(View.GONE);
                    imageAvatar.setImageResource(R.mipmap.ic_login_avatar);
                } else {
                    loginLayout.setVisibility(View.GONE);
                    logoutButton.setVisibility(View.VISIBLE);
                    MyApplication.getInstance().loadImageWithPlaceholder(MainActivity.this, imageAvatar, config.getAvatar(), R.mipmap.ic_login_avatar);
                }
            }
        });
    }

    /**
     * Ignored when there is no TV page or no auction. Otherwise it switches to the TV tab and
     * hands the auction over.
     */
    public void showAuction(ItemAuction auction) {
        if (this.liveFragment == null || auction == null) {
            return;
        }
        this.viewPager.setCurrentItem(2, false);
        this.liveFragment.handleAuction(true, auction);
    }

    /**
     * Removes the menu with a slide-down animation, clears the reference, unlocks the drawer and
     * resets canGoBack directly. When the TV tab is current it calls stopCurrentTab on the TV
     * page.
     */
    public void closeUtilityDialog() {
        if (this.utilityDialog == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_out_down, R.anim.slide_in_down);
        transaction.remove(this.utilityDialog);
        transaction.commit();
        this.utilityDialog = null;
        unlockDrawer();
        this.canGoBack = true;
        ViewPager viewPager = this.viewPager;
        if (viewPager != null && this.liveFragment != null && viewPager.getCurrentItem() == 2) {
            this.liveFragment.stopCurrentTab();
        }
    }

    /**
     * resultCode is not inspected. For 188 the live page refreshes only if it is current and the
     * user manager reports a change, and the flag is cleared only then. For 189 an ItemAuction
     * under "result" in the extras moves to the TV tab, and missing data ends quietly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 188:
                Fragment fragment = this.currentFragment;
                if (fragment != null && (fragment instanceof LiveTvFragment)) {
                    LiveTvFragment liveFragment = (LiveTvFragment) fragment;
                    if (MyApplication.getInstance().getUserManager().isLiveChanged()) {
                        liveFragment.checkRefresh();
                        MyApplication.getInstance().getUserManager().setLiveChanged(false);
                    }
                }
                break;
            case 189:
                if (data == null) {
                    return;
                }
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                ItemAuction auction = (ItemAuction) bundle.getParcelable("result");
                if (auction != null) {
                    showAuction(auction);
                    return;
                }
                return;
        }
    }

    /**
     * Forwards the new configuration to the drawer toggle and recomputes the drawer width for the
     * new screen size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.drawerToggle.onConfigurationChanged(newConfig);
        updateLeftMenuWidth();
    }

    /**
     * Order matters. The static instance is set before initViews, so code reached from there
     * through getInstance finds this activity. The pager is built in handleIntentExtras before
     * setupListeners. The permission launcher is registered last, still within onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        // The weather SDK is initialised with a fixed region key before any view work.
        WeatherSdk.Initializer.initialize(this, "nghean");
        initViews();
        handleIntentExtras();
        setupListeners();
        FcmRegistrar fcmRegistrar = new FcmRegistrar(this);
        // Token registration failures are printed and do not stop startup.
        try {
            fcmRegistrar.updateToken(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Live auction updates jump to the TV tab through showAuction, and selections are ignored.
        registerLiveNotifyReceiver(true, new AuctionListener() {
            @Override
            public void onAuctionUpdated(ItemAuction auction) {
                showAuction(auction);
            }

            @Override
            public void onAuctionSelected(ItemAuction auction) {
            }
        });
        requestNotificationPermission();
    }

    /**
     * Clears the static reference and stops the timer before the application releases its shared
     * resources, then finishes with super.
     */
    @Override
    protected void onDestroy() {
        instance = null;
        stopAuctionTimer();
        MyApplication.getInstance().release();
        super.onDestroy();
    }

    /**
     * Key code 4 is KEYCODE_BACK. While back is allowed, it closes the first of these that is
     * open: player, sheet, panel, utility menu, drawer. Otherwise it asks to confirm exit, so back
     * is always consumed. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AppLog.log("onKeyUp", "isCanBack = " + this.canGoBack);
        if (!this.canGoBack) {
            return super.onKeyUp(keyCode, event);
        }
        if (keyCode == 4) {
            if (this.isPlayerShown && this.playerFragment != null) {
                hidePlayer();
                return true;
            } else if (this.isSheetShown && this.sheetFragment != null) {
                hideSheet();
                return true;
            } else if (this.isPanelShown && this.panelFragment != null) {
                hidePanel();
                return true;
            } else if (this.utilityDialog != null) {
                closeUtilityDialog();
                return true;
            } else {
                if (this.drawerLayout.isDrawerOpen(8388611)) {
                    this.drawerLayout.closeDrawers();
                } else {
                    showExitConfirm();
                }
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Syncs the drawer indicator after the restored state is applied. The toggle is checked for
     * null first.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBarDrawerToggle toggle = this.drawerToggle;
        if (toggle != null) {
            toggle.syncState();
        }
    }

    /**
     * Passes permission results to every fragment this manager holds directly. Fragments nested
     * inside them are not reached by this loop.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Refreshes the account section once per login change and then clears the flag. When neither
     * the utility menu nor its nested pages are open and the TV tab is current, it calls
     * stopCurrentTab on the TV page. Both happen before super.onResume, after which the screen is
     * tracked for analytics.
     */
    @Override
    protected void onResume() {
        if (MyApplication.getInstance().getUserManager().isLoginChanged()) {
            updateLoginState();
            MyApplication.getInstance().getUserManager().setLoginChanged(false);
        }
        if (this.canGoBack && this.utilityDialog == null) {
            ViewPager viewPager = this.viewPager;
            if (viewPager != null && this.liveFragment != null && viewPager.getCurrentItem() == 2) {
                this.liveFragment.stopCurrentTab();
            }
        }
        super.onResume();
        trackScreen(getString(R.string.fa_home));
    }

    /**
     * Sizes the list as though every group were collapsed: headers plus dividers, with the 200 px
     * fallback. For example, six 48 px headers with 1 px dividers give 288 + 5 = 293.
     */
    public void measureLeftMenuList(ExpandableListView listView) {
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        int height = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), 1073741824);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View groupItem = adapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, 0);
            height += groupItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int totalDivider = listView.getDividerHeight() * (adapter.getGroupCount() - 1);
        int totalHeight = height + totalDivider;
        if (totalHeight < 10) {
            totalHeight = 200;
        }
        params.height = totalHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * selectTab sets this to true on every page change.
     */
    public void setDialogOpen(boolean dialogOpen) {
        this.dialogOpen = dialogOpen;
    }
}
