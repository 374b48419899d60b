/*
 * Callback that receives the sign text a user picked; SignDialog calls it before dismissing.
 */
package com.dordador.textimage;

public abstract interface OnSignSelectedListener {
    public abstract void onSignSelected(String selectedText);
}
