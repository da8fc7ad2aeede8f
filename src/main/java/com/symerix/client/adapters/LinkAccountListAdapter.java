/*
 * Backs a list of linked-account rows, one per provider, where each row either shows the
 * provider's linked addresses with remove and link-another buttons or an unlinked drag target.
 * getView binds a row from its Model, and a remove click starts FinditRemoveAccountTask, whose
 * onPostExecute calls parseJson, then rewrites the provider's lists in AppConstants and the row's
 * Model before calling notifyDataSetChanged. CheckAccountStatus fetches the user's accounts, and
 * parseJSON rebuilds those same AppConstants lists and the sync-status preferences. Rows are
 * addressed by positions 0, 1 and 2, which have to line up with the providers arrays, the image
 * arrays and arrayListProvider.
 */
package com.symerix.client.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerix.client.activity.ProviderAuthenicationFragmentActivity;
import com.symerix.client.activity.R;
import com.symerix.client.constants.AppConstants;
import com.symerix.client.fragment.LinkAccountListFragment;
import com.symerix.client.http.CustomHttpClient;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkAccountListAdapter extends BaseAdapter{

	/**
	 * Filled by addAll in the constructor, so removing or inserting rows here leaves the caller's
	 * list alone, while the Model objects themselves are shared with it.
	 */
	ArrayList<Model> arrayListModels = new ArrayList<Model>();	
	Context context;
	LayoutInflater layoutInflater;
	View.OnTouchListener onTouchListener;	
	SharedPreferences preferences;
	/**
	 * Provider type strings indexed by row position; a remove click sends
	 * arrayListProvider.get(position) as the request's type.
	 */
	ArrayList<String> arrayListProvider = new ArrayList<String>();
	String token;
	/**
	 * Button labels indexed by row position, so the array needs an entry for every row that has
	 * linked addresses.
	 */
	String  link_another_account[];
	int REQUEST_CODE = 1000;
	boolean delete_flag = false;
	/** Rows whose shared address list this adapter has already reversed. */
	boolean reversed[];
	/**
	 * Provider type of the delete being finished; written in onPostExecute just before parseJson
	 * reads it.
	 */
	String delete_account_type;
	/**
	 * Written by a remove click right before the task is created, and copied by the task's field
	 * initializer.
	 */
	int current_position;
	
	public LinkAccountListAdapter(Context c, LayoutInflater inflater, View.OnTouchListener touchListener, ArrayList<Model> arrayListModel,ArrayList<String> provider ) {
		context = c;
		arrayListModels.addAll(arrayListModel);
		layoutInflater = inflater;	
		onTouchListener = touchListener;
	    arrayListProvider.addAll(provider);
	    preferences = context.getSharedPreferences(context.getResources().getString(R.string.pref_find_it), Context.MODE_PRIVATE);
	    link_another_account = context.getResources().getStringArray(R.array.linksAnotherAccount);
	    // Read once here, so a token stored after construction is not used by this adapter's
	    // delete requests.
	    token = preferences.getString("access_token", "");
	    // Sized to the starting row count; the delete handler replaces rows in place, so the count
	    // stays the same.
	    reversed = new boolean[arrayListModels.size()];
	}
	@Override
	public int getCount() {	
		return arrayListModels.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayListModels.get(position);
	}

	@Override
	public long getItemId(int position) {	
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){	
	
		final LinkAccountListFragment.ViewHolder viewHolder;
		Model m ;	
	
		if(position > arrayListModels.size())
			return null;

		m = arrayListModels.get(position);					

			// A new row view gets a fresh holder; a recycled one brings back the holder stored in
			// its tag, and its views are rebound below.
			if (convertView == null) {
				
				viewHolder = new LinkAccountListFragment.ViewHolder();
				convertView = layoutInflater.inflate(R.layout.listview_content_link_accounts, null);
				
				View viewContainer = convertView.findViewById(R.id.layout);
				viewContainer.setTag(viewHolder);				
				
				viewHolder.imageButtonStartDrag = (ImageButton)viewContainer.findViewById(R.id.imageButtonStartDrag);	
				viewHolder.buttonDropDrag = (ImageButton)convertView.findViewById(R.id.imageViewDropDrag);						
				viewHolder.textViewRemove = (TextView)convertView.findViewById(R.id.textViewRemove);			
				viewHolder.imageViewArrow = (ImageView)convertView.findViewById(R.id.imageViewArrow);
				viewHolder.textViewEmailLinked = (TextView)convertView.findViewById(R.id.textViewEmailLinked);		
				viewHolder.buttonAddAnotherAccount = (Button) convertView.findViewById(R.id.buttonLinkAnotherAccount);	
				viewHolder.frameLayoutDropButton = (FrameLayout)convertView.findViewById(R.id.frameLayoutDropButton);
				viewHolder.position = position;
				// The holder is stored on the drag button as well as on the container and the root
				// view, so a touch on that button can reach the row's holder.
				viewHolder.imageButtonStartDrag.setTag(viewHolder);				
				convertView.setTag( viewHolder);

			}else
			{			
				viewHolder = (LinkAccountListFragment.ViewHolder) convertView.getTag();
			}
			// Rows whose isLinked() is 1 get no touch listener here; the empty-list branch below
			// attaches one regardless.
			if(arrayListModels.get(position).isLinked() == 1)		
			{
				
			}else
				{
					if(onTouchListener != null)
						viewHolder.imageButtonStartDrag.setOnTouchListener(onTouchListener);
				}
			
			viewHolder.model = m;
			// Rewritten on every bind because a recycled view may have shown another row; the
			// link-another click reads this field at click time.
			viewHolder.position = position;
			
			// The list size, not isLinked(), picks the layout: any addresses show the checkmark
			// and remove controls, none show the drag image and the arrow.
			if(arrayListModels.get(position).getEmailLinked().size() > 0){

					viewHolder.imageButtonStartDrag.setImageResource(R.drawable.checkmark);
					viewHolder.imageButtonStartDrag.setEnabled(false);
					
					viewHolder.buttonDropDrag.setImageResource(R.drawable.selector_remove_button);					
					viewHolder.textViewRemove.setVisibility(View.VISIBLE);
					viewHolder.imageViewArrow.setImageResource(R.drawable.background_transparent);
					viewHolder.buttonAddAnotherAccount.setVisibility(View.VISIBLE);
					viewHolder.textViewEmailLinked.setVisibility(View.VISIBLE);
					viewHolder.buttonDropDrag.setEnabled(true);
					
					
					String text="";
			

				// Reverses the shared address list in place once, on the row's first bind before any
				// delete, so the newest address comes first.
				if(!delete_flag && !reversed[position]) {
					Collections.reverse(arrayListModels.get(position).getEmailLinked());					
					reversed[position] = true;
				}
					
					// Joins the addresses with <br> so Html.fromHtml shows one per line; for [a,
					// b] the text becomes "a<br>b<br>".
					for (int i=0; i < arrayListModels.get(position).getEmailLinked().size(); i++){
						text+= arrayListModels.get(position).getEmailLinked().get(i)+"<br>" ;	
						
					}
					
					System.out.println("emails  text >>>>>>>>>>>>>> "+ text);
					System.out.println("emails  size >>>>>>>>>>>>>> "+ arrayListModels.get(position).getEmailLinked().size());
					
					viewHolder.textViewEmailLinked.setText(Html.fromHtml(text));				
					viewHolder.buttonAddAnotherAccount.setText(link_another_account[position]);					

			}else if(arrayListModels.get(position).getEmailLinked().size() == 0){	

				viewHolder.imageButtonStartDrag.setImageResource(arrayListModels.get(position).getStartDrag());				
				if(onTouchListener != null){
					System.out.println("!onTouchListener");
					viewHolder.imageButtonStartDrag.setOnTouchListener(onTouchListener);
				}
				viewHolder.imageButtonStartDrag.setEnabled(true);

				viewHolder.buttonDropDrag.setImageResource(arrayListModels.get(position).getDropDrag());
				viewHolder.textViewRemove.setVisibility(View.INVISIBLE);							
				viewHolder.buttonAddAnotherAccount.setVisibility(View.GONE);					
				viewHolder.imageViewArrow.setImageResource(R.drawable.linkarrow);
				viewHolder.textViewEmailLinked.setVisibility(View.GONE);	
				viewHolder.buttonDropDrag.setEnabled(false);
			}
			

			// A new listener is set on every bind and captures this bind's position.
			viewHolder.buttonDropDrag.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {					
					
					String id = null;
					
					// Nothing in this adapter sets it back to false, so after the first remove
					// click no row's list is reversed again.
					delete_flag = true;
					
					// the most recently listed account of this provider is removed
					switch (position) {
					
					case 0:
							// The provider's id list must hold at least one id; with size 0 the
							// index is -1 and get throws.
							id = AppConstants.GMAIL_ACCOUNTS_SORCE_ID.get(AppConstants.GMAIL_ACCOUNTS_SORCE_ID.size()-1);
						break;
					
					case 1:
							id = AppConstants.GOOGLE_DRIVE_ACCOUNTS_SORCE_ID.get(AppConstants.GOOGLE_DRIVE_ACCOUNTS_SORCE_ID.size()-1);
						break;
					case 2:
							id = AppConstants.DROP_BOX_ACCOUNTS_SORCE_ID.get(AppConstants.DROP_BOX_ACCOUNTS_SORCE_ID.size()-1);
						break;
					// Positions past 2 leave id null, and the request is still sent with it.
					default:
						break;
					}
					
					
					// Each task keeps the position it was started for.
					current_position = position;
					new FinditRemoveAccountTask().execute(arrayListProvider.get(position),id);
				}
			});

			viewHolder.buttonAddAnotherAccount.setOnClickListener(new View.OnClickListener(){	

				@Override
				public void onClick(View v) {					
					final Intent intent = new Intent(context, ProviderAuthenicationFragmentActivity.class);			
					// The index is viewHolder.position, so the providers and providers_names
					// arrays must be ordered like the rows.
					intent.putExtra("provider", context.getResources().getStringArray(R.array.providers)[viewHolder.position]);
					intent.putExtra("provider-name", context.getResources().getStringArray( R.array.providers_names)[viewHolder.position]);
					context.startActivity(intent);			
				}

			});
           		
		return convertView;
	}	

	/**
	 * Fetches the /user account listing and passes it to parseJSON inside doInBackground, so the
	 * AppConstants lists and preferences are rewritten on the worker thread; onPostExecute only
	 * calls the superclass.
	 */
	public class CheckAccountStatus extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String response = null;
			try{

				System.out.println("*************************************user request parametes ****************************");
				System.out.println("request URL : "+context.getResources().getString(R.string.findit_domain)+	"/user");

				// params[0] is passed as the second argument of the GET helper; any exception
				// leaves response null.
				response = CustomHttpClient.executeHttpGet(context.getResources().getString(R.string.findit_domain)+	"/user", params[0]);

			}catch(Resources.NotFoundException e){
				e.printStackTrace();				
			}catch(Exception e){
				e.printStackTrace();
			}

			System.out.println("Response for user ============== ---- > "+response);
			// A null response makes parseJSON return without touching any list; a JSONException is
			// printed and the raw response is still returned.
			try {
				parseJSON(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result); 		

		}		
	}

	private class FinditRemoveAccountTask extends AsyncTask<String, Void, String>{
		/**
		 * Field initializers run when the task is constructed on the UI thread, so this copy keeps
		 * the position of the click that created it even if a later click changes the outer field.
		 */
		int current_position = LinkAccountListAdapter.this.current_position;

		@Override
		protected String doInBackground(String... params) {

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// type and id are sent both as these pairs and in the query string of url.
			nameValuePairs.add(new BasicNameValuePair("type", params[0]));		
			nameValuePairs.add(new BasicNameValuePair("id", params[1]));	

			System.out.println("URL : "+ context.getResources().getString(R.string.findit_domain)+"/account/delete"+"?type="+params[0]+"&id="+params[1]);
			System.out.println("Paramater : type > "+params[0]);
			System.out.println("Paramater : id > "+params[1]);
			
			String response = null;
			String url = context.getResources().getString(R.string.findit_domain)+"/account/delete"+"?type="+params[0]+"&id="+params[1];


			try {
				// Any exception leaves response null, which onPostExecute treats as a failed
				// delete.
				response = CustomHttpClient.executeHttpDelete(url, nameValuePairs, token);

				System.out.println("FinditRemoveAccountTask response ------->>>>>>>>>>>>>>>>>>>>..----- > "+response);

			}catch(Resources.NotFoundException e){
				e.printStackTrace();

			}catch(Exception e){
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);        

			// parseJson clears the sync-status flag of this task's provider.
			delete_account_type = arrayListProvider.get(current_position);

			// parseJson resets the sync-status flag as soon as the reply has a "response" key,
			// before the message is compared, so a reply with another message still clears the
			// flag but leaves the lists unchanged.
			try {
				// A null result, JSON without "response" (a JSONException) or any other reply text
				// skips the list update.
				if (result != null && parseJson(result).equals("account deleted.")) { // if deleting was successful
			
					/*
					 * account is deleted, the model has to be updated
					 */
					
					
					TypedArray ar = context.getResources().obtainTypedArray(R.array.link_accout_types_images);	
					TypedArray ar_bw = context.getResources().obtainTypedArray(R.array.link_accout_types_images_bw);	
					
					// Both arrays are sized from their own TypedArray but filled in one loop over
					// the colour array, so the black-and-white array needs at least as many
					// entries.
					int imagesArraylinkAccount[] = new int[ar.length()];
					int imagesArraylinkAccountbw[] = new int[ar_bw.length()];
					
					for(int i=0; i < imagesArraylinkAccount.length;i++){					
						
						imagesArraylinkAccount[i] = ar.getResourceId(i, 0);
						imagesArraylinkAccountbw[i] = ar_bw.getResourceId(i, 0);
				
						System.out.println("images extracted from resources imagesArraylinkAccount-------------- >"+imagesArraylinkAccount[i]);
						System.out.println("images extracted from resources imagesArraylinkAccountbw-------------- >"+imagesArraylinkAccountbw[i]);
					
					}			
					
					// The TypedArray objects are recycled once their resource ids have been copied
					// out.
					ar.recycle();
					ar_bw.recycle();
					
					System.out.println("current_position" + " >>>>>>>>>>>>>>> " +current_position);

					switch (current_position) {
					
					case 0:
						
						
						
						// Names are dropped from the front and ids from the back. On the gmail row
						// the removal comes before the size check, so the Model is rebuilt only
						// when exactly one name remains; for example two names become one and the
						// row gets a new Model with linked count 1.
						AppConstants.GMAIL_ACCOUNTS.remove(0);
						AppConstants.GMAIL_ACCOUNTS_SORCE_ID.remove(AppConstants.GMAIL_ACCOUNTS_SORCE_ID.size()-1); 
						
						if (AppConstants.GMAIL_ACCOUNTS.size() == 1) {
							
							System.out.println("AppConstants.GMAIL_ACCOUNTS.size() == 1 " );
							arrayListModels.remove(current_position);
							// The new Model stores the AppConstants list itself, so later changes
							// to that list show in the row.
							Model object = new Model(imagesArraylinkAccount[current_position], imagesArraylinkAccountbw[current_position], AppConstants.GMAIL_ACCOUNTS.size(), AppConstants.GMAIL_ACCOUNTS);
							arrayListModels.add(current_position, object);

						}
						
						System.out.println("List size after----->>> "+arrayListModels.get(current_position).getEmailLinked().size());
			
						
						break;
					case 1: 				
						
						// Here the size check comes before the removal: with one Drive name the
						// row is rebuilt with linked count 1 around the shared list, and the
						// remove(0) below then empties that same list, so the next getView takes
						// the empty-list branch.
						if (AppConstants.GOOGLE_DRIVE_ACCOUNTS.size() == 1) {
					
							arrayListModels.remove(current_position);
							Model object = new Model(imagesArraylinkAccount[current_position], imagesArraylinkAccountbw[current_position], AppConstants.GOOGLE_DRIVE_ACCOUNTS.size(), AppConstants.GOOGLE_DRIVE_ACCOUNTS);
							arrayListModels.add(current_position, object);
							
						}
						
						AppConstants.GOOGLE_DRIVE_ACCOUNTS.remove(0);	
						AppConstants.GOOGLE_DRIVE_ACCOUNTS_SORCE_ID.remove(AppConstants.GOOGLE_DRIVE_ACCOUNTS_SORCE_ID.size()-1); 
						
						System.out.println("List size after----->>> "+arrayListModels.get(current_position).getEmailLinked().size());					
						
						break;
					case 2: 					
						
						// Same order as the Drive case: a single Dropbox name triggers the rebuild
						// before that name is removed.
						if (AppConstants.DROP_BOX_ACCOUNTS.size() == 1) {		
							
					
							arrayListModels.remove(current_position);
							Model object = new Model(imagesArraylinkAccount[current_position], imagesArraylinkAccountbw[current_position], AppConstants.DROP_BOX_ACCOUNTS.size(), AppConstants.DROP_BOX_ACCOUNTS);
							arrayListModels.add(current_position, object);
						}						
					
						AppConstants.DROP_BOX_ACCOUNTS.remove(0);						

						AppConstants.DROP_BOX_ACCOUNTS_SORCE_ID.remove(AppConstants.DROP_BOX_ACCOUNTS_SORCE_ID.size()-1); 
			
						System.out.println("List size after----->>> "+arrayListModels.get(current_position).getEmailLinked().size());
										
						
						break;
					default:
						break;
					}		
					
					// Rebinds every row; delete_flag is now true, so no list is reversed during
					// this pass.
					notifyDataSetChanged();	
				
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}



		}
	}	

	/*
	 *  Resets the sync status of the deleted account type and returns the response message.
	 * */

	private String parseJson(String result) throws JSONException {

		// A reply without a "response" string throws JSONException before any preference is
		// changed.
		JSONObject jsonObject = new JSONObject(result);
		String response = jsonObject.getString("response");
		String[] provider_array = context.getResources().getStringArray(R.array.providers);	
		SharedPreferences.Editor pref_editor = preferences.edit();

		// Maps providers entries 0, 1 and 2 to the gmail, Drive and Dropbox flags; any other type
		// writes nothing, but the editor is still committed.
		if (delete_account_type.equals(provider_array[0])) {
			pref_editor.putInt("sync-status-gmail", 0);						
		} else if (delete_account_type.equals(provider_array[1])) {
			pref_editor.putInt("sync-status-google-drive", 0);					
		} else if (delete_account_type.equals(provider_array[2])) {
			pref_editor.putInt("sync-status-dropbox", 0);			
		}		

		pref_editor.commit();				

		return response;
	}

	/*
	 * User auflisten...response json parsen
	 * */
	private void parseJSON(String result) throws JSONException {

		// A null reply changes nothing.
		if (result != null) {			

			JSONObject jsonObject = new JSONObject(result);
			String[] provider_array = context.getResources().getStringArray(R.array.providers);
			// All six lists are cleared before "info" and "response" are read, so a reply missing
			// those keys throws after the lists are already empty.
			AppConstants.GMAIL_ACCOUNTS.clear();
			AppConstants.GMAIL_ACCOUNTS_SORCE_ID.clear();
			AppConstants.GOOGLE_DRIVE_ACCOUNTS.clear();
			AppConstants.GOOGLE_DRIVE_ACCOUNTS_SORCE_ID.clear();
			AppConstants.DROP_BOX_ACCOUNTS.clear();
			AppConstants.DROP_BOX_ACCOUNTS_SORCE_ID.clear();			
			SharedPreferences.Editor pref_editor = preferences.edit();


			final int info = jsonObject.getInt("info");
			System.out.println("info --------------- > " + info);

			final JSONObject response = jsonObject.getJSONObject("response");

			final JSONArray jsonArrayAccounts = response.getJSONArray("accounts");

			// Each matched account adds its username and id to the same provider's pair of lists,
			// so index i of a name list and of its id list describe the same account; sources
			// matching no provider are skipped.
			for (int i = 0; i < jsonArrayAccounts.length(); i++) {
				String source = jsonArrayAccounts.getJSONObject(i)
						.getString("source");
				String username = jsonArrayAccounts.getJSONObject(i)
						.getString("username");
				
				System.out.println("username >>>>>>>>>> "+username);
				
				String sourceid = jsonArrayAccounts.getJSONObject(i).getString("id");

				if (source.equals(provider_array[0])) {			
					
					AppConstants.GMAIL_ACCOUNTS.add(username);					
					AppConstants.GMAIL_ACCOUNTS_SORCE_ID.add(sourceid);
					
					System.out.println("username >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+username);
					
					
					// Flags are only set to 1 here and never reset to 0, and they are committed
					// after the loop, so an exception partway through leaves them unwritten.
					pref_editor.putInt("sync-status-gmail", 1);
					
					
				} else if (source.equals(provider_array[1])) {
					pref_editor.putInt("sync-status-google-drive", 1);					
					AppConstants.GOOGLE_DRIVE_ACCOUNTS.add(username);
					AppConstants.GOOGLE_DRIVE_ACCOUNTS_SORCE_ID.add(sourceid);
				
				} else if (source.equals(provider_array[2])) {
					pref_editor.putInt("sync-status-dropbox", 1);							
					AppConstants.DROP_BOX_ACCOUNTS.add(username);			
				
					AppConstants.DROP_BOX_ACCOUNTS_SORCE_ID.add(sourceid);
					
					
				}
			}			

			pref_editor.commit();
		}	

	}	
}
