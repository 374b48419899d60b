/*
 * Screen for composing a new favourite from a name and a body. A strip of recent symbols and a
 * dialog with the full symbol set insert a symbol at the cursor of whichever field has focus.
 * onCreate loads the recent list from SignDao, falling back to the first ten built-in symbols, and
 * loads the full list from resources. onResume rebuilds the gallery adapter, and choosing from the
 * dialog moves that symbol to the front of the recent list. Saving goes through FavoriteDao, which
 * rejects empty fields and duplicates, and onDestroy starts a SignSaveThread.
 */
package com.dordador.textimage;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dordador.textimage.db.FavoriteDao;
import com.dordador.textimage.db.SignDao;
import com.dordador.textimage.model.AppSettings;
import com.dordador.textimage.model.AppUtils;
import com.dordador.textimage.model.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

public class CreateNewImageActivity extends Activity
		implements View.OnClickListener, AdapterView.OnItemClickListener, OnSignSelectedListener {
	FrameLayout sureLayout;

	FrameLayout dialogLayout;
	RelativeLayout contextLayout;
	TextView titleText;
	TextView dialogText;
	TextView favoriteContextText;
	EditText nameEdit;
	EditText bodyEdit;
	Gallery signGallery;
	GalleryTextAdapter signAdapter;
	/**
	 * Recent symbols shown in the gallery, with the most recent at the front; onCreate replaces it
	 * with the stored list.
	 */
	List signs = new ArrayList();
	/**
	 * Every symbol from the create_sign array; this list is passed to the dialog.
	 */
	List allSigns = new ArrayList();

	/**
	 * Inserts the symbol at the cursor of the focused field, then drops the tenth entry and pushes
	 * the chosen symbol to the front; for example, picking X from [a..j] gives [X, a..i]. The
	 * symbol is pushed even if it is already in the list.
	 */
	public final void onSignSelected(String sign) {
		int selectionStart;
		if (this.bodyEdit.isFocused()) {
			selectionStart = this.bodyEdit.getSelectionStart();
			this.bodyEdit.getEditableText().insert(selectionStart, sign);
		}
		if (this.nameEdit.isFocused()) {
			selectionStart = this.nameEdit.getSelectionStart();
			this.nameEdit.getEditableText().insert(selectionStart, sign);
		}
		// Assumes at least ten entries, which the built-in fallback in onCreate supplies.
		this.signs.remove(9);
		this.signs.add(0, sign);
		this.signAdapter.notifyDataSetChanged();
	}

	public void onClick(View view) {
		if (view == this.sureLayout) {
			String name = this.nameEdit.getText().toString();
			String body = this.bodyEdit.getText().toString();
			FavoriteDao favoriteDao = new FavoriteDao(getBaseContext());
			// Both fields must be non-empty; getText().toString() does not return null here, so
			// the empty-string checks do the work.
			if ((name == null) || (body == null) || (name.equals("")) || (body.equals(""))) {
				Toast.makeText(this, getResources().getString(R.string.createiamge_promt), Toast.LENGTH_SHORT).show();

				return;
			}
			// Duplicates are detected by body alone, so the same text under another name is still
			// refused.
			if (favoriteDao.containsFavorite(body)) {
				Toast.makeText(this, getResources().getString(R.string.favorite_collected), Toast.LENGTH_SHORT).show();
			} else {
				// Tags the new favourite with the createiamge_index string as its third field.
				favoriteDao.insertFavorite(new FavoriteItem(name, body, getResources().getString(R.string.createiamge_index)));

				Toast.makeText(this, getResources().getString(R.string.createiamge_sucessful), Toast.LENGTH_SHORT).show();
				// The fields are cleared only after a successful insert; a refused duplicate keeps
				// the typed text.
				this.nameEdit.setText(null);
				this.bodyEdit.setText(null);
			}
		}

		if (view == this.dialogLayout) {
			// The dialog gets the full list, and the user's choice comes back through
			// onSignSelected.
			SignDialog signDialog = new SignDialog(this, this.allSigns);
			signDialog.setOnSignSelectedListener(this);
			signDialog.show();
		}
	}

	public void onCreate(Bundle bundle) {

		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.createiamge);

		this.sureLayout = ((FrameLayout) findViewById(R.id.create_title_linearsure));
		this.dialogLayout = ((FrameLayout) findViewById(R.id.create_linear_dialog));
		this.nameEdit = ((EditText) findViewById(R.id.create_edit_name));
		this.bodyEdit = ((EditText) findViewById(R.id.create_edit_body));
		this.titleText = ((TextView) findViewById(R.id.createimage_title));
		this.dialogText = ((TextView) findViewById(R.id.create_text_dialog));
		this.favoriteContextText = ((TextView) findViewById(R.id.createfavorite_context));
		this.signGallery = ((Gallery) findViewById(R.id.creaatefavorite_gallery));
		this.contextLayout = ((RelativeLayout) findViewById(R.id.createrelative_context));

		String[] signArray = getResources().getStringArray(R.array.create_sign);
		SignDao signDao = new SignDao(getBaseContext());
		this.signs = signDao.getAllSigns();
		signDao.close();

		// Fall back to the first ten built-in signs when none are stored
		if (this.signs.isEmpty()) {
			// Reads the first ten entries of the array, so create_sign must hold at least ten.
			int i = 0;
			while (i < 10) {
				this.signs.add(signArray[i]);

				i += 1;
			}
		}

		int j = 0;
		while (j < signArray.length) {
			this.allSigns.add(signArray[j]);

			j += 1;
		}

		this.sureLayout.setOnClickListener(this);
		this.dialogLayout.setOnClickListener(this);

		this.signGallery.setOnItemClickListener(this);

		SpannableStringBuilder builder = new SpannableStringBuilder(getResources().getString(R.string.createiamge_intro));
		// Turns characters 11 to 14 of the intro string into a link; the range is fixed, so every
		// translation must keep the link word at those positions and be at least 15 characters
		// long.
		builder.setSpan(new FavoriteLinkSpan(this), 11, 15,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		this.favoriteContextText.setText(builder, TextView.BufferType.SPANNABLE);
		this.favoriteContextText.setLinkTextColor(Color.BLUE);
		this.favoriteContextText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	protected void onDestroy() {
		super.onDestroy();
		// Started from onDestroy, so the thread runs after this screen has gone.
		new SignSaveThread(this).start();
	}

	/**
	 * Inserting from the gallery does not reorder the recent list, unlike a choice made in the
	 * dialog.
	 */
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		int selectionStart;
		if (this.bodyEdit.isFocused()) {
			selectionStart = this.bodyEdit.getSelectionStart();
			this.bodyEdit.getEditableText().insert(selectionStart, (String) this.signs.get(position));
		}
		if (this.nameEdit.isFocused()) {
			selectionStart = this.nameEdit.getSelectionStart();
			this.nameEdit.getEditableText().insert(selectionStart, (String) this.signs.get(position));
		}
	}

	protected void onResume() {
		super.onResume();
		AppUtils.setTextViewBackground(AppUtils.isPreferenceThemeEnabled(getBaseContext()), this.titleText);

		this.dialogLayout.setBackgroundColor(Color.WHITE);

		if (AppSettings.pinkTheme)
			this.dialogText.setBackgroundResource(R.drawable.signdialogbtn_style_pink);
		else {
			this.dialogText.setBackgroundResource(R.drawable.signdialogbtn_style_blue);
		}
		// A fresh adapter on each resume picks up the current signs list.
		this.signAdapter = new GalleryTextAdapter(this, this.signs);
		this.signGallery.setAdapter(this.signAdapter);
		// Opens the strip centred on the third item.
		this.signGallery.setSelection(2);
	}

	public void onStart() {
		super.onStart();
		// Logs one analytics event for each start of this screen.
		FlurryAgent.logEvent("hello TextImage Create");
		FlurryAgent.setLogEvents(true);
	}
}
