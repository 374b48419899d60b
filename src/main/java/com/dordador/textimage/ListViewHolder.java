/*
 * Caches a list row's body, name, favourite-flag and number views so that rebinding a row skips
 * findViewById.
 */
package com.dordador.textimage;

import android.widget.TextView;

final class ListViewHolder {
    TextView bodyText;
    TextView nameText;
    TextView flagText;
    TextView numberText;
}
