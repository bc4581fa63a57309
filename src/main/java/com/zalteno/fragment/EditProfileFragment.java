/*
 * Shows the member's profile for editing, filling labels from the application's language parser
 * and fields from application.profile, while country, state, city and county stay read-only. On
 * view creation it asks MainActivity to call "getRegistrationData", and replies arrive in
 * handleWebserviceCallBack, whose callback tag either rebuilds the state, city or county spinner
 * lists or, after "memberEditProfile", copies the edited fields into application.profile.
 * saveProfile, reached from the save menu item, checks the required fields and sends
 * "memberEditProfile". The shared isProcessing flag is set before a request and cleared at the end
 * of every callback, and saveProfile sends nothing while it is set. Dates are shown as dd/MM/yyyy
 * but stored and sent as yyyy-MM-dd.
 */
package com.zalteno.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.City;
import com.zalteno.model.Country;
import com.zalteno.model.County;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.State;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

public class EditProfileFragment extends Fragment {

	/**
	 * Log tag for this class, taken from the runtime class's simple name.
	 */
	private String tag = getClass().getSimpleName();
	private ZalteNoApplication application;
	private NetworkConnection networkConnection = NetworkConnection.getInstance();

	private TextView referalProgram, developmentProgram, dailyDiviendBonus, registration, country, address, mobileNumber, emailAddress, postcode, memberID, nric;
	private EditText fullName, dob, transactionPassword;
	private LinearLayout registerLayout;
	private Spinner state, city, county;
	private LinearLayout stateLayout, cityLayout, countyLayout, waterBucketLayout;
	private TextView waterBucketBonus, goldmineBonus;
	/**
	 * Each model list pairs with the name list below it, but every name list holds a localized
	 * prompt at index 0, so name index i matches model index i - 1; with states A and B,
	 * stateNameList is [prompt, A, B] and stateList is [A, B].
	 */
	private ArrayList<Country> countryList = new ArrayList<Country>();
	private ArrayList<State> stateList = new ArrayList<State>();
	private ArrayList<City> cityList = new ArrayList<City>();
	private ArrayList<County> countyList = new ArrayList<County>();
	private ArrayList<String> stateNameList = new ArrayList<String>();
	private ArrayList<String> cityNameList = new ArrayList<String>();
	private ArrayList<String> countyNameList = new ArrayList<String>();
	private ArrayList<String> countryNameList = new ArrayList<String>();
	/**
	 * The adapters wrap the name lists themselves, so the callbacks refresh the spinners by
	 * editing those lists in place and then calling notifyDataSetChanged.
	 */
	private ArrayAdapter<String> stateArrayAdapter, cityArrayAdapter, countyArrayAdapter, countryArrayAdapter;
	private Country countryVerified;
	private State stateVerified;
	private City cityVerified;
	private County countyVerified;

