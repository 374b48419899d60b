/*
 * Animation callback that swaps the page image for the current page's drawable once the rotation
 * ends.
 */
package com.dordador.textimage;

import android.view.animation.Animation;

final class PageImageAnimationListener implements
        Animation.AnimationListener {
    final TextImageActivity activity;

    PageImageAnimationListener(final TextImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        // currentPage is read at the end of the animation, so the image shows the page that
        // PageIndicatorListener stored before it started the rotation.
        this.activity.pageImage
                .setImageResource(this.activity.pageDrawables[this.activity.currentPage]);
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }
}
