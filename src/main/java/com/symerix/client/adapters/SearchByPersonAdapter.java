/*
 * Shows contacts as rows of name and email, inflating listview_content_search_by_person and
 * reusing each row's holder through the view tag. A row whose email equals the "search-person"
 * entry of AppConstants.hashMapSearchOptions is tinted light green and its position is recorded in
 * AppConstants.pressedPositionPerson; every other row gets a transparent background.
 */
package com.symerix.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.symerix.client.activity.R;
import com.symerix.client.constants.AppConstants;

import java.util.List;

public class SearchByPersonAdapter extends ArrayAdapter<ModelPersonRowItem> {

	Context context;
	
	public SearchByPersonAdapter(Context context, int resourceId,
			List<ModelPersonRowItem> objects) {
		super(context, resourceId, objects);
		System.out.println("Size of data receives inside constructor "+ objects.size());
		// Reads the items back through getItem, which reads the list handed to the superclass,
		// only to log them.
		for(int i=0;i<objects.size();i++){
			ModelPersonRowItem rowItem = getItem(i);
			System.out.println("Data receives inside constructor >>>>> "+rowItem.getcontactsNames()+ " , "+rowItem.getcontactsMails());
		}
		
		
		this.context = context;
	}
	

	/*private view holder class */
	private class ViewHolder {

		TextView textViewPersonName;
		TextView textViewPersonEmail;
		
	}
	
	@Override
		public View getView(int posn, View convertView, ViewGroup parent) {

			
			final ModelPersonRowItem rowItem = getItem(posn);
			
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_content_search_by_person, null);
				holder = new ViewHolder();
			
				holder.textViewPersonName = (TextView) convertView .findViewById(R.id.textViewSearchPersonName);
				holder.textViewPersonEmail = (TextView) convertView .findViewById(R.id.textViewSearchPersonEmail);
			
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.textViewPersonName.setText(rowItem.getcontactsNames());
			holder.textViewPersonEmail.setText(rowItem.getcontactsMails());
			
			
			// Compares the option's toString() with the row's email; when the option is absent, no
			// row is highlighted.
			if(AppConstants.hashMapSearchOptions.get("search-person") != null && AppConstants.hashMapSearchOptions.get("search-person").toString().equals(rowItem.getcontactsMails())){
				
				
				System.out.println("AppConstants.hashMapSearchOptions >>>>>>>>>>>>>>>>>>"+ AppConstants.hashMapSearchOptions.get("search-person") +", "+rowItem.getcontactsMails() );
				convertView.setBackgroundColor(context.getResources().getColor(R.color.color_light_green));
				// Only a matching row writes this, and nothing here clears it, so it keeps the
				// last matched position.
				AppConstants.pressedPositionPerson = posn;
				
			}else{
				
				// The background has to be reset because a recycled view may still carry the green
				// of an earlier match.
				convertView
				.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));				
				
			}
			
			
			return convertView;
			
		}
	
}
