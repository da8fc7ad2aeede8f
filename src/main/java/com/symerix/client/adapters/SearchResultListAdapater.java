/*
 * Binds search-result rows to a list layout. Each row shows a name, a subject, a two-line preview,
 * a month-and-day label and a year cut from the item's date string, an upper-case extension badge,
 * and a background chosen by result type. getView reuses row views through a tagged ViewHolder. It
 * then calls date to add the month name and imageId to map the type to a drawable, by comparing it
 * against the searching_types string array.
 */
package com.symerix.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.symerix.client.activity.R;

import java.util.List;
import java.util.Locale;

public class SearchResultListAdapater extends ArrayAdapter<SearchResultRowItem> {

	Context context;

	public SearchResultListAdapater(Context context, int resourceId,List<SearchResultRowItem> items) {
		super(context, resourceId, items);
		this.context = context;
	}

	/*private view holder class*/
	private class ViewHolder 
	{
		/**
		 * Views cached per row view, so findViewById runs only when a new row is inflated.
		 */
		TextView textViewType;
		TextView textViewSearchResultName;
		TextView textViewSearchResultSubject;
		TextView textViewSearchResultTwoliner;
		TextView textViewSearchResultDateMonth;
		TextView textViewSearchResultYear;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchResultRowItem rowItem = getItem(position);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = null;

		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.listview_content_search_result, null);
			holder = new ViewHolder();

			holder.textViewType = (TextView) convertView.findViewById(R.id.textviewSearchResultType);
			holder.textViewSearchResultName = (TextView) convertView.findViewById(R.id.textViewSearchResultName);
			holder.textViewSearchResultSubject = (TextView) convertView.findViewById(R.id.textViewSearchResultSubject);
			holder.textViewSearchResultTwoliner = (TextView) convertView.findViewById(R.id.textViewSearchResultTwoLiner);
			holder.textViewSearchResultDateMonth = (TextView) convertView.findViewById(R.id.textViewSearchResultDateMonth);
			holder.textViewSearchResultYear = (TextView) convertView.findViewById(R.id.textViewSearchResultYear);

			convertView.setTag(holder);
		} 
		else
			holder = (ViewHolder) convertView.getTag();

		holder.textViewSearchResultName.setText(rowItem.getName());
		holder.textViewSearchResultSubject.setText(rowItem.getSubject());
		holder.textViewSearchResultTwoliner.setText(rowItem.getTwoLiner());

		// The date must contain "T" and begin with a yyyy-MM-dd part. The year is its first four
		// characters, characters 5-6 are parsed as the month, and its last two characters are the
		// day; month "03" and day "07" give "Mar 07".
		String date_data=rowItem.getDate().substring(0,rowItem.getDate().indexOf("T"));
		String year = date_data.substring(0,4);
		int month_count = Integer.parseInt(date_data.substring(5,7));
		System.out.println("month_count -------- > "+month_count);
		String date= date_data.substring(date_data.length()-2, date_data.length());
		date = date(month_count, date);

		// Extensions longer than five characters are cut to three plus "...", so "markdown"
		// becomes "MAR...". "docx" or any five-character extension is shown whole, upper-cased in
		// the default locale.
		if(rowItem.getExtension().length()>5){
			holder.textViewType.setText(((rowItem.getExtension().substring(0, 3))+"...").toUpperCase(Locale.getDefault()));
		}else{
			holder.textViewType.setText(rowItem.getExtension().toUpperCase(Locale.getDefault()));
		}
		holder.textViewType.setBackgroundResource(imageId(rowItem.getType()));
		holder.textViewSearchResultDateMonth.setText(date);
		holder.textViewSearchResultYear.setText(year);
		holder.textViewSearchResultDateMonth.setText(date);
		return convertView;
	}

	/** To show Month and Day in perfect manner */
	private String date(int month_count, String date) {
		// Months 1 to 12 get a three-letter prefix; any other value returns the day unchanged.
		switch (month_count) {
		case 1:
			date = "Jan "+date;
			break;
		case 2:
			date = "Feb "+date;
			break;
		case 3:
			date = "Mar "+date;
			break;
		case 4:
			date = "Apr "+date;
			break;
		case 5:
			date = "May "+date;
			break;
		case 6:
			date = "Jun "+date;
			break;
		case 7:
			date = "Jul "+date;
			break;
		case 8:
			date = "Aug "+date;
			break;
		case 9:
			date = "Sep "+date;
			break;
		case 10:
			date = "Oct "+date;
			break;
		case 11:
			date = "Nov "+date;
			break;
		case 12:
			date = "Dec "+date;
			break;
		}
		return date;
	}

	/**
	 * Matches type against the first six entries of searching_types in order, giving the email,
	 * document, image, spreadsheet, presentation or media drawable, and falls back to blank. The
	 * array is read again on every call, and it needs six entries unless an earlier entry matches.
	 */
	private int imageId(String type)
	{
		int imageid;
		String[] searching_array = context.getResources().getStringArray(R.array.searching_types);

		if(type.equals(searching_array[0])){
			imageid = R.drawable.search_type_email;
		}else if(type.equals(searching_array[1])){
			imageid = R.drawable.search_type_document;
		}else if(type.equals(searching_array[2])){
			imageid = R.drawable.search_type_image;
		}else if(type.equals(searching_array[3])){
			imageid = R.drawable.search_type_spreadsheet;
		}else if(type.equals(searching_array[4])){
			imageid = R.drawable.search_type_presentation;
		}else if(type.equals(searching_array[5])){
			imageid = R.drawable.search_type_media;
		}
		else{
			imageid = R.drawable.blank;
		}

		return imageid;
	}
}
