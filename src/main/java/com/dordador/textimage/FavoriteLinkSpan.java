/*
 * Clickable text span that opens MyFavoriteActivity through the CreateNewImageActivity it holds
 * when tapped, and draws its text in a fixed opaque colour with no underline.
 */
package com.dordador.textimage;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

final class FavoriteLinkSpan extends ClickableSpan{
	
	final CreateNewImageActivity activity;
	
	FavoriteLinkSpan(CreateNewImageActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View widget) {
		Log.d("textimage", "mCreatetextLink click");
		Intent intent = new Intent(activity.getBaseContext(), MyFavoriteActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(0xff2b8ecf);
		ds.setUnderlineText(false);
	}
}
