/*
 * Shows a list of news items in one of four row styles. displayType decides the row layout, the
 * thumbnail size and which theme colors are used. The constructor works out thumbnail width and
 * height from the screen width once. Each new holder then applies that size, and the share-button
 * flag, when it is built. Each bind fills text, loads the rounded thumbnail, sets the
 * pressed-state tint and wires click handlers. Those handlers pass the item to the optional
 * NewsActionListener and, for sharing, to the hosting BaseActivity or a lazily built ShareHelper.
 */
package app.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.theme.ThemeManager;
import app.theme.ThemePalette;
import app.theme.ThemeSettings;
import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.BaseActivity;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.util.ScreenMetrics;
import vn.galnodex.ntvgo.util.ShareHelper;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
    private Context context;
    private ArrayList<ItemNews> items;
    private int itemWidth;
    private int itemHeight;
    /**
     * Values 2, 3 and 4 pick their own layout, size and colors. 1 shares the default list layout
     * and size, but has its own colors and live-row handling. Any other value gets the default
     * layout and size.
     */
    private int displayType;
    private ThemeSettings theme;
    private ShareHelper shareHelper;
    private NewsActionListener listener;
    /**
     * Recomputed at the start of every bind, so these two fields only hold the values of the row
     * bound last.
     */
    private boolean showTitle = true;
    private boolean showPlayIcon = true;
    private boolean showFooter = false;
    /**
     * customTheme is only built and read while this flag is true; see setUseCustomTheme.
     */
    private boolean useCustomTheme = false;
    private ThemeSettings customTheme;
    /**
     * Read only in the NewsViewHolder constructor, so a change affects holders created after it,
     * not rows already on screen.
     */
    private boolean showShareButton = true;
    public NewsAdapter(Context context, ArrayList<ItemNews> items, int columnCount, int displayType) {
        this.context = context;
        this.items = items;
        this.displayType = displayType;
        theme = MyApplication.getInstance().getLocalStorage().getSettings();

        // calc image size
        ScreenMetrics screenMetrics = new ScreenMetrics(context);
        int horizontalSpace =
                context.getResources().getDimensionPixelSize(R.dimen.space_item);

        // Grid with a gap before, between and after the columns. Example: width 1080, space 16 and
        // 2 columns give (1080 - 3*16) / 2 = 516 wide and 516*9/16 = 290 high (integer division
        // truncates). A columnCount of 0 throws ArithmeticException here and in type 3.
        if (displayType == 2) {
            itemWidth =
                    (int) (screenMetrics.getWidth() - (columnCount + 1) * horizontalSpace)
                            / columnCount;
            itemHeight = itemWidth * 9 / 16;
        } else if (displayType == 3) {
            // Only the two outer gaps are removed. With width 1080, space 16 and 1 column: (1080 -
            // 32) / 1 = 1048 wide, 589 high.
            itemWidth = (int) (screenMetrics.getWidth() - horizontalSpace * 2) / columnCount;
            itemHeight = itemWidth * 9 / 16;

        } else if (displayType == 4) {
            // Two fifths of the screen at 16:9. A 1080 width gives 432 by 243.
            itemWidth = screenMetrics.getWidth() * 2 / 5;
            itemHeight = itemWidth * 9 / 16;

        } else {
            // Three tenths of the screen at the squarer 13:9 ratio. A 1080 width gives 324 by
            // 2916/13 = 224.
            itemWidth = screenMetrics.getWidth() * 3 / 10;
            itemHeight = itemWidth * 9 / 13;
        }
    }

    @Override
    public int getItemCount() {
        if(items != null){
            return  items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, final int position) {
        final ItemNews item = items.get(position);
        // A row counts as video when either getType() or getMediaType() equals "video". The null
        // checks let either field be missing.
        showPlayIcon = (item.getType() != null && item.getType().equals("video")) || (item.getMediaType() != null && item.getMediaType().equals("video"));

        // The description appears only in type 3 and only when it is not blank. Every other row
        // hides it.
        showTitle = !MyApplication.getInstance().isBlank(item.getDescription()) && displayType == 3;

        int playIconVisibility = showPlayIcon ? View.VISIBLE : View.GONE;
        if (!showTitle) {
            holder.descriptionText.setVisibility(View.GONE);
        } else {
            holder.descriptionText.setText(item.getDescription());
            holder.descriptionText.setVisibility(View.VISIBLE);
        }

        holder.playThumbnail.setVisibility(playIconVisibility);
        MyApplication.getInstance().loadCornerImage(
                context, holder.thumbnail, item.getImage(),true
        );

        holder.titleText.setText(item.getTitle());

        holder.categoryText.setText(item.getCategoryTitle());
        holder.timeText.setText(item.getTime());

        // A blank or "0" count shows an empty label rather than a zero.
        holder.commentButton.setText(
                MyApplication.getInstance().isBlank(item.getCommentCount()) || item.getCommentCount().equals("0") ?
                        "" : item.getCommentCount());

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNewsClick(item);
                }
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNewsShare(item);
                }
                // This runs after the listener, so both the listener and BaseActivity.shareNews
                // can act on the same tap.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).shareNews(item);
                }
            }
        });

        holder.shareFbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built on first use and reused for later taps. The cast requires the adapter's
                // Context to be an Activity, or it throws ClassCastException.
                if (shareHelper == null) {
                    shareHelper = new ShareHelper((Activity) context);
                }
                shareHelper.share(item);
            }
        });

        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNewsComment(item);
                }
            }
        });
        // The local theme shadows the field for the rest of the bind.
        ThemeSettings theme = useCustomTheme ? customTheme : this.theme;
        if(displayType == 4){
            holder.titleText.setTextColor(Color.parseColor(theme.getHeaderTextColor()));
        }else{
            holder.titleText.setTextColor(Color.parseColor(theme.getNavColor()));
        }

        // Color.parseColor throws IllegalArgumentException if a theme string is not a valid color,
        // so every theme color used here must parse.
        holder.descriptionText.setTextColor(Color.parseColor(theme.getSubtextColor()));
        // The text color is the fallback for any displayType other than 1 to 4. Type 2 sets the
        // same value again.
        String bgColor = theme.getTextColor();
        if(displayType == 2) bgColor = theme.getTextColor();
        else if(displayType == 3) bgColor = theme.getSubtitleColor();
        else if(displayType == 1) bgColor = theme.getTitleColor();
        else if(displayType == 4) bgColor = theme.getTitleColor();



        // ColorStateList uses the first spec that matches. An unpressed view matches only the
        // first entry, and a pressed view only the second.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_pressed },  // Trạng thái bình thường
                new int[] { android.R.attr.state_pressed }   // Trạng thái khi đang được nhấn
        };
        int[] colors = new int[] {
                Color.parseColor(bgColor),  // Màu bình thường
                Color.parseColor("#40CCCCCC")    // Màu khi được nhấn (đục màu tương ứng thành màu xám trong suốt)
        };

        // Tạo ColorStateList
        ColorStateList colorStateList = new ColorStateList(states, colors);

        // Đặt ColorStateList làm backgroundTintList cho LinearLayout
        holder.mainLayout.setBackgroundTintList(colorStateList);

        // Recycled holders may have shown either form before. That is why each branch sets the
        // image, bottom bar, live label and title gravity explicitly. The description needs no
        // reset in the else branch, because showTitle is always false for type 1.
        if(displayType == 1){
            if("live".equals(item.getContentType())){
                holder.imageLayout.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.GONE);
                holder.liveText.setVisibility(View.VISIBLE);
                holder.titleText.setGravity(Gravity.CENTER_VERTICAL);
                holder.descriptionText.setVisibility(View.GONE);
            }else{
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.liveText.setVisibility(View.GONE);
                holder.titleText.setGravity(Gravity.NO_GRAVITY);
            }
        }
    }

