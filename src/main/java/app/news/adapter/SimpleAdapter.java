/*
 * Shows a single-choice list of ChoiceItem titles with a check mark on the row at
 * selectedPosition. The adapter never changes the selection itself. Taps are reported to an
 * optional listener, and the caller decides when to call setSelectedPosition and refresh.
 */
package app.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.model.ChoiceItem;

public class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.SimpleViewHolder> {
    private Context context;
    private ArrayList<ChoiceItem> items;
    private SimpleItemClickListener listener;
    /**
     * -1 leaves every row unchecked.
     */
    private int selectedPosition = -1;

    public SimpleAdapter(Context context, ArrayList<ChoiceItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public SimpleAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_listview, parent, false);

        return new SimpleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, final int position) {
        final ChoiceItem item = items.get(position);

        // INVISIBLE rather than GONE keeps the check mark's space, so titles line up whether or
        // not a row is checked.
        holder.checkedImage.setVisibility(
                selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
        holder.titleText.setText(item.getTitle());

        // The position reported is the one captured when this row was bound.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if(items != null){
            return  items.size();
        }
        return 0;
    }

    class SimpleViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private ImageView checkedImage;
        private TextView titleText;

        SimpleViewHolder(View view) {
            super(view);

            rootLayout = (RelativeLayout) view.findViewById(R.id.layoutRoot);
            checkedImage = (ImageView) view.findViewById(R.id.imageChecked);
            titleText = (TextView) view.findViewById(R.id.textTitle);
        }
    }

    public interface SimpleItemClickListener {
        void onItemClick(ChoiceItem item, int position);
    }

    public void setOnItemClickListener(SimpleItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Does not refresh the list; the caller must notify the adapter to move the check mark.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
