/*
 * Shows one row per provider, and the user drags a row to the right to link an account. On each
 * resume with a network, CheckAccountStatus sends a GET to /user with the stored access token.
 * parseJSON then refills the AppConstants account lists and the sync preferences, and
 * onPostExecute rebuilds the models and provider lists into a new adapter. The touch listener
 * built in onActivityCreated is handed to that adapter; releasing a drag past the drop button
 * opens ProviderAuthenicationFragmentActivity for the row's provider. When the host intent carries
 * extras, a linked-account dialog shows the provider-name extra.
 */
package com.symerix.client.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.symerix.client.activity.ProviderAuthenicationFragmentActivity;
import com.symerix.client.activity.R;
import com.symerix.client.adapters.LinkAccountListAdapter;
import com.symerix.client.adapters.Model;
import com.symerix.client.constants.AppConstants;
import com.symerix.client.http.CustomHttpClient;
import com.symerix.client.validations.ValidationsActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkAccountListFragment extends ListFragment {
	Bundle bundle;
	Bundle savedInstanceState;
	public View.OnDragListener onDragListener;
	public View.OnTouchListener onTouchListener;
	public View.OnTouchListener gestureListener;
	ListView listView;
	String token;
	SharedPreferences spref, preferencesHistory;
	SharedPreferences.Editor pref_editor, editorHistory;
	ArrayList<Model> models = new ArrayList<Model>();
	ArrayList<String> provider = new ArrayList<String>();
	int linkFlag;
	/**
	 * Request code given to startActivityForResult when the authentication screen is opened from a
	 * completed drag.
	 */
	int REQUEST_CODE = 1000;
	boolean linkStarted = false;
	String success_provider = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		View view = inflater.inflate(R.layout.listview_link_account_fragment, container,false);				
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		// These color images are indexed by row position when a drag completes, so the array needs
		// an entry for every row.
		TypedArray ar = getResources().obtainTypedArray(R.array.link_accout_types_images);
        int len = ar.length();
        int[] imagesArray = new int[len];
        for (int i = 0; i < imagesArray.length; i++)
        {
        	imagesArray[i] = ar.getResourceId(i, 0);
        	System.out.println("images extracted from resources -------------- >" + imagesArray[i]);
        }
        ar.recycle();  // Important!      
		this.savedInstanceState = savedInstanceState;
		// A single listener instance is shared by every row, so padding, initialx and vh describe
		// only the row touched most recently.
		onTouchListener = new View.OnTouchListener() {			
			private int padding = 0;
			private int initialx = 0;
			private int currentx = 0;
			private ViewHolder vh;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					padding = 0;
					initialx = (int) event.getX();
					currentx = (int) event.getX();
					// The row view's tag must hold a ViewHolder; vh stays null until the first
					// ACTION_DOWN arrives.
					vh = (ViewHolder) v.getTag();
				}

				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					currentx = (int) event.getX();
					// padding is the horizontal drag offset; for example, down at x=20 and a move
					// to x=120 give a padding of 100.
					padding = currentx - initialx;
				}

				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					padding = 0;
					initialx = 0;
					currentx = 0;
					
					// released over the drop button: start linking this provider
					if(event.getX() > vh.frameLayoutDropButton.getLeft()){
						linkStarted = true;
						vh.imageButtonStartDrag.setVisibility(ImageButton.INVISIBLE);
						// The drop button takes on the color image for this row's position, and
						// the drag handle is hidden.
						vh.buttonDropDrag.setImageResource(imagesArray[vh.position]);
						String[] providerNameArray = getResources().getStringArray(R.array.providers_names);
						Intent intent = new Intent(getActivity(),ProviderAuthenicationFragmentActivity.class);
						// The providers and providers_names arrays are read at the same position,
						// so both must follow the row order.
						intent.putExtra("provider",provider.get(vh.position));
						intent.putExtra("provider-name",providerNameArray[vh.position]);
						startActivityForResult(intent,REQUEST_CODE);
					}

				}
				if (vh != null) {
					if (padding == 0)
						v.setBackgroundColor(0xFF000000);
					// Past 75 pixels to the right the row's model is marked running, with a pale
					// yellow color; past 75 pixels to the left it is marked not running, with
					// white.
					if (padding > 75)
						vh.setRunning(true);
					if (padding < -75)
						vh.setRunning(false);
					
					v.setBackgroundColor(0);

					// Shifting the left padding by the drag offset makes the row content follow
					// the finger; on release or cancel the offset goes back to 0.
					v.setPadding(padding, 0, 0, 0);
				}
				// Returning true consumes every event, so this view keeps receiving the MOVE and
				// UP events of the gesture.
				return true;
			}
		};
		
		spref = getActivity().getSharedPreferences(getResources().getString(R.string.pref_find_it), Context.MODE_PRIVATE);
		preferencesHistory = getActivity().getSharedPreferences(getResources().getString(R.string.pref_find_it_recent_history), Context.MODE_PRIVATE);
		// Falls back to an empty token when none is stored; CheckAccountStatus sends the token as
		// it stands.
		token = spref.getString("access_token", "");
		
		// Any extras on the host activity's intent trigger the dialog, whether or not
		// provider-name is present.
		Bundle bundle = getActivity().getIntent().getExtras();
		if(bundle != null){
			System.out.println("bundle data -------> "+bundle.getString("success-provider"));
			String providerName = bundle.getString("provider-name"); 
			
			LinkedAccountAlertDialogFragment dialogFragment = LinkedAccountAlertDialogFragment.newInstance(providerName);
			dialogFragment.show(getFragmentManager(), "dialog");
		}else{
			System.out.println("bundle data -------> "+"no data received");
		}
		
		
	}

	/**
	 * Builds exactly three models, for image indices 0 to 2, each with the matching AppConstants
	 * account list and its size. Models are appended to the field list, so callers clear it first.
	 */
	public ArrayList<Model> getArrayListModelData(){		

        TypedArray ar = getResources().obtainTypedArray(R.array.link_accout_types_images);
        TypedArray ar_bw = getResources().obtainTypedArray(R.array.link_accout_types_images_bw);
        
        int[] imagesArraylinkAccount = new int[ar.length()];
        int[] imagesArraylinkAccountbw = new int[ar_bw.length()];
        
        // The black-and-white array is read with the bounds of the color array, so it must be at
        // least as long.
        for (int i = 0; i < imagesArraylinkAccount.length; i++)
        {
        	imagesArraylinkAccount[i] = ar.getResourceId(i, 0);
        	imagesArraylinkAccountbw[i] = ar_bw.getResourceId(i, 0);
        	System.out.println("images extracted from resources imagesArraylinkAccount-------------- >" + imagesArraylinkAccount[i]);
        	System.out.println("images extracted from resources imagesArraylinkAccountbw-------------- >" + imagesArraylinkAccountbw[i]);
        }
        ar.recycle();  // Important!      
        ar_bw.recycle();
        
		Model modelGmail = new Model(imagesArraylinkAccount[0],imagesArraylinkAccountbw[0],AppConstants.GMAIL_ACCOUNTS.size(),AppConstants.GMAIL_ACCOUNTS);		
		models.add(modelGmail);
		
		Model modelDrive = new Model(imagesArraylinkAccount[1],imagesArraylinkAccountbw[1],AppConstants.GOOGLE_DRIVE_ACCOUNTS.size(),AppConstants.GOOGLE_DRIVE_ACCOUNTS);
		models.add(modelDrive);
		
		Model modelDropBox = new Model(imagesArraylinkAccount[2],imagesArraylinkAccountbw[2],AppConstants.DROP_BOX_ACCOUNTS.size(),AppConstants.DROP_BOX_ACCOUNTS);
		models.add(modelDropBox);
		return models;
	}	
	
	
	/**
	 * Appends every entry of R.array.providers to the field list; without the clear in
	 * onPostExecute, a second call would duplicate the entries.
	 */
	public ArrayList<String> getArrayListProviderData(){		
		String[] array = getResources().getStringArray(R.array.providers);	
		for (int i = 0; i < array.length; i++) {
			this.provider.add(array[i]);
		}
		return this.provider;
	}	
	
	/**
	 * Holds the views of one row; position selects the provider, provider name and image used when
	 * a drag completes.
	 */
	public static class ViewHolder {
		public int position = 0;
		public FrameLayout frameLayoutDropButton;
		public TextView textViewEmailLinked;
		public ImageButton buttonDropDrag;
		public ImageButton imageButtonStartDrag;
		public Model model;
		public TextView textViewRemove;
		public ImageView imageViewArrow;
		public Button buttonAddAnotherAccount;
		private int color = 0xFFffffff;

		public int getColor() {
			return color;
		}

		/**
		 * Requires model to be set; the stored color is returned by getColor.
		 */
		public void setRunning(boolean running) {
			this.model.setRuning(running);
			if (running)
				this.color = 0xFFffffb6;
			else
				this.color = 0xFFffffff;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no network the task does not run, and the list keeps whatever adapter it already
		// has.
		if(ValidationsActivity.isNetworkAvailable(getActivity()))
			new CheckAccountStatus().execute(token);
	}

	/**
     * 
     * Check Account status AsyncTask
     *
     */		
	@SuppressWarnings("unused")
	public class CheckAccountStatus extends AsyncTask<String, Void, String>{
		/**
		 * The dialog is built when the task object is created, so the fragment must be attached to
		 * an activity at that point.
		 */
		private ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Loading..");
			dialog.show();
			// The dialog cannot be dismissed by the user; only onPostExecute closes it.
			dialog.setCancelable(false);
		}
		
		/**
		 * fetch the user's linked accounts using the access token
		 */
		@Override
		protected String doInBackground(String...params) {				
			String response = null;
			try{
	            // Any exception leaves response null, which parseJSON treats as having nothing to
	            // parse.
	            response = CustomHttpClient.executeHttpGet(getResources().getString(R.string.findit_domain)+"/user",params[0]);
	        }catch(Resources.NotFoundException e) {
	        	e.printStackTrace();
	        }catch(Exception e){
	            e.printStackTrace();
	        }
			System.out.println("Response for user onresume ============== ---- > "+response);
			return response;
		}
		
		/**
		 * check the account response
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			try {
				// On a null result the adapter is still rebuilt from the existing AppConstants
				// lists; a JSONException skips the rebuild entirely.
				parseJSON(result);
				if(ValidationsActivity.isNetworkAvailable(getActivity())){
					// Both lists are cleared because getArrayListModelData and
					// getArrayListProviderData append to them.
					models.clear();
					provider.clear();
					LinkAccountListAdapter adapter = new LinkAccountListAdapter(getActivity(), getLayoutInflater(bundle),onTouchListener,getArrayListModelData(),getArrayListProviderData());
					adapter.notifyDataSetChanged();
					setListAdapter(adapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}						
		}		
	}
	
	/**
	 * Reads the linked accounts from the response into AppConstants
	 * and stores the sync state in the shared preferences
	 * @param result
	 */
	
	@SuppressWarnings("deprecation")
	private  void parseJSON(String result) throws JSONException,NullPointerException{
		// Expects an object of the form {"info": int, "response": {"accounts": [{"source",
		// "username", "id"}, ...]}}; a missing key throws JSONException.
		if(result != null){
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArrayAccounts = null;
			String[] provider_array =getActivity().getResources().getStringArray(R.array.providers);
			pref_editor = spref.edit();			
			int info = jsonObject.getInt("info");
			System.out.println("info --------------- > " +info);
			jsonArrayAccounts = jsonObject.getJSONObject("response").getJSONArray("accounts");
			
			// The lists are cleared before the loop, so each response replaces the earlier
			// accounts rather than adding to them.
			AppConstants.GMAIL_ACCOUNTS.clear();
			AppConstants.GMAIL_ACCOUNTS_SORCE_ID.clear();
			AppConstants.GOOGLE_DRIVE_ACCOUNTS.clear();
			AppConstants.GOOGLE_DRIVE_ACCOUNTS_SORCE_ID.clear();
			AppConstants.DROP_BOX_ACCOUNTS.clear();
			AppConstants.DROP_BOX_ACCOUNTS_SORCE_ID.clear();
			
			for (int i = 0; i < jsonArrayAccounts.length(); i++) {
				String source = jsonArrayAccounts.getJSONObject(i).getString("source");
				String username = jsonArrayAccounts.getJSONObject(i).getString("username");
				System.out.println("username >>>>>>>>>> " + username);
				String sourceid = jsonArrayAccounts.getJSONObject(i).getString("id");

				// Sources are matched against providers entries 0 to 2, the same order as the
				// models; other sources are skipped but are still counted.
				if(source.equals(provider_array[0])){
					AppConstants.GMAIL_ACCOUNTS.add(username);
					AppConstants.GMAIL_ACCOUNTS_SORCE_ID.add(sourceid);
					pref_editor.putInt("sync-status-gmail", 1);
				}else if(source.equals(provider_array[1])){
					pref_editor.putInt("sync-status-google-drive", 1);
					AppConstants.GOOGLE_DRIVE_ACCOUNTS.add(username);
					AppConstants.GOOGLE_DRIVE_ACCOUNTS_SORCE_ID.add(sourceid);
				}else if(source.equals(provider_array[2])){
					pref_editor.putInt("sync-status-dropbox", 1);
					AppConstants.DROP_BOX_ACCOUNTS.add(username);
					AppConstants.DROP_BOX_ACCOUNTS_SORCE_ID.add(sourceid);
				}
			}
			// The count covers every account in the response; for example, two accounts of the
			// first provider plus one unknown source give a value of 3.
			pref_editor.putInt("sync-accounts-count",jsonArrayAccounts.length());
			// Status flags are only ever set to 1 here, so a provider that drops out of the
			// response keeps its earlier flag.
			pref_editor.commit();
			
			//saving the account count into the history preferences
			editorHistory = preferencesHistory.edit();
			editorHistory.putInt("login-history-account-1-count",jsonArrayAccounts.length());
			editorHistory.commit();
		}
	}
}
