/*
 * Fragment that shows a row of live-content tabs (live, TV or radio, and event pages) in a
 * ViewPager2, built from one category request and then re-synced by a timer. Work starts in
 * onShown, which binds views and reads arguments on the first ready call; loadTabs fetches
 * categories, parseCategories turns each into a child fragment, and setupPager wires pager and tab
 * bar. The lists categories, fragments and tabTitles are kept parallel, one entry per tab at the
 * same index. The timer's poll goes through mergeCategories, which only adds, updates or removes
 * event tabs. selectTab hands playback from the outgoing child fragment to the incoming one.
 */
package app.comment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.news.adapter.TabPagerAdapter;
import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.BaseActivity;
import vn.galnodex.ntvgo.activity.MainActivity;
import vn.galnodex.ntvgo.app.AppLog;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ItemAuction;
import vn.galnodex.ntvgo.model.ItemChannel;
import vn.galnodex.ntvgo.model.ItemHomeCategory;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.service.LiveCategoryService;
import vn.galnodex.ntvgo.service.RequestParams;
import vn.galnodex.ntvgo.util.ApiHelper;
import vn.galnodex.ntvgo.util.ApiJsonParser;

public class HomeTabFragment extends Fragment {
    private View rootView;
    TabLayout tabLayout;
    private ViewPager2 viewPager;
    private ProgressBar progressBar;
    private TextView notifyText;

    private ApiClient refreshService;
    private Timer refreshTimer;
    TabPagerAdapter pagerAdapter;
    ArrayList<Fragment> fragments;
    private ArrayList<String> tabTitles;
    private Fragment currentFragment;

    /**
     * Set in onViewCreated; onShown polls it every second until the view exists.
     */
    private boolean viewReady;
    /**
     * True while the category request is in flight; it blocks a second loadTabs and makes
     * scrollToChannel only record the wanted channel.
     */
    private boolean loading = false;
    /**
     * Set by the first ready onShown, when views are bound and loading starts; scrollToChannel
     * waits for it.
     */
    private boolean initialized = false;
    private String placeholderText = "";
    private String emptyText = "";
    private int defaultOffset = 0;
    private int defaultLimit = 1;

    private ApiClient categoryService;

    /**
     * Read from arguments and passed unchanged to every child fragment as TAB_POSITION.
     */
    int tabPosition = -1;
    String type;
    /**
     * Milliseconds of the last readArguments call with arguments; onShown uses it to throttle
     * reloads when no tabs were built.
     */
    private long lastLoadTime = 0;
    /**
     * Whether this fragment counts as on screen; selectTab passes it to the new child as its
     * auto-play flag.
     */
    private boolean visible = true;
    ArrayList<ItemHomeCategory> categories;
    /**
     * Channel to preselect, -1 for none; parseCategories turns a match into selectedTab.
     */
    private int channelId = -1;
    /**
     * Pager index opened by setupPager; stays 0 unless a category carries channelId.
     */
    private int selectedTab = 0;
    private ItemHomeCategory selectedCategory;

    /**
     * Tells MainActivity which channel ids lost their event tab; an empty list is dropped, so
     * nothing is sent when no tab was removed.
     */
    private void notifyChannelIds(ArrayList<Integer> ids) {
        if (ids == null || ids.size() == 0) return;
        if (requireActivity() instanceof MainActivity) {
            ((MainActivity) requireActivity()).applyCategoryFilter(ids);
        }
    }

    /**
     * Timer-driven refresh: skipped when offline, and only a successful result reaches
     * mergeCategories, so a failed poll leaves the tabs as they are.
     */
    private void requestCategories() {
        if (!MyApplication.getInstance().isNetworkAvailable()) return;
        LiveCategoryService.Companion.loadLiveCategories(requireContext(), new LiveCategoryService.CategoryCallback() {
            @Override
            public void onServiceCreated(ApiClient service) {
                // Kept so cancelRequest can abort the poll when the fragment is destroyed.
                refreshService = service;
            }

            @Override
            public void onCategoriesLoaded(boolean success, String error, Integer statusCode, ArrayList<ItemHomeCategory> result) {
                if (!success) return;
                mergeCategories(result);
            }
        });
    }

