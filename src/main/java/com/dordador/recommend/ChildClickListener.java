/*
 * Handles a tap on a child row of the expandable list by toggling the tick of an app that is not
 * installed. It keeps the activity's selectedCount and setup button text in step and shows or
 * hides the footer as the count crosses zero. It reads the static childItems lists and writes the
 * activity's fields directly, so it relies on running on the UI thread as list callbacks do.
 */
package com.dordador.recommend;

import android.view.View;
import android.widget.ExpandableListView;

import com.dordador.textimage.R;

import java.util.List;

/**
 * 子app点击事件 ，用于选中，和取消选中
 *
 */
final class ChildClickListener implements ExpandableListView.OnChildClickListener {

    private final AppRecommendActivity activity;

    ChildClickListener(AppRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        // A tap on an installed app leaves its tick and the count unchanged.
        if (!((AppItem) ((List) AppRecommendActivity.childItems.get(groupPosition))
                .get(childPosition)).isInstalled()) {
            if (!((AppItem) ((List) AppRecommendActivity.childItems.get(groupPosition))
                    .get(childPosition)).isSelected()) {
                ((AppItem) ((List) AppRecommendActivity.childItems.get(groupPosition))
                        .get(childPosition)).setSelected(true);
                activity.selectedCount++;
                activity.setupButton.setText(String.format(activity.getResources()
                        .getString(R.string.button_setup), activity.selectedCount));
            } else {
                ((AppItem) ((List) AppRecommendActivity.childItems.get(groupPosition))
                        .get(childPosition)).setSelected(false);
                activity.selectedCount--;
                activity.setupButton.setText(String.format(activity.getResources()
                        .getString(R.string.button_setup), activity.selectedCount));
            }
        }

        if (!activity.footerVisible) {
            if (activity.selectedCount > 0) {
                activity.showFooter();
                activity.footerVisible = true;
            }
        } else {
            if (activity.footerVisible && activity.selectedCount <= 0) {
                activity.hideFooter();
                activity.footerVisible = false;
            }
        }

        activity.adapter.notifyDataSetChanged();

        // Returning true tells ExpandableListView the click has been handled.
        return true;
    }
}
