/*
 * Shows each search filter's value in a list row.
 */
package com.symerix.client.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the filters of the current search, a row each showing its value.
 */
public class EditSearchAdapter extends ArrayAdapter<ModelSearchItems> {

	public EditSearchAdapter(Context context, int resourceId, ArrayList<ModelSearchItems> items) {
		super(context, resourceId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class inflates and recycles the row, so resourceId must be a layout whose root
		// is a TextView or this cast fails; the text it binds is then replaced by the value.
		TextView textView = (TextView) super.getView(position, convertView, parent);
		textView.setText(getItem(position).getValue());
		return textView;
	}
}
