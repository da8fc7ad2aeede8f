/*
 * Shows time rows, each a year label and a count, as proportional progress bars, and lets the user
 * pick a contiguous range of rows by tapping. Selection lives in intArrayClicks, one 0/1 flag per
 * row position. The first tap sets an anchor, the second selects every row between the two, and a
 * tap that clears every flag returns to the anchor state. The state is mirrored in the shared
 * AppConstants.click flag. Clearing it removes the "search-time" option and sets
 * SearchByTimeFragmentActivity.date_type to "ALL TIME". setClicks must run before any getView,
 * because rows index straight into the flag array.
 */
package com.symerix.client.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symerix.client.activity.R;
import com.symerix.client.activity.SearchByTimeFragmentActivity;
import com.symerix.client.constants.AppConstants;

import java.util.ArrayList;

public class SearchByTimeAdapter extends BaseAdapter{

	/**
	 * The adapter's own list of rows. Positions in this list are the indexes used by
	 * intArrayClicks, so the list must not change size without calling setClicks again.
	 */
	ArrayList<ModelTimeRowItem> arrayListModelTimeRowItems=new ArrayList<ModelTimeRowItem>();
	LayoutInflater layoutInflater;
	View.OnTouchListener onTouchListener;
	Context context;
	/**
	 * Maximum of every row's progress bar, so a bar's length is its count relative to this total.
	 */
	int total_count;
	/**
	 * True once a first tap has set first_click; the next tap then closes a range.
	 */
	boolean click=false;
	int[] intArrayClicks;
	int first_click;
	int second_click;
	String date_type;

	/**
	 * Preset-period buttons looked up from the activity; every row tap repaints them.
	 */
	Button buttonAllTime,button7Days,button30days;

	/**
	 * The activity's layout must already contain the three button ids looked up here. setClicks
	 * runs first, so the flag array exists as soon as the adapter is built.
	 */
	public SearchByTimeAdapter(ArrayList<ModelTimeRowItem> modelTimeRowItems,int total_count,Context context,LayoutInflater inflater,View.OnTouchListener onTouchListener,Activity activity) {
		
		this.arrayListModelTimeRowItems.addAll(modelTimeRowItems);
		this.context=context;
		this.layoutInflater=inflater;
		this.total_count=total_count;
		this.onTouchListener=onTouchListener;
		setClicks();
		buttonAllTime=(Button) activity.findViewById(R.id.buttonAllTime);
		button7Days=(Button) activity.findViewById(R.id.button7Days);
		button30days=(Button) activity.findViewById(R.id.button30Days);
	}

