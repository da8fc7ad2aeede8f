/*
 * Shows a one-button alert saying an account was linked. newInstance stores the provider name in
 * the fragment arguments, and onCreateDialog reads it back to build the message.
 */
package com.symerix.client.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.symerix.client.activity.R;

public class LinkedAccountAlertDialogFragment extends DialogFragment {
	Resources resources;
	String provider;
	/**
	 * Use this factory method, since onCreateDialog reads getArguments(), which this method sets.
	 */
	public static LinkedAccountAlertDialogFragment newInstance(String providerName) {
		LinkedAccountAlertDialogFragment linkedAccountAlertDialogFragment = new LinkedAccountAlertDialogFragment();
		Bundle b = new Bundle();
		b.putString("provider-name", providerName);
		linkedAccountAlertDialogFragment.setArguments(b);
		return linkedAccountAlertDialogFragment;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		resources = getResources();
		provider = getArguments().getString("provider-name");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The message is the header string, a space, the provider name, a space and a line break,
		// then the footer string.
		builder.setTitle("Account Linked")
				.setMessage(resources.getString(R.string.dialog_fragment_linked_account_header) + " "+ provider+ " \n"+ resources.getString(R.string.dialog_fragment_linked_account_footer))
				.setPositiveButton("Awesome",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Cancelling closes the dialog; the button does nothing else.
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = builder.create();
		return alertDialog;
	}
}
