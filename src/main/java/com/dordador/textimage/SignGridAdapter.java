/*
 * Grid adapter that shows each item's text in a sign_grid_item cell, reusing recycled cells when
 * it is given one.
 */
package com.dordador.textimage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public final class SignGridAdapter extends ArrayAdapter {
    List items = null;

    public SignGridAdapter(final Context context, final List items) {
        super(context, 0, items);
        this.items = items;
    }

    @Override
    public final View getView(final int position, View convertView,
            final ViewGroup parent) {
        // A cell is inflated only when nothing is recycled, and with no holder the TextView is
        // looked up on every bind. getItem reads the list given to the superclass, so its items
        // must be CharSequence.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(
                    R.layout.sign_grid_item, null);
        }

        ((TextView) convertView.findViewById(R.id.sign_grid_text))
                .setText((CharSequence) this.getItem(position));

        return convertView;
    }
}