    /**
     * Returns null when the category's channel JSON is blank, so callers check for null as well as
     * an empty list.
     */
    private ArrayList<ItemChannel> getCategoryChannels(ItemHomeCategory category) {
        String channelJson = category.getChannelJson();
        if (!MyApplication.getInstance().isBlank(channelJson)) {
            JSONArray channelArray = ApiJsonParser.parseArray(channelJson);
            return ApiJsonParser.parseChannels(channelArray);
        } else {
            return null;
        }
    }

    /**
     * Runs on the request callback's thread, so every view change here is posted to the UI thread.
     */
    private void parseCategories(String content) {
        JSONObject json = ApiJsonParser.parseObject(content);
        // Unparseable content shows the empty-data message in the notify text, which setupRetry
        // makes tappable.
        if (json == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyText.setVisibility(View.VISIBLE);
                    notifyText.setText(R.string.msg_empty_data);
                }
            });
            return;
        }

        int status = ApiJsonParser.readInt(json, "status");
        // Any status other than 200 shows the server's msg field instead of building tabs.
        if (status != 200) {
            String message = ApiJsonParser.readString(json, "msg");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyText.setVisibility(View.VISIBLE);
                    notifyText.setText(message);
                }
            });
        } else {
            // Starts a fresh category list; fragments and tabTitles come from readArguments and
            // are appended to here.
            categories = new ArrayList<>();
            JSONObject data = ApiJsonParser.readObject(json, "result");
            JSONArray items = ApiJsonParser.readArray(data, "data");
            for (int i = 0; i < items.length(); i++) {
                try {
                    JSONObject item = items.getJSONObject(i);
                    ItemHomeCategory category = ApiJsonParser.parseHomeCategory(item);
                    if (category != null) {
                        Bundle bundle = new Bundle();

                        // Each known type gets its own child fragment class with the same argument
                        // keys; the type string alone picks the class.
                        if (category.getType().equals("live")) {
                            // Called for every live category, so with several the last one's
                            // stream id is the one left in app state.
                            MyApplication.getInstance().getAppState().setCurrentStreamId(category.getStreamId());
                            Fragment fragment = new LiveTabFragment();
                            bundle.putInt("TAB_POSITION", tabPosition);
                            bundle.putString("tab_type", type);
                            bundle.putString("type", "live");
                            bundle.putParcelable("result", category);
                            // Keyed to the JSON index, not the tab index: if item 0 is skipped, no
                            // tab gets this flag.
                            if (i == 0) bundle.putBoolean("isTabSelected", true);
                            bundle.putBoolean("IS_RUN_PLAY", true);
                            fragment.setArguments(bundle);

                            fragments.add(fragment);
                            tabTitles.add(category.getTitle());

                        } else if (category.getType().equals("tivi") || category.getType().equals("radio")) {
                            Fragment fragment = new LiveTvFragment();
                            bundle.putInt("TAB_POSITION", tabPosition);
                            bundle.putString("tab_type", type);
                            bundle.putString("type", category.getType());
                            bundle.putParcelable("result", category);
                            if (i == 0) bundle.putBoolean("isTabSelected", true);
                            bundle.putBoolean("IS_RUN_PLAY", true);
                            fragment.setArguments(bundle);

                            fragments.add(fragment);
                            tabTitles.add(category.getTitle());

                        } else if (category.getType().equals("event")) {
                            Fragment fragment = new EventLivestreamFragment();
                            bundle.putInt("TAB_POSITION", tabPosition);
                            bundle.putString("tab_type", type);
                            bundle.putString("type", category.getType());
                            bundle.putParcelable("result", category);
                            if (i == 0) bundle.putBoolean("isTabSelected", true);
                            bundle.putBoolean("IS_RUN_PLAY", true);
                            fragment.setArguments(bundle);

                            fragments.add(fragment);
                            tabTitles.add(category.getTitle());
                        } else {
                            // Unknown types leave before categories.add, so the three per-tab
                            // lists stay the same length.
                            continue;
                        }
                        categories.add(category);

                        // When a channel was asked for, the tab whose channel list contains it
                        // becomes selectedTab; categories.size() - 1 is that tab's index because
                        // its category was just appended. The loop keeps scanning, so with several
                        // matches the last one wins.
                        if (channelId >= 0) {
                            String channelJson = category.getChannelJson();
                            if (!MyApplication.getInstance().isBlank(channelJson)) {
                                JSONArray channelArray = ApiJsonParser.parseArray(channelJson);
                                ArrayList<ItemChannel> channels = ApiJsonParser.parseChannels(channelArray);
                                if (channels != null && channels.size() > 0) {
                                    for (int j = 0; j < channels.size(); j++) {
                                        if (channels.get(j).getId() == channelId) {
                                            selectedTab = categories.size() - 1;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A bad item is logged and skipped; the remaining items are still built.
                    e.printStackTrace();
                }
            }

            // Posted even when no tab was built; setupPager then returns without touching the
            // pager.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupPager();
                }
            });
        }
    }

    /**
     * Syncs event tabs with a polled list. Event categories are matched by the id of their first
     * channel: matches get the polled stream id and channel JSON, unmatched polled events are
     * appended as tabs, and existing event tabs absent from the poll are removed. Non-event polled
     * categories are ignored and non-event tabs are never touched.
     */
    private void mergeCategories(ArrayList<ItemHomeCategory> result) {
        if (getActivity() == null || isDetached()) {
            return;
        }
        // Nothing to merge into until the first load has built tabs.
        if (categories == null || categories.size() == 0) {
            return;
        }

        // An empty poll means no event is listed, so every event tab goes.
        if (result == null || result.size() == 0) {
            removeEventTabs();
            return;
        }

        ArrayList<ItemHomeCategory> addCategories = new ArrayList<>();
        boolean isFound;

        // Update matching event tabs and collect the new ones
        for (int i = 0; i < result.size(); i++) {
            ItemHomeCategory category = result.get(i);
            ArrayList<ItemChannel> channels = getCategoryChannels(category);
            if (channels == null || channels.size() == 0) {
                continue;
            }
            // Only the first channel identifies an event; polled categories without channels are
            // ignored.
            ItemChannel channel = channels.get(0);

            isFound = false;
            if (category.getType().equals("event")) {
                for (int j = 0; j < categories.size(); j++) {
                    ItemHomeCategory category2 = categories.get(j);
                    if (category2.getType().equals("event")) {
                        ArrayList<ItemChannel> channels2 = getCategoryChannels(category2);
                        if (channels2 == null || channels2.size() == 0) {
                            continue;
                        }
                        ItemChannel channel2 = channels2.get(0);
                        if (channel.getId() == channel2.getId()) {
                            isFound = true;
                            category2.setStreamId(category.getStreamId());
                            category2.setChannelJson(category.getChannelJson());
                            break;
                        }
                    }
                }

                if (!isFound) {
                    addCategories.add(category);
                }
            }
        }

        // Remove event tabs that are no longer returned
        ArrayList<Integer> ids = new ArrayList<>();
        // Walks backward so removing index i never shifts an entry not yet visited; the same index
        // is removed from all three lists. Example: with event tabs 2 and 4 both gone, 4 goes
        // first and index 2 still names the right tab.
        for (int i = categories.size() - 1; i >= 0; i--) {
            ItemHomeCategory category = categories.get(i);
            if (category.getType().equals("event")) {
                ArrayList<ItemChannel> channels = getCategoryChannels(category);
                if (channels == null || channels.size() == 0) {
                    continue;
                }
                ItemChannel channel = channels.get(0);

                isFound = false;
                for (int j = 0; j < result.size(); j++) {
                    ItemHomeCategory category2 = result.get(j);
                    ArrayList<ItemChannel> channels2 = getCategoryChannels(category2);
                    if (channels2 == null || channels2.size() == 0) {
                        continue;
                    }
                    ItemChannel channel2 = channels2.get(0);

                    if (channel2.getId() == channel.getId()) {
                        isFound = true;
                        category.setStreamId(category2.getStreamId());
                        category.setChannelJson(category2.getChannelJson());
                        break;
                    }
                }

                // Its channel id is collected so MainActivity can be told the tab went.
                if (!isFound) {
                    ids.add(channel.getId());
                    categories.remove(i);
                    fragments.remove(i);
                    tabTitles.remove(i);
                }
            }
        }

        for (int i = 0; i < addCategories.size(); i++) {
            ItemHomeCategory category2 = addCategories.get(i);
            Bundle bundle = new Bundle();

            if (category2.getType().equals("event")) {
                Fragment fragment = new EventLivestreamFragment();
                bundle.putInt("TAB_POSITION", tabPosition);
                bundle.putString("tab_type", type);
                bundle.putString("type", category2.getType());
                bundle.putParcelable("result", category2);
                // Only the first appended event tab gets isTabSelected.
                if (i == 0) {
                    bundle.putBoolean("isTabSelected", true);
                }
                bundle.putBoolean("IS_RUN_PLAY", true);
                fragment.setArguments(bundle);

                fragments.add(fragment);
                tabTitles.add(category2.getTitle());
            }

            // Added after fragments and tabTitles so indices line up; every queued entry is an
            // event, as only those were queued.
            categories.add(category2);
        }

        // Runs once all three lists are edited; notifySelectedCategory then re-reads the category
        // at the current page, which may now hold a new stream id.
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tabLayout.setVisibility(fragments.size() == 1 ? View.GONE : (View.VISIBLE));
                tabLayout.setTabMode(fragments.size() < 4 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
                pagerAdapter.notifyDataSetChanged();
                updateTabViews();

                notifyChannelIds(ids);
                notifySelectedCategory();
            }
        });
    }

    /**
     * Makes the error text a retry button: tapping hides it and runs loadTabs again.
     */
    private void setupRetry() {
        notifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyText.setVisibility(View.GONE);
                loadTabs();
            }
        });
    }

    /**
     * Also used by onShown to reload; without arguments, or with a blank type, no tabs load and no
     * timer starts.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) return;

        // Stamped before the blank-type check, so onShown's throttle applies even when nothing
        // loads.
        lastLoadTime = Calendar.getInstance(Locale.ENGLISH).getTimeInMillis();
        tabPosition = arguments.getInt("TAB_POSITION");
        type = arguments.getString("type");
        // Defaults to -1, meaning no channel to preselect.
        channelId = arguments.getInt("CHANNEl_ID", -1);

        if (MyApplication.getInstance().isBlank(type)) return;
        // Fresh lists on each call, so a reload from onShown starts from no tabs.
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();

        // Placeholder category carrying this fragment's type, so notifySelectedCategory's null
        // check passes before any tab is picked.
        selectedCategory = new ItemHomeCategory(-1, 1, "", "", "", type, "", "", "", "", "", false, 0);

        loadTabs();
        // startTimer cancels any running timer first, so repeated reloads do not stack polls.
        startTimer();
    }

    /**
     * Must run on the UI thread after parseCategories has filled all three lists.
     */
    private void setupPager() {
        if (fragments.size() == 0) return;
        tabLayout.setVisibility(fragments.size() == 1 ? View.GONE : View.VISIBLE);
        // Example: 3 tabs share the width in fixed mode; 5 tabs scroll.
        tabLayout.setTabMode(fragments.size() >= 4 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        pagerAdapter = new TabPagerAdapter(this, fragments);
        viewPager.setAdapter(pagerAdapter);
        // Jumps straight to the preselected tab without animation.
        viewPager.setCurrentItem(selectedTab, false);

        AppLog.log("TabTVFrag", "onPageSelected selectedTab = " + selectedTab);
        // Every page change hands playback over through selectTab.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                AppLog.log("TabTVFrag", "onPageSelected pos = " + position);
                selectTab(position);
            }
        });

        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Plain titles first; updateTabViews then gives each tab a custom view with title
                // and icon.
                tab.setText(tabTitles.get(position));
            }
        }).attach();

        updateTabViews();
        // Tab 0 is not forced here; only a preselected later tab is pushed through selectTab.
        if (selectedTab > 0) {
            selectTab(selectedTab);
        }
    }

    /**
     * Reuses a tab's custom view when it has one, otherwise inflates one; categories is read by
     * tab index, so it must hold at least as many entries as the tab bar.
     */
    private void updateTabViews() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            ItemHomeCategory category = categories.get(i);
            TextView title;
            ImageView iconView;
            View customView = tabLayout.getTabAt(i).getCustomView();
            if (customView == null) {
                customView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_tv_image, null);
                title = customView.findViewById(R.id.title);
                iconView = customView.findViewById(R.id.icon);
            } else {
                title = customView.findViewById(R.id.title);
                iconView = customView.findViewById(R.id.icon);
            }
            title.setText(category.getTitle());
            MyApplication.getInstance().loadImageImmediate(getActivity(), iconView, category.getIconUrl());
            tabLayout.getTabAt(i).setCustomView(customView);
        }
    }

    private void bindViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        notifyText = rootView.findViewById(R.id.textNotify);
        tabLayout = rootView.findViewById(R.id.tabs);
        // Hidden until setupPager knows how many tabs there are.
        tabLayout.setVisibility(View.GONE);
        viewPager = rootView.findViewById(R.id.pager);
        ((BaseActivity) getActivity()).applyViewBackground(rootView);
    }

    /**
     * Shows a wait indicator, then asks ApiHelper to load categories with a callback holding this
     * fragment and the auction.
     */
    private void requestAuction(final ItemAuction auction) {
        ((BaseActivity) getActivity()).showPleaseWait(false, null);
        ApiHelper.loadCategories(getActivity(), new CategoryLoadCallback(this, auction));
    }

    /**
     * Removes every event tab, backward so indices stay valid, collecting the first channel id of
     * those that have channels; the UI is refreshed only if something was removed.
     */
    private void removeEventTabs() {
        boolean isChanged = false;
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = categories.size() - 1; i >= 0; i--) {
            if (categories.get(i).getType().equals("event")) {
                ArrayList<ItemChannel> channels = getCategoryChannels(categories.get(i));
                if (channels != null && channels.size() > 0) {
                    ids.add(channels.get(0).getId());
                }
                categories.remove(i);
                fragments.remove(i);
                tabTitles.remove(i);
                isChanged = true;
            }
        }
        if (isChanged) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setVisibility(fragments.size() == 1 ? View.GONE : (View.VISIBLE));
                    tabLayout.setTabMode(fragments.size() < 4 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
                    pagerAdapter.notifyDataSetChanged();
                    updateTabViews();

                    notifyChannelIds(ids);
                    notifySelectedCategory();
                }
            });
        }
    }

    /**
     * Polls every 20 seconds after a 30-second delay, on the Timer's own thread; the task cancels
     * the timer once the fragment has no activity or is detached.
     */
    private void startTimer() {
        stopTimer();
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() == null || isDetached()) {
                    stopTimer();
                } else {
                    requestCategories();
                }
            }
        }, 30000, 20000);
    }

    /**
     * Does nothing without a running timer; cancel and purge errors are only logged, and the field
     * is cleared either way.
     */
    private void stopTimer() {
        if (refreshTimer != null) {
            try {
                refreshTimer.cancel();
                refreshTimer.purge();
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshTimer = null;
        }
    }

    /**
     * Aborts both the tab request and the poll; the timer is not touched here, its own task stops
     * it once the fragment has no activity.
     */
    private void cancelRequest() {
        try {
            if (categoryService != null) {
                categoryService.cancel();
            }
            if (refreshService != null) {
                refreshService.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until a tab was selected; then the category at the current page, which a merge
     * may have updated, goes to an event page.
     */
    private void notifySelectedCategory() {
        if (currentFragment == null || selectedCategory == null) return;
        selectedCategory = categories.get(viewPager.getCurrentItem());
        if (currentFragment instanceof EventLivestreamFragment) {
            ((EventLivestreamFragment) currentFragment).setCategory(selectedCategory);
        }
    }

    /**
     * Switches to the tab whose channel list contains channelId, or opens videoId as a video when
     * no tab does.
     */
    public void scrollToChannel(final int channelId, final int videoId) {
        // If still loading, remember the channel to select once the tabs are loaded
        if (loading) {
            // parseCategories reads this field when it builds the tabs.
            this.channelId = channelId;
            return;
        }
        // If view not ready, call scrollToChannel again after delay
        if (!initialized || viewPager == null || viewPager.getAdapter() == null) {
            // Re-posts itself every 800 ms, with no limit, until the pager has an adapter.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToChannel(channelId, videoId);
                }
            }, 800L);
            return;
        }

        if (categories == null || categories.size() == 0) {
            return;
        }

        // Counts as visible, so the tab reached below is selected with auto-play on.
        visible = true;
        // Waits one second before searching.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Find the tab that contains the channel
                for (int i = 0; i < categories.size(); i++) {
                    String channelJson = categories.get(i).getChannelJson();
                    if (!MyApplication.getInstance().isBlank(channelJson)) {
                        JSONArray channelArray = ApiJsonParser.parseArray(channelJson);
                        ArrayList<ItemChannel> channels = ApiJsonParser.parseChannels(channelArray);
                        if (channels != null && channels.size() > 0) {
                            for (int j = 0; j < channels.size(); j++) {
                                int id = channels.get(j).getId();
                                if (id == channelId) {
                                    // First matching tab wins; the page change runs selectTab
                                    // through the pager callback.
                                    viewPager.setCurrentItem(i, false);
                                    return;
                                }
                            }
                        }
                    }
                }

                // No tab had the channel: with a positive videoId, a video category is opened with
                // both id and channel id set to videoId.
                if (videoId > 0 && requireActivity() instanceof MainActivity) {
                    ItemHomeCategory category = new ItemHomeCategory();
                    category.setId(videoId);
                    category.setChannelId(videoId);
                    category.setType("video");
                    ((MainActivity) requireActivity()).openCategory(category);
                }
            }
        }, 1000);
    }

    /**
     * Requests event-type content categories for this fragment's type; the loading flag keeps one
     * request at a time.
     */
    public void loadTabs() {
        if (loading) return;
        loading = true;
        // Network not available
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            ((BaseActivity) getActivity()).showToastResId(R.string.msg_network_error);
            loading = false;
            progressBar.setVisibility(View.GONE);
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        // Created once and reused so cancelRequest can abort it.
        if (categoryService == null) {
            categoryService = new ApiClient(getActivity());
        }

        // Start network request
        RequestParams params = new RequestParams();
        params.put("native", "1");
        params.put("type", type);
        params.put("content_type", "event");

        String url = ApiHelper.buildUrl("category");
        categoryService.requestAsync(false, url, params, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int errorStatus) {
                // When the fragment has lost its activity, both callbacks return before clearing
                // loading, so it stays true.
                if (getActivity() == null || isDetached()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        notifyText.setVisibility(View.VISIBLE);
                        notifyText.setText(R.string.msg_network_error);
                    }
                });
                loading = false;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                if (getActivity() == null || isDetached()) {
                    return;
                }

                // Parses on the callback's thread; only the spinner change is posted here,
                // parseCategories posts its own.
                parseCategories(content);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                loading = false;
            }
        });
    }

    /**
     * The previous child is stopped, reset or hidden by its type, then the new one becomes current
     * and is started.
     */
    public void selectTab(int position) {
        if (categories == null) return;
        selectedCategory = categories.get(position);

        Fragment fragment = fragments.get(position);
        if (currentFragment != null) {
            if (currentFragment instanceof LiveTvFragment) {
                ((LiveTvFragment) currentFragment).stopPlayback();
            } else if (currentFragment instanceof LiveTabFragment) {
                ((LiveTabFragment) currentFragment).resetPlayer();
            } else if (currentFragment instanceof EventLivestreamFragment) {
                ((EventLivestreamFragment) currentFragment).onHidden();
            }
        }

        // Must be set before setAutoPlay, which acts on currentFragment.
        currentFragment = fragment;
        if (fragment instanceof LiveTabFragment) {
            LiveTabFragment liveFrag = (LiveTabFragment) fragment;
            // Passes visible on, so a tab selected while this fragment is paused gets false.
            setAutoPlay(visible);
            liveFrag.loadContent();
            return;
        }

        if (fragment instanceof LiveTvFragment) {
            LiveTvFragment tivFrag = (LiveTvFragment) fragment;
            setAutoPlay(visible);
            tivFrag.checkRefresh();
            return;
        }

        if (fragment instanceof EventLivestreamFragment) {
            EventLivestreamFragment eventFragment = (EventLivestreamFragment) fragment;
            setAutoPlay(visible);
            eventFragment.checkRefresh();
        }
    }

    /**
     * Goes to the live tab whose category id equals the auction id, restarting it if already
     * shown; only when no such tab exists and isLoad is true are categories requested.
     */
    public void handleAuction(boolean isLoad, ItemAuction item) {
        if (item == null || categories == null || categories.size() == 0) {
            return;
        }
        // Find auction tab
        for (int i = 0; i < categories.size(); i++) {
            ItemHomeCategory category = categories.get(i);
            // Tìm thấy tab của auction
            if (item.getId() == category.getId() && !category.getType().equals("tivi") && category.getType().equals("live")) {
                // Nếu đang ở tab này thì nhảy vào đây
                if (viewPager.getCurrentItem() == i) {
                    restartLiveTab();
                } else {
                    // The page change reaches selectTab through the pager callback.
                    viewPager.setCurrentItem(i, false);
                }
                return;
            }
        }
        if (isLoad) {
            requestAuction(item);
        }
    }

    /**
     * Stops the current child with the same per-type call selectTab uses on the outgoing tab.
     */
    public void refreshCurrentTab() {
        if (currentFragment == null) return;
        if (currentFragment instanceof LiveTvFragment) {
            ((LiveTvFragment) currentFragment).stopPlayback();
        } else if (currentFragment instanceof LiveTabFragment) {
            ((LiveTabFragment) currentFragment).resetPlayer();
        } else if (currentFragment instanceof EventLivestreamFragment) {
            ((EventLivestreamFragment) currentFragment).onHidden();
        }
    }

    /**
     * Stores the flag for later selectTab calls even when no tab is current yet, then forwards it
     * to the current child.
     */
    public void setAutoPlay(boolean visible) {
        this.visible = visible;
        if (currentFragment == null) return;
        if (currentFragment instanceof LiveTvFragment) {
            ((LiveTvFragment) currentFragment).updateAutoPlay(visible);
        } else if (currentFragment instanceof LiveTabFragment) {
            ((LiveTabFragment) currentFragment).setPlayWhenReady2(visible);
        } else if (currentFragment instanceof EventLivestreamFragment) {
            ((EventLivestreamFragment) currentFragment).setPlayWhenReady(visible);
        }
    }

    /**
     * Reloads only a live-type current tab; other types are left alone.
     */
    public void restartLiveTab() {
        if (currentFragment == null) return;
        if (currentFragment instanceof LiveTabFragment) {
            ((LiveTabFragment) currentFragment).loadContent();
        }
    }

    /**
     * A TV page gets auto-play on and resumes, a live page is reset, and an event page resumes
     * play.
     */
    public void stopCurrentTab() {
        if (currentFragment == null) return;
        if (currentFragment instanceof LiveTvFragment) {
            LiveTvFragment tivFragment = (LiveTvFragment) currentFragment;
            tivFragment.setAutoPlay(true);
            tivFragment.resumePlayback();
        } else if (currentFragment instanceof LiveTabFragment) {
            ((LiveTabFragment) currentFragment).resetPlayer();
        } else if (currentFragment instanceof EventLivestreamFragment) {
            ((EventLivestreamFragment) currentFragment).resumePlay();
        }
    }

    /**
     * Re-applies the activity background and refreshes TV and event pages; does nothing before
     * views exist or tabs were created.
     */
    public void refreshFragments() {
        if (rootView != null && fragments != null) {
            ((BaseActivity) getActivity()).applyViewBackground(rootView);
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                // the pager attaches a page only when it is shown; a page not attached takes the theme when it is
                if (!fragment.isAdded()) continue;
                if (fragment instanceof LiveTvFragment) {
                    ((LiveTvFragment) fragment).refreshUi();
                } else if (fragment instanceof EventLivestreamFragment) {
                    ((EventLivestreamFragment) fragment).refreshAdapter();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_tv, container, false);
    }

    @Override
    public void onDestroy() {
        // Only cancels requests; the timer stops itself once the fragment has no activity.
        cancelRequest();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // selectTab reads this, so tabs picked while paused do not get auto-play.
        visible = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        visible = true;
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onShown waits for this flag before binding views to rootView.
        rootView = view;
        viewReady = true;
    }

    /**
     * The first call after the view exists does setup; later calls reload an empty tab set or
     * resume the current tab.
     */
    public void onShown() {
        if (isDetached()) return;

        // Wait for view ready
        if (!viewReady) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    onShown();
                }
            }, 1000);
            return;
        }

        // First time when showing this tab
        if (!initialized) {
            initialized = true;
            bindViews();
            readArguments();
            setupRetry();
            return;
        }

        // Reload tabs if none were loaded and enough time has passed
        long diff = (Calendar.getInstance(Locale.ENGLISH).getTimeInMillis() / 1000) - (lastLoadTime / 1000);
        if (lastLoadTime > 0 && diff >= 6L && (fragments == null || fragments.size() == 0)) {
            readArguments();
            return;
        }

        // Resume playback of current tab
        if (currentFragment == null) {
            // selectTab returns at once when categories is null, so only a non-empty list actually
            // selects tab 0.
            if (categories == null || categories.size() > 0) selectTab(0);
            return;
        }
        if (currentFragment instanceof LiveTabFragment) {
            ((LiveTabFragment) currentFragment).resetPlayer();
        } else if (currentFragment instanceof LiveTvFragment) {
            LiveTvFragment tvFrag = (LiveTvFragment) currentFragment;
            tvFrag.resumePlayback();
        } else if (currentFragment instanceof EventLivestreamFragment) {
            ((EventLivestreamFragment) currentFragment).resumePlay();
        }
    }
}
