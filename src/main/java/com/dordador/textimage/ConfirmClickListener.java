/*
 * Dialog button listener that calls TextImageActivity's static onUpdateConfirmed for the activity
 * it was built with, whichever button was clicked.
 */
package com.dordador.textimage;

import android.content.DialogInterface;

final class ConfirmClickListener implements
        DialogInterface.OnClickListener {
    final TextImageActivity activity;

    ConfirmClickListener(final TextImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        TextImageActivity.onUpdateConfirmed(this.activity);
    }
}