	/**
	 * True while a request started here is outstanding; saveProfile sends nothing while it is set
	 * and handleWebserviceCallBack clears it.
	 */
	public boolean isProcessing = false;
	public boolean isNextPageClicked = false;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		// Must be assigned here because onViewCreated and the menu callbacks all read it.
		application = (ZalteNoApplication) getActivity().getApplication();
		// Without this, onCreateOptionsMenu is not called and the save item never appears.
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
		application.setCurrentViewFragment("Edit Profile");
		((MainActivity) getActivity()).getSupportActionBar().show();
		((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00020"));
		((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
		((MainActivity) getActivity()).invalidateOptionsMenu();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		((TextView) view.findViewById(R.id.tv_referral_program)).setText(application.languageParser.getText("M00035"));
		((TextView) view.findViewById(R.id.tv_development_program)).setText(application.languageParser.getText("M01164"));
		((TextView) view.findViewById(R.id.tv_daily_dividend)).setText(application.languageParser.getText("M01161"));
		((TextView) view.findViewById(R.id.tv_registration)).setText(application.languageParser.getText("M00612"));
		((TextView) view.findViewById(R.id.tv_member_id)).setText(application.languageParser.getText("M00016") + "*");
		((TextView) view.findViewById(R.id.tv_full_name)).setText(application.languageParser.getText("M00062") + "*");
		((TextView) view.findViewById(R.id.tv_nric)).setText(application.languageParser.getText("M00613") + "*");
		((TextView) view.findViewById(R.id.nric)).setHint(application.languageParser.getText("M00613") + "*");
		((TextView) view.findViewById(R.id.tv_dob)).setText(application.languageParser.getText("M00019"));
		((TextView) view.findViewById(R.id.dob)).setHint(application.languageParser.getText("M00019"));
		((TextView) view.findViewById(R.id.tv_country)).setText(application.languageParser.getText("M00064") + "*");
		((TextView) view.findViewById(R.id.tv_state)).setText(application.languageParser.getText("M00138"));
		((TextView) view.findViewById(R.id.tv_city)).setText(application.languageParser.getText("M00139"));
		((TextView) view.findViewById(R.id.tv_county)).setText(application.languageParser.getText("M00140"));
		((TextView) view.findViewById(R.id.tv_address)).setText(application.languageParser.getText("M00300"));
		((TextView) view.findViewById(R.id.address)).setHint(application.languageParser.getText("M00300"));
		((TextView) view.findViewById(R.id.tv_postcode)).setText(application.languageParser.getText("M00141"));
		((TextView) view.findViewById(R.id.postcode)).setHint(application.languageParser.getText("M00141"));
		((TextView) view.findViewById(R.id.tv_mobile_number)).setText(application.languageParser.getText("M00142") + "*");
		((TextView) view.findViewById(R.id.mobile_number)).setHint(application.languageParser.getText("M00142"));
		((TextView) view.findViewById(R.id.tv_email_address)).setText(application.languageParser.getText("M00143") + "*");
		((TextView) view.findViewById(R.id.email_address)).setHint(application.languageParser.getText("M00143"));
		((TextView) view.findViewById(R.id.tv_transaction_password)).setText(application.languageParser.getText("M00306"));
		((TextView) view.findViewById(R.id.transaction_password)).setHint(application.languageParser.getText("M00306"));

		referalProgram = (TextView) view.findViewById(R.id.referal_program);
		developmentProgram = (TextView) view.findViewById(R.id.development_program);
		dailyDiviendBonus = (TextView) view.findViewById(R.id.daily_dividend_bonus);
		registration = (TextView) view.findViewById(R.id.registration);
		fullName = (EditText) view.findViewById(R.id.full_name);
		nric = (TextView) view.findViewById(R.id.nric);
		memberID = (TextView) view.findViewById(R.id.member_id);
		dob = (EditText) view.findViewById(R.id.dob);
		country = (TextView) view.findViewById(R.id.country);
		state = (Spinner) view.findViewById(R.id.state);
		city = (Spinner) view.findViewById(R.id.city);
		county = (Spinner) view.findViewById(R.id.county);
		address = (TextView) view.findViewById(R.id.address);
		postcode = (TextView) view.findViewById(R.id.postcode);
		mobileNumber = (EditText) view.findViewById(R.id.mobile_number);
		emailAddress = (EditText) view.findViewById(R.id.email_address);
		transactionPassword = (EditText) view.findViewById(R.id.transaction_password);
		registerLayout = (LinearLayout) view.findViewById(R.id.register_layout);
		stateLayout = (LinearLayout) view.findViewById(R.id.stateLayout);
		cityLayout = (LinearLayout) view.findViewById(R.id.cityLayout);
		countyLayout = (LinearLayout) view.findViewById(R.id.countyLayout);

		// The bonus values are cast to int before formatting, which truncates fractions, so 12.5
		// is shown as "12%".
		referalProgram.setText(String.valueOf((int) application.getSponsorBonus()).concat("%"));
		developmentProgram.setText(String.valueOf((int) application.getPlacementBonus()).concat("%"));
		dailyDiviendBonus.setText(String.valueOf((int) application.getDailyDividend()).concat("%"));
		registration.setText("-");
		fullName.setText(application.profile.getName());
		nric.setText(application.profile.getNric());
		memberID.setText(application.profile.getMemberID());
		country.setText(application.profile.getCountryDisplay());

		// An empty string or "0" means no date of birth; otherwise the value must have three
		// dash-separated parts in year-month-day order, so "1990-07-04" is shown as "04/07/1990".
		if (application.profile.getDateOfBirth().equals("") || application.profile.getDateOfBirth().equals("0")) {
			dob.setText("");
		} else {
			String[] dobArray = application.profile.getDateOfBirth().split("-");
			dob.setText(dobArray[2] + "/" + dobArray[1] + "/" + dobArray[0]);
		}
		address.setText(application.profile.getAddress());
		postcode.setText(application.profile.getPostcode());
		mobileNumber.setText(application.profile.getPhone());
		emailAddress.setText(application.profile.getEmail());

		// The region rows stay hidden until a callback returns at least one real entry beyond the
		// prompt.
		registerLayout.setVisibility(View.GONE);
		stateLayout.setVisibility(View.GONE);
		cityLayout.setVisibility(View.GONE);
		countyLayout.setVisibility(View.GONE);

		country.setEnabled(false);

		// The three spinners start empty and are filled by the getCountryState, getStateCity and
		// getCityCounty callbacks.
		stateArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, stateNameList);
		stateArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		state.setAdapter(stateArrayAdapter);

		cityArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, cityNameList);
		cityArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		city.setAdapter(cityArrayAdapter);

		countyArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, countyNameList);
		countyArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		county.setAdapter(countyArrayAdapter);

		DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
				// DatePicker months are zero-based, so one is added, and day and month are
				// zero-padded; day 4, month index 6, year 1990 becomes "04/07/1990".
				dob.setText(new StringBuilder().append(selectedDay < 10 ? "0" + selectedDay : selectedDay).append("/").append((selectedMonth + 1) < 10 ? "0" + (selectedMonth + 1) : (selectedMonth + 1)).append("/").append(selectedYear).toString());
			}
		};

		dob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With an empty field the picker opens on today's date in the default time zone.
				Calendar cal = Calendar.getInstance(TimeZone.getDefault());

				if (!dob.getText().toString().equals("")) {
					String[] dobStr = dob.getText().toString().split("/");
					// Parses the dd/MM/yyyy text back, subtracting one from the month because
					// Calendar months are zero-based.
					cal.set(Integer.valueOf(dobStr[2]), Integer.valueOf(dobStr[1]) - 1, Integer.valueOf(dobStr[0]));
				}

				DatePickerDialog datePicker = new DatePickerDialog(getActivity(), datePickerListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				// Not cancelable, so back presses and outside touches do not close the dialog;
				// only its buttons do.
				datePicker.setCancelable(false);
				datePicker.setTitle(application.languageParser.getText("M00135"));
				// The neutral button empties the field; the change is posted to the current
				// thread's Handler so it runs after the dialog's click handling has returned.
				datePicker.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Clear", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Handler handler = new Handler();
						handler.post(new Runnable() {
							public void run() {
								dob.setText("");
							}
						});
					}
				});
				datePicker.show();
			}
		});

		// The registration data request is sent only when no other request is outstanding, after
		// the loading dialog is shown.
		if (!isProcessing) {
			((MainActivity) getActivity()).displayLoadingDialog();
			isProcessing = true;
			String[] fieldNames = new String[] {};
			String[] values = new String[] {};
			((MainActivity) getActivity()).callWebservice("getRegistrationData", fieldNames, values, null);
		}

		// Both flags are reset straight after the request is sent, so this initial request does
		// not block saveProfile.
		isProcessing = false;
		isNextPageClicked = false;
		// Walks the whole view tree so that a touch anywhere outside an EditText hides the
		// keyboard.
		setupUI(view);
		// Moving focus to the date field and then hiding the keyboard keeps the keyboard closed
		// when the screen opens.
		dob.requestFocus();
		hideSoftKeyboard();

		country.setEnabled(false);
		state.setEnabled(false);
		city.setEnabled(false);
		county.setEnabled(false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(tag, "onCreateOptionsMenu()");

		inflater.inflate(R.menu.fragment_edit_profile, menu);
		MenuItem save = menu.findItem(R.id.save);
		save.setTitle(application.languageParser.getText("M00802"));

		// The save item's title is replaced with localized text before the menu is shown.
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(tag, "onOptionsItemSelected()");

		switch (item.getItemId()) {
		// The save item is consumed here by starting saveProfile; every other item goes to the
		// superclass.
		case R.id.save:
			saveProfile();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Recursive walk: each non-EditText view gets a touch listener that hides the keyboard and
	 * returns false, so the touch is not consumed and normal handling continues; EditTexts are
	 * skipped so tapping them can still open the keyboard.
	 */
	public void setupUI(View view) {
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard();
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			// Children are visited depth-first, so nested layouts are covered at every level.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	/**
	 * When a view holds focus, the keyboard is hidden from its window and the focus is cleared.
	 * Otherwise the keyboard is hidden from the activity's window.
	 */
	public void hideSoftKeyboard() {
		View view = ((MainActivity) getActivity()).getCurrentFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		if (view != null) {
			// HIDE_NOT_ALWAYS leaves the keyboard up if it was opened with SHOW_FORCED, while the
			// fallback call passes 0 and hides it either way.
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			view.clearFocus();
		} else {
			inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	public void handleWebserviceCallBack(String callBackTag, CurlResponse curlResponse, Bundle params) {

		// Response payload, read once for whichever branch the callback tag selects.
		Map<String, Object> map = curlResponse.getData();

		// An unmatched tag changes nothing in the switch but still reaches the flag reset and
		// dialog dismissal at the end.
		switch (callBackTag) {
		case "getRegistrationData":
			Log.d(tag, "getRegistrationData");
			((MainActivity) getActivity()).displayLoadingDialog();
			break;

		case "getCountryState":
			Log.d(tag, "getCountryState");
			((MainActivity) getActivity()).displayLoadingDialog();

			// Both lists are cleared first so a repeated callback does not append duplicates.
			stateList.clear();
			stateNameList.clear();

			stateNameList.add(application.languageParser.getText("M00349"));
			// The "state" entry is a list whose first element maps keys to state records; only the
			// values are parsed, and their order follows that map's key iteration order.
			if (map.get("state") != null && !map.get("state").toString().equals("")) {

				for (String key : ((ArrayList<Map<String, Object>>) map.get("state")).get(0).keySet()) {
					State state = ProcessData.processStateData((Map) ((ArrayList<Map<String, Object>>) map.get("state")).get(0).get(key));
					stateList.add(state);
					stateNameList.add(state.getName());
				}
			}

			stateArrayAdapter.notifyDataSetChanged();

			// A size above one means at least one real state besides the prompt; with three states
			// the size is 4, the row is shown and the spinner selects the profile's state by name.
			if (stateNameList.size() > 1) {
				stateLayout.setVisibility(View.VISIBLE);
				state.setSelection(stateArrayAdapter.getPosition(application.profile.state.getName()));
			}

			// The spinner is shown only to display the stored state and stays disabled.
			state.setEnabled(false);

			break;

		// Same rebuild as the state branch, for cities under their own localized prompt, with the
		// profile's city selected.
		case "getStateCity":
			Log.d(tag, "getStateCity");
			((MainActivity) getActivity()).displayLoadingDialog();

			cityList.clear();
			cityNameList.clear();

			cityNameList.add(application.languageParser.getText("M00350"));
			if (map.get("city") != null && !map.get("city").toString().equals("")) {

				for (String key : ((ArrayList<Map<String, Object>>) map.get("city")).get(0).keySet()) {
					City city = ProcessData.processCityData((Map) ((ArrayList<Map<String, Object>>) map.get("city")).get(0).get(key));
					cityList.add(city);
					cityNameList.add(city.getName());
				}
			}

			cityArrayAdapter.notifyDataSetChanged();

			if (cityNameList.size() > 1) {
				cityLayout.setVisibility(View.VISIBLE);
				city.setSelection(cityArrayAdapter.getPosition(application.profile.city.getName()));
			}

			city.setEnabled(false);

			break;

		// Same rebuild again, for counties, with the profile's county selected.
		case "getCityCounty":
			Log.d(tag, "getCityCounty");
			((MainActivity) getActivity()).displayLoadingDialog();

			countyList.clear();
			countyNameList.clear();

			countyNameList.add(application.languageParser.getText("M00351"));
			if (map.get("county") != null && !map.get("county").toString().equals("")) {

				for (String key : ((ArrayList<Map<String, Object>>) map.get("county")).get(0).keySet()) {
					County county = ProcessData.processCountyData((Map) ((ArrayList<Map<String, Object>>) map.get("county")).get(0).get(key));
					countyList.add(county);
					countyNameList.add(county.getName());
				}
			}

			countyArrayAdapter.notifyDataSetChanged();

			if (countyNameList.size() > 1) {
				countyLayout.setVisibility(View.VISIBLE);
				county.setSelection(countyArrayAdapter.getPosition(application.profile.county.getName()));
			}

			county.setEnabled(false);

			break;

		case "memberEditProfile":
			Log.d(tag, "memberEditProfile");

			((MainActivity) getActivity()).displayLoadingDialog();
			// The server's message is shown only when a response object is present.
			if (curlResponse != null) {
				((MainActivity) getActivity()).displayCommonDialog(null, curlResponse.getMessage(), null);
			}
			// The transaction password is cleared so it does not stay in the field after each
			// submission.
			transactionPassword.setText("");

			// Update profile.
			application.profile.setName(fullName.getText().toString());
			application.profile.setNric(nric.getText().toString());
			// The shown date is converted back for storage, so "04/07/1990" becomes "1990-07-04";
			// an empty field splits into a single empty part, fails the length check and stores
			// "".
			String[] dobStr = dob.getText().toString().split("/");
			application.profile.setDateOfBirth(dobStr.length < 3 ? "" : dobStr[2] + "-" + dobStr[1] + "-" + dobStr[0]);
			((MainActivity) getActivity()).userDisplayName.setText(application.profile.getName());

			application.profile.setAddress(address.getText().toString());
			application.profile.setEmail(emailAddress.getText().toString());
			application.profile.setPostcode(postcode.getText().toString());
			application.profile.setPhone(mobileNumber.getText().toString());

			break;
		}

		// Runs after every tag so that a later saveProfile is not blocked, and the loading dialog
		// is dismissed only while the fragment is attached.
		isProcessing = false;

		if (getActivity() != null) {
			((MainActivity) getActivity()).dismissLoadingDialog();
		}
	}

	/**
	 * The checks run in order and the first failure shows its message and stops: blank trimmed
	 * name, empty mobile number (not trimmed, so spaces pass), then blank trimmed transaction
	 * password.
	 */
	public void saveProfile() {
		hideSoftKeyboard();
		if (!isProcessing) {
			if (fullName.getText().toString().trim().equals("")) {
				if (getActivity() != null) {
					((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00001"), null);
				}
			} else if (mobileNumber.getText().toString().equals("")) {
				if (getActivity() != null) {
					((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00100"), null);
				}
			} else if (transactionPassword.getText().toString().trim().equals("")) {
				if (getActivity() != null) {
					((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00005"), null);
				}
			} else {
				if (getActivity() != null) {
					((MainActivity) getActivity()).displayLoadingDialog();
					// Set before sending so repeated taps on save send nothing until the callback
					// clears it.
					isProcessing = true;

					String dateOfBirth = "";
					// Converts the shown dd/MM/yyyy text to yyyy-MM-dd; an empty field sends an
					// empty string.
					if (!dob.getText().toString().equals("")) {
						String[] dobStr = dob.getText().toString().split("/");
						dateOfBirth = dobStr[2] + "-" + dobStr[1] + "-" + dobStr[0];
					}

					// Names and values pair by position; country ID and name come from the stored
					// profile rather than the read-only field, and the state, city and county IDs
					// are sent as empty strings.
					String[] fieldNames = new String[]{"fullname", "nric", "dateOfBirth", "countryID", "country", "stateID", "cityID", "countyID", "address", "postcode", "phone", "email", "transactionPassword"};
					String[] values = new String[]{fullName.getText().toString(), nric.getText().toString(), dateOfBirth,
							Long.toString(application.profile.country.getID()),
							application.profile.country.getName(), "", "", "", address.getText().toString(), postcode.getText().toString(), mobileNumber.getText().toString(), emailAddress.getText().toString(),
							transactionPassword.getText().toString()};

					((MainActivity) getActivity()).callWebservice("memberEditProfile", fieldNames, values, null);
				}
			}
		}
	}
}
