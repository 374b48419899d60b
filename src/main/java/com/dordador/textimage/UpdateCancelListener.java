/*
 * Declining the optional update stores today's day stamp, so no further version check runs until
 * the day changes.
 */
package com.dordador.textimage;

import android.content.DialogInterface;

final class UpdateCancelListener implements DialogInterface.OnClickListener {
	
	final TextImageActivity activity;
	
	UpdateCancelListener(TextImageActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
    	activity.saveUpdateCheckDay();
	}

}
