/*
 * Shows a list of news videos as full-width 16:9 rows. Each row has a Fresco thumbnail, counts and
 * share and comment buttons. On each bind the row is measured at the screen width so a dimmer view
 * can be stretched over the whole row. The row's player container is given the item's numeric id
 * as its view id. Holders are public and store themselves as their view's tag. Taps are passed to
 * an optional VideoActionListener. Sharing also goes through ShareHelper and, when the host is a
 * BaseActivity, its Facebook share.
 */
package app.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.BaseActivity;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.util.ScreenMetrics;
import vn.galnodex.ntvgo.util.ShareHelper;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    private Context context;
    private ArrayList<ItemNews> items;
    private int itemWidth;
    private int itemHeight;
    private int displayType;

    private ShareHelper shareHelper;
    private VideoActionListener listener;

    private boolean showTitle = true;
    private boolean showPlayIcon = true;
    /**
     * Overwritten on every bind with the size of the row bound last.
     */
    private int measuredWidth;
    private int measuredHeight = 0;

    public VideoAdapter(Context context, ArrayList<ItemNews> items, int columnCount, int displayType) {
        this.context = context;
        this.items = items;
        this.displayType = displayType;

        // calc image size
        ScreenMetrics screenMetrics = new ScreenMetrics(context);


        // Full screen width at 16:9. A 1080 width gives 1080*9/16 = 607 by integer division.
        // columnCount does not affect the size here.
        itemWidth = screenMetrics.getWidth();
        itemHeight = itemWidth * 9/16;
    }

    @Override
    public int getItemCount() {
        if(items != null){
            return  items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {
        final ItemNews item = items.get(position);
        // Unlike the news list, only getType() is checked. The equals call on the constant also
        // makes a null type simply mean no play icon.
        showPlayIcon = "video".equals(item.getType());

        showTitle = !MyApplication.getInstance().isBlank(item.getDescription()) && displayType == 3;

        int playIconVisibility = showPlayIcon ? View.VISIBLE : View.GONE;
        if(! showTitle) {
            holder.descriptionText.setVisibility(View.GONE);
        }else{
            holder.descriptionText.setText(item.getDescription());
            holder.descriptionText.setVisibility(View.VISIBLE);
        }

        holder.playThumbnail.setVisibility(playIconVisibility);
        MyApplication.getInstance().loadFrescoImage(
                context, holder.thumbnail, item.getImage());

        holder.titleText.setText(item.getTitle());

        holder.categoryText.setText(item.getCategoryTitle());
        holder.timeText.setText(item.getTime());

        holder.commentButton.setText(
                MyApplication.getInstance().isBlank(item.getCommentCount()) || item.getCommentCount().equals("0") ?
                        "" : item.getCommentCount());

        // A blank view count shows "0", whereas a blank comment count just above shows empty text.
        holder.viewButton.setText(
                MyApplication.getInstance().isBlank(item.getViewCount()) ? "0" : item.getViewCount());

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onVideoClick(item);
                }
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Created on the first share and reused. The cast requires the Context to be an
                // Activity. The three share paths below then run in order on each tap.
                if (shareHelper == null) {
                    shareHelper = new ShareHelper((Activity) context);
                }
                shareHelper.share(item);
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).shareNewsToFacebook(item);
                }
                if (listener != null) {
                    listener.onVideoShare(item);
                }
            }
        });

        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onVideoComment(item);
                }
            }
        });
        // The exact width and unspecified height give the row's natural height for this item's
        // content. The dimmer then uses that height to cover the full row.
        holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        measuredWidth  = holder.itemView.getMeasuredWidth();
        measuredHeight = holder.itemView.getMeasuredHeight();
        // The cast requires viewDimmer to sit directly inside a RelativeLayout.
        RelativeLayout.LayoutParams dimmerParams =
                (RelativeLayout.LayoutParams) holder.dimmerView.getLayoutParams();

        dimmerParams.width = measuredWidth;
        dimmerParams.height = measuredHeight;
        holder.dimmerView.setLayoutParams(dimmerParams);
        holder.dimmerView.setVisibility(View.VISIBLE);

        // Integer.parseInt throws NumberFormatException unless the item id is a decimal int, so
        // every item here needs such an id.
        holder.playerContainer.setId(Integer.parseInt(item.getId()));


    }

@Override
public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View convertView =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_play_box, parent, false);
    return new VideoViewHolder(convertView);

}

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout playerContainer;
        public View dimmerView;

        public RelativeLayout rootLayout;

        public RelativeLayout imageLayout;
        public SimpleDraweeView thumbnail;
        public ImageView playThumbnail;
        public TextView titleText;
        public TextView descriptionText;
        public TextView categoryText;
        public TextView timeText;

        public TextView shareButton;
        public TextView commentButton;
        public TextView viewButton;
        public TextView likeButton;
        public TextView shareFbButton;

        public VideoViewHolder(View view) {
            super(view);

            playerContainer = (FrameLayout) view.findViewById(R.id.frameLayoutPlayer);
            dimmerView = view.findViewById(R.id.viewDimmer);
            rootLayout = (RelativeLayout) view.findViewById(R.id.layoutRoot);
            imageLayout = (RelativeLayout) view.findViewById(R.id.layoutImage);
            thumbnail = (SimpleDraweeView) view.findViewById(R.id.imageThumbnail);
            playThumbnail = (ImageView) view.findViewById(R.id.imagePlayThumbnail);
            titleText = (TextView) view.findViewById(R.id.textTitle);
            descriptionText = (TextView) view.findViewById(R.id.textDescription);
            categoryText = (TextView) view.findViewById(R.id.textCategoryTitle);
            timeText = (TextView) view.findViewById(R.id.textTime);
            shareButton = (TextView) view.findViewById(R.id.buttonShare);
            commentButton = (TextView) view.findViewById(R.id.buttonComment);
            viewButton = (TextView) view.findViewById(R.id.buttonView);
            likeButton = (TextView) view.findViewById(R.id.buttonLike);
            shareFbButton = (TextView) view.findViewById(R.id.buttonShareFb);

            LinearLayout.LayoutParams imageLayoutParams =
                    (LinearLayout.LayoutParams) imageLayout.getLayoutParams();

            // Every thumbnail is set to the screen-wide 16:9 size computed in the constructor. The
            // cast requires layoutImage's parent to be a LinearLayout.
            imageLayoutParams.width = itemWidth;

            imageLayoutParams.height = itemHeight;
            imageLayout.setLayoutParams(imageLayoutParams);



            // Lets code that only holds the row view get its holder, and so its public views, back
            // through getTag().
            view.setTag(this);
        }
    }

    public interface VideoActionListener {
        void onVideoClick(ItemNews item);

        void onVideoShare(ItemNews item);

        void onVideoComment(ItemNews item);
    }

    public void setListener(VideoActionListener listener) {
        this.listener = listener;
    }

}
