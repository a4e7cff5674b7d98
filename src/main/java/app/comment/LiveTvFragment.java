/*
 * Runs one live TV tab: a child PlayerFragment on top, a per-day programme schedule below, a
 * channel picker dialog and a date picker. A host drives it through checkRefresh, resumePlayback
 * and stopPlayback. The first checkRefresh after the view exists binds the views and runs
 * initData, which parses the channel list from the category argument, picks the first channel,
 * adds the player and requests the schedule. Each response goes through parseSchedule, which may
 * choose or switch the stream, refills the schedules list and restarts a 30-second timer that
 * requests again. currentChannel and dateString feed every request, while currentStreamId holds
 * the chosen stream and, when blank, tells parseSchedule to choose one again.
 */
package app.comment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import app.theme.ThemeSettings;
import app.home.callbacks.BooleanResultListener;
import app.home.callbacks.CompleteListener;
import app.news.adapter.ChannelAdapter;
import app.news.adapter.ScheduleAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.BaseActivity;
import vn.galnodex.ntvgo.app.AppLog;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ChoiceItem;
import vn.galnodex.ntvgo.model.ItemChannel;
import vn.galnodex.ntvgo.model.ItemHomeCategory;
import vn.galnodex.ntvgo.model.ItemSchedule;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.service.RequestParams;
import vn.galnodex.ntvgo.util.ApiHelper;
import vn.galnodex.ntvgo.util.ApiJsonParser;
import vn.galnodex.ntvgo.util.GridSpacingItemDecoration;
import vn.galnodex.ntvgo.util.ScreenMetrics;

public class LiveTvFragment extends Fragment {

    /**
     * Read from the "tab_type" argument; initData stops when it is blank, and setupPlayer compares
     * it with "radio" to flag the player's bundle.
     */
    private String tabType;
    ItemHomeCategory category;
    private View rootView;

    private String lastQuery = "";
    /**
     * Set true on the first activation in checkRefresh; toasts and the empty message appear only
     * while it is set, and resumePlayback clears it to force a fresh setup.
     */
    private boolean isTabSelected = false;
    /**
     * Set in onViewCreated; checkRefresh polls once a second until it is true, because bindViews
     * needs rootView.
     */
    private boolean isViewCreated;

    private RecyclerView scheduleList;
    private TextView emptyText;
    private ProgressBar progressBar;
    private ProgressBar scheduleProgress;
    PlayerFragment playerFragment;
    private FrameLayout playerContainer;

    private ArrayList<ItemChannel> channels;
    private ArrayList<ItemSchedule> schedules;
    private ScheduleAdapter scheduleAdapter;
    private ChannelAdapter channelAdapter;
    private LinearLayoutManager layoutManager;

    private String dateString = "";
    /**
     * URL of the stream now in use; blank means parseSchedule must pick one from the next
     * response, which selectChannel forces by clearing it when the channel changes.
     */
    private String currentStreamId;
    private ItemChannel currentChannel;
    /**
     * Position highlighted when the channel dialog is built; setupChannels resets it to 0, the
     * first channel.
     */
    private int channelIndex = 0;


    private final int kindLive = 1;
    private final int kindReplay = 2;

    private DatePickerDialog datePickerDialog;
    private Timer refreshTimer;
    private CompleteListener viewReleaser;
    private Dialog channelDialog;
    private ApiClient apiClient;

    private boolean isRequesting = false;
    private boolean isRefreshPending = false;

    /**
     * Set by checkRefresh and resumePlayback and cleared by stopPlayback; parseSchedule only loads
     * media, and playSchedule only moves the highlight, while it holds.
     */
    boolean isActive;
    private int tabPosition = -1;
    private RelativeLayout channelLayout;

    private TextView scheduleTitle;
    private TextView leftDateText;
    private TextView rightDateText;
    private TextView channelListText;
    /**
     * When true, loadSchedule adds type=view to the request; the refresh timer sets it and
     * selectChannel clears it, so the first request after a channel switch never carries it.
     */
    private boolean isViewLog = false;
    /**
     * Time initData last ran; checkRefresh runs initData again once at least 6 seconds have passed
     * and no channels were parsed.
     */
    private long lastRefreshTime = 0;

    /**
     * Play-when-ready flag handed to the player in setupPlayer and changed later through
     * setAutoPlay.
     */
    private boolean autoPlay = true;
    /**
     * Zero until setupPlayer runs; resumePlayback treats zero as a player that was never set up
     * and restarts the first-activation path.
     */
    private int playerHeight = 0;


    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {

        if (this.viewReleaser != null) {
            this.viewReleaser.onComplete();
        }

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(
            R.layout.fragment_tv,
            container,
            false
        );

        return view;
    }

