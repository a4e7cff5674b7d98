/*
 * Fetches the categories of one type from the "category" API endpoint and shows each as a tab,
 * backed by a NewsListFragment, in a TabLayout bound to a ViewPager. Nothing is fetched until
 * startLoading is called; after a 200 ms delay it binds views and reads the "type" argument,
 * waiting for onViewCreated through the ready listener if the view does not exist yet.
 * handleResponse fills parallel lists of categories, child fragments and tab titles, then builds
 * the tabs through runOnUiThread. A category id chosen by selectCategoryById is kept in
 * pendingCategoryId while a load runs, or retried until the pager is ready. The started and
 * loading flags gate toasts and duplicate requests.
 */
package app.comment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.news.adapter.TabPagerAdapter2;
import app.home.callbacks.CompleteListener;
import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.BaseActivity;
import vn.galnodex.ntvgo.app.AppLog;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ItemHomeCategory;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.service.RequestParams;
import vn.galnodex.ntvgo.util.ApiHelper;
import vn.galnodex.ntvgo.util.ApiJsonParser;

public class HomeCategoryTabFragment extends Fragment {
    private ProgressBar progressBar;
    private TextView notifyText;
    private View rootView;
    /**
     * Index i matches fragments and tabTitles index i, because handleResponse appends to all three
     * together and only for items that parse; selectPage depends on this.
     */
    private ArrayList<ItemHomeCategory> categories;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Tab shown when the tabs are first built; handleResponse moves it to the category whose id
     * equals pendingCategoryId.
     */
    private int selectedTabIndex = 0;
    /**
     * Category id requested before the tabs could be used; -1 until selectCategoryById stores one.
     */
    private int pendingCategoryId = -1;
    /**
     * Holds a placeholder with id -1 and the requested type until a page is selected.
     */
    private ItemHomeCategory selectedCategory;

    /**
     * Set once by startLoading and never cleared; toasts and updateChildIds only act once it is
     * true.
     */
    private boolean started = false;
    /**
     * True while a category request is in flight, so loadCategories ignores repeat calls and
     * selectCategoryById only records the id.
     */
    private boolean loading = false;

    private String query = "", searchKeyword = "", categoryType;
    private int pageNumber = 0, pageStep = 1;
    private ApiClient requester;
    private TabPagerAdapter2 pagerAdapter;
    private ArrayList<Fragment> fragments;
    private ArrayList<String> tabTitles;

    /**
     * Hook run from onViewCreated, used by startLoading when the view is not yet created.
     */
    private CompleteListener readyListener;

    public HomeCategoryTabFragment() {
        // Required empty public constructor
    }


    /**
     * Returns before creating fragments and tabTitles when there are no arguments or the type is
     * empty; they then stay null, so refreshChildren and updateChildIds do nothing, and no request
     * is made.
     */
    private void initArguments() {
        Bundle args = getArguments();
        if (args == null) return;

        categoryType = args.getString("type");
        if (MyApplication.getInstance().isEmpty(categoryType)) return;

        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();

        // Placeholder returned by getSelectedCategory until selectPage replaces it with a real
        // category.
        selectedCategory = new ItemHomeCategory(-1, 1, "", "", "", categoryType, "", "", "", "", "", false, 0);

        loadCategories();
    }

