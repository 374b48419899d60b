/*
 * List adapter for FavoriteItem rows. Each row shows the item's name, body, a 1-based number and a
 * collected or uncollected mark, found by asking FavoriteDao about the body text. The row at
 * AppSettings.selectedIndex gets the selected background, so that static value has to be set and
 * the list redrawn for the highlight to move. Recycled rows keep their four TextViews in a
 * ListViewHolder tag.
 */
package com.dordador.textimage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dordador.textimage.db.FavoriteDao;
import com.dordador.textimage.model.AppSettings;
import com.dordador.textimage.model.FavoriteItem;

import java.util.List;

public final class TextListAdapter extends ArrayAdapter {
    ListViewHolder holder;
    List items = null;
    Context context;

    public TextListAdapter(final Context context, final List items) {
        super(context, 0, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public final View getView(final int position, View convertView,
            final ViewGroup parent) {
        // Inflation and view lookups happen only for a new row; recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(
                    R.layout.list_item, null);

            holder = new ListViewHolder();

            holder.bodyText = (TextView) convertView
                    .findViewById(R.id.list_text_body);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.list_text_name);
            holder.flagText = (TextView) convertView
                    .findViewById(R.id.favorite_flag);
            holder.numberText = (TextView) convertView
                    .findViewById(R.id.favorite_number);
            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }

        // Every item is cast to FavoriteItem, and its name and body fill the two text views.
        holder.nameText.setText(((FavoriteItem) this.items.get(position)).name);
        // The branches differ only in the background. Both apply the listview_textbody offset on
        // the left, top and bottom with zero right padding. Padding is set after the background
        // because a background drawable with its own padding can replace the view's padding.
        if (AppSettings.selectedIndex != position) {
            holder.bodyText
                    .setBackgroundResource(R.drawable.listview_background);
            holder.bodyText
                    .setPadding(
                            this.getContext()
                                    .getResources()
                                    .getDimensionPixelOffset(
                                            R.dimen.listview_textbody),
                            this.getContext()
                                    .getResources()
                                    .getDimensionPixelOffset(
                                            R.dimen.listview_textbody),
                            0,
                            this.getContext()
                                    .getResources()
                                    .getDimensionPixelOffset(
                                            R.dimen.listview_textbody));
        } else {
            holder.bodyText
                    .setBackgroundResource(R.drawable.listview_background_selected);
            holder.bodyText
                    .setPadding(
                            this.getContext()
                                    .getResources()
                                    .getDimensionPixelOffset(
                                            R.dimen.listview_textbody),
                            this.getContext()
                                    .getResources()
                                    .getDimensionPixelOffset(
                                            R.dimen.listview_textbody),
                            0,
                            this.getContext()
                                    .getResources()
                                    .getDimensionPixelOffset(
                                            R.dimen.listview_textbody));
        }

        // Numbering is 1-based: position 0 shows 1.
        holder.numberText.setText(String.valueOf(position + 1));

        holder.bodyText.setText(((FavoriteItem) this.items.get(position)).body);

        // A DAO is opened on every bind and closed before returning, so each bound row costs one
        // database lookup.
        FavoriteDao dao = new FavoriteDao(this.context);

        // Matching is by body text, so two items with the same body get the same mark.
        if (dao.containsFavorite(((FavoriteItem) this.items.get(position)).body)) {
            holder.flagText.setBackgroundResource(R.drawable.collected);
        } else {
            holder.flagText.setBackgroundResource(R.drawable.uncollected);
        }
        dao.close();
        return convertView;
    }
}
