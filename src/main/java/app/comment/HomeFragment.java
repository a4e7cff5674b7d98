/*
 * Loads a home feed once, then builds the home tab from it: an image slider of featured news on
 * top, then a vertical stack of titled RecyclerView sections, then an optional footer. Control
 * runs from startLoading, which after 200 ms binds views and calls loadHomeData, or defers both to
 * readyListener if onCreateView has not run yet. The async response is handed to parseHomeData on
 * the UI thread, which fills newsList and homeList and calls renderContent; that runs initSlider,
 * then addSection for every parsed section. refreshColors later re-applies theme colours to the
 * views that were built and rebuilds the slider.
 */
package app.comment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.glide.slider.library.SliderLayout;

import java.util.ArrayList;

import app.news.adapter.LiveAdapter;
import app.news.adapter.NewsAdapter;
import app.home.callbacks.CompleteListener;
import app.theme.ThemeSettings;

import org.json.JSONObject;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.BaseActivity;
import vn.galnodex.ntvgo.activity.MainActivity;
import vn.galnodex.ntvgo.app.AppLog;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.AppConfig;
import vn.galnodex.ntvgo.model.ItemAuction;
import vn.galnodex.ntvgo.model.ItemHome;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.util.ApiHelper;
import vn.galnodex.ntvgo.util.ApiJsonParser;
import vn.galnodex.ntvgo.util.AppSettings;
import vn.galnodex.ntvgo.util.GridSpacingItemDecoration;
import vn.galnodex.ntvgo.util.ScreenMetrics;

public class HomeFragment extends Fragment {

    /**
     * Set only in onCreateView; startLoading and refreshColors treat null as "view not inflated
     * yet".
     */
    private View rootView;

    /**
     * Invoked from onCreateView each time the view is inflated while this is set; startLoading
     * uses it to defer binding and loading until the view exists.
     */
    private CompleteListener readyListener;

    /**
     * Makes startLoading act once; it is never reset, so later calls do nothing.
     */
    private boolean loadStarted = false;

    private LinearLayout contentLayout;

    private NestedScrollView scrollView;

    private LinearLayout footerLayout;

    private TextView footerText;

    private TextView notifyText;

    private ProgressBar progressBar;

    /**
     * Sections parsed from the response's "result" object; replaced on each successful parse.
     */
    private ArrayList<ItemHome> homeList;

    /**
     * Created lazily by loadHomeData and then reused, so cancelRequest and a retry both act on the
     * same client.
     */
    private ApiClient homeRequest;

    /**
     * Featured news shown in the slider; addSection has a local of the same name that holds a
     * section's own news instead.
     */
    private ArrayList<ItemNews> newsList;

    private SliderLayout slider;

    /**
     * True only when the app config has non-blank footer text; showFooter reveals the footer only
     * then.
     */
    private boolean hasFooter;

    /**
     * Refilled by initSlider with the same slide views it adds to the slider.
     */
    private ArrayList<com.glide.slider.library.slidertypes.TextSliderView> sliderItems = new ArrayList<>(); // for slider image, title