@Override
public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Xác định layout cần sử dụng tùy vào displayType
    int layoutResource = R.layout.item_news_listview; // Mặc định layout

    // Types 2 and 4 share the grid layout, type 3 has the box layout, and all other types keep the
    // list layout.
    if (displayType == 2) {
        layoutResource = R.layout.item_news;
    } else if (displayType == 3) {
        layoutResource = R.layout.item_news_listview_box; // Layout đặc biệt cho type 3
    } else if (displayType == 4) {
        layoutResource = R.layout.item_news;
    }

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View convertView = inflater.inflate(layoutResource, parent, false);

    return new NewsViewHolder(convertView);
}

    /**
     * Builds a separate ThemeManager switched to the light palette and keeps its settings. Rows
     * bound earlier keep their colors until they are bound again.
     */
    public void setUseCustomTheme(boolean useCustomTheme) {
        this.useCustomTheme = useCustomTheme;
        if(useCustomTheme) {
            ThemeManager themeManager = new ThemeManager(context);
            themeManager.applyTheme(ThemePalette.LIGHT_THEME);
            customTheme = themeManager.getSettings();
        }
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private LinearLayout buttonLayout;
        private LinearLayout mainLayout;
        private RelativeLayout imageLayout;
        private ImageView thumbnail;
        private ImageView playThumbnail;
        private TextView titleText;
        private TextView descriptionText;
        private TextView categoryText;
        private TextView timeText;

        private TextView shareButton;
        private TextView commentButton;
        private TextView viewButton;
        private TextView likeButton;
        private TextView shareFbButton;

        private RelativeLayout bottomLayout;
        private TextView liveText;
        public NewsViewHolder(View view) {
            super(view);

            int radius =
                    context.getResources().getDimensionPixelSize(R.dimen.radius_conner_item);
            rootLayout = (RelativeLayout) view.findViewById(R.id.layoutRoot);
            buttonLayout = (LinearLayout) view.findViewById(R.id.layoutButton);
            mainLayout = (LinearLayout) view.findViewById(R.id.layoutMainRoot);
            imageLayout = (RelativeLayout) view.findViewById(R.id.layoutImage);
            thumbnail = (ImageView) view.findViewById(R.id.imageThumbnail);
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
            bottomLayout = (RelativeLayout) view.findViewById(R.id.layoutBottom);
            liveText = (TextView) view.findViewById(R.id.textLive);

            // The cast requires layoutImage to sit directly inside a LinearLayout in every layout
            // this adapter inflates.
            LinearLayout.LayoutParams imageLayoutParams =
                    (LinearLayout.LayoutParams) imageLayout.getLayoutParams();

            // Type 2 keeps the width from the layout XML and only gets the computed height.
            if (displayType != 2) {
                imageLayoutParams.width = itemWidth;
            }

            imageLayoutParams.height = itemHeight;
            imageLayout.setLayoutParams(imageLayoutParams);

            // Type 4 rows are held to the computed width. The cast works because the view was
            // inflated with the RecyclerView as parent.
            if(displayType == 4){
                RecyclerView.LayoutParams params =
                        (RecyclerView.LayoutParams) rootLayout.getLayoutParams();
                    params.width = itemWidth;

                rootLayout.setLayoutParams(params);
            }

            buttonLayout.setVisibility(showShareButton? View.VISIBLE: View.GONE);
            // In type 1, hiding the button bar shows the time label instead.
            if(displayType == 1 && !showShareButton) timeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * All callbacks are optional; each one is skipped while no listener is set.
     */
    public interface NewsActionListener {
        void onNewsClick(ItemNews item);

        void onNewsShare(ItemNews item);

        void onNewsComment(ItemNews item);
    }


    public void setListener(NewsActionListener listener) {
        this.listener = listener;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public void setShowShareButton(boolean showShareButton) {
        this.showShareButton = showShareButton;
    }

}
