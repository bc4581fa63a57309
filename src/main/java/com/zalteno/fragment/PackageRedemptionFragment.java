/*
 * Shows a package redemption screen: the redemption rows, the wallet balance and the total passed
 * in as fragment arguments, plus a bank-account spinner filled from a web service reply.
 * onViewCreated draws the rows and, while no accounts are loaded, asks MainActivity to call
 * "clientBalance". handleWebserviceCallBack takes replies by service name: it fills the spinner
 * lists, or it adds the chosen account and password to the argument bundle and opens the
 * confirmation fragment. The Next menu item runs packageWithdraw, which checks the inputs and
 * sends "getMemberWithdrawPackageConfirmation". isProcessing blocks overlapping requests, and
 * isNextPageClicked blocks opening the confirmation screen twice.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.BankAccount;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.PackageRedemption;
import com.zalteno.model.Wallet;
import com.zalteno.util.DateTimeFormatting;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class PackageRedemptionFragment extends Fragment {
	private String tag = this.getClass().getSimpleName();
	private ZalteNoApplication application;
	private NetworkConnection nc = NetworkConnection.getInstance();
	private LinearLayout portfolioList;
	private TextView balance;
	private TextView redemptionAmount;
	private TextView country;
	private Spinner bank;
	private EditText transactionPassword;
	private TextView accountNo, accountHolderName;
	private TextView province, branch;
	private ArrayAdapter<String> bankArrayAdapter;
	/**
	 * bankAccountNameList backs the spinner and keeps a placeholder at index 0, while
	 * bankAccountList holds only accounts, so spinner position p maps to bankAccountList index p -
	 * 1 (position 2 reads index 1).
	 */
	private ArrayList<String> bankAccountNameList = new ArrayList<>();
	private ArrayList<BankAccount> bankAccountList = new ArrayList<>();
	private ArrayList<PackageRedemption> packageRedemptionsItems = new ArrayList<>();
	private Bundle bundle;
	/**
	 * Last account picked in the spinner, set only for positions above 0 and read by
	 * packageWithdraw when it builds the request.
	 */
	private BankAccount bankAccount;
	/**
	 * True while a web service request from this fragment is pending; packageWithdraw and the
	 * first load skip new requests while it is set.
	 */
	public boolean isProcessing = false;
	/**
	 * Set once the confirmation fragment has been opened, so a repeated confirmation reply does
	 * not push it a second time.
	 */
	public boolean isNextPageClicked = false;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");
		// Kept in a field because later methods read languageParser and profile from it; the
		// fragment must be attached here or getActivity() returns null.
		application = (ZalteNoApplication) getActivity().getApplication();
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.fragment_package_redemption, container, false);

		application.setCurrentViewFragment("Package Redemption");
		((MainActivity) getActivity()).getSupportActionBar().show();
		((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M01142"));
		((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
		((MainActivity) getActivity()).invalidateOptionsMenu();

		return rootView;
	}


	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		((TextView) v.findViewById(R.id.display)).setText(application.languageParser.getText("M00186"));
		((TextView) v.findViewById(R.id.tv_redemption_amount)).setText(application.languageParser.getText("M01143"));
		((TextView) v.findViewById(R.id.tv_country)).setText(application.languageParser.getText("M00206"));
		((TextView) v.findViewById(R.id.tv_bank)).setText(application.languageParser.getText("M00207") + "*");
		((TextView) v.findViewById(R.id.tv_account_number)).setText(application.languageParser.getText("M00208"));
		((TextView) v.findViewById(R.id.tv_account_holder_name)).setText(application.languageParser.getText("M00209"));
		((TextView) v.findViewById(R.id.tv_province)).setText(application.languageParser.getText("M00624"));
		((TextView) v.findViewById(R.id.tv_branch)).setText(application.languageParser.getText("M00735"));
		((TextView) v.findViewById(R.id.tv_transaction_password)).setText(application.languageParser.getText("M00074") + "*");
		((TextView) v.findViewById(R.id.transaction_password)).setHint(application.languageParser.getText("M00074"));

		portfolioList = (LinearLayout) v.findViewById(R.id.portfolio_list);
		balance = (TextView) v.findViewById(R.id.balance);
		redemptionAmount = (TextView) v.findViewById(R.id.redemption_amount);
		country = (TextView) v.findViewById(R.id.country);
		bank = (Spinner) v.findViewById(R.id.bank);
		accountNo = (TextView) v.findViewById(R.id.account_number);
		accountHolderName = (TextView) v.findViewById(R.id.account_holder_name);
		province = (TextView) v.findViewById(R.id.province);
		branch = (TextView) v.findViewById(R.id.branch);
		transactionPassword = (EditText) v.findViewById(R.id.transaction_password);


		// The arguments must hold a "packageRedemption" list, a "wallet" Wallet and a
		// "grandTotalBV" double; this same Bundle is later extended and handed to the confirmation
		// fragment.
		bundle = getArguments();
		packageRedemptionsItems = (ArrayList<PackageRedemption>) bundle.getSerializable("packageRedemption");

		// Clearing first keeps rows from doubling when the view is created again.
		portfolioList.removeAllViewsInLayout();
		for (int i = 0; i < packageRedemptionsItems.size(); i++) {
			// Inflated without a parent; addView below attaches each row to portfolioList.
			View rowView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_portfolio_redemption, null, false);

			((TextView) rowView.findViewById(R.id.tvEntryDate)).setText(application.languageParser.getText("M00436"));
			((TextView) rowView.findViewById(R.id.tvRedemptionAmount)).setText(application.languageParser.getText("M01143"));
			((TextView) rowView.findViewById(R.id.tvAdminCharges)).setText(application.languageParser.getText("M00581"));
			((TextView) rowView.findViewById(R.id.tvAmountReceivable)).setText(application.languageParser.getText("M01201"));

			TextView portfolioPackage = (TextView) rowView.findViewById(R.id.portfolioPackage);
			TextView portfolioEntryDate = (TextView) rowView.findViewById(R.id.portfolioEntryDate);
			TextView portfolioRedemptionAmount = (TextView) rowView.findViewById(R.id.portfolioRedemptionAmount);
			TextView portfolioAdminCharges = (TextView) rowView.findViewById(R.id.portfolioAdminCharges);
			TextView portfolioAmountReceivable = (TextView) rowView.findViewById(R.id.portfolioAmountReceivable);
			View divider = rowView.findViewById(R.id.divider);

			portfolioPackage.setText(packageRedemptionsItems.get(i).getPackageDisplay());
			portfolioEntryDate.setText(DateTimeFormatting.timestampToDateTime(packageRedemptionsItems.get(i).getCreatedOn()));
			portfolioRedemptionAmount.setText("$ " + General.numberFormat(packageRedemptionsItems.get(i).getCurrentBonusValue(), true, 2));
			portfolioAdminCharges.setText("$ " + General.numberFormat(packageRedemptionsItems.get(i).getAdminFee(), true, 2));
			portfolioAmountReceivable.setText("$ " + General.numberFormat(packageRedemptionsItems.get(i).getReceivableAmount(), true, 2));
			// The divider is hidden only under the last row: with 3 items, rows 0 and 1 show it
			// and row 2 does not.
			if (i == packageRedemptionsItems.size() - 1) {
				divider.setVisibility(View.GONE);
			} else {
				divider.setVisibility(View.VISIBLE);
			}
			portfolioList.addView(rowView);
		}

		balance.setText("$ " + General.numberFormat(((Wallet) bundle.getSerializable("wallet")).getBalance(), true, 2));
		// Shown with arguments true, 2; packageWithdraw sends the same value through numberFormat
		// with false, 0.
		redemptionAmount.setText("$ " + General.numberFormat(bundle.getDouble("grandTotalBV"), true, 2));
		country.setText(application.profile.country.getDisplay());

		// The adapter wraps bankAccountNameList itself, so the callback can refill that list and
		// then call notifyDataSetChanged.
		bankArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_search, bankAccountNameList);
		bankArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_search);
		bank.setAdapter(bankArrayAdapter);

		// Accounts are requested only once per fragment instance: if bankAccountList already has
		// entries, a recreated view reuses them.
		if (!isProcessing && bankAccountList.size() == 0 && getActivity() != null) {
			isProcessing = true;
			((MainActivity) getActivity()).displayLoadingDialog();
			// keys and value are parallel arrays; index i of one pairs with index i of the other,
			// so the wallet name goes with the credit type key.
			String[] keys = {"creditTypeAry[0][creditType]", "getCountry", "getBank"};
			String[] value = {((Wallet) bundle.getSerializable("wallet")).getName(), "1", "1"};
			((MainActivity) getActivity()).callWebservice("clientBalance", keys, value, null);
		}

		bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the placeholder; higher positions shift down by one to index
				// bankAccountList.
				if (position > 0) {
					accountNo.setText(String.valueOf(bankAccountList.get(position - 1).getAccountNo()));
					accountHolderName.setText(String.valueOf(bankAccountList.get(position - 1).getAccountHolder()));
					province.setText(String.valueOf(bankAccountList.get(position - 1).getProvince()));
					branch.setText(String.valueOf(bankAccountList.get(position - 1).getBranch()));
					bankAccount = bankAccountList.get(position - 1);
				} else {
					accountNo.setText("");
					accountHolderName.setText("");
					province.setText("");
					branch.setText("");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		isProcessing = false;
		// Cleared so that after returning to this view a new confirmation reply can open the next
		// screen again.
		isNextPageClicked = false;

		// Run over the whole view tree so a touch anywhere outside an EditText hides the keyboard.
		setupUI(v);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(tag, "onCreateOptionsMenu()");
		inflater.inflate(R.menu.fragment_package_redemption, menu);
		MenuItem menuItem;

		menuItem = menu.findItem(R.id.next);
		menuItem.setTitle(application.languageParser.getText("M00184"));

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(tag, "onOptionsItemSelected()");

		switch (item.getItemId()) {
			case R.id.next:
				packageWithdraw();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Each listener returns false, so the touch still reaches the view's normal handling after the
	 * keyboard is hidden.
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

		//If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	/**
	 * Needs an attached fragment, since both branches call getActivity().
	 */
	public void hideSoftKeyboard() {
		View view = getActivity().getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			view.clearFocus();
		} else {
			// With no focused view the keyboard is hidden using the window token of the
			// activity's decor view.
			imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/**
	 * name selects the request the reply belongs to; info.getData() is read once up front for both
	 * cases.
	 */
	public void handleWebserviceCallBack(String name, CurlResponse info, Bundle arg) {
		final Map<String, Object> data = info.getData();

		switch (name) {
			case "clientBalance":
				Log.d(tag, "clientBalance");
				// Both lists are emptied together and the placeholder re-added at index 0, so
				// repeated replies keep them the same length apart by one.
				bankAccountNameList.clear();
				bankAccountList.clear();

				bankAccountNameList.add(application.languageParser.getText("M00626"));

				// A missing "bank" entry or an empty string leaves only the placeholder in the
				// spinner.
				if (data.get("bank") != null && !data.get("bank").equals("")) {
					// The reply's first list element is a map keyed by account; each value is a
					// map with "bankName" and the fields ProcessData reads.
					int totalClientBalance = ((Map<String, Object>) ((ArrayList<Object>) data.get("bank")).get(0)).keySet().size();
					if (totalClientBalance != 0) {
						// The key order of this map sets the spinner order, and each key appends
						// to both lists, keeping them in step.
						for (String key : ((Map<String, Object>) ((ArrayList<Object>) data.get("bank")).get(0)).keySet()) {
							String bankName = ((Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) data.get("bank")).get(0)).get(key)).get("bankName").toString();
							BankAccount bankAccount = ProcessData.processBankAccountData((Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) data.get("bank")).get(0)).get(key));
							bankAccountNameList.add(bankName);
							bankAccountList.add(bankAccount);
						}
					}
				}

				// Redraws the spinner from the refilled list.
				bankArrayAdapter.notifyDataSetChanged();
				break;
			case "getMemberWithdrawPackageConfirmation":
				// Both checks keep a reply arriving after detach, or a second reply, from opening
				// the confirmation screen.
				if (getActivity() != null && !isNextPageClicked) {
					isNextPageClicked = true;
					// Reads the account again from the current spinner position rather than from
					// the bankAccount field.
					bundle.putSerializable("bankAccount", bankAccountList.get(bank.getSelectedItemPosition() - 1));
					bundle.putString("transactionPassword", transactionPassword.getText().toString());
					((MainActivity) getActivity()).callFragment("Package Redemption Confirmation", bundle);
				}
				break;
		}

		// Cleared for every reply, including names that match neither case, so the next request
		// can go out.
		isProcessing = false;

		if (getActivity() != null) {
			((MainActivity) getActivity()).dismissLoadingDialog();
		}
	}

	/**
	 * Called from the Next menu item; the keyboard is hidden before any dialog appears.
	 */
	public void packageWithdraw() {
		hideSoftKeyboard();
		if (!isProcessing && getActivity() != null) {
			// Position 0 of the spinner is always the placeholder added in the "clientBalance"
			// callback, so it means no bank is chosen. An empty spinner reports -1, which also
			// means no bank is chosen. This check must stay first because the request below reads
			// the bankAccount field, which only onItemSelected sets for positions above 0.
			if (bank.getSelectedItemPosition() <= 0) {
				((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("M00626"), null);
			} else if (transactionPassword.getText().toString().trim().equals("")) {
				((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00005"), null);
			} else {
				// Set before the call so further Next taps are ignored until
				// handleWebserviceCallBack clears it.
				isProcessing = true;
				((MainActivity) getActivity()).displayLoadingDialog();
				// Parallel to value below; the amount is the arguments' "grandTotalBV" and the
				// bank fields come from the account picked in the spinner.
				String[] keys = {"creditType", "amount", "countryID", "bankID", "bankAccountNo", "bankAccountName", "bankCode", "transactionPassword"};
				String[] value = {((Wallet) bundle.getSerializable("wallet")).getName(), General.numberFormat(bundle.getDouble("grandTotalBV"), false, 0), String.valueOf(bankAccount.getCountryID()), String.valueOf(bankAccount.getBankID()), String.valueOf(bankAccount.getAccountNo()), bankAccount.getAccountHolder(), bankAccount.getSwiftCode(), transactionPassword.getText().toString()};
				((MainActivity) getActivity()).callWebservice("getMemberWithdrawPackageConfirmation", keys, value, null);
			}
		}
	}
}
