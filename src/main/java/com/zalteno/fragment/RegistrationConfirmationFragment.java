/*
 * Shows a read-only summary of member registration details taken from the fragment's argument
 * Bundle, and sends them to the "memberRegistrationMemberConfirmation" web service when the action
 * bar's confirm item is chosen. onCreateView sets up the action bar. onViewCreated fills the
 * labels with language text and copies the Bundle values into the TextViews and fields.
 * confirmRegistration builds parallel field and value arrays from that same Bundle. The reply
 * arrives in handleWebserviceCallBack. On an "ok" status it adds wallet, invoice and member values
 * to the shared Bundle and opens "Registration Completion"; on any other status it pops the back
 * stack.
 */
package com.zalteno.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.Country;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.PackageDB;
import com.zalteno.model.Wallet;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RegistrationConfirmationFragment extends Fragment {

	private String tag;
	private ZalteNoApplication application;
	private NetworkConnection networkConnection;

	/**
	 * Public flags that start false and are reset in each onViewCreated. isProcessing is cleared
	 * at the end of every callback, and isNextPageClicked is set true once the confirmation
	 * succeeds.
	 */
	public boolean isProcessing, isNextPageClicked;

	private TextView fullName;
	private TextView username;
	private TextView nric;
	private TextView dob;
	private TextView country;
	private TextView state;
	private TextView city;
	private TextView county;
	private TextView address;
	private TextView postcode;
	private TextView mobileNumber;
	private TextView emailAddress;
	private TextView pincode;

	private TextView sponsorID;
	private TextView sponsorName;
	private TextView sponsorUsername;
	private TextView placementMemberID;
	private TextView placementName;
	private TextView placementUsername;
	private TextView placementPosition;
	private TextView packageName;
	private TextView bonusValue;
	private TextView payment;
	private PackageDB packageObj;
	private TextView registerationMessage;
	private TextView backToDashboard;
	/**
	 * The fragment's arguments, kept so that confirmRegistration can read from them and the
	 * callback can add result values before passing the same object on.
	 */
	private Bundle bundle;

	private LinearLayout memberLayout, stateLayout, cityLayout, countyLayout,
			paymentLayout, pincodeLayout, balanceLayout;

	/**
	 * Maps each credit type to its amount string, from "creditUsed". Its key order sets both the
	 * order of the payment lines and the request indexes.
	 */
	private LinkedHashMap<String, String> creditMap;
	/**
	 * Holds the wallets from "creditWallet" at first; after a successful confirmation it holds the
	 * wallets built from the service reply instead.
	 */
	private ArrayList<Wallet> creditList;

	private String password;
	private String retypePassword;
	private String transactionPassword;
	private String retypeTransactionPassword;

	private int countryID;
	private int stateID;
	private int cityID;
	private int countyID;
	private String registerMethod;

	/**
	 * Sets only what needs no activity, because getActivity() is still null before the fragment is
	 * attached; the application reference waits for onCreateView.
	 */
	public RegistrationConfirmationFragment() {
		tag = getClass().getSimpleName();
		networkConnection = NetworkConnection.getInstance();
		isProcessing = false;
		isNextPageClicked = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");

		// Kept in a field because onViewCreated, onCreateOptionsMenu and confirmRegistration all
		// use its languageParser for texts.
		application = (ZalteNoApplication) getActivity().getApplication();
		// Without this, onCreateOptionsMenu is not called, and the confirm item that starts
		// registration never appears.
		setHasOptionsMenu(true);
		View v = inflater.inflate(R.layout.fragment_public_registration_confirmation, container, false);

		// Records the screen name "Registration Confirmation" in the application.
		application.setCurrentViewFragment("Registration Confirmation");

		((MainActivity) getActivity()).getSupportActionBar().show();
		((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00046"));
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
		((MainActivity) getActivity()).invalidateOptionsMenu();

		return v;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		Log.d(tag, "onViewCreated()");

		// Initialise Language Text
		((TextView) v.findViewById(R.id.tv_full_name)).setText(application.languageParser.getText("M00127"));
		((TextView) v.findViewById(R.id.tv_username)).setText(application.languageParser.getText("M00128"));
		((TextView) v.findViewById(R.id.tv_nric)).setText(application.languageParser.getText("M00613"));
		((TextView) v.findViewById(R.id.tv_dob)).setText(application.languageParser.getText("M00135"));
		((TextView) v.findViewById(R.id.tv_country)).setText(application.languageParser.getText("M00136"));
		((TextView) v.findViewById(R.id.tv_state)).setText(application.languageParser.getText("M00138"));
		((TextView) v.findViewById(R.id.tv_city)).setText(application.languageParser.getText("M00139"));
		((TextView) v.findViewById(R.id.tv_county)).setText(application.languageParser.getText("M00140"));
		((TextView) v.findViewById(R.id.tv_address)).setText(application.languageParser.getText("M00300"));
		((TextView) v.findViewById(R.id.tv_postcode)).setText(application.languageParser.getText("M00141"));
		((TextView) v.findViewById(R.id.tv_mobile_number)).setText(application.languageParser.getText("M00142"));
		((TextView) v.findViewById(R.id.tv_email_address)).setText(application.languageParser.getText("M00143"));

		((TextView) v.findViewById(R.id.tv_sponsor_name)).setText(application.languageParser.getText("M00163"));
		((TextView) v.findViewById(R.id.tv_sponsor_username)).setText(application.languageParser.getText("M00144"));
		((TextView) v.findViewById(R.id.tv_sponsor_id)).setText(application.languageParser.getText("M00164"));
		((TextView) v.findViewById(R.id.tv_placement_name)).setText(application.languageParser.getText("M00757"));
		((TextView) v.findViewById(R.id.tv_placement_username)).setText(application.languageParser.getText("M00145"));
		((TextView) v.findViewById(R.id.tv_placement_id)).setText(application.languageParser.getText("M00758"));
		((TextView) v.findViewById(R.id.tv_placement_position)).setText(application.languageParser.getText("M00269"));
		((TextView) v.findViewById(R.id.tv_package)).setText(application.languageParser.getText("M00279"));
		((TextView) v.findViewById(R.id.tv_bonus_value)).setText(application.languageParser.getText("M00336"));
		((TextView) v.findViewById(R.id.tv_payment)).setText(application.languageParser.getText("M00559"));

		((TextView) v.findViewById(R.id.loginBtn)).setText(application.languageParser.getText("M00126"));

		// Views showing the entered data
		fullName = (TextView) v.findViewById(R.id.full_name);
		username = (TextView) v.findViewById(R.id.username);
		nric = (TextView) v.findViewById(R.id.nric);
		dob = (TextView) v.findViewById(R.id.dob);
		country = (TextView) v.findViewById(R.id.country);
		state = (TextView) v.findViewById(R.id.state);
		city = (TextView) v.findViewById(R.id.city);
		county = (TextView) v.findViewById(R.id.county);
		address = (TextView) v.findViewById(R.id.address);
		postcode = (TextView) v.findViewById(R.id.postcode);
		mobileNumber = (TextView) v.findViewById(R.id.mobile_number);
		emailAddress = (TextView) v.findViewById(R.id.email_address);
		pincode = (TextView) v.findViewById(R.id.pincode);

		sponsorID = (TextView) v.findViewById(R.id.sponsor_id);
		sponsorName = (TextView) v.findViewById(R.id.sponsor_name);
		sponsorUsername = (TextView) v.findViewById(R.id.sponsor_username);
		placementMemberID = (TextView) v.findViewById(R.id.placement_id);
		placementName = (TextView) v.findViewById(R.id.placement_name);
		placementUsername = (TextView) v.findViewById(R.id.placement_username);
		placementPosition = (TextView) v.findViewById(R.id.placement_position);
		packageName = (TextView) v.findViewById(R.id.package_name);
		bonusValue = (TextView) v.findViewById(R.id.bonus_value);
		payment = (TextView) v.findViewById(R.id.payment);

		registerationMessage = (TextView) v.findViewById(R.id.registeration_message);
		backToDashboard = (TextView) v.findViewById(R.id.loginBtn);

		memberLayout = (LinearLayout) v.findViewById(R.id.member_layout);
		stateLayout = (LinearLayout) v.findViewById(R.id.state_layout);
		cityLayout = (LinearLayout) v.findViewById(R.id.city_layout);
		countyLayout = (LinearLayout) v.findViewById(R.id.county_layout);
		paymentLayout = (LinearLayout) v.findViewById(R.id.payment_layout);
		pincodeLayout = (LinearLayout) v.findViewById(R.id.pincode_layout);
		balanceLayout = (LinearLayout) v.findViewById(R.id.balance_layout);

		bundle = getArguments();
		// The package object is read here; its display text is shown below, and its ID is sent as
		// "packageID" in confirmRegistration.
		packageObj = (PackageDB) bundle.getSerializable("package");
		if (bundle != null) {
			fullName.setText(bundle.getString("fullname"));
			username.setText(bundle.getString("username"));
			nric.setText(bundle.getString("nric"));
			dob.setText(bundle.getString("dateOfBirth"));
			// The country is stored as a serializable Country. Its display text is shown here,
			// while confirmRegistration sends its name.
			country.setText(((Country) bundle.getSerializable("country")).getDisplay());

			// The state, city and county views change only when the Bundle holds a value; their
			// layouts are hidden further down either way.
			if (bundle.getString("state") != null)
				state.setText(bundle.getString("state"));
			if (bundle.getString("city") != null)
				city.setText(bundle.getString("city"));
			if (bundle.getString("county") != null)
				county.setText(bundle.getString("county"));

			address.setText(bundle.getString("address"));

			postcode.setText(bundle.getString("postcode"));

			mobileNumber.setText(bundle.getString("phone"));
			emailAddress.setText(bundle.getString("email"));

			sponsorID.setText(bundle.getString("sponsorMemberID"));
			sponsorName.setText(bundle.getString("sponsorName"));
			sponsorUsername.setText(bundle.getString("sponsorUsername"));
			placementMemberID.setText(bundle.getString("placementMemberID"));
			placementName.setText(bundle.getString("placementName"));
			placementUsername.setText(bundle.getString("placementUsername"));
			placementPosition.setText(bundle.getString("placementPosition"));
			pincode.setText(bundle.getString("pinCode"));
			packageName.setText(packageObj.getDisplay());

			bonusValue.setText(bundle.getString("bonusValue"));

			creditList = (ArrayList<Wallet>) bundle.getSerializable("creditWallet");
			creditMap = (LinkedHashMap<String, String>) bundle.getSerializable("creditUsed");

			// index walks creditList in step with the map keys, so map entry n is paired with
			// wallet n. creditList must have at least as many items as the map has keys, or
			// get(index) throws. A line is added only when the map holds wallet n's credit type,
			// but the amount comes from the current key. The newline goes before every entry after
			// the first, even when that entry adds no text.
			int index = 0;

			String creditString = "";
			Log.i("debug123", creditList.toString() + "##\n##" + creditMap.toString());
			for (String key : creditMap.keySet()) {
				if (index != 0)
					creditString = creditString + "\n";

				if (creditMap.containsKey(creditList.get(index).getCreditType())) {
					// Each line is the wallet's display name, then ":$ ", then the amount parsed
					// as a double and passed to General.numberFormat with the arguments true and
					// 2.
					creditString = creditString + creditList.get(index).getWalletDisplay() + ":$ "
							+ General.numberFormat(Double.parseDouble(creditMap.get(key)), true, 2);
				}
				index++;
			}

			payment.setText(creditString);

			// The passwords are copied to fields, but confirmRegistration reads them from the
			// Bundle again rather than from these fields.
			password = bundle.getString("password");
			retypePassword = bundle.getString("confirmPassword");
			transactionPassword = bundle.getString("transactionPassword");
			retypeTransactionPassword = bundle.getString("confirmTransactionPassword");

			countryID = bundle.getInt("countryID");
			stateID = bundle.getInt("stateID");
			cityID = bundle.getInt("cityID");
			countyID = bundle.getInt("countyID");
			registerMethod = bundle.getString("registerMethod");

		}

		// These sections stay hidden whatever data came in, so the summary shows only the
		// remaining rows, such as the package, bonus value and payment.
		stateLayout.setVisibility(View.GONE);
		cityLayout.setVisibility(View.GONE);
		countyLayout.setVisibility(View.GONE);
		memberLayout.setVisibility(View.GONE);
		registerationMessage.setVisibility(View.GONE);
		pincodeLayout.setVisibility(View.GONE);
		balanceLayout.setVisibility(View.GONE);
		backToDashboard.setVisibility(View.GONE);

		// Reset each time the view is built, for example when the user returns to it from the back
		// stack.
		isProcessing = false;
		isNextPageClicked = false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(tag, "onCreateOptionsMenu()");

		inflater.inflate(R.menu.fragment_registration_confirmation, menu);
		MenuItem item = menu.findItem(R.id.confirm);
		// The confirm item's title is set at run time from the language text for key M00165.
		item.setTitle(application.languageParser.getText("M00165"));
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(tag, "onOptionsItemSelected()");

		// Stays true when confirm is handled, which marks the event as consumed; every other item,
		// including home, goes to the superclass.
		boolean bSuccess = true;

		switch (item.getItemId()) {
		case R.id.confirm:
			confirmRegistration();
			break;

		default:
			bSuccess = super.onOptionsItemSelected(item);
		}

		return bSuccess;
	}

	/**
	 * Only "memberRegistrationMemberConfirmation" has a case here. For any other name, only the
	 * loading dialog dismissal and the isProcessing reset at the end take effect.
	 */
	public void handleWebserviceCallBack(String func_name, CurlResponse response, Bundle extras) {

		Map<String, Object> responseData = response.getData();

		switch (func_name) {

		case "memberRegistrationMemberConfirmation":

			// Each activity check keeps a reply that arrives after the fragment is detached from
			// casting or using a null activity.
			if (response.getStatus().equals("ok")) {
				if (getActivity() != null) {

					isNextPageClicked = true;

					ArrayList<Wallet> memberWallet = new ArrayList<Wallet>();

					// "credit" is expected to be a list whose first element maps keys to wallet
					// data maps. Each map goes through ProcessData.processWalletData. If "credit"
					// is missing or its text is empty, the list stays empty.
					if (responseData.get("credit") != null && !responseData.get("credit").toString().equals("")) {
						Set<String> keys = ((Map<String, Map<String, Object>>) ((ArrayList) responseData.get("credit")).get(0)).keySet();
						for (String s : keys) {
							Wallet wallet = ProcessData.processWalletData(((Map<String, Map<String, Object>>) ((ArrayList) responseData.get("credit")).get(0)).get(s));
							memberWallet.add(wallet);
						}
					}

					// The server's wallets replace the earlier list and are stored back under
					// "creditWallet", so the completion fragment receives them in the same Bundle.
					this.creditList = memberWallet;

					bundle.putSerializable("creditWallet", creditList);

					// String.valueOf turns a missing key into the text "null" instead of failing.
					bundle.putString("invoiceID", String.valueOf(responseData.get("invoiceID")));
					bundle.putString("memberID", String.valueOf(responseData.get("memberID")));

					((MainActivity) getActivity()).callFragment("Registration Completion", bundle);
				}

			} else {
				// On any status other than "ok", the screen is popped and the previous fragment is
				// shown again.
				if (getActivity() != null)
					getActivity().getSupportFragmentManager().popBackStack();
			}
			break;
		}

		// Runs for every function name and status, so the loading dialog closes and isProcessing
		// is cleared even after the back-stack pop.
		if (getActivity() != null)
			((MainActivity) getActivity()).dismissLoadingDialog();
		isProcessing = false;
	}

	/**
	 * Builds the request from the Bundle, not from the TextViews, except for the placement
	 * position. That position is mapped from its displayed text back to a code: 1 if it matches
	 * the language text for key M00147, 2 if it matches M00148, and 0 otherwise.
	 */
	public void confirmRegistration() {
		int placementPositionLocal = 0;
		if (placementPosition.getText().toString().equals(application.languageParser.getText("M00147"))) {
			placementPositionLocal = 1;
		} else if (placementPosition.getText().toString().equals(application.languageParser.getText("M00148"))) {
			placementPositionLocal = 2;
		}
		
		String dateOfBirth = "";
		// "dateOfBirth" must be present in the Bundle; an empty value is sent as an empty string.
		// A non-empty value must split into three parts on '/', or dobArray[2] throws.
		if (!bundle.getString("dateOfBirth").isEmpty()) {
			// dd/MM/yyyy -> yyyy-MM-dd
			String[] dobArray = bundle.getString("dateOfBirth").split("/");
			dateOfBirth = dobArray[2] + "-" + dobArray[1] + "-" + dobArray[0];
		}

		// requestField and requestValue are paired by position; each has 26 entries, so any
		// addition or reordering must change both arrays in the same place.
		String[] requestField = { "fullname", "username", "password", "confirmPassword", "transactionPassword", "confirmTransactionPassword", "nric", "dateOfBirth", "countryID", "country", "stateID", "state",
				"cityID", "city", "countyID", "county", "address", "postcode", "phone", "email", "sponsorUsername", "placementUsername", "placementPosition", "registerMethod", "packageID",
				"userTransactionPassword" };
		String[] requestValue = { bundle.getString("fullname"), bundle.getString("username"), bundle.getString("password"), bundle.getString("confirmPassword"), bundle.getString("transactionPassword"),
				bundle.getString("confirmTransactionPassword"), bundle.getString("nric"), dateOfBirth, String.valueOf(bundle.getLong("countryID")), ((Country) bundle.getSerializable("country")).getName(),
				String.valueOf(bundle.getLong("stateID")), bundle.getString("state"), String.valueOf(bundle.getLong("cityID")), bundle.getString("city"), String.valueOf(bundle.getLong("countyID")),
				bundle.getString("county"), bundle.getString("address"), bundle.getString("postcode"), bundle.getString("phone"), bundle.getString("email"), bundle.getString("sponsorUsername"),
				bundle.getString("placementUsername"), String.valueOf(placementPositionLocal), bundle.getString("registerMethod"), String.valueOf(packageObj.getID()), bundle.getString("userTransactionPassword") };

		// The arrays are copied into ArrayLists because Arrays.asList gives a fixed-size list, and
		// the credit pairs still need to be appended.
		ArrayList<String> fieldsArrList = new ArrayList<String>(Arrays.asList(requestField));
		ArrayList<String> valuesArrList = new ArrayList<String>(Arrays.asList(requestValue));

		int index = 0;
		// Each credit entry adds two pairs under bracketed keys. With two credit types, the
		// request gains credit[0][creditType], credit[0][amount], credit[1][creditType] and
		// credit[1][amount], each holding that key or its amount string.
		for (String key : creditMap.keySet()) {
			fieldsArrList.add("credit" + "[" + index + "]" + "[creditType]");
			valuesArrList.add(key);

			fieldsArrList.add("credit" + "[" + index + "]" + "[amount]");
			valuesArrList.add(creditMap.get(key));
			index++;
		}

		// Turned back into arrays for callWebservice, which is passed null extras. The reply
		// arrives in handleWebserviceCallBack under the same function name.
		String[] fieldsArray = fieldsArrList.toArray(new String[fieldsArrList.size()]);
		String[] valuesArray = valuesArrList.toArray(new String[valuesArrList.size()]);

		((MainActivity) getActivity()).callWebservice("memberRegistrationMemberConfirmation", fieldsArray, valuesArray, null);
	}
}