    /**
     * Header of the first live section placed in contentLayout; once set, later headers are
     * appended instead of being inserted at the top.
     */
    private View liveSectionView;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Any exception from cancel is printed and swallowed, so onDestroy still reaches
     * super.onDestroy.
     */
    private void cancelRequest() {
        try {
            if (homeRequest != null) {
                homeRequest.cancel();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadHomeData()
    {
        // When offline, no request is made and the error text is shown; the click listener set in
        // bindViews hides it and calls this method again as a retry.
        if (!MyApplication.getInstance().isNetworkAvailable())
        {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyText.setVisibility(View.VISIBLE);
                    notifyText.setText(R.string.msg_network_error);
                }
            });
            return;
        }

        // Both callbacks hide the progress bar again, on failure and on success.
        progressBar.setVisibility(View.VISIBLE);

        // init api request
        if (homeRequest == null) {
            homeRequest = new ApiClient(getActivity());
        }else {
            // Reusing the client means an older request still running on it is cancelled before
            // the new one starts.
            homeRequest.cancel();
        }
        AppLog.log("initHomeLayout", "-------- GET API ------");

        // get list home
        String url = ApiHelper.buildUrl("home/main");
        // Both callbacks return early once the activity is gone or the fragment is detached, and
        // they post every view change through runOnUiThread.
        homeRequest.requestAsync(false, url, null, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int code)
            {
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
            }

            @Override
            public void onSuccess(int code, String response)
            {
                AppLog.log("initHomeLayout", "-------- onSuccess ------");
                if (getActivity() == null || isDetached()) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parseHomeData(response);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Runs on the UI thread. An unparsable body shows the empty-data message, and a status other
     * than 200 shows the server's "msg" through the activity. In both cases nothing is rendered
     * and the caller still hides the progress bar.
     */
    private void parseHomeData(String response)
    {
        JSONObject jsonObject = ApiJsonParser.parseObject(response);
        if (jsonObject == null) {
            notifyText.setVisibility(View.VISIBLE);
            notifyText.setText(R.string.msg_empty_data);
            return;
        }

        int status = ApiJsonParser.readInt(jsonObject, "status");
        if (status != 200) {
            String msg = ApiJsonParser.readString(jsonObject, "msg");
            ((BaseActivity)getActivity()).showNotification(msg);
            return;
        }

        // Both parsers read from the same "result" object: featured slides first, then sections.
        JSONObject jsonResult = ApiJsonParser.readObject(jsonObject, "result");

        // get slider news
        newsList = ApiJsonParser.parseSlideNews(jsonResult);

        // get home data
        homeList = ApiJsonParser.parseHomes(jsonResult);

        renderContent();
    }

    /**
     * Only the types "video" and "news" open a detail screen; every other type gets an
     * invalid-data toast.
     */
    private void onNewsClicked(ItemNews item) {
        String type = item.getType();
        if (type.equals("video") || type.equals("news"))
        {
            ((BaseActivity)getActivity()).openDetail(item);
        }else
        {
            ((BaseActivity)getActivity()).showToastResId(R.string.msg_data_invalid);
        }
    }

    private void renderContent()
    {
        // The response can arrive after the fragment has lost its activity, and the steps below
        // need the activity.
        if (getActivity() == null) return;

        // init slider
        initSlider();

        // init home
        if (homeList != null && homeList.size() > 0) {
            // Sections are built only when at least one was parsed, so an empty list leaves
            // neither sections nor a footer.
            addHomeSections();
        }
    }

    /**
     * Kept as a field, so it stays non-null after the first "horizontal_live" section; addSection
     * uses that to decide where a live header is placed.
     */
    private LiveAdapter liveAdapter = null;

    private void addHomeSections() {
        // One inflater is fetched here and shared by every addSection call.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < homeList.size(); i++)
        {
            AppLog.log("initHomeLayout", "-------- " + i + " ------");
            ItemHome item = homeList.get(i);
            addSection(item, inflater);
        }
        AppLog.log("initHomeLayout", "-------- End ------");

        // After 300 ms on the main looper the page scrolls back to the top, and only then is the
        // footer revealed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
                showFooter();
            }
        }, 300);
    }

    /**
     * Builds one section from the section's subtitle, which selects the layout. For example,
     * "gridview" gives a 2-column grid, a NewsAdapter built with (2, 2) and a 2-span spacing
     * decoration. A subtitle matching none of the five types gets no adapter, and nothing is
     * added.
     */
    private void addSection(ItemHome item, LayoutInflater inflater) {
        LayoutInflater mInflater;
        if (inflater == null) {
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }else {
            mInflater = inflater;
        }
        // Inflated without attaching; the view is added to contentLayout at the end, and only when
        // an adapter was set.
        View header = mInflater.inflate(R.layout.layout_header_recycler_view, contentLayout, false);
        TextView textTitle = header.findViewById(R.id.textTitle);
        RecyclerView recyclerView = header.findViewById(R.id.recyclerView);
        // The list sits inside the outer NestedScrollView, so its own nested scrolling is turned
        // off.
        recyclerView.setNestedScrollingEnabled(false);

        textTitle.setText(item.getTitle());
        textTitle.setTextColor(Color.parseColor(MyApplication.getInstance().getLocalStorage().getSettings().getBorderColor()));

        ArrayList<ItemNews> newsList = item.getNews();
        ArrayList<ItemAuction> auctions = item.getAuctions();
        String displayType = item.getSubtitle();

        NewsAdapter adapter = null;
        RecyclerView.LayoutManager layoutManager = null;
        RecyclerView.ItemDecoration itemDecoration = null;
        int spacing = getContext().getResources().getDimensionPixelSize(R.dimen.space_item);
        // This single-span decoration is what "listviewbox" keeps, since that branch sets no
        // decoration of its own.
        itemDecoration = new GridSpacingItemDecoration(spacing, 1);

        if (displayType.equals("listview")) {
            layoutManager = new GridLayoutManager(getContext(), 1);
            adapter = new NewsAdapter(getContext(), newsList, 1, 1);
            itemDecoration = new GridSpacingItemDecoration(spacing, 1);
        }else if (displayType.equals("gridview")) {
            layoutManager = new GridLayoutManager(getContext(), 2);
            adapter = new NewsAdapter(getContext(), newsList, 2, 2);
            itemDecoration = new GridSpacingItemDecoration(spacing, 2);
        }else if (displayType.equals("horizontal")) {
            layoutManager = new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false);
            adapter = new NewsAdapter(getContext(), newsList, 2, 4);
            itemDecoration = new GridSpacingItemDecoration(spacing, 1, true);
        }else if (displayType.equals("horizontal_live")) {
            layoutManager = new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false);
            itemDecoration = new GridSpacingItemDecoration(spacing, 1, true);
            // A live section without auctions gets an empty adapter and a hidden header, but it is
            // still added and can still claim the top position.
            if (auctions == null) {
                auctions = new ArrayList<>();
                header.setVisibility(View.GONE);
            }
            liveAdapter = new LiveAdapter(getActivity(), auctions);
        }else if (displayType.equals("listviewbox")) {
            layoutManager = new GridLayoutManager(getContext(), 1);
            adapter = new NewsAdapter(getContext(), newsList, 1, 3);
        }
        
        // The live branch below also re-checks the subtitle, because liveAdapter may be left over
        // from an earlier section.
        boolean hasAdapter = false;

        // add adapter
        if (adapter != null) {
            // A news section with no items returns here, so neither its header nor its list is
            // added.
            if (newsList == null || newsList.size() == 0) return;
            adapter.setShowShareButton(false);
            recyclerView.setAdapter(adapter);
            adapter.setListener(new NewsAdapter.NewsActionListener() {
                @Override
                public void onNewsClick(ItemNews item) {
                    if (getActivity() == null) return;
                    ((BaseActivity)getActivity()).openDetail(item);
                }

                @Override
                public void onNewsComment(ItemNews item) {
                    ((BaseActivity)getActivity()).showPanel(item);
                }

                @Override
                public void onNewsShare(ItemNews item) {

                }
            });
            // Comment taps go to the activity's panel; share is left as a no-op, and the share
            // button is hidden above.
            hasAdapter = true;
        }else if (liveAdapter != null && displayType.equals("horizontal_live")) {
            recyclerView.setAdapter(liveAdapter);
            liveAdapter.setOnItemClickListener(new LiveAdapter.OnAuctionClickListener() {
                @Override
                public void onItemClick(ItemAuction item, int position) {
                    ((MainActivity)getActivity()).showAuction(item);
                }
            });
            hasAdapter = true;
        }

        if (hasAdapter) {
            // add layout manager
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(itemDecoration);

            // get background
            String backgroundColor = "#00000000";
            if (AppSettings.isDarkModeEnabled(getActivity())) {
                backgroundColor = MyApplication.getInstance().getLocalStorage().getSettings().getBackgroundColor();
            }

            // set background for header and recyclerview
            header.setBackgroundColor(Color.parseColor(backgroundColor));
            recyclerView.setBackgroundColor(Color.parseColor(backgroundColor));

            // add header and recyclerview to content layout
            if (liveAdapter != null && liveSectionView == null) {
                // The first live section goes to index 0. Example: sections [listview A,
                // horizontal_live L, gridview G] give A appended as [A], then L inserted at the
                // top as [L, A], then G appended as [L, A, G].
                contentLayout.addView(header, 0);
            } else {
                contentLayout.addView(header);
            }

            // get live header view
            if (displayType.equals("horizontal_live")) {
                liveSectionView = header;
            }
        }
    }

    /**
     * Rebuilds every slide from newsList. With no featured news it returns before
     * removeAllSliders, so any slides already shown stay. The slider's parent must use
     * LinearLayout params for the cast below.
     */
    private void initSlider() {
        AppLog.log("initHomeLayout", "-------- initSlider ------");
        // check data
        if(newsList == null || newsList.size() == 0) return;

        //--- init config
        slider.removeAllSliders();

        // Init slider layout
        ScreenMetrics metrics = new ScreenMetrics(getActivity());
        // Example at 1080 px width and density 3: the height is 1080*7/9 = 840, the margin is 42
        // px and the width is 1038. The height is based on the full width, not the reduced one.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.slider.getLayoutParams();
        // height is 7/9 of the screen width
        int height = metrics.getWidth()*7/9;
        // set margin left and right
        int margin = (int) MyApplication.getInstance().dpToPx(getActivity(), 14);
        params.width = metrics.getWidth()-margin;
        params.height = height;
        this.slider.setLayoutParams(params);

        // get theme setting for slider text color
        ThemeSettings themeSetting = MyApplication.getInstance().getLocalStorage().getSettings();
        // Colours are captured now, so a theme change only reaches the slides when this method
        // runs again, as refreshColors does.
        String sliderTextColor = themeSetting.getIconColor();
        String tabBackgroundColor = themeSetting.getTabBackgroundColor();

        // add slider news
        sliderItems = new ArrayList<>();
        for (int i = 0; i < newsList.size(); i++) {
            ItemNews item = newsList.get(i);

            // add item
            com.glide.slider.library.slidertypes.TextSliderView sliderView = new com.glide.slider.library.slidertypes.TextSliderView(getActivity()) {
                // Each slide replaces the library's description contents with a custom layout in
                // the theme colours. The description is widened to match the parent and its side
                // padding is removed.
                @Override
                public View getView() {
                    View view = super.getView();
                    // adjust margin
                    LinearLayout layoutDescription = view.findViewById(R.id.glide_slider_description_layout);
                    int dWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                    RelativeLayout.LayoutParams llParams = (RelativeLayout.LayoutParams) layoutDescription.getLayoutParams();
                    llParams.width = dWidth;
                    layoutDescription.setLayoutParams(llParams);
                    layoutDescription.setPadding(0, layoutDescription.getPaddingTop(), 0, layoutDescription.getPaddingBottom());

                    // The default description children are cleared so that only the custom layout
                    // is shown. Inflating with a parent attaches to it and returns that parent,
                    // which findViewById then searches.
                    layoutDescription.removeAllViews();
                    layoutDescription.setBackgroundColor(Color.TRANSPARENT);

                    // add custom view for description
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View rootView = inflater.inflate(R.layout.layout_description_slide, layoutDescription);

                    // get view
                    LinearLayout layoutInfo = rootView.findViewById(R.id.layoutInfo);
                    TextView textTitle = rootView.findViewById(R.id.textTitle);
                    TextView textCategoryTitle = rootView.findViewById(R.id.textCategoryTitle);
                    TextView textTime = rootView.findViewById(R.id.textTime);

                    // set info
                    textTitle.setText(item.getTitle());
                    textCategoryTitle.setText(item.getCategoryTitle());
                    textTime.setText(item.getTime());

                    // set theme color
                    textTitle.setTextColor(Color.parseColor(sliderTextColor));
                    layoutInfo.setBackgroundColor(Color.parseColor(tabBackgroundColor));

                    return view;
                }
            };

            // set the image and the click listener of the slide
            sliderView
                    .image(item.getImage())
                    .setProgressBarVisible(true)
                    .setOnSliderClickListener(new com.glide.slider.library.slidertypes.BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(com.glide.slider.library.slidertypes.BaseSliderView slider) {
                            // Slide taps use onNewsClicked, so unsupported types get a toast
                            // instead of a detail screen.
                            onNewsClicked(item);
                        }
                    })
            ;

            // add a new view
            this.slider.addSlider(sliderView);

            // add to text item list
            this.sliderItems.add(sliderView);
        }

        // set page transformer
        this.slider.setPresetTransformer(SliderLayout.Transformer.ZoomOut);

        // set indicator
        this.slider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
        this.slider.getPagerIndicator().setDefaultIndicatorColor(
                ContextCompat.getColor(getActivity(), R.color.indicator_selected),
                ContextCompat.getColor(getActivity(), R.color.indicator_unselected));
        
        // Each slide shows for 5000 ms, and auto-cycling keeps going while the user touches the
        // slider.
        this.slider.setDuration(5000);
        this.slider.stopCyclingWhenTouch(false);

        // set rounded corners for slider
        slider.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // corner radius of 7dp
                float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
                // A 7 dp rounded outline, with clipping enabled below, rounds the corners of the
                // slider's whole content, images included.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        slider.setClipToOutline(true);
    }

    /**
     * Needs rootView from onCreateView and a BaseActivity host. The footer is filled and coloured
     * here but kept hidden until showFooter runs after the sections are built.
     */
    private void bindViews() {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.applyViewBackground(rootView);

        progressBar = rootView.findViewById(R.id.progressBar);
        notifyText = rootView.findViewById(R.id.textNotify);
        slider = rootView.findViewById(R.id.sliderLayout);
        contentLayout = rootView.findViewById(R.id.layoutHomeContent);
        scrollView = rootView.findViewById(R.id.nestedScrollView);
        footerText = rootView.findViewById(R.id.textHomeFooter);
        footerLayout = rootView.findViewById(R.id.layoutHomeFooter);

        AppConfig info = MyApplication.getInstance().getAppState().getAppConfig();
        // Missing config or blank footer text leaves hasFooter false, so the footer never appears.
        if (info == null || MyApplication.getInstance().isBlank(info.getFooterText())) {
            footerLayout.setVisibility(View.GONE);
            hasFooter = false;
        }else {
            applyFooterColors();
            footerText.setText(info.getFooterText());
            hasFooter = true;
            footerLayout.setVisibility(View.GONE);
        }

        notifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyText.setVisibility(View.GONE);
                loadHomeData();
            }
        });
    }

    private void showFooter() {
        if(hasFooter)
        {
            // show it
            footerLayout.setVisibility(View.VISIBLE); // show
        }
    }

    private void applyFooterColors() {
        // Guards against calls before bindViews has found the footer views.
        if (footerLayout == null || footerText == null) return;
        // get theme
        ThemeSettings themeSettings = MyApplication.getInstance().getLocalStorage().getSettings();
        // The footer uses the theme's hint colour as background and its stroke colour for text.
        String backgroundColor = themeSettings.getHintColor();
        String textColor = themeSettings.getStrokeColor();

        footerLayout.setBackgroundColor(Color.parseColor(backgroundColor));
        footerText.setTextColor(Color.parseColor(textColor));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Cancels any home request still running when the fragment is destroyed.
        cancelRequest();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_tab_home, container, false);
        
        // notify a pending listener that the view is ready
        if (readyListener != null) {
            // This is how a load requested before the view existed resumes: bindViews and
            // loadHomeData run before the view is returned.
            readyListener.onComplete();
        }
        return rootView;
    }

    public void setReadyListener(CompleteListener listener) {
        this.readyListener = listener;
    }

    /**
     * Acts once per fragment. The 200 ms post lets the view be inflated first; if it still is not,
     * the work is handed to readyListener.
     */
    public void startLoading() {
        if (!loadStarted) {
            loadStarted = true;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // check view existing
                    if (rootView == null) {
                        // view is not ready yet, wait for it
                        setReadyListener(new CompleteListener() {
                            @Override
                            public void onComplete() {
                                bindViews();
                                loadHomeData();
                            }
                        });
                    }else {
                        // if has already ready
                        bindViews();
                        loadHomeData();
                    }
                }
            }, 200);
        }
    }

    public void refreshColors() {
        // Does nothing until bindViews has run, because contentLayout is null before that.
        if (rootView == null || contentLayout == null) return; // if not ready

        applyFooterColors();

        // get background
        String backgroundColor = "#00000000";
        if (AppSettings.isDarkModeEnabled(getActivity())) {
            backgroundColor = MyApplication.getInstance().getLocalStorage().getSettings().getBackgroundColor();
        }
        // Section titles use the theme's border colour, the same colour addSection gives them.
        String textColor = MyApplication.getInstance().getLocalStorage().getSettings().getBorderColor();

        // re-apply colors and reload recycler view data
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            // Every child is recoloured, hidden live headers included. Children are assumed to be
            // section headers with the title and list ids, and instanceof skips any that lack
            // them.
            View section = contentLayout.getChildAt(i);
            section.setBackgroundColor(Color.parseColor(backgroundColor));

            View textTitle = section.findViewById(R.id.textTitle);
            View recyclerView = section.findViewById(R.id.recyclerView);

            if (textTitle instanceof TextView) {
                ((TextView) textTitle).setTextColor(Color.parseColor(textColor));
            }
            if (recyclerView instanceof RecyclerView) {
                ((RecyclerView) recyclerView).setBackgroundColor(Color.parseColor(backgroundColor));
                RecyclerView.Adapter adapter = ((RecyclerView) recyclerView).getAdapter();
                if (adapter != null) {
                    // Rebinding lets the adapters redraw their items with the current theme.
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // rebuild the slider with the current colors
        initSlider();

        // re-apply root view background
        BaseActivity activity = (BaseActivity) getActivity();
        activity.applyViewBackground(rootView);
    }
}
