/*
 * Callback that receives the index of the newly selected page; PageIndicatorListener implements
 * it.
 */
package com.dordador.textimage;

public interface OnPageSelectedListener {
    public void onPageSelected(int position);
}
