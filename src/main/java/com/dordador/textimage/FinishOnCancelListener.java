/*
 * When its dialog is cancelled, finishes the activity it was built with, so cancelling the prompt
 * also closes that screen.
 */
package com.dordador.textimage;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final TextImageActivity activity;

    FinishOnCancelListener(final TextImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.activity.finish();
    }
}
