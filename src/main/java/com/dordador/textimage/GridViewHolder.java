/*
 * Caches a grid cell's caption and image views so that rebinding a cell skips findViewById.
 */
package com.dordador.textimage;

import android.widget.ImageView;
import android.widget.TextView;

final class GridViewHolder {
    TextView label;
    ImageView image;
}
