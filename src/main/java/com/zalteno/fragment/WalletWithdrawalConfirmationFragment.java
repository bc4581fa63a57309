/*
 * Shows a pending withdrawal for review and sends it to the server when the user picks the confirm
 * menu item. onViewCreated fills the view fields from the argument bundle. confirmWithdraw builds
 * one of three request shapes from that same bundle and passes them to MainActivity.callWebservice
 * under the name "adminWithdrawalConfirmation". handleWebserviceCallBack takes a reply of that
 * name: it updates the wallet balance in the bundle and passes the bundle on to the completion
 * screen. isProcessing is set by confirmWithdraw and cleared after each callback, so repeated
 * confirms are ignored in between.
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

import java.util.ArrayList;
import java.util.Map;

public class WalletWithdrawalConfirmationFragment extends Fragment {
	private String tag = this.getClass().getSimpleName();
	
	//connection
	private NetworkConnection networkConnection = NetworkConnection.getInstance();
	
	//Application
	private ZalteNoApplication application;
	
	//common variables
	public boolean isProcessing = false;
	
	//xml variables
	private TextView balance;
	/**
	 * These view fields are null until onViewCreated assigns them.
	 */
	private TextView withdrawalAmount;
	private TextView country;
	private TextView bank;
	private LinearLayout bankAccountDetailsLayout;
	private TextView accountNo;
	private TextView accountHolderName;
	private TextView province;
	private TextView branch;
	private LinearLayout bitcoinAddressLayout;
	private TextView bitcoinAddress;
	private LinearLayout bankInfoLayout;
	private TextView adminCharges;
	private TextView receivedAmount;
	
	//bundle
	private Bundle bundle;
	//prevent relaunch
	public boolean isNextPageClicked = false;
	
	/**
	 * Unlike the completion screen, up navigation is turned on here, with the back drawable as its
	 * indicator.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");
		application = (ZalteNoApplication) getActivity().getApplication();
		
		//inflate menu item in this fragment
		setHasOptionsMenu(true);
		
		View view = inflater.inflate(R.layout.fragment_wallet_withdrawal_confirmation, container, false);
		
		application.setCurrentViewFragment("Wallet Withdrawal Confirmation");
		
		((MainActivity)getActivity()).getSupportActionBar().show();
		((MainActivity)getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00029"));
		((MainActivity)getActivity()).dbLogo.setVisibility(View.GONE);
		((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);		
		((MainActivity)getActivity()).invalidateOptionsMenu();
		
		return view;
	}
	
	/**
	 * Reads the same arguments as the completion screen. confirmWithdraw later also reads
	 * transactionPassword and, for bitcoinCash, portfolioID from this bundle, so the bundle must
	 * carry them too.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		//set text here
		((TextView)view.findViewById(R.id.tv_balance)).setText(application.languageParser.getText("M00312"));
		((TextView)view.findViewById(R.id.tv_withdrawal_amount)).setText(application.languageParser.getText("M00205"));
		((TextView)view.findViewById(R.id.tv_country)).setText(application.languageParser.getText("M00206"));
		((TextView)view.findViewById(R.id.tv_bank)).setText(application.languageParser.getText("M00207"));
		((TextView)view.findViewById(R.id.tv_account_number)).setText(application.languageParser.getText("M00696"));
		((TextView)view.findViewById(R.id.tv_account_holder_name)).setText(application.languageParser.getText("M00209"));
		((TextView)view.findViewById(R.id.tv_province)).setText(application.languageParser.getText("M00735"));
		((TextView)view.findViewById(R.id.tv_branch)).setText(application.languageParser.getText("M00695"));
		((TextView)view.findViewById(R.id.tv_bitcoin_address)).setText(application.languageParser.getText("M01294"));
		((TextView)view.findViewById(R.id.tv_admin_charges)).setText(application.languageParser.getText("M00827"));
		((TextView)view.findViewById(R.id.tv_received_amount)).setText(application.languageParser.getText("M00587"));
		
		//get view
		balance = (TextView)view.findViewById(R.id.balance);
		withdrawalAmount = (TextView)view.findViewById(R.id.withdrawal_amount);
		country = (TextView)view.findViewById(R.id.country);
		bank = (TextView)view.findViewById(R.id.bank);
		bankAccountDetailsLayout = (LinearLayout)view.findViewById(R.id.bank_account_details_layout);
		accountNo = (TextView)view.findViewById(R.id.account_number);
		accountHolderName = (TextView)view.findViewById(R.id.account_holder_name);
		province = (TextView)view.findViewById(R.id.province);
		branch = (TextView)view.findViewById(R.id.branch);
		bitcoinAddressLayout = (LinearLayout)view.findViewById(R.id.bitcoin_address_layout);
		bitcoinAddress = (TextView)view.findViewById(R.id.bitcoin_address);
		bankInfoLayout = (LinearLayout)view.findViewById(R.id.bank_info_layout);
		adminCharges = (TextView)view.findViewById(R.id.admin_charges);
		receivedAmount = (TextView)view.findViewById(R.id.received_amount);
		
		//get bundle
		bundle = getArguments();
		
		//set value here
		balance.setText("$ " + General.numberFormat(((Wallet)bundle.getSerializable("wallet")).getBalance(), true, 2));
		withdrawalAmount.setText(bundle.getString("amount"));
		country.setText(application.profile.getCountryDisplay());
		adminCharges.setText(String.valueOf(bundle.getDouble("adminCharges")));
		receivedAmount.setText(String.valueOf(bundle.getDouble("receivedAmount")));
			
		if(!bundle.getString("creditType").equals("bitcoinCash")){
			// For a non-bitcoinCash credit with an address, only bankAccountDetailsLayout is
			// hidden and bankInfoLayout keeps the visibility the layout gives it. The bitcoinCash
			// branch hides the whole bankInfoLayout.
			if(bundle.getString("bitcoinAddress") != null){
				bankAccountDetailsLayout.setVisibility(View.GONE);
				bitcoinAddressLayout.setVisibility(View.VISIBLE);
				bitcoinAddress.setText(bundle.getString("bitcoinAddress"));
			}else{
				// No address was passed, so bankAccount must be in the arguments, or getBankName
				// throws.
				bankInfoLayout.setVisibility(View.VISIBLE);
				BankAccount bankAccount = (BankAccount)bundle.getSerializable("bankAccount");
				bank.setText(bankAccount.getBankName());
				bankAccountDetailsLayout.setVisibility(View.VISIBLE);
				accountNo.setText(String.valueOf(bankAccount.getAccountNo()));
				accountHolderName.setText(bankAccount.getAccountHolder());
				province.setText(bankAccount.getProvince());
				branch.setText(bankAccount.getBranch());
				bitcoinAddressLayout.setVisibility(View.GONE);
				bitcoinAddress.setText("");
			}
		}else{
			bankInfoLayout.setVisibility(View.GONE);
			bitcoinAddressLayout.setVisibility(View.VISIBLE);
			bitcoinAddress.setText(bundle.getString("bitcoinAddress"));
		}
		
		///////////////
		////Others////
		//////////////
		
		//reset state
		isProcessing = false;
		//prevent relaunch
		isNextPageClicked = false;
	}

	/**
	 * Inflates the single confirm action and titles it from languageParser. It runs after
	 * onCreateView has set application.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(tag, "onCreateOptionsMenu()");
		
		inflater.inflate(R.menu.fragment_wallet_withdrawal_confirmation, menu);
		MenuItem confirm = 	menu.findItem(R.id.confirm);
		confirm.setTitle(application.languageParser.getText("M00192"));
	    
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(tag, "onOptionsItemSelected()");
		
		switch(item.getItemId()) {
			case R.id.confirm:
				confirmWithdraw();
				// Returning true marks the tap as handled, so it is not passed on.
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	public void handleWebserviceCallBack(String functionName, CurlResponse response, Bundle params) {
		// The data map is read before the switch, so every callback needs a non-null response.
		Map<String, Object> curlData = response.getData();
		
		switch(functionName) {
			case "adminWithdrawalConfirmation":
				// credit must be a list of maps, and only the first map is read. Example: if the
				// wallet is named "A" and the first entry is {creditType: "A", balance: "120.5"},
				// the balance becomes 120.5. If creditType differs, the old balance stays but the
				// screen still moves on.
				if(curlData.get("credit") != null && !curlData.get("credit").equals("")){
					Wallet temp =(Wallet)bundle.getSerializable("wallet");
					if(temp.getName().equals(((Map)((ArrayList)curlData.get("credit")).get(0)).get("creditType")))
						temp.setBalance((Double.parseDouble(((Map)((ArrayList)curlData.get("credit")).get(0)).get("balance").toString())));
					// The arguments bundle itself becomes the completion screen's arguments. It
					// still holds the amount, charges, payout details and transaction password.
					bundle.putSerializable("wallet", temp);
					((MainActivity)getActivity()).callFragment("Wallet Withdrawal Completion", bundle);
				}
				
				break;

			default:
				break;
		}
		
		// Cleared whether or not the reply led onward, so after a reply with no credit the user
		// can confirm again.
		isProcessing = false;
		if(getActivity() != null)
			((MainActivity)getActivity()).dismissLoadingDialog();
	}
	
	/**
	 * Setting isProcessing before the request makes repeated taps do nothing until
	 * handleWebserviceCallBack clears it. Each branch sends two parallel arrays in which field i
	 * names value i, so they must keep the same length and order. The creditType field always
	 * carries the wallet's name, not the creditType argument.
	 */
	public void confirmWithdraw() {
		if(getActivity() != null && !isProcessing) {
			isProcessing = true;
			if(!bundle.getString("creditType").equals("bitcoinCash")) {
				BankAccount bankAccount = (BankAccount)bundle.getSerializable("bankAccount");
				// The choice here rests on whether bankAccount is present, while onViewCreated
				// chooses on bitcoinAddress. Without a bank account, the bitcoinAddress argument
				// is sent.
				if(bundle.getSerializable("bankAccount") == null){
					String[] webserviceBodyField = new String[]{"creditType","amount","bitcoinAddress","transactionPassword"};
					String[] webserviceBodyData = new String[]{((Wallet)bundle.getSerializable("wallet")).getName(), bundle.getString("amount"), bundle.getString("bitcoinAddress"), bundle.getString("transactionPassword")};
					((MainActivity)getActivity()).callWebservice("adminWithdrawalConfirmation", webserviceBodyField, webserviceBodyData, null);
				}
				else{
					// bankCode carries the account's swift code, and the numeric ids and account
					// number become text through String.valueOf.
					String[] webserviceBodyField = new String[]{"creditType", "amount", "countryID","bankID","bankAccountNo","bankAccountName","bankCode", "transactionPassword"};
					String[] webserviceBodyData = new String[]{((Wallet)bundle.getSerializable("wallet")).getName(), bundle.getString("amount"), String.valueOf(bankAccount.getCountryID()),String.valueOf(bankAccount.getBankID()),String.valueOf(bankAccount.getAccountNo()),bankAccount.getAccountHolder(), bankAccount.getSwiftCode(), bundle.getString("transactionPassword")};
					((MainActivity)getActivity()).callWebservice("adminWithdrawalConfirmation", webserviceBodyField, webserviceBodyData, null);
				}
			} else {
				// For bitcoinCash the address goes under bitcoinCashAddress and portfolioID is
				// added. Bundle.getLong gives 0 when that key is absent, which is sent as "0".
				String[] webserviceBodyField = new String[]{"creditType","amount","bitcoinCashAddress","transactionPassword","portfolioID"};
				String[] webserviceBodyData = new String[]{((Wallet)bundle.getSerializable("wallet")).getName(), bundle.getString("amount"), bundle.getString("bitcoinAddress"), bundle.getString("transactionPassword"), String.valueOf(bundle.getLong("portfolioID"))};
				((MainActivity)getActivity()).callWebservice("adminWithdrawalConfirmation", webserviceBodyField, webserviceBodyData, null);
			}
		}
	}
}
