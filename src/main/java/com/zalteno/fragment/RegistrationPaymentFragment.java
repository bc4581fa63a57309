/*
 * Collects how much of each credit wallet the user pays toward a registration package, checks
 * those amounts and a transaction password, and sends the whole registration to the webservice.
 * onViewCreated reads the package and the wallet list from the fragment arguments, inflates one
 * amount row per wallet and keys each row's EditText by credit type in creditMap. The Next menu
 * item calls verifyPayment, which checks every row, builds parallel field and value arrays from
 * the arguments bundle plus the credit rows, and sets isProcessing before asking the activity to
 * call the webservice. The activity passes the reply to handleWebserviceCallBack, which writes the
 * chosen amounts into that same bundle and, on status "ok", opens the confirmation screen with it.
 */
package com.zalteno.fragment;

import android.app.Activity;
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
import android.widget.EditText;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class RegistrationPaymentFragment extends Fragment {

	/** Instance of the application class, hold all the data during the session **/
	private ZalteNoApplication application;

	/** Tag for logging **/
	private String tag = this.getClass().getSimpleName();

	/** Utility class for Internet connecting checking **/
	private NetworkConnection networkConnection = NetworkConnection.getInstance();

	private TextView grand_total;
	private EditText transactionPassword;
	private LinearLayout creditLayout;

	private PackageDB packageObj;
	private Bundle bundle;
	private ArrayList<Wallet> creditList;
	/**
	 * Keyed by credit type in the order the wallets are added. LinkedHashMap iteration follows
	 * insertion order, so walking the keys lines up with creditList positions, which verifyPayment
	 * relies on when it reads creditList.get(i) alongside each key.
	 */
	private LinkedHashMap<String, EditText> creditMap;


	/** Flags **/
	public boolean isProcessing = false;
	public boolean isNextPageClicked = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");
    	application = (ZalteNoApplication) this.getActivity().getApplication();
		// Has option menu
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_registration_payment, container, false);
		application.setCurrentViewFragment("Registration Payment");

		((MainActivity)getActivity()).getSupportActionBar().show();
		((MainActivity)getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00046"));
        ((MainActivity)getActivity()).dbLogo.setVisibility(View.GONE);

		((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

		((MainActivity)getActivity()).invalidateOptionsMenu();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		((TextView) view.findViewById(R.id.tv_grand_total)).setText(application.languageParser.getText("M00491"));
		((TextView) view.findViewById(R.id.tv_transaction_password)).setText(application.languageParser.getText("M00306"));
		((TextView) view.findViewById(R.id.transaction_password)).setHint(application.languageParser.getText("M00306"));


		creditLayout = (LinearLayout) view.findViewById(R.id.credit_container);

		grand_total = (TextView) view.findViewById(R.id.grand_total);
		transactionPassword = (EditText) view.findViewById(R.id.transaction_password);

		creditList = new ArrayList<Wallet>();
		creditMap = new LinkedHashMap<String,EditText>();

		// The arguments bundle is kept as a field because verifyPayment reads the registration
		// details from it, and the webservice callback adds payment data to it before forwarding
		// it to the next screen.
		bundle = this.getArguments();
		if(bundle != null){
			packageObj = (PackageDB) bundle.getSerializable("package");
			creditList = (ArrayList<Wallet>) bundle.getSerializable("creditWallet");
		}

		grand_total.setText("$ " + General.numberFormat(packageObj.getPrice(), true, 0));

		if(creditList != null){
			for(Wallet wallet: creditList){
				// One row per wallet, inflated without a parent and then appended to creditLayout,
				// so the rows appear in creditList order.
				View paymentLayout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_registration_payment, null, false);
				((TextView) paymentLayout.findViewById(R.id.tv_amount_to_pay)).setText(application.languageParser.getText("M00084"));
				((TextView) paymentLayout.findViewById(R.id.amount)).setHint(application.languageParser.getText("M00759"));

				TextView balance = (TextView) paymentLayout.findViewById(R.id.balance);
				EditText etAmount = (EditText) paymentLayout.findViewById(R.id.amount);
				TextView details = (TextView) paymentLayout.findViewById(R.id.detail);	
				LinearLayout details_layout =  (LinearLayout) paymentLayout.findViewById(R.id.details_layout);
				// The min/max detail text is still filled in below, but its container starts
				// hidden.
				details_layout.setVisibility(View.GONE);

				balance.setText(wallet.getWalletDisplay() + " ($ " + General.numberFormat(wallet.getBalance(), true, 0) + ")" );
				details.setText("*"+application.languageParser.getText("M00155")+": "+General.numberFormat(wallet.getMinCredit(), true, 0) 
						+ ", "+application.languageParser.getText("M00156")+": "+General.numberFormat(wallet.getMaxCredit(), true, 0));

				// Only the EditText is kept; verifyPayment and the callback read each amount back
				// through this map.
				creditMap.put(wallet.getCreditType(),etAmount);
				creditLayout.addView(paymentLayout);
			}
		}

		// Both flags are reset whenever the view is rebuilt, so returning to this screen allows a
		// new submission.
		isProcessing = false;
		isNextPageClicked = false;

		// Runs after the wallet rows are added, so the inflated rows also get the keyboard-hiding
		// touch listener.
		setupUI(view);
	}
	
	/** Create the option menu **/
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(tag, "onCreateOptionsMenu()");
		inflater.inflate(R.menu.fragment_registration_payment, menu);

		MenuItem next = menu.findItem(R.id.next);
		next.setTitle(application.languageParser.getText("M00151"));

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(tag, "onOptionsItemSelected()");
		switch (item.getItemId()) {
		case R.id.next:
			verifyPayment();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Walks the view tree recursively and attaches a listener to every view that is not an
	 * EditText, so touching anywhere outside a text field hides the keyboard.
	 */
	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if(!(view instanceof EditText)) {

			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard();
					// Returning false leaves the touch unconsumed, so the view's normal handling
					// such as clicks and scrolling still runs.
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

	public void hideSoftKeyboard() {

		View view = this.getActivity().getCurrentFocus();
		InputMethodManager inputMethodManager =(InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

		if(view != null) {

			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			view.clearFocus();

		} else {
			// With no focused view, the window token of the activity's decor view is used instead.
			inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/** 
	 * Handling of webservice callback from main activity 
	 * @param command
	 * @param curlResponse
	 * @param extras
	 */
	public void handleWebserviceCallBack(String command, CurlResponse curlResponse, Bundle extras) {
		switch(command){
			case "memberRegistrationMemberVerification":
				Log.d(tag, "memberRegistrationMemberVerification");

				// Blank rows are set to "0" again before the amounts are collected, so every
				// credit type carries numeric text into the bundle.
				for(String creditType: creditMap.keySet()){
					if(creditMap.get(creditType).getText().toString().equals("")){
						creditMap.get(creditType).setText("0");
					}
				}

				// These values are stored even when the status is not "ok"; only the move to the
				// confirmation screen depends on the status.
				bundle.putSerializable("creditWallet", creditList);
				bundle.putSerializable("creditUsed", General.amounts(creditMap));
				bundle.putString("userTransactionPassword", transactionPassword.getText().toString());

				if (curlResponse.getStatus().equals("ok")) {
					((MainActivity) getActivity()).callFragment("Registration Confirmation", bundle);
				}
				break;
			default:
				break;
		}
		// Cleared for every command and status, so the Next item works again after a failed
		// verification.
		isProcessing = false;
		if(getActivity() != null){
			((MainActivity) getActivity()).dismissLoadingDialog();
		}
	}

	/**
	 * Checks run in a fixed order: each credit row in map order, then the password. The first
	 * failure shows a dialog and returns without sending anything.
	 */
	public void verifyPayment() {
		hideSoftKeyboard();

		// The isProcessing guard keeps a second tap from sending another request while one is
		// still pending.
		if(getActivity() != null && !isProcessing){

			double totalAmount = 0;
			int i=0;
			for(String creditType: creditMap.keySet()){
				// A blank row counts as 0. With a minimum of 0 it passes; with a minimum of 10 it
				// fails with the E00038 message.
				if(creditMap.get(creditType).getText().toString().equals("")){
					creditMap.get(creditType).setText("0");
				}

				// Non-numeric text gets the same minimum-amount message as a value below the
				// minimum.
				if (!General.isNumber(creditMap.get(creditType).getText().toString())) {
					((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00038").replace("%%min%%", General.numberFormat(creditList.get(i).getMinCredit(), true, 2)).replace("%%wallet%%", creditList.get(i).getWalletDisplay()), null);
					return;
				}

				// Example with min 10 and max 100: "150" shows E00037 with the max filled in, "5"
				// shows E00038 with the min, and "50" passes and is added to the total.
				if(Double.parseDouble(creditMap.get(creditType).getText().toString()) > creditList.get(i).getMaxCredit()){
					((MainActivity) getActivity()).displayCommonDialog(
							null,
							application.languageParser.getText("E00037").replace("%%max%%", General.numberFormat(creditList.get(i).getMaxCredit(), true, 2)).replace("%%wallet%%", creditList.get(i).getWalletDisplay()),
							null
					);
					return;
				}

				if(Double.parseDouble(creditMap.get(creditType).getText().toString()) < creditList.get(i).getMinCredit()){
					((MainActivity) getActivity()).displayCommonDialog(
							null,
							application.languageParser.getText("E00038").replace("%%min%%", General.numberFormat(creditList.get(i).getMinCredit(), true, 2)).replace("%%wallet%%", creditList.get(i).getWalletDisplay()),
							null
					);
					return;
				}

				totalAmount = totalAmount + Double.parseDouble(creditMap.get(creditType).getText().toString());
				i++;
			}

			if(transactionPassword.getText().toString().trim().equals("")){
				((MainActivity) getActivity()).displayCommonDialog(
						null,
						application.languageParser.getText("E00005"),
						null
				);
				return;
			}

			int placementPositionLocal = 0;
			// The placement position text is compared with the localized texts for keys M00147 and
			// M00148, giving 1 or 2. Any other text sends 0.
			if(bundle.getString("placementPosition").toString().equals(application.languageParser.getText("M00147"))){
				placementPositionLocal = 1;
			}else if(bundle.getString("placementPosition").toString().equals(application.languageParser.getText("M00148"))){
				placementPositionLocal = 2;
			}

			String dateOfBirth = "";
			// The date is split on "/" and its three parts are reversed and joined with "-", so
			// A/B/C becomes C-B-A. An empty date is sent as an empty string.
			if(!bundle.getString("dateOfBirth").isEmpty()){
				String parts[] = bundle.getString("dateOfBirth").split("/");
				dateOfBirth = parts[2]+"-"+parts[1]+"-"+parts[0];
			}

			// fields and values are parallel arrays of 27 entries each; an entry added to one must
			// go at the same position in the other. The step value is sent as the fixed "2".
			String[] fields = new String[] {"fullname","username","password","confirmPassword","transactionPassword","confirmTransactionPassword","nric","dateOfBirth","countryID","country","stateID"
					,"state","cityID","city","countyID","county","address","postcode","phone","email","sponsorUsername","placementUsername","placementPosition","registerMethod","step","packageID","userTransactionPassword"};
			String[] values = new String[] {
					bundle.getString("fullname"),
					bundle.getString("username"),
					bundle.getString("password"),
					bundle.getString("confirmPassword"),
					bundle.getString("transactionPassword"),
					bundle.getString("confirmTransactionPassword"),
					bundle.getString("nric"),
					dateOfBirth,
					String.valueOf(bundle.getLong("countryID")),
					((Country)bundle.getSerializable("country")).getName(),
					String.valueOf(bundle.getLong("stateID")),
					bundle.getString("state"),
					String.valueOf(bundle.getLong("cityID")),
					bundle.getString("city"),
					String.valueOf(bundle.getLong("countyID")),
					bundle.getString("county"),
					bundle.getString("address"),
					bundle.getString("postcode"),
					bundle.getString("phone"),
					bundle.getString("email"),
					bundle.getString("sponsorUsername"),
					bundle.getString("placementUsername"),
					String.valueOf(placementPositionLocal),
					bundle.getString("registerMethod"),
					"2",
					String.valueOf(packageObj.getID()),
					transactionPassword.getText().toString()};

			// Arrays.asList returns a fixed-size list, so both are copied into ArrayLists before
			// the credit entries are appended.
			ArrayList<String> fieldsArrList = new ArrayList<String>(Arrays.asList(fields));

			ArrayList<String> valuesArrList = new ArrayList<String>(Arrays.asList(values));

			// Each credit row adds two indexed pairs. For example, two wallets add
			// credit[0][creditType], credit[0][amount], credit[1][creditType] and
			// credit[1][amount], for 31 fields in total.
			i=0;
			for(String creditType: creditMap.keySet()){
				fieldsArrList.add("credit["+i+"][creditType]");
				valuesArrList.add(creditType);
				fieldsArrList.add("credit["+i+"][amount]");
				valuesArrList.add(creditMap.get(creditType).getText().toString());
				i++;
			}

			String[] fields1 = fieldsArrList.toArray(new String[fieldsArrList.size()]);
			String[] values1 = valuesArrList.toArray(new String[valuesArrList.size()]);

			// Set just before the call. Only handleWebserviceCallBack clears it again.
			isProcessing = true;
			((MainActivity) getActivity()).callWebservice("memberRegistrationMemberVerification", fields1, values1, null);
		}
	}
}