	@Override
	public int getCount() {
		return arrayListModelTimeRowItems.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayListModelTimeRowItems.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		
		System.out.println("count >>>>>>>>>>>>> "+arrayListModelTimeRowItems.get(position).getCount()+" , year  >>>>>>>>"+arrayListModelTimeRowItems.get(position).getYear());
		
		SearchByTimeFragmentActivity.ViewHolder viewHolder ;

		if (convertView == null) {

			convertView=layoutInflater.inflate(R.layout.listview_content_search_by_time_result, null);

			viewHolder = new SearchByTimeFragmentActivity.ViewHolder();
			viewHolder.progressBarCount=(ProgressBar)convertView.findViewById(R.id.progressBarSearchByTime);
			viewHolder.textViewCount=(TextView)convertView.findViewById(R.id.textViewMailCountPer);
			viewHolder.textViewYear=(TextView)convertView.findViewById(R.id.textViewSearchByYear);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (SearchByTimeFragmentActivity.ViewHolder)convertView.getTag();
		}


		// With total_count 200 and a row count of 50, the bar shows a quarter filled.
		viewHolder.progressBarCount.setMax(total_count);
		viewHolder.progressBarCount.setProgress(arrayListModelTimeRowItems.get(position).getCount());

		viewHolder.textViewCount.setText(""+arrayListModelTimeRowItems.get(position).getCount());
		viewHolder.textViewYear.setText(arrayListModelTimeRowItems.get(position).getYear());
		if(onTouchListener!=null)
		{
			convertView.setOnTouchListener(onTouchListener);
		}

		// The listener captures this row's position. A recycled view gets a fresh listener on
		// every bind, so a tap always acts on the row currently shown.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggling comes first so that isNothingSelected can see whether this tap emptied
				// the selection.
				if(intArrayClicks[position]==0){
					intArrayClicks[position]=1;
				}else{
					intArrayClicks[position]=0;
				}

				notifyDataSetChanged();

				if (isNothingSelected()) {
					System.out.println("if isNothingSelected");
					click=false;
					AppConstants.click=false;
				} else if(click){
					System.out.println("else of if (!click)");
					second_click=position;

					int greatest;
					int lowest;

					if(first_click>second_click){
						greatest=first_click;
						lowest=second_click;
					}else{
						greatest=second_click;
						lowest=first_click;
					}

					System.out.println("greatest : "+greatest+", lowest :"+lowest);

					int count=((greatest-lowest)+1);

					System.out.println("count >>> "+count);
					// Select the whole range between the first and the second click
					for(int i=0;i<arrayListModelTimeRowItems.size();i++){
						if(i>=lowest&&i<=greatest){
							intArrayClicks[i]=1;
							System.out.println("SELECTED POS===>> "+i);
						}else{
							intArrayClicks[i]=0;
							System.out.println("UNSELECTED POS===>> "+i);
						}
					}
					
					notifyDataSetChanged();

				} else {
					// First tap of a range: only the toggled row is marked, and its position
					// becomes the anchor.
					System.out.println("if (!click)");
					first_click=position;
					click=true;
					AppConstants.click=true;
				}
				// Resets the three period buttons to a white background with black text after
				// every tap, whichever branch ran.
				button30days.setBackgroundColor(context.getResources().getColor(android.R.color.white));
				button30days.setTextColor(context.getResources().getColor(android.R.color.black));

				buttonAllTime.setBackgroundColor(context.getResources().getColor(android.R.color.white));
				buttonAllTime.setTextColor(context.getResources().getColor(android.R.color.black));

				button7Days.setBackgroundColor(context.getResources().getColor(android.R.color.white));
				button7Days.setTextColor(context.getResources().getColor(android.R.color.black));
			}
		});


		// Flag 0 draws a gray bar and gray count, flag 1 blue ones. From Honeycomb on, the bar's
		// drawable is replaced; below it, the existing drawable is tinted with a color filter.
		if(intArrayClicks[position]==0){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				viewHolder.progressBarCount.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_drawable));
			}
			else {
				viewHolder.progressBarCount.getProgressDrawable().setColorFilter(Color.parseColor("#d1d3d4"), PorterDuff.Mode.SRC_IN);
			}

			viewHolder.textViewCount.setTextColor(context.getResources().getColor(R.color.color_gray));
		}else{

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				viewHolder.progressBarCount.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_drawable_blue));
			}
			else {
				viewHolder.progressBarCount.getProgressDrawable().setColorFilter(Color.parseColor("#71c6e6"), PorterDuff.Mode.SRC_IN);
			}

			viewHolder.textViewCount.setTextColor(context.getResources().getColor(R.color.color_blue));
		}

		

		viewHolder.progressBarCount.postInvalidate();
		return convertView;
	}

	/**
	 * Returns the live flag array, not a copy, so changes a caller makes show on the next redraw.
	 */
	public int[] getSelectedItems(){
		return intArrayClicks;
	}

	/**
	 * Clears every flag. Only when AppConstants.click is set and a "search-time" option exists
	 * does it split that option on commas, selecting all rows if the third part is "SELECTION";
	 * for example "a,b,SELECTION" gives date_type "SELECTION". The stored value needs at least
	 * three parts, or get(2) throws.
	 */
	public void setClicks() {
		intArrayClicks = new int[arrayListModelTimeRowItems.size()];
		System.out.println("modelTimeRowItems count >>>>>>>>>>>>>>>>>>"+arrayListModelTimeRowItems.size());
		for (int i = 0; i < arrayListModelTimeRowItems.size(); i++) {
			intArrayClicks[i] = 0;
		}
		System.out.println("arrayListClicks count >>>>>>>>>>>>>>>>>>"+intArrayClicks.length);
		if (AppConstants.click) {

			if(AppConstants.hashMapSearchOptions.get("search-time")!=null){

				String tokenizer = AppConstants.hashMapSearchOptions.get("search-time");

				System.out.println("string tokenizer >>>>>>>>>>> "+tokenizer);

				ArrayList<String> search_time = new ArrayList<String>(3);

				for (String token : tokenizer.split(",")) {
					search_time.add(token);
				}

				date_type = search_time.get(2);

				if (date_type.equals("SELECTION")) {
					for(int i=0;i<arrayListModelTimeRowItems.size();i++){
						intArrayClicks[i] = 1;
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns true when no flag is 1. In that case it also drops the "search-time" option and sets
	 * the activity's date_type to "ALL TIME", so even a check changes shared state.
	 */
	public boolean isNothingSelected(){
		boolean value=true;
		for (int i = 0; i < intArrayClicks.length; i++) {
			if(intArrayClicks[i]==1){
				value=false;
			}
		}
		if(value){
			AppConstants.hashMapSearchOptions.remove("search-time");
			SearchByTimeFragmentActivity.date_type="ALL TIME";
		}
		return value;
	}

	public boolean isClick() {
		return click;
	}


}
