/*
 * Shows the result of a finished wallet withdrawal, built only from the fragment's arguments: the
 * wallet balance, the amount, the charges, and either a bank account or a crypto address.
 * onCreateView sets up MainActivity's action bar with up navigation off. onViewCreated then fills
 * labels from languageParser and values from the arguments, wires two navigation links and
 * dismisses the activity's loading dialog. Both links share isNextPageClicked, so only the first
 * tap navigates. No request is sent from here.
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
import com.zalteno.model.BankAccount;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Wallet;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;


public class WalletWithdrawalCompletionFragment extends Fragment {
	private String tag = this.getClass().getSimpleName();
	
	//connection
	private NetworkConnection networkConnection = NetworkConnection.getInstance();
	
	//Application
	private ZalteNoApplication application;
	
	//common variables
	public boolean isProcessing = false;
	
	//xml variables
	private LinearLayout bankInfoLayout;
	//bundle
	private Bundle bundle;
	//prevent relaunch
	public boolean isNextPageClicked = false;
	
	/**
	 * Runs before onViewCreated, so the application field set here is ready there.
	 * invalidateOptionsMenu makes the activity rebuild its menu, which calls this fragment's
	 * onCreateOptionsMenu because setHasOptionsMenu(true) was set first.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");
		// The fragment must be attached to MainActivity with a ZalteNoApplication here, or these
		// casts throw.
		application = (ZalteNoApplication) getActivity().getApplication();
		
		//inflate menu item in this fragment
		setHasOptionsMenu(true);
		
		View view = inflater.inflate(R.layout.fragment_wallet_withdrawal_completion, container, false);
		
		// Screen names use the same strings that callFragment takes; the confirmation screen opens
		// this one with "Wallet Withdrawal Completion".
		application.setCurrentViewFragment("Wallet Withdrawal Completion");
		
		((MainActivity)getActivity()).getSupportActionBar().show();
		((MainActivity)getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00029"));
		((MainActivity)getActivity()).dbLogo.setVisibility(View.GONE);
		((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		((MainActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
		((MainActivity)getActivity()).invalidateOptionsMenu();
		
		return view;
	}
	
	/**
	 * Needs these arguments: wallet (a Wallet), amount (a string), adminCharges and receivedAmount
	 * (doubles) and a non-null creditType, or equals throws. A bank payout also needs bankAccount.
	 * The confirmation screen passes its own arguments here after it updates the wallet balance
	 * from the server reply.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		//set text here
		((TextView)view.findViewById(R.id.message)).setText(application.languageParser.getText("M00211"));
		((TextView)view.findViewById(R.id.tv_balance)).setText(application.languageParser.getText("M00195"));
		((TextView)view.findViewById(R.id.tv_withdrawal_amount)).setText(application.languageParser.getText("M00205"));
		((TextView)view.findViewById(R.id.tv_country)).setText(application.languageParser.getText("M00206"));
		((TextView)view.findViewById(R.id.tv_bank)).setText(application.languageParser.getText("M00207") + " / " +  application.languageParser.getText("M01285"));
		((TextView)view.findViewById(R.id.tv_account_number)).setText(application.languageParser.getText("M00696"));
		((TextView)view.findViewById(R.id.tv_account_holder_name)).setText(application.languageParser.getText("M00209"));
		((TextView)view.findViewById(R.id.tv_province)).setText(application.languageParser.getText("M00735"));
		((TextView)view.findViewById(R.id.tv_branch)).setText(application.languageParser.getText("M00695"));
		((TextView)view.findViewById(R.id.tv_bitcoin_address)).setText(application.languageParser.getText("M01294"));
		((TextView)view.findViewById(R.id.make_new_withdrawal)).setText(application.languageParser.getText("M00212"));
		((TextView)view.findViewById(R.id.back_to_dashboard)).setText(application.languageParser.getText("M00918"));
		((TextView)view.findViewById(R.id.tv_admin_charges)).setText(application.languageParser.getText("M00827"));
		((TextView)view.findViewById(R.id.tv_received_amount)).setText(application.languageParser.getText("M00587"));
		
		//get view
		TextView tvWithdrawalAmount = (TextView)view.findViewById(R.id.withdrawal_amount);
		TextView tvBalance = (TextView)view.findViewById(R.id.balance);
		TextView tvCountry = (TextView)view.findViewById(R.id.country);
		TextView tvBank = (TextView)view.findViewById(R.id.bank);
		LinearLayout bankAccountDetailsLayout = (LinearLayout)view.findViewById(R.id.bank_account_details_layout);
		TextView tvAccountNo = (TextView)view.findViewById(R.id.account_number);
		TextView tvAccountHolderName = (TextView)view.findViewById(R.id.account_holder_name);
		TextView tvProvince = (TextView)view.findViewById(R.id.province);
		TextView tvBranch = (TextView)view.findViewById(R.id.branch);
		LinearLayout bitcoinAddressLayout = (LinearLayout)view.findViewById(R.id.bitcoin_address_layout);
		TextView tvBitcoinAddress = (TextView)view.findViewById(R.id.bitcoin_address);
		TextView tvMakeNewWithdrawal = (TextView)view.findViewById(R.id.make_new_withdrawal);
		TextView tvBackToDashboard= (TextView)view.findViewById(R.id.back_to_dashboard);
		bankInfoLayout= (LinearLayout)view.findViewById(R.id.bank_info_layout);
		TextView tvAdminCharges = (TextView)view.findViewById(R.id.admin_charges);
		TextView tvReceivedAmount = (TextView)view.findViewById(R.id.received_amount);
		
		//get bundle
		bundle = getArguments();
		
		//set value here
		tvBalance.setText("$ " + General.numberFormat(((Wallet)bundle.getSerializable("wallet")).getBalance(), true, 2));
		// The amount is shown exactly as passed. The two charge figures use Double's default text,
		// so 10.0 shows as "10.0", without the "$ " prefix and General.numberFormat call the
		// balance gets.
		tvWithdrawalAmount.setText(bundle.getString("amount"));
		tvCountry.setText(application.profile.getCountryDisplay());
		tvAdminCharges.setText(String.valueOf(bundle.getDouble("adminCharges")));
		tvReceivedAmount.setText(String.valueOf(bundle.getDouble("receivedAmount")));
		// Three cases: a non-bitcoinCash credit with a bitcoinAddress argument shows only the
		// address. One without an address shows the bank account, which must then be present.
		// bitcoinCash always shows the address field.
		if(!bundle.getString("creditType").equals("bitcoinCash")){
			if(bundle.getString("bitcoinAddress") != null){
				bankInfoLayout.setVisibility(View.GONE);
				bitcoinAddressLayout.setVisibility(View.VISIBLE);
				tvBitcoinAddress.setText(bundle.getString("bitcoinAddress"));
			}else{
				bankInfoLayout.setVisibility(View.VISIBLE);
				BankAccount bankAccount = (BankAccount)bundle.getSerializable("bankAccount");
				tvBank.setText(bankAccount.getBankName());
				bankAccountDetailsLayout.setVisibility(View.VISIBLE);
				tvAccountNo.setText(String.valueOf(bankAccount.getAccountNo()));
				tvAccountHolderName.setText(bankAccount.getAccountHolder());
				tvProvince.setText(bankAccount.getProvince());
				tvBranch.setText(bankAccount.getBranch());
				bitcoinAddressLayout.setVisibility(View.GONE);
				tvBitcoinAddress.setText("");
			}
		}else{
			bankInfoLayout.setVisibility(View.GONE);
			bitcoinAddressLayout.setVisibility(View.VISIBLE);
			tvBitcoinAddress.setText(bundle.getString("bitcoinAddress"));
		}
		
		//////////////
		// Button/////
		//////////////
		tvMakeNewWithdrawal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The flag is set before callFragment, so a second tap during the switch does
				// nothing. Only the wallet is carried over, so the new withdrawal starts without
				// the old amount, charges or payout details.
				if(!isNextPageClicked && getActivity() != null) {
					isNextPageClicked = true;
					Bundle inBundle = new Bundle();
					inBundle.putSerializable("wallet", bundle.getSerializable("wallet"));
					
					//open a new withdrawal
					((MainActivity)getActivity()).callFragment("Wallet Withdrawal", inBundle);
				}
			}
		});
		
		tvBackToDashboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same single-use guard as the other link; the dashboard opens with no arguments.
				if(!isNextPageClicked){
					if(getActivity() != null) {
						isNextPageClicked = true;
						Log.d("entered", "dashboard");
						//back to dashboard
						((MainActivity)getActivity()).callFragment("Dashboard", null);
					}
				}
			}
		});
		
		///////////////
		////Others////
		//////////////
		
		//reset state
		isProcessing = false;
		//prevent relaunch
		isNextPageClicked = false;
		
		// When the fragment is detached, getActivity() is null and the dialog is left alone.
		if(getActivity() != null)
			((MainActivity)getActivity()).dismissLoadingDialog();
	}

	/**
	 * Adds no menu items of its own, so this screen puts nothing in the action bar menu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(tag, "onCreateOptionsMenu()");
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(tag, "onOptionsItemSelected()");
		
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * No function name is handled here. Every callback only clears isProcessing and the dialog.
	 */
	public void handleWebserviceCallBack(String functionName, CurlResponse response, Bundle params) {
		// A switch on a String throws NullPointerException when the value is null, so callers must
		// pass a name even though no case matches.
		switch(functionName) {
			default:
				break;
		}
		
		isProcessing = false;
		if(getActivity() != null)
			((MainActivity)getActivity()).dismissLoadingDialog();
	}
}
