/*
 * Shows a confirmation screen for redeeming a set of packages to a bank account, then submits that
 * request. onViewCreated reads the fragment arguments: a PackageRedemption list, a Wallet and a
 * BankAccount. It builds one inflated row per redemption and fills in the wallet balance, the
 * summed receivable total and the bank details. The Confirm menu item calls
 * confirmPackageWithdrawal, which builds index-aligned field and value arrays from the same bundle
 * and asks MainActivity to call "memberWithdrawPackage". handleWebserviceCallBack takes the reply,
 * updates the wallet in that shared bundle and forwards the bundle to the completion screen, while
 * isProcessing blocks a second submit in between.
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
import com.zalteno.model.PackageRedemption;
import com.zalteno.model.Wallet;
import com.zalteno.util.DateTimeFormatting;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;

import java.util.ArrayList;
import java.util.Map;

public class PackageRedemptionConfirmationFragment extends Fragment {

	private String tag = this.getClass().getSimpleName();

	private ZalteNoApplication app;
	private LinearLayout portfolioList;
	private TextView balance;
	private TextView totalReceivableAmount;
	private TextView country;
	private TextView bank;
	private TextView accountNo;
	private TextView accountHolderName;
	private TextView province;
	private TextView branch;
	
	private NetworkConnection networkConnection = NetworkConnection.getInstance();
	

	/**
	 * Replaced in onViewCreated by the list stored under "packageRedemption", so the initial empty
	 * list is only a placeholder until then.
	 */
	private ArrayList<PackageRedemption> packageRedemptionsItems = new ArrayList<PackageRedemption>();
	
	/**
	 * Argument bundle kept so the menu handler and the callback read the same values, and so the
	 * callback can store the updated wallet in it before forwarding it.
	 */
	private Bundle bundle;
	
	/**
	 * Set true when a request is sent and cleared by the callback or a fresh onViewCreated; while
	 * true, Confirm taps do nothing.
	 */
	public boolean isProcessing = false;
	public boolean isNextPageClicked = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.d(tag, "onCreateView()");
		
		// Assigned here because onViewCreated, which runs afterwards, reads languageParser and
		// profile through it.
		app = (ZalteNoApplication) getActivity().getApplication();
		
		// Without this, onCreateOptionsMenu is not called and the Confirm item never appears.
		setHasOptionsMenu(true);
		
		View view = inflater.inflate(R.layout.fragment_package_redemption_confirmation, container, false);
	
		app.setCurrentViewFragment("Package Redemption Confirmation");
		
		((MainActivity) getActivity()).getSupportActionBar().show();
		((MainActivity) getActivity()).getSupportActionBar().setTitle(app.languageParser.getText("M01142"));
		((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
		((MainActivity) getActivity()).invalidateOptionsMenu();		

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		((TextView) view.findViewById(R.id.tv_balance))	.setText(app.languageParser.getText("M00186"));
		((TextView) view.findViewById(R.id.tv_total_receivable_amount))	.setText(app.languageParser.getText("M01202"));
		((TextView) view.findViewById(R.id.tv_country))	.setText(app.languageParser.getText("M00206"));
		((TextView) view.findViewById(R.id.tv_bank)).setText(app.languageParser.getText("M00207") + " / " + app.languageParser.getText("M01285"));
		((TextView) view.findViewById(R.id.tv_account_number)).setText(app.languageParser.getText("M00696"));
		((TextView) view.findViewById(R.id.tv_account_holder_name))	.setText(app.languageParser.getText("M00209"));
		((TextView) view.findViewById(R.id.tv_province))	.setText(app.languageParser.getText("M00735"));
		((TextView) view.findViewById(R.id.tv_branch))	.setText(app.languageParser.getText("M00695"));
		
		portfolioList  = (LinearLayout) view.findViewById(R.id.portfolio_list);
		balance = (TextView) view.findViewById(R.id.balance);
		totalReceivableAmount = (TextView) view.findViewById(R.id.total_receivable_amount);
		country = (TextView) view.findViewById(R.id.country);
		bank = (TextView) view.findViewById(R.id.bank);
		accountNo = (TextView) view.findViewById(R.id.account_number);
		accountHolderName = (TextView) view.findViewById(R.id.account_holder_name);
		province = (TextView) view.findViewById(R.id.province);
		branch = (TextView) view.findViewById(R.id.branch);
		
		Wallet wallet;
		BankAccount bankAccount;
		double receivableAmount = 0d;
		
		bundle = this.getArguments();	
		// The arguments must hold this list, plus "wallet" and "bankAccount" below; a missing key
		// leaves a null that fails at the first use.
		packageRedemptionsItems = (ArrayList<PackageRedemption>) bundle.getSerializable("packageRedemption");
		
		portfolioList.removeAllViewsInLayout();
	
		for (int i = 0; i < packageRedemptionsItems.size(); i++) {
			// Inflated without a parent, so each row's child views are looked up inside newView
			// rather than in the fragment layout.
			View newView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_portfolio_redemption, null, false);
			((TextView) newView.findViewById(R.id.tvEntryDate)).setText(app.languageParser.getText("M00436"));
			((TextView) newView.findViewById(R.id.tvRedemptionAmount)).setText(app.languageParser.getText("M01143"));
			((TextView) newView.findViewById(R.id.tvAdminCharges)).setText(app.languageParser.getText("M00581"));
			((TextView) newView.findViewById(R.id.tvAmountReceivable))	.setText(app.languageParser.getText("M01201"));
			TextView portfolioPackage = (TextView)newView.findViewById(R.id.portfolioPackage);
			TextView portfolioEntryDate = (TextView)newView.findViewById(R.id.portfolioEntryDate);
			TextView portfolioRedemptionAmount = (TextView)newView.findViewById(R.id.portfolioRedemptionAmount);
			TextView portfolioAdminCharges = (TextView)newView.findViewById(R.id.portfolioAdminCharges);
			TextView portfolioAmountReceivable = (TextView)newView.findViewById(R.id.portfolioAmountReceivable);
			View divider = newView.findViewById(R.id.divider);
			
			portfolioPackage.setText(packageRedemptionsItems.get(i).getPackageDisplay());
			portfolioEntryDate.setText(DateTimeFormatting.timestampToDateTime(packageRedemptionsItems.get(i).getCreatedOn()));
			portfolioRedemptionAmount.setText("$ "+General.numberFormat(packageRedemptionsItems.get(i).getCurrentBonusValue(), true, 2));
			portfolioAdminCharges.setText("$ "+General.numberFormat(packageRedemptionsItems.get(i).getAdminFee(), true, 2));
			portfolioAmountReceivable.setText("$ "+General.numberFormat(packageRedemptionsItems.get(i).getReceivableAmount(), true, 2));	
			
			// Hides the separator on the last row only; with three items, rows 0 and 1 show it and
			// row 2 hides it.
			if(i == packageRedemptionsItems.size()-1){
				divider.setVisibility(View.GONE);
			}
			else{
				divider.setVisibility(View.VISIBLE);
			}
			
			portfolioList.addView(newView);
		
			// Running total of the per-row receivables, for example 100.50 + 49.50 = 150.0 shown
			// as the total. It is display only; the request sends "grandTotalBV" from the bundle
			// instead.
			receivableAmount += packageRedemptionsItems.get(i).getReceivableAmount();
		}
		
		// Shows the balance as passed in; it is refreshed only in the callback, for the next
		// screen.
		wallet = (Wallet) bundle.getSerializable("wallet");
		balance.setText("$ "+General.numberFormat(wallet.getBalance(), true, 2));
		totalReceivableAmount.setText("$ "+General.numberFormat(receivableAmount, true, 2));
		// Country comes from the signed-in profile, not from the bank account.
		country.setText(app.profile.country.getDisplay());
		
		bankAccount = (BankAccount) bundle.getSerializable("bankAccount");
		bank.setText(bankAccount.getBankName());
		accountNo.setText(String.valueOf(bankAccount.getAccountNo()));
		accountHolderName.setText(bankAccount.getAccountHolder());
		province.setText(bankAccount.getProvince());
		branch.setText(bankAccount.getBranch());
		
		//regain initial value
		isProcessing = false;
		// Reset whenever the view is rebuilt, so coming back to this screen allows a new submit
		// even if an earlier flag stayed set.
		isNextPageClicked = false;
	}
	
	/* On inflate option menu resources */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {		
		Log.i(tag, "onCreateOptionsMenu()");
		
	    inflater.inflate(R.menu.fragment_package_redemption_confirmation, menu);
	    
	    MenuItem confirm = menu.findItem(R.id.confirm);
	    // The title is set after inflation so it uses the localized text instead of the menu
	    // resource's label.
	    confirm.setTitle(app.languageParser.getText("M00192"));
	        
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/* On option menu item click event handler */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(tag, "onOptionsItemSelected()");

        int id = item.getItemId();
       
        switch (id) {
        // Returns true to mark Confirm as handled; any other item falls through to the superclass.
        case R.id.confirm:
        	confirmPackageWithdrawal();
        	return true;
        }
 
        return super.onOptionsItemSelected(item);
    }

	/**
	 * Only "memberWithdrawPackage" is acted on; for any other name, only the flag reset and dialog
	 * dismissal below run.
	 */
	public void handleWebserviceCallBack(String func, CurlResponse response, Bundle params) {
		Map<String, Object> datas = response.getData();	
		Wallet wallet ;
		switch (func) {
        	case "memberWithdrawPackage":
				// With no "credit" entry, or an empty one, the screen stays put with no
				// navigation, but the dialog is still dismissed so the user can retry.
				if(datas.get("credit")!=null && !datas.get("credit").equals("")){
					wallet = (Wallet) bundle.getSerializable("wallet");

					// Reads only the first entry of the credit list, and updates the balance only
					// when its creditType equals the wallet name; otherwise the old balance is
					// forwarded unchanged.
					if(wallet.getName().equals(((Map<String,Object>)((ArrayList<Object>)datas.get("credit")).get(0)).get("creditType").toString())){
						wallet.setBalance(Double.parseDouble((((Map<String,Object>)((ArrayList<Object>)datas.get("credit")).get(0)).get("balance").toString())));
					}
					
					// Stores the wallet back under its key; the completion screen gets the whole
					// bundle, including the bank account and portfolio IDs.
					bundle.putSerializable("wallet", wallet);
					
					
					// The reply may arrive after the fragment has been detached, when
					// getActivity() returns null and navigation is skipped.
					if (getActivity() != null) {
						((MainActivity) getActivity()).callFragment("Package Redemption Completion", bundle);
					}
					
				}
        	break;
		}
		
		// Cleared for every reply, whatever its outcome, so Confirm works again.
		isProcessing = false;
		
		if (getActivity() != null) {
			((MainActivity) getActivity()).dismissLoadingDialog();
		}
	}
  
	public void confirmPackageWithdrawal(){
  		// Ignores taps while a request is pending or when the fragment has no activity.
  		if (getActivity() != null && !isProcessing) {
  			isProcessing = true;
  			
  			((MainActivity) getActivity()).displayLoadingDialog();
  			
  			// Holds the IDs sent to the server, separate from the PackageRedemption list used for
  			// display.
  			ArrayList<String> portfolioIDArr = bundle.getStringArrayList("portfolioID");
  			BankAccount bankAccount = (BankAccount) bundle.getSerializable("bankAccount"); 
			
			ArrayList<String> fieldsArrList = new ArrayList<String>();
	    	ArrayList<String> valuesArrList = new ArrayList<String>();
	    	
			fieldsArrList.add("creditType");				
			// The wallet name is sent as the credit type, the same value the callback later
			// compares against the reply's creditType.
			valuesArrList.add(((Wallet) bundle.getSerializable("wallet")).getName());
			
			fieldsArrList.add("amount");				 
			// The amount comes from "grandTotalBV" in the bundle, not from the receivable sum
			// shown on screen.
			valuesArrList.add(General.numberFormat(bundle.getDouble("grandTotalBV"), false, 0));
			
   			fieldsArrList.add("countryID");				
			valuesArrList.add(String.valueOf(bankAccount.getCountryID()));

			fieldsArrList.add("bankID");				
			valuesArrList.add(String.valueOf(bankAccount.getBankID()));

			fieldsArrList.add("bankAccountNo");				
			valuesArrList.add(String.valueOf(bankAccount.getAccountNo()));

			fieldsArrList.add("bankAccountName");				
			valuesArrList.add(bankAccount.getAccountHolder());

			fieldsArrList.add("bankCode");				
			valuesArrList.add(bankAccount.getSwiftCode());

			fieldsArrList.add("transactionPassword");				
			valuesArrList.add(bundle.getString("transactionPassword"));
			
			// For example, IDs ["11","12"] add packageIDAry[0]=11 and packageIDAry[1]=12; each
			// field is added together with its value, so both lists stay index-aligned.
			for(int i = 0; i < portfolioIDArr.size(); i++) {
				fieldsArrList.add("packageIDAry["+i+"]");				
				valuesArrList.add(portfolioIDArr.get(i));
			}
			
			// Both arrays have the same length and order, pairing each field name with its value
			// by index.
			String[] fields = fieldsArrList.toArray(new String[fieldsArrList.size()]);
			String[] values = valuesArrList.toArray(new String[valuesArrList.size()]);
			
			((MainActivity) getActivity()).callWebservice("memberWithdrawPackage", fields, values, null);
  		}
  	}
	
}
