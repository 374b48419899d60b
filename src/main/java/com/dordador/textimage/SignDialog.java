/*
 * Untitled popup that shows the given strings in a grid. Tapping one passes it to the optional
 * OnSignSelectedListener and then closes the dialog. The dialog and its SignGridAdapter share the
 * same list, so a tapped position indexes the text that was shown.
 */
package com.dordador.textimage;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;

public final class SignDialog extends Dialog implements
        AdapterView.OnItemClickListener {
    SignGridAdapter adapter;
    List items;
    OnSignSelectedListener listener;
    GridView grid;

    public SignDialog(final Context context, final List items) {
        super(context, R.style.popupStyle);

        this.items = items;

        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.sign_dialog);

        this.getWindow().setBackgroundDrawableResource(
                R.drawable.setting_item_background);

        this.grid = ((GridView) this.findViewById(R.id.sign_gride));

        this.adapter = new SignGridAdapter(getContext(), this.items);

        this.grid.setAdapter(this.adapter);
        this.grid.setOnItemClickListener(this);
    }

    public final void setOnSignSelectedListener(
            final OnSignSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View view,
            final int position, final long id) {
        // Items are cast to String, so the list must hold strings.
        String selected = (String) this.items.get(position);

        // With no listener set, a tap only closes the dialog.
        if (this.listener != null) {
            this.listener.onSignSelected(selected);
        }

        this.dismiss();
    }
}
