/*
 * Runs a member registration form that is paid for with a pin code. It fills the country spinner
 * from a "getRegistrationData" web service call, then looks up states, cities and counties one
 * level at a time as each spinner changes. MainActivity makes every call, and the results come
 * back through handleWebserviceCallBack. That method refills the matching name list and adapter,
 * clears isProcessing and dismisses the loading dialog. The "next" menu item runs
 * verifyInformation, which sends the form for verification; on an "ok" reply the form goes into a
 * bundle for the verification screen. onViewCreated must run before any callback, because the
 * adapters and widgets that the callback touches are created there.
 */
package com.zalteno.fragment;

import android.content.Context;
import android.os.Bundle;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

/**
 * pin registration fragment
 */
public class PinRegistrationFragment extends Fragment{
	// GUI element
	private EditText fullName, username, password, retypePassword, transactionPassword,
		retypeTransactionPassword, nric, dob, address, postcode, mobileNumber, emailAddress, pinCode;
	/**
	 * Cascading location spinners; each one's selection drives the lookup for the next level down.
	 */
	private Spinner country, state, city, county;
	/**
	 * These rows start hidden; a callback shows one only when its lookup returned at least one
	 * real entry. Nothing in this class ever shows packageLayout.
	 */
	private LinearLayout stateLayout, cityLayout, countyLayout, packageLayout;
	private EditText sponsorUsername, placementUsername;
	/**
	 * Index 0 is a prompt entry, and verifyInformation rejects it; the request sends the chosen
	 * index, not its label.
	 */
	private Spinner placementPosition;

	// variables
	private String tag = this.getClass().getSimpleName();
	/**
	 * Set in onCreateView and used for every language lookup, so no other method can run before
	 * it.
	 */
	private ZalteNoApplication application;
	/**
	 * Only verifyInformation checks connectivity; the spinner cascade lookups go out without this
	 * check.
	 */
	private NetworkConnection networkConnection = NetworkConnection.getInstance();
	/**
	 * Each object list runs parallel to its name list below, offset by one: name list index 0
	 * holds a prompt, so spinner position p maps to object index p - 1 (position 3 is
	 * countryList.get(2)).
	 */
	private ArrayList<Country> countryList = new ArrayList<Country>();
	private ArrayList<State> stateList = new ArrayList<State>();
	private ArrayList<City> cityList = new ArrayList<City>();
	private ArrayList<County> countyList = new ArrayList<County>();
	/**
	 * These lists are handed to the ArrayAdapters, which keep the same list objects, so callbacks
	 * clear and refill them in place and then notify the adapter instead of building a new one.
	 */
	private ArrayList<String> stateNameList = new ArrayList<String>();
	private ArrayList<String> cityNameList = new ArrayList<String>();
	private ArrayList<String> countyNameList = new ArrayList<String>();
	private ArrayList<String> countryNameList = new ArrayList<String>();

	/**
	 * Filled once with a prompt plus two choices, so the valid positions are 1 and 2.
	 */
	private ArrayList<String> placementPositionList = new ArrayList<String>();

	// verify info
	private Country countryVerified;
	/**
	 * Snapshots of the chosen locations, built just before the verification request. The "ok"
	 * branch reads them again, so they must not be replaced between the request and its reply.
	 */
	private State stateVerified;
	private City cityVerified;
	private County countyVerified;

	/**
	 * Created in onViewCreated; the callbacks call notifyDataSetChanged on them, which would fail
	 * if a reply arrived before the view was built.
	 */
	private ArrayAdapter<String> countryArrayAdapter;
	private ArrayAdapter<String> stateArrayAdapter;
	private ArrayAdapter<String> cityArrayAdapter;
	private ArrayAdapter<String> countyArrayAdapter;

	/**
	 * One bundle is kept for the fragment's life; each successful verification writes every key
	 * again, so values from an earlier attempt are overwritten rather than left behind.
	 */
	private Bundle bundle = new Bundle();

	// parameters
	public boolean isProcessing = false;
	public boolean isNextPageClicked = false;

