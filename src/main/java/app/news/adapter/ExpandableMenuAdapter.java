/*
 * Feeds a two-level side menu to an ExpandableListView from a list of ItemHomeCategory groups,
 * each with an optional list of child categories. Group rows show the title and an arrow whose
 * direction follows the expanded state; the arrow is hidden when the group has no children. Child
 * rows show only a title. Both row kinds reuse the convertView passed in and inflate a layout only
 * when none is given.
 */
package app.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.model.ItemHomeCategory;

public class ExpandableMenuAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<ItemHomeCategory> groups;

    public ExpandableMenuAdapter(Context context, ArrayList<ItemHomeCategory> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        // Unlike getChildrenCount, this does not check for null children. The list view asks only
        // for positions below getChildrenCount, which is 0 in that case.
        return groups.get(groupPos).getChildren().get(childPos);
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPos;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ItemHomeCategory item = (ItemHomeCategory) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so layout parameters set on the layout's root element are
            // not applied.
            convertView = inflater.inflate(R.layout.item_left_menu_child, null);
        }

        TextView txtTitle = (TextView) convertView.findViewById(R.id.textLeftMenuChildTitle);

        txtTitle.setText(item.getTitle());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPos) {
        ArrayList<ItemHomeCategory> children = groups.get(groupPos).getChildren();
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPos) {
        return groups.get(groupPos);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPos) {
        return groupPos;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final ItemHomeCategory item = (ItemHomeCategory) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_left_menu_group, null);
        }

        final ImageView imageArrow = (ImageView) convertView.findViewById(R.id.imageArrow);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.textLeftMenuGroupTitle);

        txtTitle.setText(item.getTitle());

        // Groups without children never show the arrow. The else branch must set the arrow visible
        // again because a recycled row may come from such a group.
        if (item.getChildren() == null || item.getChildren().size() == 0) {
            imageArrow.setVisibility(View.GONE);
        } else {
            if (isExpanded) {
                imageArrow.setImageResource(R.mipmap.ic_arrow_up_expand_listview);
            } else {
                imageArrow.setImageResource(R.mipmap.ic_arrow_down_expand_listview);
            }

            imageArrow.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        // Returning true lets child rows receive click and selection events.
        return true;
    }
}
