/*
 * Category screen that requests the native layout ("native"=1), reads its list from result.data,
 * and builds news/video, live and "tivi" pages. When the page changes, playback stops in the page
 * being left and the new page loads; the page on screen is tracked in currentFragment. Search
 * opens SearchActivity for a result, passing the sub-category currently selected, and each
 * activity result is forwarded to every page. An auction update from the registered live-notify
 * receiver is stored and handed back to the caller when the activity finishes.
 */
package vn.galnodex.ntvgo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import app.news.adapter.TabPagerAdapter2;
import app.comment.LiveTabFragment;
import app.comment.LiveTvFragment;
import app.comment.NewsFragment;
import app.home.callbacks.AuctionListener;
import app.home.callbacks.NavigationListener;

import org.json.JSONObject;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ItemAuction;
import vn.galnodex.ntvgo.model.ItemHomeCategory;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.service.RequestParams;
import vn.galnodex.ntvgo.util.ApiHelper;
import vn.galnodex.ntvgo.util.ApiJsonParser;

public class CategoryNewsActivity extends BaseActivity {

    private LinearLayout backButton;
    private TextView titleText;
    private ImageView searchButton;

    private ProgressBar progressBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private ApiClient apiService;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<ItemHomeCategory> categories;
    private TabPagerAdapter2 pagerAdapter;
    /**
     * selectedCategory is set in setupViewPager to the item that produced the first page. Items
     * skipped before that page also pass through this field, so if every item is skipped it ends
     * as the last item. getSelectedCategory later refreshes it from the page on screen.
     */
    private ItemHomeCategory category, selectedCategory;
    /**
     * Filled only by the auction receiver registered in onCreate; finish returns it to the caller
     * when it is set.
     */
    private ItemAuction selectedAuction;
    /**
     * The page that showFragmentAt last activated; null until the pager is built.
     */
    private Fragment currentFragment;

    /**
     * Same flow as the plain category screen, but it also sends native=1.
     */
    private void loadData() {
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            showNetworkError();
            return;
        }