	/**
	 * Inflates the shared public registration layout and sets up the action bar with a back arrow
	 * and a localized title.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");

		// Must come first: everything below and every later lifecycle method reads language text
		// through this reference.
		application = (ZalteNoApplication) getActivity().getApplication();

		// Without this, onCreateOptionsMenu is never called and the "next" item that starts
		// verification never appears.
		setHasOptionsMenu(true); // run onCreateOptionsMenu()

		View view = inflater.inflate(R.layout.fragment_public_registration, container, false);

		// Records which screen is current in the application object and hides the activity logo;
		// invalidateOptionsMenu then rebuilds the menu for this fragment.
		application.setCurrentViewFragment("Pin Registration");
		((MainActivity) getActivity()).getSupportActionBar().show();
		((MainActivity) getActivity()).getSupportActionBar().setTitle(
				application.languageParser.getText("M00301"));
		((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
		((MainActivity) getActivity()).invalidateOptionsMenu();

		return view;
	}

	/**
	 * Labels the form from the language parser, finds the widgets, creates the spinner adapters,
	 * starts the country load and sets up the cascade listeners. The password hint text fills its
	 * %%min%% and %%max%% tokens with 6 and 20; these are display text only and are not checked
	 * here.
	 */
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		Log.d(tag, "onViewCreated()");

		// set GUI: TextView
		((TextView) view.findViewById(R.id.tv_full_name)).setText(application.languageParser.getText("M00127") + "*");
		((TextView) view.findViewById(R.id.full_name)).setHint(application.languageParser.getText("M00127"));
		((TextView) view.findViewById(R.id.tv_username)).setText(application.languageParser.getText("M00128") + "*");
		((TextView) view.findViewById(R.id.username)).setHint(application.languageParser.getText("M00128"));
		((TextView) view.findViewById(R.id.tv_password)).setText(application.languageParser.getText("M00129") + "*");
		((TextView) view.findViewById(R.id.password)).setHint(application.languageParser.getText("M00129"));
		((TextView) view.findViewById(R.id.tv_password_requirement))
				.setText(application.languageParser.getText("M00130").replace("%%min%%", "6").replace("%%max%%", "20"));
		((TextView) view.findViewById(R.id.tv_retype_password)).setText(application.languageParser.getText("M00131") + "*");
		((TextView) view.findViewById(R.id.retype_password)).setHint(application.languageParser.getText("M00131"));
		((TextView) view.findViewById(R.id.tv_transaction_password)).setText(application.languageParser.getText("M00132") + "*");
		((TextView) view.findViewById(R.id.transaction_password)).setHint(application.languageParser.getText("M00132"));
		((TextView) view.findViewById(R.id.tv_transaction_password_requirement))
				.setText(application.languageParser.getText("M00133").replace("%%min%%", "6").replace("%%max%%", "20"));
		((TextView) view.findViewById(R.id.tv_retype_transaction_password)).setText(application.languageParser.getText("M00134") + "*");
		((TextView) view.findViewById(R.id.retype_transaction_password)).setHint(application.languageParser.getText("M00134"));
		((TextView) view.findViewById(R.id.tv_nric)).setText(application.languageParser.getText("M00613") + "*");
		((TextView) view.findViewById(R.id.nric)).setHint(application.languageParser.getText("M00613"));
		((TextView) view.findViewById(R.id.tv_dob)).setText(application.languageParser.getText("M00135"));
		((TextView) view.findViewById(R.id.dob)).setHint(application.languageParser.getText("M00135"));
		((TextView) view.findViewById(R.id.tv_country)).setText(application.languageParser.getText("M00136") + "*");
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
		((TextView) view.findViewById(R.id.tv_sponsor_username)).setText(application.languageParser.getText("M00144") + "*");
		((TextView) view.findViewById(R.id.sponsor_username)).setHint(application.languageParser.getText("M00144"));
		((TextView) view.findViewById(R.id.tv_placement_username)).setText(application.languageParser.getText("M00145") + "*");
		((TextView) view.findViewById(R.id.placement_username)).setHint(application.languageParser.getText("M00145"));
		((TextView) view.findViewById(R.id.tv_placement_position)).setText(application.languageParser.getText("M00146") + "*");
		((TextView) view.findViewById(R.id.tv_pincode)).setText(application.languageParser.getText("M00170") + "*");
		((TextView) view.findViewById(R.id.pin_code)).setHint(application.languageParser.getText("M00170"));

