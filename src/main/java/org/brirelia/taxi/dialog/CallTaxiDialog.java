/*
 * Shows a dialog listing taxi phone numbers for a city and dials the number the user taps. The
 * numbers and the city come from the fragment arguments, so those must be set before the dialog is
 * shown. With the CALL_PHONE permission a tap starts an ACTION_CALL intent; without it, the tap
 * attaches a PermissionRequestFragment and places no call.
 */
package org.brirelia.taxi.dialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.brirelia.PermissionRequestFragment;
import org.brirelia.R;

public class CallTaxiDialog extends DialogFragment {
	private PhoneNumberAdapter numberAdapter;

	/**
	 * Tag for finding this dialog in a fragment manager, equal to the class's simple name.
	 */
	public static final String FRAGMENT_TAG = CallTaxiDialog.class.getSimpleName();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		numberAdapter = new PhoneNumberAdapter(getActivity());

		// getArguments() must not be null here; a null number list closes the dialog instead of
		// showing an empty one.
		ArrayList<String> taxiPhoneNNumbers = getArguments().getStringArrayList("TAXI NUMBER KEY");

		if(taxiPhoneNNumbers != null) {
			numberAdapter.addAll(taxiPhoneNNumbers);
		} else {
			dismiss();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		String ma = getArguments().getString("MA CITY KEY");

		// The title is the number_on string and the city joined by a space. StringUtils.join
		// writes a null city as empty, which leaves a trailing space. getDialog() is only non-null
		// when the fragment is shown as a dialog.
		getDialog().setTitle(StringUtils.join(new String[]{getResources().getString(R.string.number_on), ma}, " "));

		View view = inflater.inflate(R.layout.list_dialog_layout, container, false);

		ListView taxiPhoneNumbers = (ListView) view.findViewById(R.id.list_view);
		taxiPhoneNumbers.setAdapter(numberAdapter);
		taxiPhoneNumbers.setOnItemClickListener(itemClickListener);

		return view;
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The text of the tapped row goes straight into a tel: URI.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numberAdapter.getItem(position)));
			// Without the permission the intent is dropped, and the user has to tap again after
			// granting it.
			if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
					!= PackageManager.PERMISSION_GRANTED) {
				startPermissionFragment(Manifest.permission.CALL_PHONE);
			} else {
				getActivity().startActivity(intent);
			}

		}
	};

	/**
	 * Attaches the request fragment, which has no view, as a child.
	 */
	private void startPermissionFragment(String permission) {
		// The permission name travels in the arguments under "PERMISSION NAME"; as a child, the
		// fragment is removed along with this dialog.
		PermissionRequestFragment permissionFragment = new PermissionRequestFragment();

		Bundle args = new Bundle();
		args.putString("PERMISSION NAME", permission);

		permissionFragment.setArguments(args);
		getChildFragmentManager().beginTransaction()
				.add(permissionFragment, PermissionRequestFragment.FRAGMENT_TAG)
				.commit();
	}

	private class PhoneNumberAdapter extends ArrayAdapter<String> {
		public PhoneNumberAdapter(Context context) {
			// The backing list is an anonymous ArrayList subclass, hence its own serialVersionUID;
			// addAll in onCreate fills it.
			super(context, R.layout.row_phone_number, new ArrayList<String>(){
				private static final long serialVersionUID = 2447080688470214432L;
			});
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext())
						.inflate(R.layout.row_phone_number, parent, false);
			}

			TextView phoneNumber = (TextView) convertView.findViewById(R.id.phone_number);

			// The font is loaded from assets again on every bind.
			phoneNumber.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Thin.ttf"));
			phoneNumber.setText(getItem(position));
			return convertView;
		}
	}
}
