/*
 * Runs the static FavoriteDbFiles.restoreFavoriteDatabase routine on a separate thread, off the
 * caller's thread.
 */
package com.dordador.textimage;

import com.dordador.textimage.model.FavoriteDbFiles;

final class BackgroundInitThread extends Thread {
    final TextImageActivity activity;

    BackgroundInitThread(final TextImageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        FavoriteDbFiles.restoreFavoriteDatabase();
    }
}
