package com.telbeza.lonestar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.repository.models.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of an index list. A "hierarchical" list shows each item as a group with its sub-items as
 * children; any other type is flat: every item is a group without children. Locked items carry a
 * lock icon at the end of the row.
 */
public class TopicListAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private final boolean hierarchical;
    private List<Item> items;

    public TopicListAdapter(Context context, List<Item> items, String type, String displayName) {
        this.inflater = LayoutInflater.from(context);
        this.hierarchical = "hierarchical".equals(type);
        setItems(items);
    }

    public void setItems(List<Item> items) {
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Item> children = items.get(groupPosition).items;
        return hierarchical && children != null ? children.size() : 0;
    }

    @Override
    public Item getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Item getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        return bindRow(convertView, getGroup(groupPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        return bindRow(convertView, getChild(groupPosition, childPosition));
    }

    private View bindRow(View row, Item item) {
        TextView text = row.findViewById(android.R.id.text1);
        text.setText(item.Name);
        text.setCompoundDrawablesWithIntrinsicBounds(0, 0, "true".equals(item.Locked) ? R.drawable.browse_lock : 0, 0);
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
