/*
 * Adapter that fills the update dialog's change-log list with one string per row.
 */
package com.dordador.textimage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class UpdateLogAdapter extends ArrayAdapter<String> {
	
	final TextImageActivity activity;

	public UpdateLogAdapter(TextImageActivity activity, Context context, String[] objects) {
		super(context, 0, objects);
		this.activity = activity;
	}

	/**
	 * Reuses the recycled row when one is given and inflates the item layout otherwise, then sets
	 * the row's text to the string at position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = null;
		if(convertView == null)
		{
			resultView = activity.getLayoutInflater().inflate(R.layout.app_update_log_list_item, null);
		}
		else
		{
			resultView = convertView;
		}
		TextView changeLogText = (TextView)resultView.findViewById(R.id.app_update_log_list_item_text);
		changeLogText.setText(getItem(position));
		return resultView;
	}

}
