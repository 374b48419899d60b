/*
 * List adapter that shows each item as text in a gallery_item row, and keeps the row's label view
 * in a GalleryViewHolder stored as the view tag.
 */
package com.dordador.textimage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public final class GalleryTextAdapter extends ArrayAdapter {
    GalleryViewHolder holder;
    List items = null;

    public GalleryTextAdapter(final Context context, final List items) {
        super(context, 0, items);
        this.items = items;
    }

    @Override
    public final View getView(final int position, View convertView,
            final ViewGroup parent) {
        // A row is inflated and its TextView looked up only when no recycled view is supplied; a
        // recycled row reuses the holder from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(
                    R.layout.gallery_item, null);

            holder = new GalleryViewHolder();

            holder.label = (TextView) convertView.findViewById(R.id.grid_text);
            convertView.setTag(holder);
        } else {
            holder = (GalleryViewHolder) convertView.getTag();
        }

        // Each item is cast to CharSequence, so the list must hold text.
        holder.label.setText((CharSequence) this.items.get(position));
        return convertView;
    }
}
