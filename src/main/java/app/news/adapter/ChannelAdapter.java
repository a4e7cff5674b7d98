/*
 * Shows a grid of channel thumbnails in a RecyclerView. The constructor sizes every cell once, as
 * a square, from the screen width and the column count. Binding loads each channel image with
 * Fresco and marks the row at selectedPosition as selected. Taps go to the registered
 * ChannelClickListener with the item and its bound position. A change made through
 * setSelectedPosition shows only on rows that are bound again afterwards.
 */
package app.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ItemChannel;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    private int itemWidth, itemHeight;
    /**
     * Starts at 0, so the first channel shows as selected until setSelectedPosition changes it.
     */
    private int selectedPosition = 0;
    private Context context;
    private ChannelClickListener listener;
    private ArrayList<ItemChannel> items;

    public ChannelAdapter(Context context, ArrayList<ItemChannel> items, int spanCount, int screenWidth) {
        this.context = context;
        this.items = items;

        // Horizontal spacing of all columns, given in dp
        final float itemSpace = MyApplication.getInstance().dpToPx(context, spanCount * 10 + 30 + ((spanCount - 1) * 15));
        // The dp total grows with the column count: with spanCount 3 it is 3*10 + 30 + 2*15 = 90
        // dp. If dpToPx turns that into 270 px on a 1080 px screen, each cell is (1080 - 270) / 3
        // = 270 px, and the height below copies it to make a square cell.
        itemWidth = (int) ((screenWidth - itemSpace) / spanCount);
        itemHeight = itemWidth;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final ChannelViewHolder channelViewHolder, final int position) {
        final ItemChannel item = items.get(position);

        MyApplication.getInstance().loadFrescoImage(context, channelViewHolder.imageThumbnail, item.getImage());

        // Set on every bind, both true and false, because a recycled holder keeps the selected
        // state of whatever row it showed before.
        channelViewHolder.itemLayout.setSelected(selectedPosition == position);

        channelViewHolder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is the value captured when this row was bound, not one looked up at
                    // click time.
                    listener.onChannelClick(item, position);
                }
            }
        });
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_channel_dialog, viewGroup, false);
        return new ChannelViewHolder(view);
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layoutRoot, layoutImage;
        private LinearLayout itemLayout;
        private SimpleDraweeView imageThumbnail;

        ChannelViewHolder(View view) {
            super(view);

            layoutRoot = (RelativeLayout) view.findViewById(R.id.layoutRoot);
            layoutImage = (RelativeLayout) view.findViewById(R.id.layoutImage);
            itemLayout = (LinearLayout) view.findViewById(R.id.layoutItem);
            imageThumbnail = (SimpleDraweeView) view.findViewById(R.id.imageThumbnail);

            // The cast requires layoutImage to sit inside a LinearLayout in item_channel_dialog.
            // itemWidth and itemHeight are read from the enclosing adapter, so the constructor
            // must have computed them before any holder is created.
            final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutImage.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            layoutImage.setLayoutParams(lp);
        }
    }

    public interface ChannelClickListener {

        void onChannelClick(ItemChannel item, int position);
    }

    public void setOnItemClickListener(ChannelClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