		// set GUI: EditText, Spinner
		fullName = (EditText) view.findViewById(R.id.full_name);
		// The fields are found again on each view creation, so they always point at widgets in the
		// current view.
		username = (EditText) view.findViewById(R.id.username);
		password = (EditText) view.findViewById(R.id.password);
		retypePassword = (EditText) view.findViewById(R.id.retype_password);
		transactionPassword = (EditText) view.findViewById(R.id.transaction_password);
		retypeTransactionPassword = (EditText) view.findViewById(R.id.retype_transaction_password);
		nric = (EditText) view.findViewById(R.id.nric);
		dob = (EditText) view.findViewById(R.id.dob);
		country = (Spinner) view.findViewById(R.id.country);
		state = (Spinner) view.findViewById(R.id.state);
		city = (Spinner) view.findViewById(R.id.city);
		county = (Spinner) view.findViewById(R.id.county);
		address = (EditText) view.findViewById(R.id.address);
		postcode = (EditText) view.findViewById(R.id.postcode);
		mobileNumber = (EditText) view.findViewById(R.id.mobile_number);
		emailAddress = (EditText) view.findViewById(R.id.email_address);
		sponsorUsername = (EditText) view.findViewById(R.id.sponsor_username);
		placementUsername = (EditText) view.findViewById(R.id.placement_username);
		placementPosition = (Spinner) view.findViewById(R.id.placement_position);
		pinCode = (EditText) view.findViewById(R.id.pin_code);
		stateLayout = (LinearLayout) view.findViewById(R.id.stateLayout);
		cityLayout = (LinearLayout) view.findViewById(R.id.cityLayout);
		countyLayout = (LinearLayout) view.findViewById(R.id.countyLayout);
		packageLayout = (LinearLayout) view.findViewById(R.id.package_layout);

		// hide the state, city, county and package layout first
		stateLayout.setVisibility(View.GONE);
		// Lower location rows and the package row start hidden; getCountryState and later replies
		// reveal the location rows.
		cityLayout.setVisibility(View.GONE);
		countyLayout.setVisibility(View.GONE);
		packageLayout.setVisibility(View.GONE);

		// set GUI: spinner
		if (countryNameList.isEmpty()) {
			// Seeds index 0 only when the list is empty, so a recreated view keeps entries these
			// fields already hold, and the position - 1 mapping stays valid.
			countryNameList.add(application.languageParser.getText("M00065"));
		}
		if (stateNameList.isEmpty()) {
			stateNameList.add(application.languageParser.getText("M00349"));
		}
		if (cityNameList.isEmpty()) {
			cityNameList.add(application.languageParser.getText("M00350"));
		}
		if (countyNameList.isEmpty()) {
			countyNameList.add(application.languageParser.getText("M00351"));
		}