    /**
     * Leaves the tabs hidden if no category parsed. It reaches each tab's label as child 1 of the
     * tab view inside the first child of the TabLayout, and returns if that child is null.
     */
    private void setupTabs() {
        if (fragments.size() == 0) return;

        tabLayout.setVisibility(View.VISIBLE);

        pagerAdapter = new TabPagerAdapter2(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppLog.log("tabLayoutNews", "onTabSelected: " + tab.getPosition());
                ViewGroup tabStrip = ((ViewGroup)tabLayout.getChildAt(0));
                LinearLayout tabView = ((LinearLayout)tabStrip.getChildAt(tab.getPosition()));
                final TextView textView = (TextView) tabView.getChildAt(1);
                if (textView == null) return;
                textView.setTypeface(null, Typeface.BOLD);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ViewGroup tabStrip = ((ViewGroup)tabLayout.getChildAt(0));
                LinearLayout tabView = ((LinearLayout)tabStrip.getChildAt(tab.getPosition()));
                final TextView textView = (TextView) tabView.getChildAt(1);
                if (textView == null) return;
                textView.setTypeface(null, Typeface.NORMAL);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The explicit selectPage call is needed because a ViewPager already at the requested
        // page, such as index 0, reports no page change, so the listener would not initialise the
        // first child.
        viewPager.setCurrentItem(selectedTabIndex);
        selectPage(selectedTabIndex);

        ViewGroup tabStrip = ((ViewGroup)tabLayout.getChildAt(0));
        LinearLayout tabView = ((LinearLayout)tabStrip.getChildAt(0));
        final TextView textView = (TextView) tabView.getChildAt(1);
        if (textView == null) return;
        textView.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Tabs start hidden; setupTabs shows them only when at least one category fragment exists.
     */
    private void bindViews() {
        ((BaseActivity) getActivity()).applyViewBackground(rootView);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        notifyText = (TextView) rootView.findViewById(R.id.textNotify);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setVisibility(View.GONE);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
    }

    /**
     * Any exception from cancel is printed and swallowed so onDestroy still reaches
     * super.onDestroy.
     */
    private void cancelRequest() {
        try {
            if (requester != null) {
                requester.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles four cases: an empty body shows the empty-data notice, an unparsable body only
     * toasts, a status other than 200 toasts the server's "msg", and a 200 builds the tabs. For
     * example, status 404 with msg "x" shows the toast "x" and adds no tabs.
     */
    private void handleResponse(String responseData) {
        if (MyApplication.getInstance().isEmpty(responseData)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyText.setVisibility(View.VISIBLE);
                    notifyText.setText(R.string.msg_empty_data);
                    if (started) {
                        ((BaseActivity) getActivity()).showToastResId(R.string.msg_empty_data);
                    }
                }
            });
            return;
        }

        responseData = responseData.trim();
        JSONObject json = ApiJsonParser.parseObject(responseData);
        if (json == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        ((BaseActivity) getActivity()).showToastResId(R.string.msg_empty_data);
                    }
                }
            });
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyText.setVisibility(View.GONE);
            }
        });

        final int status = ApiJsonParser.readInt(json, "status");

        if (status != 200) {
            final String message = ApiJsonParser.readString(json, "msg");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        ((BaseActivity) getActivity()).showToast(message);
                    }
                }
            });
            return;
        }

        // categories is recreated on every successful response, while fragments and tabTitles are
        // the lists created in initArguments.
        categories = new ArrayList<>();

        JSONObject result = ApiJsonParser.readObject(json, "result");
        JSONArray items = ApiJsonParser.readArray(result, "data");

        // Items that throw JSONException or parse to null are skipped in all three lists, keeping
        // their indices aligned.
        for (int i = 0; i < items.length(); i++) {
            try {
                final ItemHomeCategory parsedItem = ApiJsonParser.parseHomeCategory(items.getJSONObject(i));
                if (parsedItem != null) {
                    categories.add(parsedItem);
                    Fragment fragment = new NewsListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("result", parsedItem);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                    tabTitles.add(parsedItem.getName());

                    // Example: with pendingCategoryId 7, if the third kept item has id 7 then
                    // selectedTabIndex becomes 2.
                    if (pendingCategoryId == parsedItem.getId()) {
                        selectedTabIndex = fragments.size() - 1;
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupTabs();
            }
        });
    }

    private void onReady() {
    }

    /**
     * position indexes fragments and categories in parallel; the child is told to start its own
     * delayed load, and its category becomes the one getSelectedCategory returns.
     */
    private void selectPage(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment instanceof NewsListFragment) {
            ((NewsListFragment) fragment).initDelayed();
            selectedCategory = categories.get(position);
        }
    }

    public void setReadyListener(CompleteListener readyListener) {
        this.readyListener = readyListener;
    }

    /**
     * Reapplies the activity background and asks each news child to refresh its adapters; does
     * nothing before the view and the child list exist.
     */
    public void refreshChildren() {
        if (rootView == null || fragments == null) return;

        ((BaseActivity) getActivity()).applyViewBackground(rootView);

        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof NewsListFragment) {
                ((NewsListFragment) fragment).refreshAdapters();
            }
        }
    }

    /**
     * With no container, rootView stays null, and startLoading then waits for onViewCreated
     * through the ready listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) return null;
        rootView = inflater.inflate(R.layout.fragment_tab_news, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        cancelRequest();
        super.onDestroy();
    }

    /**
     * Runs the ready listener before super so a pending startLoading can bind views as soon as the
     * view exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (readyListener != null) {
            readyListener.onComplete();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Only the first call has any effect, because started is never reset.
     */
    public void startLoading() {
        if (!started) {
            started = true;

            // Setup runs 200 ms later on the main thread; if the view is still missing then, it is
            // deferred to onViewCreated instead.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The view may not exist yet; defer setup until onViewCreated
                    if (rootView == null) {
                        setReadyListener(new CompleteListener() {
                            @Override
                            public void onComplete() {
                                bindViews();
                                initArguments();
                                onReady();
                            }
                        });
                    } else {
                        bindViews();
                        initArguments();
                        onReady();
                    }
                }
            }, 200);
        }
    }

    /**
     * Passes the ids to every news child so each can drop its matching live items; ignored before
     * loading has started and the children exist.
     */
    public void updateChildIds(ArrayList<Integer> ids) {
        if (!started || rootView == null || fragments == null) return;

        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof NewsListFragment) {
                ((NewsListFragment) fragment).removeLiveItems(ids);
            }
        }
    }

    /**
     * Three paths: during a load the id is only stored for handleResponse; once the pager has an
     * adapter it switches to the matching page after 1000 ms; otherwise the id is stored and the
     * call retries every 800 ms while categories and fragments exist but the pager is not ready.
     */
    public void selectCategoryById(final int id) {
        if (loading) {
            pendingCategoryId = id;
            return;
        }
        if (started && viewPager != null && viewPager.getAdapter() != null) {
            if (categories != null && categories.size() != 0) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Jumps without animation to the first category with this id; if none
                        // matches, the page stays as it is.
                        for (int i = 0; i < categories.size(); i++) {
                            ItemHomeCategory category = categories.get(i);
                            if (category.getId() == id) {
                                viewPager.setCurrentItem(i, false);
                                break;
                            }
                        }
                    }
                }, 1000);
            }
            return;
        }
        pendingCategoryId = id;
        // Without any categories or fragments there is nothing to retry against, so the stored id
        // waits for handleResponse.
        if (categories == null || fragments == null || fragments.isEmpty()) return;
        // Pager not ready yet; retry later
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                selectCategoryById(id);
            }
        }, 800);
    }

    public ItemHomeCategory getSelectedCategory() {
        return selectedCategory;
    }

    /**
     * Needs bindViews to have run first, since it uses progressBar. Without a network connection
     * it toasts, hides the progress bar and clears loading so a later call can try again.
     */
    public void loadCategories() {
        if (loading) return;

        loading = true;
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            ((BaseActivity) getActivity()).showToastResId(R.string.msg_network_error);
            loading = false;
            progressBar.setVisibility(View.GONE);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        // One client is created and reused for later loads, and onDestroy cancels it through
        // cancelRequest.
        if (requester == null) {
            requester = new ApiClient(getActivity());
        }

        final RequestParams params = new RequestParams();
        // The request asks for the native format of the categories of this fragment's type.
        params.put("native", "1");
        params.put("type", categoryType);

        requester.requestAsync(false, ApiHelper.buildUrl("category"), params, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int statusCode) {
                // Callbacks that arrive after the fragment has lost its activity or been detached
                // are ignored.
                if (getActivity() == null || isDetached()) return;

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
            public void onSuccess(int statusCode, String responseData) {
                if (getActivity() == null || isDetached()) return;

                // loading is cleared only after handleResponse returns, so a second loadCategories
                // call stays blocked while the tabs are being built.
                handleResponse(responseData);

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
}
