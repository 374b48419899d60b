/*
 * Caches a gallery row's label view so that rebinding a row skips findViewById.
 */
package com.dordador.textimage;

import android.widget.TextView;

final class GalleryViewHolder {
    TextView label;
}