		// initialize country spinner
		countryArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, countryNameList);
		// The item layout draws the closed spinner and the dropdown layout draws the open list;
		// all four location spinners use the same pair.
		countryArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		country.setAdapter(countryArrayAdapter);

		// set state spinner
		stateArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, stateNameList);
		stateArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		state.setAdapter(stateArrayAdapter);

		// set city spinner
		cityArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, cityNameList);
		cityArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		city.setAdapter(cityArrayAdapter);

		// set county spinner
		countyArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, countyNameList);
		countyArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		county.setAdapter(countyArrayAdapter);

		// placement position
		if (placementPositionList.isEmpty()) {
			// The prompt goes first, so position 0 means nothing has been picked.
			placementPositionList.add(application.languageParser.getText("M00804"));
			placementPositionList.add(application.languageParser.getText("M00147"));
			placementPositionList.add(application.languageParser.getText("M00148"));
		}

		ArrayAdapter<String> placementPositionAdapter =
				new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, placementPositionList);
		placementPositionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		placementPosition.setAdapter(placementPositionAdapter);

		// Resetting the flag here makes the check below always pass on view creation, so the
		// country load starts even if an earlier request never cleared the flag.
		isProcessing = false;

		if (!isProcessing) {
			((MainActivity) getActivity()).displayLoadingDialog();
			isProcessing = true;

			// getRegistrationData takes no parameters, so both arrays are empty and stay the same
			// length.
			String[] field = new String[] {};
			String[] data = new String[] {};
			((MainActivity) getActivity()).callWebservice("getRegistrationData", field, data, null);
		}

		// on click of date of birth edit text widget
		dob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Defaults to today in the device time zone when the field is empty.
				Calendar cal = Calendar.getInstance(TimeZone.getDefault());

				// update calendar date
				if (!dob.getText().toString().equals("")) {
					// The field holds day/month/year: "05/03/1990" splits into ["05","03","1990"],
					// and set(1990, 3 - 1, 5) opens the picker on 5 March 1990, since Calendar
					// months count from zero.
					String[] dobStr = dob.getText().toString().split("/");
					cal.set(Integer.valueOf(dobStr[2]), Integer.valueOf(dobStr[1]) - 1, Integer.valueOf(dobStr[0]));
				}

				// The listener can fire after the fragment is detached, when getActivity() returns
				// null.
				if (getActivity() != null) {
					((MainActivity) getActivity()).displayDatePickerDialog(cal);
				}
			}
		});

		// to look for country and display the respective state
		country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the prompt, so it makes no call; any other position asks for that
				// country's states by ID.
				if ((position > 0) && (getActivity() != null)) {
					String[] field = new String[] { "countryID" };
					String[] data = new String[] { String.valueOf(countryList.get(position - 1).getID()) };
					((MainActivity) getActivity()).callWebservice("getCountryState", field, data, null);
				}

				// Any country change clears the lower levels: their rows are hidden and their
				// selections go back to the prompt, whatever the reply brings.
				stateLayout.setVisibility(View.GONE);
				cityLayout.setVisibility(View.GONE);
				countyLayout.setVisibility(View.GONE);
				state.setSelection(0);
				city.setSelection(0);
				county.setSelection(0);

				// The rows are already hidden just above, so these checks change nothing yet. The
				// row that finally shows is decided by the getCountryState reply, which shows
				// states whenever any come back.
				if (position > 0) {
					if (!countryList.get(position - 1).isReqState())
						stateLayout.setVisibility(View.GONE);

					if (!countryList.get(position - 1).isReqCity())
						cityLayout.setVisibility(View.GONE);

					if (!countryList.get(position - 1).isReqCounty())
						countyLayout.setVisibility(View.GONE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapter) {

			}
		});

		// to look for state and display the respective city
		state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Same rule one level down: a real state triggers the city lookup, and both lower
				// levels are reset.
				if ((position > 0) && (getActivity() != null)) {
					String[] field = new String[] { "stateID" };
					String[] data = new String[] { String.valueOf(stateList.get(position - 1).getID()) };
					((MainActivity) getActivity()).callWebservice("getStateCity", field, data, null);
				}

				cityLayout.setVisibility(View.GONE);
				countyLayout.setVisibility(View.GONE);
				city.setSelection(0);
				county.setSelection(0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {

			}
		});

		// to look for city and display the respective county
		city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A real city triggers the county lookup; only the county level is reset.
				if ((position > 0) && (getActivity() != null)) {
					String[] field = new String[] { "cityID" };
					String[] data = new String[] { String.valueOf(cityList.get(position - 1).getID()) };
					((MainActivity) getActivity()).callWebservice("getCityCounty", field, data, null);
				}

				countyLayout.setVisibility(View.GONE);
				county.setSelection(0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {

			}
		});

		// Set up touch listener for non-text box views to hide keyboard.
		setupUI(view);

		// set the starting focus
		fullName.requestFocus();
		// requestFocus gives the first field focus, and hideSoftKeyboard then clears focus again
		// and closes any keyboard.
		hideSoftKeyboard();
	}

	/**
	 * Runs because of setHasOptionsMenu(true) and needs application to be set already; it renames
	 * the single "next" item in the current language.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(tag, "onCreateOptionsMenu()");

		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.fragment_pin_registration, menu);
		MenuItem menuItem = menu.findItem(R.id.next);
		menuItem.setTitle(application.languageParser.getText("M00151"));

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(tag, "onOptionsItemSelected()");

		boolean result;

		// Only "next" is handled here; it starts validation and returns true so the event goes no
		// further. Other items, such as the back arrow, go to the default handling.
		switch (item.getItemId()) {
			case R.id.next:
				verifyInformation();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	/**
	 * Walks the view tree depth first. Every view that is not an EditText, layouts included,
	 * closes the keyboard when touched. Returning false leaves the touch unconsumed, so spinners
	 * and buttons still get it. EditTexts are skipped so that tapping one keeps the keyboard open.
	 */
	public void setupUI(View view) {
		if (!(view instanceof EditText)) {
			// Set up touch listener for non-text box views to hide keyboard.
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard();
					return false;
				}
			});
		}

		//If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	/**
	 * Closes the soft keyboard. When a view has focus it is also cleared, so the keyboard does not
	 * come back when the view is touched again.
	 */
	public void hideSoftKeyboard() {
		// hide keyboard
		View view = getActivity().getCurrentFocus();
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null) {
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			view.clearFocus();
		} else {
			// With no focused view there is no view token to pass, so the window's own token is
			// used instead.
			inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Takes the reply to any call this fragment makes and updates the form by call type. The
	 * location replies expect the payload key to hold a list whose first element is a map from ID
	 * to record map; each record goes through ProcessData. However the switch ends, the flag is
	 * cleared and the loading dialog dismissed.
	 */
	@SuppressWarnings("unchecked")
	public void handleWebserviceCallBack(String wsCallType, CurlResponse response, Bundle extras) {
		Map<String, Object> responseData = response.getData();

		switch (wsCallType) {
			// get registration country data
			case "getRegistrationData":
				Log.d(tag, "getRegistrationData");

				// Clearing both lists and adding the prompt again keeps the one-slot offset
				// between names and objects on each reload.
				countryList.clear();
				countryNameList.clear();

				countryNameList.add(application.languageParser.getText("M00065"));

				// The record maps are visited in the map's key order, and that order becomes the
				// spinner order. Unlike the other levels, an empty-string payload is not skipped
				// here.
				if (responseData.get("country") != null) {
					for (String singleCountryID : ((Map<String, Object>) (((ArrayList<Object>) responseData.get("country")).get(0))).keySet()) {
						Country singleCountry = ProcessData.processCountryData((Map<String ,Object>)
								(((Map<String, Object>) (((ArrayList<Object>) responseData.get("country")).get(0))).get(singleCountryID)));
						countryList.add(singleCountry);
						countryNameList.add(singleCountry.getDisplay());
					}
				}

				// The adapter wraps countryNameList itself, so one notify is enough to redraw it.
				countryArrayAdapter.notifyDataSetChanged();

				// set the starting focus
				fullName.requestFocus();
				hideSoftKeyboard();
				break;
			// get list of state under a country
			case "getCountryState":
				Log.d(tag, "getCountryState");

				stateList.clear();
				stateNameList.clear();

				stateNameList.add(application.languageParser.getText("M00349"));
				// An empty-string payload is treated the same as a missing one and leaves only the
				// prompt.
				if ((responseData.get("state") != null) && (!responseData.get("state").toString().equals(""))) {
					for (String singleStateID : ((Map<String, Object>) (((ArrayList<Object>) responseData.get("state")).get(0))).keySet()) {
						State singleState = ProcessData.processStateData((Map<String ,Object>)
								(((Map<String, Object>)(((ArrayList<Object>) responseData.get("state")).get(0))).get(singleStateID)));
						stateList.add(singleState);
						stateNameList.add(singleState.getName());
					}
				}
				stateArrayAdapter.notifyDataSetChanged();

				// Size 1 means only the prompt is present, so the row stays hidden when the
				// country has no states.
				if (stateNameList.size() > 1)
					stateLayout.setVisibility(View.VISIBLE);
				break;
			// to get list of city under a state
			case "getStateCity":
				Log.d(tag, "getStateCity");

				cityList.clear();
				cityNameList.clear();

				cityNameList.add(application.languageParser.getText("M00350"));
				// Same payload rules as states; the row appears only when at least one city came
				// back.
				if ((responseData.get("city") != null) && (!responseData.get("city").toString().equals(""))) {
					for (String singleCityID : ((Map<String, Object>) (((ArrayList<Object>) responseData.get("city")).get(0))).keySet()) {
						City singleCity = ProcessData.processCityData((Map<String ,Object>)
								(((Map<String, Object>)(((ArrayList<Object>) responseData.get("city")).get(0))).get(singleCityID)));
						cityList.add(singleCity);
						cityNameList.add(singleCity.getName());
					}
				}
				cityArrayAdapter.notifyDataSetChanged();

				if (cityNameList.size() > 1)
					cityLayout.setVisibility(View.VISIBLE);
				break;
			// to get list of county under a city
			case "getCityCounty":
				Log.d(tag, "getCityCounty");

				countyList.clear();
				countyNameList.clear();

				countyNameList.add(application.languageParser.getText("M00351"));
				// Same payload rules again; the row appears only when at least one county came
				// back.
				if ((responseData.get("county") != null) && (!responseData.get("county").toString().equals(""))) {
					for (String singleCountyID : ((Map<String, Object>) (((ArrayList<Object>) responseData.get("county")).get(0))).keySet()) {
						County singleCounty = ProcessData.processCountyData((Map<String ,Object>)
								(((Map<String, Object>)(((ArrayList<Object>) responseData.get("county")).get(0))).get(singleCountyID)));
						countyList.add(singleCounty);
						countyNameList.add(singleCounty.getName());
					}
				}
				countyArrayAdapter.notifyDataSetChanged();

				if (countyNameList.size() > 1)
					countyLayout.setVisibility(View.VISIBLE);
				break;
			// verification
			case "memberRegistrationMemberVerification":
				Log.d(tag, "memberRegistrationMemberVerification");

				// Any status other than "ok" just falls through to the closing steps and stays on
				// the form; no dialog is shown here.
				if (response.getStatus().equals("ok")) {
					bundle.putString("activityName", "Pin Registration");
					bundle.putString("fullname", fullName.getText().toString());
					bundle.putString("username", username.getText().toString());
					bundle.putString("password", password.getText().toString());
					bundle.putString("confirmPassword", retypePassword.getText().toString());
					bundle.putString("transactionPassword", transactionPassword.getText().toString());
					bundle.putString("confirmTransactionPassword", retypeTransactionPassword.getText().toString());
					bundle.putString("nric", nric.getText().toString());
					bundle.putString("dateOfBirth", dob.getText().toString());
					// Reads the objects built in verifyInformation; at each level with no choice
					// they are still freshly constructed, so their defaults go into the bundle.
					bundle.putLong("countryID", countryVerified.getID());
					bundle.putSerializable("country", countryVerified);
					bundle.putLong("stateID", stateVerified.getID());
					bundle.putString("state", stateVerified.getName());
					bundle.putLong("cityID", cityVerified.getID());
					bundle.putString("city", cityVerified.getName());
					bundle.putLong("countyID", countyVerified.getID());
					bundle.putString("county", countyVerified.getName());
					bundle.putString("address", address.getText().toString());
					bundle.putString("postcode", postcode.getText().toString());
					bundle.putString("phone", mobileNumber.getText().toString());
					bundle.putString("email", emailAddress.getText().toString());
					bundle.putString("sponsorUsername", sponsorUsername.getText().toString());
					bundle.putString("placementUsername", placementUsername.getText().toString());
					// The bundle stores the chosen label text, while the request sent the position
					// number.
					bundle.putString("placementPosition", placementPosition.getSelectedItem().toString());
					bundle.putString("registerMethod", "pin");
					bundle.putString("pinCode", pinCode.getText().toString());
					// String.valueOf turns a missing key into the text "null" rather than a null
					// value.
					bundle.putString("notificationCount", String.valueOf(responseData.get("notificationCount")));
					bundle.putString("sponsorMemberID", String.valueOf(responseData.get("sponsorMemberID")));
					bundle.putString("sponsorName", String.valueOf(responseData.get("sponsorName")));
					bundle.putString("placementMemberID", String.valueOf(responseData.get("placementMemberID")));
					bundle.putString("placementName", String.valueOf(responseData.get("placementName")));
					bundle.putString("package", String.valueOf(responseData.get("package")));
					bundle.putString("bonusValue", String.valueOf(responseData.get("bonusAmount")));
					((MainActivity) getActivity()).callFragment("Public Registration Verification", bundle);
				}
				break;
		}

		// Cleared for every call type, including the cascade lookups that never set the flag, so a
		// "next" press works again once any reply arrives.
		isProcessing = false;
		// Guards against a reply that arrives after the fragment is detached.
		if (getActivity() != null)
			((MainActivity) getActivity()).dismissLoadingDialog();
	}

	/**
	 * Sets the date field; verifyInformation and the date field's click listener expect
	 * day/month/year text. A null date becomes empty text, which both of them skip.
	 */
	public void updateDateOfBirth(String date) {
		String dateStr = date;
		if (date == null)
			dateStr = "";

		dob.setText(dateStr);
	}

	/**
	 * Checks the form in a fixed order and shows only the first failing check as a dialog. When
	 * all pass and the network is up, it sends the whole form for verification. It does nothing
	 * while a request is in progress.
	 */
	public void verifyInformation() {
		hideSoftKeyboard();

		if (!isProcessing) {
			// Fields are trimmed before the emptiness check, so input of only spaces counts as
			// empty; the values sent later are not trimmed.
			if (fullName.getText().toString().trim().equals("")) {			// check full name
				if (getActivity() != null)
					((MainActivity) getActivity()).displayCommonDialog(
							null, application.languageParser.getText("E00059"), null);
			} else if (username.getText().toString().trim().equals("")) {		// check username
				if (getActivity() != null)
					((MainActivity) getActivity()).displayCommonDialog(
							null, application.languageParser.getText("E00163"), null);
			} else if (password.getText().toString().trim().equals("")) {	// check password
				if (getActivity() != null)
					((MainActivity) getActivity()).displayCommonDialog(
							null, application.languageParser.getText("E00095"), null);
			} else if (retypePassword.getText().toString().trim().equals("")) {		// check retypePassword
				if (getActivity() != null)
					((MainActivity) getActivity()).displayCommonDialog(
							null, application.languageParser.getText("E00004"), null);
			} else if (transactionPassword.getText().toString().trim().equals("")) {		// check transaction password
				if (getActivity() != null)
					((MainActivity) getActivity()).displayCommonDialog(
							null, application.languageParser.getText("E00005"), null);
			} else if (retypeTransactionPassword.getText().toString().trim().equals("")) {		// check retype transaction password
				if (getActivity() != null)
					((MainActivity) getActivity()).displayCommonDialog(
							null, application.languageParser.getText("E00006"), null);
			} else if (country.getSelectedItemPosition() == 0) {		// check country
				// Country is the only location level that must be chosen; state, city and county
				// may stay on the prompt.
				if (getActivity() != null)
					((MainActivity) getActivity()).displayCommonDialog(
							null, application.languageParser.getText("E00007"), null);
			} else if (sponsorUsername.getText().toString().trim().equals("")) {		// check sponsor username
				if (getActivity() != null)
					((MainActivity) getActivity()).displayCommonDialog(
							null, application.languageParser.getText("E00008"), null);
			} else if (placementUsername.getText().toString().trim().equals("")) {		// placement username
				if (getActivity() != null)
					((MainActivity) getActivity()).displayCommonDialog(
							null, application.languageParser.getText("E00009"), null);
			} else if (placementPosition.getSelectedItemPosition() == 0){		// placement position
				if (getActivity() != null)
					((MainActivity) getActivity()).displayCommonDialog(
							null, application.languageParser.getText("E00016"), null);
			} else if (pinCode.getText().toString().trim().equals("")) {	// check pincode
				if (getActivity() != null)
					((MainActivity) getActivity()).displayCommonDialog(
							null, application.languageParser.getText("E00010"), null);
			} else {
				// With no connection an error dialog is shown and no flag or dialog is set, so the
				// user can try again.
				if (networkConnection.checkConnection()) {
					if (getActivity() != null) {

						((MainActivity) getActivity()).displayLoadingDialog();
						// Set before the call, so repeated "next" presses are ignored until
						// handleWebserviceCallBack clears it.
						isProcessing = true;

						// Fresh objects for each attempt, so a level left on its prompt never
						// carries a choice from an earlier attempt.
						countryVerified = new Country();
						stateVerified = new State();
						cityVerified = new City();
						countyVerified = new County();

						String dateOfBirth = "";
						// The day/month/year text is reordered with the same separators swapped,
						// e.g. "05/03/1990" becomes "1990-03-05"; an empty field sends an empty
						// string.
						if (!dob.getText().toString().equals("")) {
							String[] dobStr = dob.getText().toString().split("/");
							dateOfBirth = dobStr[2] + "-" + dobStr[1] + "-" + dobStr[0];
						}

						// The p - 1 mapping from the spinner position to the object list; the
						// country check above makes this branch always run.
						if (country.getSelectedItemPosition() != 0){
							countryVerified.setName(countryList.get(country.getSelectedItemPosition() - 1).getName());
							countryVerified.setDisplay(countryList.get(country.getSelectedItemPosition() - 1).getDisplay());
							countryVerified.setID(countryList.get(country.getSelectedItemPosition() - 1).getID());
						}
						// Each lower level copies a name and ID only when a real entry is picked;
						// otherwise the object's defaults are sent.
						if (state.getSelectedItemPosition() != 0) {
							stateVerified.setName(stateList.get(state.getSelectedItemPosition() - 1).getName());
							stateVerified.setID(stateList.get(state.getSelectedItemPosition() - 1).getID());
						}
						if (city.getSelectedItemPosition() != 0) {
							cityVerified.setName(cityList.get(city.getSelectedItemPosition() - 1).getName());
							cityVerified.setID(cityList.get(city.getSelectedItemPosition() - 1).getID());
						}
						if (county.getSelectedItemPosition() != 0) {
							countyVerified.setName(countyList.get(county.getSelectedItemPosition() - 1).getName());
							countyVerified.setID(countyList.get(county.getSelectedItemPosition() - 1).getID());
						}

						// Field names and data values are matched by index, so both arrays must
						// list the 25 entries in the same order.
						String[] field = new String[]{"fullname", "username", "password", "confirmPassword", "transactionPassword",
								"confirmTransactionPassword", "nric", "dateOfBirth", "countryID", "country", "stateID",
								"state", "cityID", "city", "countyID", "county", "address", "postcode", "phone",
								"email", "sponsorUsername", "placementUsername", "placementPosition", "registerMethod", "pinCode"};
						// The placement position is sent as its spinner index, 1 or 2 here, and
						// registerMethod is always "pin".
						String[] data = new String[]{fullName.getText().toString(), username.getText().toString(), password.getText().toString(),
								retypePassword.getText().toString(), transactionPassword.getText().toString(), retypeTransactionPassword.getText().toString(),
								nric.getText().toString(), dateOfBirth, String.valueOf(countryVerified.getID()), countryVerified.getName(), String.valueOf(stateVerified.getID()),
								stateVerified.getName(), String.valueOf(cityVerified.getID()), cityVerified.getName(), String.valueOf(countyVerified.getID()),
								countyVerified.getName(), address.getText().toString(), postcode.getText().toString(), mobileNumber.getText().toString(),
								emailAddress.getText().toString(), sponsorUsername.getText().toString(), placementUsername.getText().toString(),
								String.valueOf(placementPosition.getSelectedItemPosition()), "pin", pinCode.getText().toString()};
						((MainActivity) getActivity()).callWebservice("memberRegistrationMemberVerification", field, data, null);
					}
				} else {
					// Skipped when the fragment is detached, so the message is dropped.
					if (getActivity() != null)
						((MainActivity) getActivity()).displayCommonDialog(
								null, application.languageParser.getText("E00093"), null);
				}
			}
		}
	}
}