    @Override
    public void onViewCreated(
        View view,
        Bundle savedInstanceState
    ) {
        // Only stores the view; binding and loading wait for checkRefresh, so a tab that is never
        // activated makes no schedule request.
        this.rootView = view;
        this.isViewCreated = true;
    }

    @Override
    public void onDestroy() {
        // Cancels through the shared client and stops the timer so neither reload path keeps
        // running for a destroyed fragment.
        if (this.apiClient != null) {
            this.apiClient.cancel();
        }

        stopRefreshTimer();
        super.onDestroy();
    }

    @Override public void onPause() {
        AppLog.log(
            "TVFrg",
            "onPause"
        );

        // The timer stays stopped while paused; after resume it only comes back through a
        // successful parseSchedule or resumePlayback.
        stopRefreshTimer();
        super.onPause();
    }

    @Override public void onResume() {

        // The adapter exists only after a first schedule was shown, so this reload only happens
        // for a tab that was already set up.
        if (this.scheduleAdapter != null) {
            this.scheduleAdapter.notifyDataSetChanged();
            this.loadSchedule();
        }

        super.onResume();
    }

    private void loadSchedule() {
        if (this.isRequesting) {
            return;
        }

        if (this.getActivity() == null) {
            return;
        }

        // Offline: hide both spinners and send nothing; a later timer tick, resume or user action
        // has to call loadSchedule again.
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            this.getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        scheduleProgress.setVisibility(View.GONE);
                    }
                }
            );
            return;
        }

        this.getActivity().runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    if (schedules == null || schedules.size() == 0) {
                        scheduleProgress.setVisibility(View.GONE);
                    }
                    else {
                        scheduleProgress.setVisibility(View.VISIBLE);
                    }
                }
            }
        );

        // Created once and kept, so onDestroy can cancel through the same client.
        if (this.apiClient == null) {
            this.apiClient = new ApiClient(this.getActivity());
        }

        // The request is keyed by category, current channel and dateString (yyyy-MM-dd from
        // updateDate), so setupChannels must have set currentChannel and dateString before the
        // first call.
        RequestParams params = new RequestParams();
        params.put(
            "group_id",
            String.valueOf(
                this.category.getId()
            )
        );

        params.put(
            "channel_id",
            String.valueOf(
                this.currentChannel.getId()
            )
        );

        params.put(
            "dateplay",
            this.dateString
        );

        if (this.isViewLog) {
            params.put(
                "type",
                "view"
            );
        }

        // Each callback checks that the fragment is still attached and posts its view changes with
        // runOnUiThread.
        this.apiClient.requestAsync(true,
            ApiHelper.buildUrl("article/schedule"),
            params,
            new ApiClient.ApiCallback() {

                @Override
                public void onFailure(int statusCode) {

                    if (getActivity() == null || isDetached()) {
                        return;
                    }

                    getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                channelLayout.setVisibility(View.VISIBLE);
                                scheduleProgress.setVisibility(View.GONE);

                                // Errors are only announced for the tab in front; hidden tabs fail
                                // quietly.
                                if (isTabSelected) {
                                    ((BaseActivity) getActivity()).showToastResId(
                                        R.string.msg_network_error
                                    );
                                }
                            }
                        }
                    );
                }

                @Override
                public void onSuccess(
                    int statusCode,
                    String responseBody
                ) {
                    if (getActivity() == null || isDetached()) {
                        return;
                    }

                    // Parsing runs on the callback's thread; parseSchedule posts its own view work
                    // and then restarts the refresh timer.
                    parseSchedule(responseBody);
                    getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                channelLayout.setVisibility(View.VISIBLE);
                                playerContainer.setVisibility(View.VISIBLE);
                                scheduleProgress.setVisibility(View.GONE);
                            }
                        }
                    );
                }
            }
        );
    }


    private String getDayName(
        int day
    ) {
        // Sunday, and any value outside Calendar.MONDAY to SATURDAY, keeps this default resource.
        int stringId = R.string.calendar_cn;

        switch (day) {
            case Calendar.MONDAY:
                stringId = R.string.calendar_t2;
                break;
            case Calendar.TUESDAY:
                stringId = R.string.calendar_t3;
                break;
            case Calendar.WEDNESDAY:
                stringId = R.string.calendar_t4;
                break;
            case Calendar.THURSDAY:
                stringId = R.string.calendar_t5;
                break;
            case Calendar.FRIDAY:
                stringId = R.string.calendar_t6;
                break;
            case Calendar.SATURDAY:
                stringId = R.string.calendar_t7;
                break;
        }

        String dayText = this.getString(
            stringId
        );

        return dayText;
    }

    private void parseSchedule(String json) {
        // A blank body is treated as no data rather than a parse error.
        if (MyApplication.getInstance().isBlank(json)) {
            this.getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (isTabSelected) {
                            ((BaseActivity) getActivity()).showToastResId(
                                R.string.msg_empty_data
                            );
                        }
                    }
                }
            );
            return;
        }

        json = json.trim();

        JSONObject object = ApiJsonParser.parseObject(json);

        // Unparseable JSON shows the empty message instead of a toast.
        if (object == null) {
            this.getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (isTabSelected) {
                            emptyText.setText(R.string.msg_empty_data);
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            );
            return;
        }

        int status = ApiJsonParser.readInt(object, "status");

        // Any status other than 200 shows the server's "msg" text and leaves the current list and
        // player untouched.
        if (status != 200) {
            String message = ApiJsonParser.readString(object, "msg");
            this.getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (isTabSelected) {
                            ((BaseActivity) getActivity()).showToast(message);
                        }
                    }
                }
            );
            return;
        }

        // result.live describes the current channel and result.schedule lists its programmes.
        JSONObject data = ApiJsonParser.readObject(object, "result");
        JSONObject channelObject = ApiJsonParser.readObject(data, "live");
        JSONArray schedulesArray = ApiJsonParser.readArray(data, "schedule");

        // fillChannel merges the live object into currentChannel; a null result ends parsing
        // without showing schedules or restarting the timer.
        final ItemChannel channel = ApiJsonParser.fillChannel(channelObject, currentChannel);

        if (channel == null) {
            return;
        }

        // Blank currentStreamId means the first load or a channel switch: adopt the returned
        // channel and choose a stream for it.
        if (MyApplication.getInstance().isBlank(currentStreamId)) {
            currentChannel = channel;


            // Stream choice: the first quality option, overridden by a non-blank YouTube URL, with
            // the plain stream URL only if both gave nothing. Example: options [hd, sd] and
            // YouTube URL y give y; the same options with no YouTube URL give hd; no options and
            // no YouTube URL give getStreamUrl().
            ArrayList<ChoiceItem> options = currentChannel.getQualityOptions();

            if (options != null && options.size() > 0) {
                currentStreamId = options.get(0).getUrl();
            }

            if (!MyApplication.getInstance().isBlank(currentChannel.getYoutubeUrl())) {
                currentStreamId = currentChannel.getYoutubeUrl();
            }

            if (MyApplication.getInstance().isBlank(currentStreamId)) {
                currentStreamId = currentChannel.getStreamUrl();
            }
            currentChannel.setStreamUrl(currentStreamId);


            if (getActivity() != null && !isDetached()) {
                getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            playerFragment.setStreamUrl(currentStreamId);

                            // Audio mode is reset first so a video channel after an audio one is
                            // not left in audio mode; only the "audio" media type turns it back on
                            // with artwork.
                            playerFragment.setAudioOnly(false);

                            if (currentChannel.getMediaType().equals("audio")) {
                                playerFragment.setAudioOnly(true);
                                playerFragment.setArtworkUrl(currentChannel.getArtworkUrl());
                                playerFragment.refreshArtwork();
                            }
                            playerFragment.setContentLabel(currentChannel.getContentLabel());

                            // The URL is always handed over, but media only loads when the tab is
                            // both selected and active; otherwise resumePlayback starts it later
                            // from currentStreamId.
                            if (isTabSelected && isActive) {
                                playerFragment.setTabSelected(isTabSelected);
                                playerFragment.setYoutubeUrl(currentChannel.getYoutubeUrl());
                                playerFragment.setQualityOptions(currentChannel.getQualityOptions());
                                playerFragment.loadMedia();
                            }
                        }
                    }
                );
            }
        }
        else if (MyApplication.getInstance().isBlank(channel.getYoutubeUrl())) {
            // Stream already chosen and the response has no YouTube URL: if the player still holds
            // one and is not resolving a source, release it and use the player's fallback.
            if (!MyApplication.getInstance().isBlank(playerFragment.getYoutubeUrl())) {
                if (!playerFragment.isSourceResolving()) {
                    getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                playerFragment.releasePlayer();
                                playerFragment.playFallback();
                            }
                        }
                    );
                }
            }
        }
        else if (MyApplication.getInstance().isBlank(playerFragment.getYoutubeUrl())) {
            // The response now has a YouTube URL while the player has none: switch the player to
            // it.
            getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        playerFragment.releasePlayer();
                        playerFragment.setYoutubeUrl(channel.getYoutubeUrl());
                        playerFragment.loadMedia();
                    }
                }
            );
        }
        else if (!playerFragment.getYoutubeUrl().equals(channel.getYoutubeUrl())) {
            // Both have YouTube URLs but they differ: reload with the new one; an identical URL
            // leaves playback alone.
            getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        playerFragment.releasePlayer();
                        playerFragment.setYoutubeUrl(channel.getYoutubeUrl());
                        playerFragment.loadMedia();
                    }
                }
            );
        }

        // Schedules are parsed whichever branch ran above, then shown on the main thread.
        final ArrayList<ItemSchedule> items = ApiJsonParser.parseSchedules(schedulesArray);
        this.getActivity().runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    showSchedules(items);
                    scheduleList.setVisibility(View.VISIBLE);
                    scheduleProgress.setVisibility(View.GONE);
                }
            }
        );

        // Restarting here means each successful parse resets the 30-second countdown.
        startRefreshTimer();
    }

    private void showSchedules(final ArrayList<ItemSchedule> items) {
        // No items: show the empty message and clear the old rows so a previous day's list is not
        // left visible.
        if (items == null || items.size() == 0) {
            this.emptyText.setVisibility(View.VISIBLE);

            if (this.schedules != null) {
                this.schedules.clear();
            }


            if (this.scheduleAdapter != null) {
                this.scheduleAdapter.notifyDataSetChanged();
            }
            return;
        }

        this.emptyText.setVisibility(View.GONE);

        // The list is refilled in place, not replaced, and later calls only notify the adapter
        // that was built around it.
        if (this.schedules == null) {
            this.schedules = new ArrayList<ItemSchedule>();
        }
        else {
            this.schedules.clear();
        }

        this.schedules.addAll(items);

        if (this.scheduleAdapter != null) {
            this.scheduleAdapter.notifyDataSetChanged();
            this.scrollToLiveItem();
            return;
        }

        // First non-empty result: build the adapter, vertical layout manager, spacing and click
        // handling once.
        this.scheduleAdapter = new ScheduleAdapter(
            this.getActivity(),
            this.schedules,
            this.tabType
        );
        this.layoutManager = new LinearLayoutManager(
            this.getActivity(),
            LinearLayoutManager.VERTICAL,
            false
        );
        this.scheduleList.setLayoutManager(
            this.layoutManager
        );

        // One-column spacing, matching the single vertical list.
        int spacing = this.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_5);
        this.scheduleList.addItemDecoration(
            new GridSpacingItemDecoration(
                spacing,
                1
            )
        );

        this.scheduleList.setAdapter(
            this.scheduleAdapter
        );

        this.scheduleAdapter.setOnItemClickListener(
            new ScheduleAdapter.ScheduleClickListener() {
                @Override
                public void onScheduleClick(
                    ItemSchedule item,
                    int position
                ) {
                    // Live items play their direct URL; otherwise an item whose replay status
                    // equals kindLive (1) and has a replay URL is resolved through playReplay;
                    // anything else shows the no-replay message.
                    if (item.isLive() && !MyApplication.getInstance().isBlank(item.getUrl())) {
                        playSchedule(item, position);
                    }
                    else if (item.getReplayStatus() == kindLive && !MyApplication.getInstance().isBlank(item.getReplayUrl())) {
                        playReplay(item, position);
                    }
                    else {
                        ((BaseActivity) getActivity()).showToastResId(R.string.msg_replay_no_data);
                    }


                }
            }
        );

        this.scrollToLiveItem();
    }

    /**
     * Called from the channel dialog's click listener; channelAdapter is built together with that
     * dialog, so it is set by then.
     */
    private void selectChannel(ItemChannel channel, int position) {
        if (this.playerFragment != null) {
            this.playerFragment.releasePlayer();

            this.playerFragment.showProgress();
        }

        this.channelAdapter.setSelectedPosition(
            position
        );
        this.channelAdapter.notifyDataSetChanged();

        // Same channel picked again: restart the current stream at once, keep currentStreamId so
        // parseSchedule does not choose a new one, and show a spinner in place of the list until
        // the reload arrives. The timer stops here and restarts on the next successful parse.
        if (this.currentChannel.getId() == channel.getId()) {

            if (!MyApplication.getInstance().isBlank(this.currentStreamId)) {
                if (this.playerFragment != null) {
                    this.playerFragment.startPlayback();
                }
            }

            channel.setStreamUrl(this.currentStreamId);

            this.stopRefreshTimer();
            this.scheduleList.setVisibility(View.GONE);
            this.scheduleProgress.setVisibility(View.VISIBLE);
        }
        else {
            // A different channel: clearing the stream id sends parseSchedule down its first
            // branch to pick a stream for it.
            this.currentStreamId = "";
        }
        // Must be set before loadSchedule, which sends this channel's id.
        this.currentChannel = channel;

        this.isViewLog = false;
        this.loadSchedule();
    }

    private void initData() {

        // Each missing input (arguments, tab type, category, channel JSON, parsed channels) ends
        // setup silently, leaving the tab without a player.
        Bundle argument = this.getArguments();

        if (argument == null) {
            return;
        }

        this.tabType = argument.getString("tab_type");

        if (MyApplication.getInstance().isBlank(this.tabType)) {
            return;
        }

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        this.lastRefreshTime = cal.getTimeInMillis();

        this.tabPosition = argument.getInt("TAB_POSITION");
        this.category = argument.getParcelable("result");

        if (this.category == null) {
            return;
        }

        Random random = new Random();
        int randomValue = random.nextInt(100);


        // Give the player container a distinct id (at most 9 digits) so each tab hosts its own player
        if (this.playerContainer != null) {
            // Example: container id 2131230000 plus random 42 plus category id 7 gives 2131230049,
            // ten digits, trimmed to its last nine, 131230049.
            int viewId = this.playerContainer.getId() + randomValue + this.category.getId();


            String finalId = "" + viewId;

            int size = finalId.length();
            if (size >= 9) {
                finalId = finalId.substring(finalId.length() - 9);
            }

            this.playerContainer.setId(Integer.parseInt(finalId));

        }

        String channelList = this.category.getChannelsJson();

        if (MyApplication.getInstance().isBlank(channelList)) {
            return;
        }

        JSONArray array = ApiJsonParser.parseArray(channelList);

        this.channels = ApiJsonParser.parseChannels(array);

        if (this.channels == null || this.channels.size() == 0) {
            return;
        }

        // Order matters: setupChannels sets currentChannel, dateString and the final container id
        // that setupPlayer adds the player to, and loadSchedule needs all of them plus the player
        // that parseSchedule drives.
        this.setupChannels();
        this.setupPlayer();
        this.loadSchedule();


    }

    /**
     * Builds the channel dialog without showing it and creates channelAdapter, which selectChannel
     * relies on.
     */
    private void showChannelDialog() {
        ScreenMetrics metrics = new ScreenMetrics(
            this.getActivity()
        );

        // Sized to 70% by 55% of the screen; for example 1080 by 2340 gives 756 by 1287.
        int dialogWidth = (int) (metrics.getWidth() * 0.7f);
        int dialogHeight = (int) (metrics.getHeight() * 0.55f);

        this.channelDialog = new Dialog(this.getActivity());

        if (this.channelDialog.getWindow() != null) {
            this.channelDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(
                    Color.TRANSPARENT
                )
            );
        }

        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        this.channelDialog.requestWindowFeature(
            Window.FEATURE_NO_TITLE
        );

        this.channelDialog.setCancelable(
            true
        );

        this.channelDialog.setCanceledOnTouchOutside(
            true
        );

        this.channelDialog.setContentView(
            R.layout.layout_dialog_channel
        );

        this.channelDialog.getWindow().setLayout(
            dialogWidth,
            dialogHeight
        );

        final RecyclerView recyclerView = this.channelDialog.findViewById(
            R.id.recyclerView
        );

        // Three columns, matching the span count given to the adapter and to the spacing
        // decoration.
        this.layoutManager = new GridLayoutManager(
            this.getActivity(),
            3
        );

        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(
            this.layoutManager
        );

        recyclerView.setHasFixedSize(
            true
        );

        this.channelAdapter = new ChannelAdapter(
            this.getActivity(),
            this.channels,
            3,
            dialogWidth
        );

        this.channelAdapter.setSelectedPosition(
            this.channelIndex
        );

        int spacing = this.getResources().getDimensionPixelOffset(R.dimen.dimen_15);
        recyclerView.addItemDecoration(
            new GridSpacingItemDecoration(
                spacing,
                3
            )
        );

        recyclerView.setAdapter(
            this.channelAdapter
        );

        this.channelAdapter.setOnItemClickListener(
            new ChannelAdapter.ChannelClickListener() {
                @Override
                public void onChannelClick(
                    ItemChannel channel,
                    int position
                ) {
                    // The dialog is only dismissed, not discarded, so showChannelList can show it
                    // again with the adapter's new selection.
                    channelDialog.dismiss();
                    updateScheduleTitle();

                    selectChannel(channel, position);
                }
            }
        );
    }

    /**
     * With one channel the right date text is the only control; with several the left text shows
     * the date, the right one keeps its space but is blank and invisible, so the date picker tied
     * to it is only reachable with a single channel, and the channel dialog is built here ahead of
     * time.
     */
    private void setupChannels() {
        this.channelIndex = 0;
        this.currentChannel = this.channels.get(this.channelIndex);

        if (this.channels.size() == 1) {
            this.leftDateText.setVisibility(View.GONE);
            this.rightDateText.setVisibility(View.VISIBLE);
            this.channelListText.setVisibility(View.GONE);
        }
        else {
            this.leftDateText.setVisibility(View.VISIBLE);
            this.rightDateText.setVisibility(View.INVISIBLE);
            this.rightDateText.setText("");
            this.channelListText.setVisibility(View.VISIBLE);
            this.showChannelDialog();
        }

        this.updateScheduleTitle();
        // Passing null sets today's label and the dateString the first request sends.
        this.updateDate(null);

        if (this.playerContainer != null) {

            // Unlike initData this joins digits as text instead of adding: container 131230049,
            // category 7 and channel 15 give 131230049715, trimmed to 230049715. It must run
            // before setupPlayer, whose transaction targets this id.
            String needUpdate = this.playerContainer.getId() + "" + this.category.getId() + "" + this.currentChannel.getId();

            int size = needUpdate.length();
            if (size >= 9 ) {
                needUpdate = needUpdate.substring(needUpdate.length() - 9);
            }

            this.playerContainer.setId(Integer.parseInt(needUpdate));
        }
    }

    private void setupPlayer() {
        if (this.getActivity() == null) {
            return;
        }

        ScreenMetrics metrics = new ScreenMetrics(this.getActivity());

        // 16:9 from the screen width with integer division, e.g. 1080 px wide gives 1080*9/16 =
        // 607.
        this.playerHeight = metrics.getWidth() * 9 / 16;

        // The cast requires the container to sit in a LinearLayout; any other parent makes it
        // throw ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.playerContainer.getLayoutParams();
        params.height = this.playerHeight;
        this.playerContainer.setLayoutParams(params);

        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        this.playerFragment = new PlayerFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("TAB_POSITION", this.tabPosition);
        // On the initData path no stream has been chosen yet; parseSchedule hands the player its
        // URL once the first response arrives.
        bundle.putString("result", this.currentStreamId);
        bundle.putString("type", "livestream");
        bundle.putBoolean("isTabSelected", this.isTabSelected);
        bundle.putBoolean("isLiveStream", true);
        bundle.putBoolean("IS_CHECK_SHOW_ADS", true);

        if (this.tabType.equals("radio")) {
            bundle.putBoolean("IS_TAB_RADIO", true);
        }

        bundle.putInt("FRAME_PLAYER_HEIGHT", this.playerHeight);


        this.playerFragment.setArguments(bundle);
        // Applies the flag set through setAutoPlay before this player existed.
        this.playerFragment.setPlayWhenReady(this.autoPlay);

        transaction.add(
            this.playerContainer.getId(),
            this.playerFragment
        );

        // commitAllowingStateLoss lets the add go through even after state is saved, at the cost
        // of losing it if that saved state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Formats one date twice: a display label for whichever date text setupChannels left visible,
     * and the yyyy-MM-dd dateString that loadSchedule sends.
     */
    private void updateDate(final Calendar calendar) {

        Calendar cal = calendar;

        if (cal == null) {
            cal = Calendar.getInstance();
        }

        Date date = cal.getTime();

        String dateFormat = "dd/MM/yyyy";
        String dateText = new SimpleDateFormat(dateFormat, Locale.ENGLISH).format(date);
        String dayText = this.getDayName(cal.get(Calendar.DAY_OF_WEEK));

        final String label = String.format(Locale.ENGLISH, this.getString(R.string.schedule_day_format), dayText, dateText);
        this.getActivity().runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    if (channels != null && channels.size() > 1) {
                        leftDateText.setText(label);
                    }
                    else {
                        rightDateText.setText(label);
                    }
                }
            }
        );

        // Starts or restarts the 30-second timer, even before any schedule has loaded.
        this.startRefreshTimer();

        String dateText2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
        this.dateString = dateText2;
    }

    /**
     * Runs on each first-activation pass of checkRefresh, before initData, which reads these view
     * fields.
     */
    private void bindViews() {
        ((BaseActivity) this.getActivity()).applyViewBackground(this.rootView);

        this.scheduleList = this.rootView.findViewById(R.id.recyclerView);
        this.emptyText = this.rootView.findViewById(R.id.textNotify);
        this.progressBar = this.rootView.findViewById(R.id.progressBar);
        this.scheduleProgress = this.rootView.findViewById(R.id.progressBarSchedule);
        this.playerContainer = this.rootView.findViewById(R.id.frameLayout);
        this.channelLayout = this.rootView.findViewById(R.id.layoutChannel);


        this.scheduleTitle = this.rootView.findViewById(R.id.textCalendarScheduleTitle);
        this.leftDateText = this.rootView.findViewById(R.id.textCalendarScheduleLeft);
        this.rightDateText = this.rootView.findViewById(R.id.textCalendarScheduleRight);
        this.channelListText = this.rootView.findViewById(R.id.textChannelList);
        this.applyTextColor();
        this.applyTheme();
        // Tapping the right date text opens the date picker; the channel list text opens the
        // channel dialog.
        this.rightDateText.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(
                    View view
                ) {
                    showDatePicker();
                }
            }
        );

        this.channelListText.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(
                    View view
                ) {
                    showChannelList();
                }
            }
        );
    }

    /**
     * Plays a schedule item's own URL in the existing player, marking it live or catch-up; the
     * highlighted row only moves while the tab is active.
     */
    final void playSchedule(ItemSchedule item, int position) {

        String mediaType = item.isLive() ? "livestream" : "catchingup";
        this.playerFragment.setMediaType(mediaType);
        this.playerFragment.releasePlayer();
        this.playerFragment.setStreamUrl(item.getUrl().trim());
        this.playerFragment.startPlayback();

        this.playerFragment.setLiveStreamMode(
            item.isLive()
        );

        if (this.isActive) {
            this.scheduleAdapter.setSelectedPosition(
                position
            );
            this.scheduleAdapter.notifyDataSetChanged();
        }
    }

    private void playReplay(final ItemSchedule item, final int position) {
        // Cancels pending ApiHelper requests before starting this one and again when the wait
        // dialog's listener gets true; the result goes to ScheduleCallback with this fragment, the
        // item and its position.
        ApiHelper.cancelRequest();

        ((BaseActivity) this.getActivity()).showPleaseWait(true, new BooleanResultListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    ApiHelper.cancelRequest();
                }
            }
        });

        ApiHelper.requestUrl(this.getActivity(), item.getReplayUrl().trim(), new ScheduleCallback(this, item, position));
    }

    /**
     * Scrolls to the first live item; with none, as on a past date, the position is left as it is.
     */
    private void scrollToLiveItem() {
        int index = -1;
        for (int i = 0; i < this.schedules.size(); i++) {
            ItemSchedule item = this.schedules.get(i);
            if (item.isLive()) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            this.layoutManager.scrollToPosition(index);
        }
    }

    /**
     * Takes the background and arrow drawables from stored theme settings; the arrow goes on the
     * right of both date texts.
     */
    private void applyTheme() {
        ThemeSettings theme = MyApplication.getInstance().getLocalStorage().getSettings();

        int bg = theme.getBackgroundRes();
        this.channelLayout.setBackgroundResource(bg);

        int arrow = theme.getArrowIconRes();
        Drawable img = this.getContext().getResources().getDrawable(arrow);
        this.leftDateText.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        this.rightDateText.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);

    }

    private void updateScheduleTitle() {
        // Radio and audio channel types get the radio schedule title; every other type gets the
        // plain one.
        if (this.currentChannel.getChannelType().equals("radio") || this.currentChannel.getChannelType().equals("audio")) {
            this.scheduleTitle.setText(this.getString(R.string.schedule_radio));
        }
        else {
            this.scheduleTitle.setText(this.getString(R.string.schedule));
        }
    }

    private void applyTextColor() {
        ThemeSettings theme = MyApplication.getInstance().getLocalStorage().getSettings();
        String textColor = theme.getTextColor();

        // Color.parseColor throws IllegalArgumentException if the stored colour string is not a
        // format it accepts.
        int color = Color.parseColor(textColor);
        this.leftDateText.setTextColor(color);
        this.rightDateText.setTextColor(color);
    }

    private void showDatePicker() {
        // The dialog is built once, so later openings keep the last picked date instead of
        // resetting to today.
        if (this.datePickerDialog != null) {
            this.datePickerDialog.show();
            return;
        }

        Calendar today = Calendar.getInstance();

        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);

        this.datePickerDialog = new DatePickerDialog(this.getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                if (!picker.isShown()) {
                    return;
                }

                Calendar select = Calendar.getInstance();
                select.set(Calendar.YEAR, year);
                select.set(Calendar.MONTH, month);
                select.set(Calendar.DAY_OF_MONTH, day);

                // Old rows and the highlight are cleared before the new date loads, and updateDate
                // must run before loadSchedule because the request reads dateString.
                if (schedules != null) {
                    schedules.clear();
                }

                if (scheduleAdapter != null) {
                    scheduleAdapter.setSelectedPosition(-1);
                }
                if (scheduleAdapter != null) {
                    scheduleAdapter.notifyDataSetChanged();
                }

                updateDate(select);
                loadSchedule();
            }
        }, year, month, day);

        this.datePickerDialog.show();
    }

    private void showChannelList() {
        if (this.getActivity() == null || this.getActivity().isFinishing() || this.getActivity().isDestroyed()) {
            return;
        }

        if (this.channelDialog != null) {
            this.channelDialog.show();
            return;
        }

        this.showChannelDialog();
        this.channelDialog.show();
    }

    private void startRefreshTimer() {
        // Any running timer is stopped first, so at most one timer exists per fragment.
        if (this.refreshTimer != null) {
            this.stopRefreshTimer();
        }

        // Reload the schedule every 30 seconds while the fragment is attached
        this.refreshTimer = new Timer();
        this.refreshTimer.schedule(
            new TimerTask() {
                @Override
                public void run() {
                    if (getActivity() == null || isDetached()) {
                        stopRefreshTimer();
                        return;
                    }

                    // Runs on the Timer's background thread; loadSchedule posts its view updates
                    // to the UI thread. Setting isViewLog first makes this request carry
                    // type=view.
                    isViewLog = true;
                    loadSchedule();
                }
            },
            30000L,
            30000L
        );

    }

    private void stopRefreshTimer() {
        if (this.refreshTimer != null) {
            try {
                // cancel stops future ticks and purge drops the cancelled task from the timer's
                // queue; exceptions are printed and ignored.
                this.refreshTimer.cancel();
                this.refreshTimer.purge();
            }
            catch (Exception ignored) {
                ignored.printStackTrace();
            }
            // Cleared so startRefreshTimer and later stop calls see no timer.
            this.refreshTimer = null;
        }
    }

    /**
     * Host entry point when the tab is shown. A detached fragment only logs; a missing view
     * retries after a second; the first real pass binds views, runs initData and clears the
     * app-wide loading flag; later passes rerun initData when channels are still missing after the
     * wait, and otherwise resume playback.
     */
    public void checkRefresh() {
        if (this.isDetached()) {
            AppLog.log(
                "TVFragment",
                "checkRefresh isViewCreated = " + this.isViewCreated
            );

            return;
        }
        this.isActive = true;

        AppLog.log(
            "TVFragment",
            "checkRefresh isViewCreated = " + this.isViewCreated
        );

        if (!this.isViewCreated) {
            // Posts itself again on the main looper each second until the view exists or the
            // fragment is detached.
            new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        checkRefresh();
                    }
                },
                1000L
            );
            return;
        }

        if (!this.isTabSelected) {
            this.isTabSelected = true;
            this.bindViews();
            this.initData();

            MyApplication.getInstance().getAppState().setLoading(false);
            return;
        }

        if (this.lastRefreshTime > 0) {

            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            long currentTime = cal.getTimeInMillis();

            long duration = currentTime - this.lastRefreshTime;
            // Example: initData at 10:00:00 and a check at 10:00:07 gives 7000 ms, past the 6000
            // ms test, so an empty channel list triggers initData again; a check at 10:00:03 falls
            // through to resumePlayback.
            if (duration >= 6000L) {
                if (this.channels == null || this.channels.size() == 0) {
                    this.initData();
                    return;
                }
            }
        }

        this.resumePlayback();
    }

    /**
     * Clears isActive even without a player, so a late parseSchedule will not load media for a
     * hidden tab.
     */
    public void stopPlayback() {
        this.isActive = false;

        if (this.playerFragment == null) {
            return;
        }

        this.playerFragment.releasePlayer();
        this.playerFragment.releaseAds();
        this.stopRefreshTimer();
    }

    public void updateAutoPlay(boolean isPlay) {
        this.setAutoPlay(
            isPlay
        );
    }

    public void resumePlayback() {
        // playerHeight is only set in setupPlayer, so zero means setup never finished; clearing
        // isTabSelected sends checkRefresh back through bindViews and initData.
        if (this.playerHeight == 0) {
            this.isTabSelected = false;
            this.checkRefresh();
            return;
        }

        this.isActive = true;
        this.isRefreshPending = true;

        if (this.playerFragment == null) {
            return;
        }

        this.playerFragment.setTabSelected(
            this.isTabSelected
        );

        // Resumes the remembered stream; with none chosen yet, the next parseSchedule supplies it.
        if (!MyApplication.getInstance().isBlank(this.currentStreamId)) {
            this.playerFragment.setStreamUrl(this.currentStreamId);
            this.playerFragment.startPlayback();
        }

        this.startRefreshTimer();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;

        // Forwarded when a player exists; otherwise setupPlayer picks up the stored value.
        if (this.playerFragment != null) {
            this.playerFragment.setPlayWhenReady(autoPlay);
        }
    }

    public void refreshUi() {
        if (this.scheduleAdapter != null) {
            this.scheduleAdapter.notifyDataSetChanged();
        }

        // leftDateText is non-null only after bindViews, so theme colours and drawables are only
        // applied to views that are already bound.
        if (this.leftDateText != null) {
            this.applyTextColor();
            this.applyTheme();
        }

        ((BaseActivity) this.getActivity()).applyViewBackground(this.rootView);
    }
}
