/*
 * Builds rows from two parallel arrays, a name and an image per search type. It colors the row
 * whose name equals the stored "search-type" option and records that row's position in
 * AppConstants.pressedPositionType as a side effect of drawing.
 */
package com.symerix.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerix.client.activity.R;
import com.symerix.client.constants.AppConstants;

/**
 * Lists the search types with their images and highlights the one chosen as "search-type".
 */
public class SearchByTypeAdapter extends BaseAdapter {

	Context context;
	LayoutInflater layoutInflater;
	String[] types;
	int[] images;

	public SearchByTypeAdapter(Context context, LayoutInflater inflater, String[] types, int[] images, int searchBy) {
		this.context = context;
		this.layoutInflater = inflater;
		this.types = types;
		// images is indexed by the same positions as types, so it must be at least as long;
		// getCount uses only types.length.
		this.images = images;
	}

	@Override
	public int getCount() {
		return types.length;
	}

	@Override
	public Object getItem(int position) {
		return types[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their old image, text and background, so each of these is set again
		// below.
		if (convertView == null)
			convertView = layoutInflater.inflate(R.layout.listview_content_search_by_type, null);

		((ImageView) convertView.findViewById(R.id.imageViewSearchType)).setImageResource(images[position]);
		((TextView) convertView.findViewById(R.id.textViewSearchType)).setText(types[position]);

		// Matched by type name, as SearchByPersonAdapter matches persons by address.
		if (types[position].equals(AppConstants.hashMapSearchOptions.get("search-type"))) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.color_light_orange));
			// The position is recorded only when this row is actually drawn.
			AppConstants.pressedPositionType = position;
		} else {
			// Resetting is needed because a recycled view may still carry the highlight; a null
			// option never equals a name, so then no row is colored.
			convertView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		}
		return convertView;
	}
}
