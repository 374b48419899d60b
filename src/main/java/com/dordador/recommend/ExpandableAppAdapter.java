/*
 * Binds the recommendation screen's expandable list to the activity's static groupItems and
 * childItems, where childItems.get(g) is the list of AppItem rows under group g. Group rows show a
 * name and a check mark; child rows show an icon, name, description and install state. Each
 * clickable area gets a ListPosition tag and the activity as its click listener, so the activity
 * learns from the tag which row was tapped.
 */
package com.dordador.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordador.textimage.R;

import java.util.List;

/**
 * 推荐列表的适配器：分组及各组中的应用
 */
final class ExpandableAppAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final AppRecommendActivity activity;

    ExpandableAppAdapter(Context context, AppRecommendActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Builds a fresh tag for each bound view; group rows use child position 0 because only the
     * group index matters there.
     */
    private static ListPosition listPosition(int groupPosition, int childPosition) {
        ListPosition info = new ListPosition();
        info.setGroupPosition(groupPosition);
        info.setChildPosition(childPosition);
        return info;
    }

    @Override
    public final int getGroupCount() {
        return AppRecommendActivity.groupItems.size();
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        return ((List) AppRecommendActivity.childItems.get(groupPosition)).size();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return AppRecommendActivity.groupItems.get(groupPosition);
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return ((List) AppRecommendActivity.childItems.get(groupPosition)).get(childPosition);
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Child ids repeat across groups (the first child of every group is 0), which is why
     * hasStableIds reports false.
     */
    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        // Reuses convertView when given; every field below is set again on each bind, so a reused
        // row never keeps another group's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.recommend_group_item, null);
        }
        AppGroup group = (AppGroup) getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.group_name)).setText(group.getName());
        convertView.findViewById(R.id.group_check).setBackgroundResource(
                group.isChecked() ? R.drawable.collected : R.drawable.uncollected);
        View expandArea = convertView.findViewById(R.id.group_expanded);
        View checkArea = convertView.findViewById(R.id.group_check_click_area);
        // Both areas carry the same group position and the same listener, so a click on either
        // reaches the activity with the group index.
        expandArea.setTag(listPosition(groupPosition, 0));
        checkArea.setTag(listPosition(groupPosition, 0));
        expandArea.setOnClickListener(activity);
        checkArea.setOnClickListener(activity);
        return convertView;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.recommend_child_item, null);
        }
        AppItem appItem = (AppItem) getChild(groupPosition, childPosition);
        ImageView icon = (ImageView) convertView.findViewById(R.id.child_icon);
        // Icons arrive later from the loader thread; until one is set, or if its download failed,
        // the bundled default icon shows.
        if (appItem.getIcon() != null) {
            icon.setImageBitmap(appItem.getIcon());
        } else {
            icon.setImageResource(R.drawable.icon);
        }
        ((TextView) convertView.findViewById(R.id.child_name)).setText(appItem.getName());
        ((TextView) convertView.findViewById(R.id.child_description)).setText(appItem.getDescription());
        TextView state = (TextView) convertView.findViewById(R.id.child_state);
        // Installed apps show only the installed text with the background cleared (resource 0), so
        // they offer no check mark; other apps show selected or unselected with the matching mark.
        if (appItem.isInstalled()) {
            state.setText(R.string.app_installed);
            state.setBackgroundResource(0);
        } else {
            state.setText(appItem.isSelected() ? R.string.app_selected : R.string.app_unselected);
            state.setBackgroundResource(appItem.isSelected() ? R.drawable.collected : R.drawable.uncollected);
        }
        View checkArea = convertView.findViewById(R.id.child_check_click_area);
        // Tagged with both positions so the activity can reach the AppItem through
        // childItems.get(group).get(child).
        checkArea.setTag(listPosition(groupPosition, childPosition));
        checkArea.setOnClickListener(activity);
        return convertView;
    }
}
