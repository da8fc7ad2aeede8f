/*
 * Configures a Sherlock action bar with a given icon, a white background drawable and an inflated
 * custom view whose title text is tinted with a colour resource. One overload takes the title as a
 * string and uses one layout. The other looks the title up by resource id and uses a second layout
 * that holds an image button, which it can hide.
 */
package com.symerix.client.actionbarsetting;

import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.symerix.client.activity.R;

public class FindItActionBarSetting {

	public static void setActionBar(Resources resources,ActionBar actionbar,int icon,int textColor,String title,LayoutInflater layoutInflater,boolean isActionButtonVisible){

		actionbar.setIcon(icon);
		actionbar.setBackgroundDrawable(resources.getDrawable(R.drawable.background_white));
		View v = layoutInflater.inflate(R.layout.action_bar_view, null);
		
		TextView textViewActionBarTitle = (TextView) v.findViewById(R.id.textViewTitleActionbar);			
		textViewActionBarTitle.setText(Html.fromHtml("<font color='"+resources.getColor(textColor)+"'>"+  title +"</font>"));
		
		actionbar.setCustomView(v);
		// Both calls are needed so the custom view's title replaces the bar's own title rather
		// than appearing beside it.
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setHomeButtonEnabled(true);
	}
		
	public static void setActionBar(Resources resources,ActionBar actionbar,int icon,int textColor,int activity_title_resourceId,LayoutInflater layoutInflater,boolean isActionButtonVisible){

		actionbar.setIcon(icon);
		actionbar.setBackgroundDrawable(resources.getDrawable(R.drawable.background_white));
		View v = layoutInflater.inflate(R.layout.action_bar_view2, null);
		
		TextView textViewActionBarTitle = (TextView) v.findViewById(R.id.textViewTitleActionbar);			
		textViewActionBarTitle.setText(Html.fromHtml("<font color='"+resources.getColor(textColor)+"'>"+  resources.getString(activity_title_resourceId) +"</font>"));
		
		// The button is looked up here so the hide step at the end can act on it.
		ImageButton button = (ImageButton) v.findViewById(R.id.buttonActionbar);
		
		actionbar.setCustomView(v);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setHomeButtonEnabled(true);
		
		// The action button is hidden when the flag is set
		if(isActionButtonVisible){
			button.setVisibility(View.GONE);
		}
	}
}
