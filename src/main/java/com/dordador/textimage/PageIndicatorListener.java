/*
 * On a page change, records the new page, highlights its indicator dot and rotates the page image
 * in the direction of travel.
 */
package com.dordador.textimage;

final class PageIndicatorListener implements
        OnPageSelectedListener {
    final TextImageActivity activity;

    PageIndicatorListener(final TextImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(final int position) {
        // The direction is found before currentPage is overwritten: a higher page is forward, a
        // lower one backward, and the same page leaves it null.
        Boolean direction = null;

        if (position > this.activity.currentPage)
            direction = Boolean.TRUE;
        else if (position < this.activity.currentPage) {
            direction = Boolean.FALSE;
        }

        this.activity.currentPage = position;

        // Exactly five indicator images are refreshed, so indicatorImages needs at least five
        // entries, and only a position from 0 to 4 gets highlighted.
        for (int i = 0; i < 5; i++) {
            if (i == this.activity.currentPage)
                this.activity.indicatorImages[i]
                        .setImageResource(R.drawable.page_indicator_selected);
            else
                this.activity.indicatorImages[i]
                        .setImageResource(R.drawable.page_indicator);
        }

        // Selecting the page that is already current skips the rotation.
        if (direction == null)
            return;

        // Forward turns +180 degrees and backward -180; for example going from page 1 to page 3
        // turns +180.
        if (direction)
            TextImageActivity.rotatePageImage(this.activity, 180.0F);
        else
            TextImageActivity.rotatePageImage(this.activity, -180.0F);
    }
}
