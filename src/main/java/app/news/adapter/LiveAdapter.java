/*
 * Shows auction items as a two-column grid of thumbnails. The constructor sizes every image area
 * once from the screen width and a fixed spacing dimension. Binding loads the thumbnail with
 * Fresco and shows the live label only for active items. Taps go to an OnAuctionClickListener with
 * the item and its bound position.
 */
package app.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ItemAuction;
import vn.galnodex.ntvgo.util.ScreenMetrics;

public class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.AuctionViewHolder> {

    private Context context;
    private int itemWidth, itemHeight;
    private OnAuctionClickListener listener;
    private ArrayList<ItemAuction> items;

    public LiveAdapter(Context context, ArrayList<ItemAuction> items) {
        this.context = context;
        this.items = items;

        // Two columns with a space on both sides and between them
        final ScreenMetrics screenMetrics = new ScreenMetrics(context);
        final int itemSpace = context.getResources().getDimensionPixelSize(R.dimen.space_item);
        final float itemSpaceTotal = itemSpace * 3;
        // The cast applies to the difference before the integer division. A 1080 px screen with a
        // 30 px space gives (1080 - 90) / 2 = 495 px, and the height below is 495 * 3 / 5 = 297
        // px, a 5:3 image.
        itemWidth = (int)(screenMetrics.getWidth() - itemSpaceTotal) / 2;
        itemHeight = itemWidth * 3 / 5;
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
    public void onBindViewHolder(final AuctionViewHolder halAuctionViewHolder, final int position) {
        final ItemAuction item = items.get(position);

        MyApplication.getInstance().loadFrescoImage(context, halAuctionViewHolder.imageThumbnail, item.getImage());

        halAuctionViewHolder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is the value captured when this row was bound.
                    listener.onItemClick(item, position);
                }
            }
        });

        // Set in both directions because a recycled holder may still show the label from an active
        // item.
        halAuctionViewHolder.textLive.setVisibility(item.isActive() ? View.VISIBLE : View.GONE);
    }

    @Override
    public AuctionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_auction, viewGroup, false);
        return new AuctionViewHolder(view);
    }

    class AuctionViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layoutRoot, layoutImage;
        private SimpleDraweeView imageThumbnail;
        private TextView textLive;

        AuctionViewHolder(View view) {
            super(view);

            layoutRoot = (RelativeLayout) view.findViewById(R.id.layoutRoot);
            layoutImage = (RelativeLayout) view.findViewById(R.id.layoutImage);
            imageThumbnail = (SimpleDraweeView) view.findViewById(R.id.imageThumbnail);
            textLive = (TextView) view.findViewById(R.id.textLive);

            // Requires layoutImage's parent in item_auction to be a RelativeLayout. The size comes
            // from the adapter fields, so it is the same for every holder.
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutImage.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            layoutImage.setLayoutParams(lp);
        }
    }

    public interface OnAuctionClickListener {

        void onItemClick(ItemAuction item, int position);
    }

    public void setOnItemClickListener(OnAuctionClickListener listener) {
        this.listener = listener;
    }
}