        if (apiService == null) {
            apiService = new ApiClient(this);
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("id", String.valueOf(category.getId()));
        requestParams.put("type", String.valueOf(category.getType()));
        requestParams.put("native", String.valueOf(1));

        apiService.requestAsync(false, ApiHelper.buildUrl("category"), requestParams, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                handleResponse(responseString);
            }

            @Override
            public void onFailure(int statusCode) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNetworkError();
                    }
                });
            }
        });
    }

    private void handleResponse(String json) {
        if (MyApplication.getInstance().isBlank(json)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorAndFinish(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        final JSONObject responseObject = ApiJsonParser.parseObject(json.trim());
        if (responseObject == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorAndFinish(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        int status = ApiJsonParser.readInt(responseObject, "status");
        if (status != 200) {
            final String msg = ApiJsonParser.readString(responseObject, "msg");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorAndFinish(msg);
                }
            });
            return;
        }

        // Here the list sits one level deeper: it is the "data" array inside the "result" object.
        categories = ApiJsonParser.parseHomeCategories(ApiJsonParser.readArray(ApiJsonParser.readObject(responseObject, "result"), "data"));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty list is rejected as well as a null one, so setupViewPager always has at
                // least one item.
                if (categories == null || categories.size() == 0) {
                    showErrorAndFinish(getString(R.string.msg_empty_data));
                    return;
                }
                setupViewPager();
            }
        });
    }

    /**
     * First stops the page being left: a live tab resets its player and a TV page stops playback,
     * while a news page needs nothing. Then it starts the new page. A news page lets the screen
     * sleep and schedules its init. A live tab keeps the screen on and loads its content. A TV
     * page keeps the screen on and checks for a refresh. On the first call currentFragment is
     * null, so nothing is stopped.
     */
    private void showFragmentAt(int position) {
        if (currentFragment != null) {
            if (currentFragment instanceof LiveTabFragment) {
                ((LiveTabFragment) currentFragment).resetPlayer();
            } else if (currentFragment instanceof LiveTvFragment) {
                ((LiveTvFragment) currentFragment).stopPlayback();
            }
        }

        currentFragment = pagerAdapter.getItem(position);

        if (currentFragment instanceof NewsFragment) {
            removeKeepScreenOn();
            ((NewsFragment) currentFragment).scheduleInit();
        } else if (currentFragment instanceof LiveTabFragment) {
            keepScreenOn();
            ((LiveTabFragment) currentFragment).loadContent();
        } else if (currentFragment instanceof LiveTvFragment) {
            keepScreenOn();
            ((LiveTvFragment) currentFragment).checkRefresh();
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_SEARCH", true);
                // getSelectedCategory returns null when no page has been shown yet, for example
                // before the response arrives.
                bundle.putParcelable("result", getSelectedCategory());
                // The result comes back through onActivityResult, which forwards it to every page
                // together with this request code.
                openActivityWithBundleForResult(SearchActivity.class, bundle, 189);
            }
        });
    }

    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        category = bundle.getParcelable("result");
        if (category == null) {
            finish();
            return;
        }

        titleText.setText(category.getTitle());
        loadData();
    }

    /**
     * "news" and "video" share NewsFragment. A "live" item becomes a page only if it is available,
     * and "tivi" always does. Only the first page built, if it is live or TV, gets IS_RUN_PLAY and
     * isTabSelected. For example, [unavailable live, tivi, news] skips the live item, makes the TV
     * page page 0 with both flags, and makes the news page page 1; selectedCategory ends as the
     * tivi item.
     */
    private void setupViewPager() {
        ArrayList<String> titles;
        Fragment fragment;
        ItemHomeCategory item;

        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        fragments = new ArrayList<>();
        titles = new ArrayList<>();

        for (int i = 0; i < categories.size(); i++) {
            Bundle args = new Bundle();
            item = categories.get(i);
            // Checked before any page is added, so selectedCategory stops changing once the first
            // page exists.
            if (fragments.isEmpty()) {
                selectedCategory = item;
            }

            if (item.getType().equals("news") || item.getType().equals("video")) {
                fragment = new NewsFragment();
                args.putParcelable("result", item);
                fragment.setArguments(args);
                fragments.add(fragment);
                titles.add(item.getTitle());
            } else if (item.getType().equals("live")) {
                if (item.isAvailable()) {
                    fragment = new LiveTabFragment();
                    args.putParcelable("result", item);
                    if (fragments.isEmpty()) {
                        args.putBoolean("IS_RUN_PLAY", true);
                        args.putBoolean("isTabSelected", true);
                    }
                    fragment.setArguments(args);
                    fragments.add(fragment);
                    titles.add(item.getTitle());
                }
            } else if (item.getType().equals("tivi")) {
                fragment = new LiveTvFragment();
                args.putParcelable("result", item);
                if (fragments.isEmpty()) {
                    args.putBoolean("IS_RUN_PLAY", true);
                    args.putBoolean("isTabSelected", true);
                }
                fragment.setArguments(args);
                fragments.add(fragment);
                titles.add(item.getTitle());
            }
        }

        // Fixed, full-width tabs are used only when the parent is a "category" or "auction"; other
        // parents keep the layout's tab mode.
        if (category.getType().equals("category") || category.getType().equals("auction")) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }

        // With zero pages or one page the tab strip is hidden, since there is nothing to switch
        // between.
        if (fragments.size() <= 1) {
            tabLayout.setVisibility(View.GONE);
        }

        pagerAdapter = new TabPagerAdapter2(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                showFragmentAt(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Show first fragment.
        if (fragments.size() > 0) {
            // Called directly because the page-change listener does not fire for the initial page.
            // The size guard keeps getItem from receiving position 0 on an empty adapter.
            showFragmentAt(0);
        }
    }

    private void bindViews() {
        backButton = findViewById(R.id.buttonBack);
        titleText = findViewById(R.id.textActionbarTitle);
        searchButton = findViewById(R.id.buttonSearch);

        progressBar = findViewById(R.id.progressBar);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.pager);

        applyActionBarColor();
        setupCastButton();
    }

    private void showNetworkError() {
        showAlertDialogWithResIds(false, R.string.notification, R.string.msg_network_error, R.string.close, R.string.try_again, new NavigationListener() {
            @Override
            public void onNext() {
                finish();
            }

            @Override
            public void onPrevious() {
                loadData();
            }
        });
    }

    /**
     * Asks the page on screen for its category. A live tab or news page overwrites
     * selectedCategory, while a TV page keeps the last value, which may still be the one set in
     * setupViewPager. Returns null before any page has been shown.
     */
    public ItemHomeCategory getSelectedCategory() {
        if (currentFragment == null) {
            return null;
        } else if (currentFragment instanceof LiveTabFragment) {
            selectedCategory = ((LiveTabFragment) currentFragment).getHomeCategory();
        } else if (currentFragment instanceof LiveTvFragment) {
            // Keeps the previously selected category.
        } else if (currentFragment instanceof NewsFragment) {
            selectedCategory = ((NewsFragment) currentFragment).getCategory();
        }
        return selectedCategory;
    }

    /**
     * Cancels the request and clears keep-screen-on as on the plain screen, then always reports
     * RESULT_OK. The intent carries the auction under "result" only when the receiver delivered
     * one; otherwise it has no extras.
     */
    @Override
    public void finish() {
        try {
            if (apiService != null) {
                apiService.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        removeKeepScreenOn();

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (selectedAuction != null) {
            bundle.putParcelable("result", selectedAuction);
            intent.putExtras(bundle);
        }
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Every page, not just the visible one, receives each result and can match it by request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        bindViews();

        // When the receiver reports an updated auction, the item is stored and finish is called,
        // which returns the item to the caller. The receiver is registered before readExtras
        // starts loading.
        registerLiveNotifyReceiver(false, new AuctionListener() {
            @Override
            public void onAuctionUpdated(ItemAuction item) {
                selectedAuction = item;
                finish();
            }

            @Override
            public void onAuctionSelected(ItemAuction item) {

            }
        });

        readExtras();
        setListeners();
    }
}
