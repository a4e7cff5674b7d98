/*
 * Shows a program schedule with hour, title and optional subtitle, using colors and badge
 * backgrounds from the stored theme settings. selectedPosition controls which row is marked. While
 * it is -1, live rows are drawn as selected. Once a row is chosen, that row shows a live or
 * "watching" badge, and the others show live or replay badges. contentType only changes the replay
 * label text. Taps go to an optional ScheduleClickListener with the item and its bound position.
 */
package app.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.theme.ThemeSettings;
import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ItemSchedule;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder> {
    private Context context;
    private ArrayList<ItemSchedule> items;
    private ThemeSettings theme;

    private ScheduleClickListener listener;
    /**
     * -1 means no row chosen. bind then uses the live-highlight rules instead.
     */
    private int selectedPosition = -1;
    /**
     * Compared with equals during bind, so a null passed to the constructor throws
     * NullPointerException there.
     */
    private String contentType = "tivi";

    public ScheduleAdapter(Context context, ArrayList<ItemSchedule> items, String contentType) {
        this.context = context;
        this.items = items;
        this.contentType = contentType;
        // Read once here, so later theme changes reach this adapter only through a new instance.
        theme = MyApplication.getInstance().getLocalStorage().getSettings();
    }

    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false);

        return new ScheduleViewHolder(itemView);
    }

    private void setBackgroundRes(TextView target, int resId) {
        target.setBackgroundResource(resId);
    }

    private void setTextColorFromHex(TextView target, String hexColor) {
        int color = Color.parseColor(hexColor);
        target.setTextColor(color);
    }

    @Override
    public void onBindViewHolder(ScheduleViewHolder holder, final int position) {
        final ItemSchedule item = items.get(position);

        // A null hour or title shows as empty text. Otherwise surrounding whitespace is trimmed.
        holder.hourText.setText(
                item.getHour() != null ? item.getHour().trim() : "");
        holder.titleText.setText(
                item.getTitle() != null ? item.getTitle().trim() : "");

        // Visibility is set on both branches because holders are recycled between rows with and
        // without a subtitle.
        if (MyApplication.getInstance().isBlank(item.getSubTitle())) {
            holder.subTitleText.setVisibility(View.GONE);
        } else {
            holder.subTitleText.setVisibility(View.VISIBLE);
            holder.subTitleText.setText(item.getSubTitle().trim());
        }

        if(contentType.equals("radio")){
            holder.replayText.setText(R.string.replay_radio);
        }else{
            holder.replayText.setText(R.string.replay);
        }

        String timeColor = theme.getScheduleTimeColor();
        String textColor =  theme.getScheduleTitleColor();
        String subTextColor = theme.getScheduleTextColor();
        setTextColorFromHex(holder.hourText, timeColor);
        setTextColorFromHex(holder.titleText, textColor);
        setTextColorFromHex(holder.subTitleText, subTextColor);

        // All three badges start hidden so a recycled holder never keeps a badge from its previous
        // row. The branches below then turn on at most one of them.
        holder.liveText.setVisibility(View.GONE);
        holder.replayText.setVisibility(View.GONE);
        holder.watchingText.setVisibility(View.GONE);

        int badgeLiveRes = theme.getLiveBadgeRes();
        int badgeReplayRes = theme.getReplayBadgeRes();
        int badgeWatchRes = theme.getWatchingBadgeRes();

        // Chosen row: a live item gets the live badge. Any other item gets the "watching" badge,
        // whatever its replay status.
        if (selectedPosition == position) {
            holder.rootLayout.setSelected(true);

            if (item.isLive()) {
                holder.liveText.setVisibility(View.VISIBLE);
                holder.liveText.setSelected(true);

                setBackgroundRes(holder.liveText, badgeLiveRes);
            } else {
                holder.watchingText.setVisibility(View.VISIBLE);
                setBackgroundRes(holder.watchingText, badgeWatchRes);
            }
        } else {
            holder.rootLayout.setSelected(false);

            // With nothing chosen, a live row is shown as selected itself. Non-live rows show a
            // replay badge only when getReplayStatus() is 1.
            if (selectedPosition == -1) {
                if (item.isLive()) {
                    holder.rootLayout.setSelected(true);
                    holder.liveText.setSelected(true);

                    holder.liveText.setVisibility(View.VISIBLE);
                    setBackgroundRes(holder.liveText, badgeLiveRes);
                } else if (item.getReplayStatus() == 1) {
                    // display replay button
                    holder.replayText.setVisibility(View.VISIBLE);
                    setBackgroundRes(holder.replayText, badgeReplayRes);
                }
            } else {
                // When another row is chosen, live rows keep the badge but lose the selected
                // state. That state was cleared just above.
                if (item.isLive()) {
                    holder.liveText.setVisibility(View.VISIBLE);
                    setBackgroundRes(holder.liveText, badgeLiveRes);
                } else if (item.getReplayStatus() == 1) {
                    // display replay button
                    holder.replayText.setVisibility(View.VISIBLE);
                    setBackgroundRes(holder.replayText, badgeReplayRes);
                }
            }
        }

        // The position is the one captured at this bind. It is passed on as is, not looked up
        // again at tap time.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {

                    listener.onScheduleClick(item, position);
                }
            }
        });
        // Applied after the selection logic. Drawing the selected look depends on this background
        // resource responding to the selected state.
        int bgColorId = this.theme.getItemBgRes();
        holder.rootLayout.setBackgroundResource(bgColorId);
        holder.lineView.setBackgroundColor(Color.parseColor(this.theme.getCardColor()));
    }

    @Override
    public int getItemCount() {
        if(items!= null){
            return items.size();
        }
        return 0;
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder {
        private View lineView;
        private RelativeLayout rootLayout;
        private TextView hourText;
        private TextView titleText;
        private TextView subTitleText;
        private TextView liveText;
        private TextView replayText;
        private TextView watchingText;

        public ScheduleViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.layoutRoot);
            hourText = (TextView) view.findViewById(R.id.textHour);
            titleText = (TextView) view.findViewById(R.id.textTitle);
            subTitleText = (TextView) view.findViewById(R.id.textSubTitle);
            liveText = (TextView) view.findViewById(R.id.textLive);
            replayText = (TextView) view.findViewById(R.id.textReplay);
            watchingText = (TextView) view.findViewById(R.id.textWatching);
            lineView = (View) view.findViewById(R.id.viewLine);
        }
    }

    public interface ScheduleClickListener {
        void onScheduleClick(ItemSchedule item, int position);
    }

    public void setOnItemClickListener(ScheduleClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the index. Rows change their look when they are bound again, so the caller must
     * notify the adapter.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
