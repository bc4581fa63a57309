/*
 * Converts credits from one wallet to another. The screen shows the wallet's balance and target,
 * fetches the current balance and charge data, previews the charge and received amounts as the
 * user types, and submits the conversion. onViewCreated reads the wallet from the arguments and
 * sends the "clientBalance" and "getAdminCharges" requests through MainActivity. Their replies
 * come back through handleWebserviceCallBack and update the wallet, adminChargePercentage and
 * latestBitcoinRate. The text watcher reads those two fields on every change, so any preview made
 * before the charge reply arrives uses 0 for both. The Next menu item calls convertCredits. The
 * "convertCredit" reply writes its results into the arguments Bundle and opens the completion
 * page, which reads them back.
 */
package com.zalteno.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Wallet;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/***********************************************************************************************************************
 * @File Name: WalletConvertCreditsFragment.java
 * @Description: This class is wallet convert credits page
 **********************************************************************************************************************/
public class WalletConvertCreditsFragment extends Fragment {
	//-----------------------------------Variable Declaration------------------------------------//
 	private String 							tag								= getClass().getSimpleName();
 	private ZalteNoApplication 				application;
 	private NetworkConnection 				networkConnection 				= NetworkConnection.getInstance();
 	/**
 	 * Read from the "wallet" argument. Its name and convert-to value go into every request, and
 	 * its balance is overwritten by the balance reply and the conversion reply.
 	 */
 	private Wallet 							wallet;
 	/**
 	 * The fragment's arguments. The conversion result is added to this same Bundle before it is
 	 * handed to the completion page.
 	 */
 	private Bundle							bundle;
 	
 	private TextView						balance;
 	private TextView						display;
 	private TextView						notePrice;
 	private TextView						convertTo;
 	private EditText						convertAmount;
 	/**
 	 * Shows the percentage with a "%" sign when the charge reply arrives, then the computed charge
 	 * once the amount text changes. The conversion callback parses this text as a double.
 	 */
 	private TextView						adminCharges;
 	private TextView						receivedAmount;
 	private TextView						usdAmount;
 	
 	/**
 	 * A percentage, for example 2 for 2%; the text watcher divides it by 100. It stays 0 until the
 	 * "getAdminCharges" reply sets it.
 	 */
 	double 									adminChargePercentage;
	/**
	 * Multiplied by the received amount to give the USD preview. It is also shown in the note
	 * price field when the reply arrives, and stays 0 before that.
	 */
	double 									latestBitcoinRate;
 	
 	public boolean 							isProcessing					= false;
	public boolean 							isNextPageClicked				= false;
	
		
 	//-----------------------------Fragment Initialization Functions-----------------------------//
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");
		application 					 = ((ZalteNoApplication) getActivity().getApplication());
		setHasOptionsMenu(true);
		
		View v 							 = inflater.inflate(R.layout.fragment_wallet_convert_credits, container, false);
		
		application.setCurrentViewFragment("Wallet Convert Credits");
		((MainActivity) getActivity()).getSupportActionBar().show();
		((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00796"));
		((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
		((MainActivity) getActivity()).invalidateOptionsMenu();
		
		return v;
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		((TextView)v.findViewById(R.id.tv_note_price)).setText(application.languageParser.getText("M01319"));
		((TextView)v.findViewById(R.id.tv_convert_to)).setText(application.languageParser.getText("M00215"));
		((TextView)v.findViewById(R.id.tv_convert_amount)).setText(application.languageParser.getText("M00214"));
		((TextView)v.findViewById(R.id.convert_amount)).setHint(application.languageParser.getText("M00474"));
		((TextView)v.findViewById(R.id.tv_admin_charges)).setText(application.languageParser.getText("M00827"));
		((TextView)v.findViewById(R.id.tv_received_amount)).setText(application.languageParser.getText("M00587"));
		((TextView)v.findViewById(R.id.tv_usd_amount)).setText(application.languageParser.getText("M01301"));

		this.balance									= (TextView)v.findViewById(R.id.balance);
		this.display									= (TextView)v.findViewById(R.id.display);
		this.notePrice									= (TextView)v.findViewById(R.id.note_price);
		this.convertTo									= (TextView)v.findViewById(R.id.convert_to);
		this.convertAmount								= (EditText)v.findViewById(R.id.convert_amount);
		this.adminCharges								= (TextView)v.findViewById(R.id.admin_charges);
		this.receivedAmount								= (TextView)v.findViewById(R.id.received_amount);
		this.usdAmount									= (TextView)v.findViewById(R.id.usd_amount);
		
		//Get Data From Bundle
		bundle											= getArguments();
		// Comes either from the caller or, after a round trip through the completion page, from
		// the Bundle that the conversion reply filled, with the balance already updated.
		wallet											= (Wallet) bundle.getSerializable("wallet");
		
		balance.setText("$ "+General.numberFormat(wallet.getBalance(), true, 2));
		display.setText(wallet.getWalletDisplay()+" "+application.languageParser.getText("M00080"));
		convertTo.setText(wallet.getConvertToDisplay());
		
		//Get Client Latest Credit
		if(!this.isProcessing && this.wallet != null && getActivity() != null){
			this.isProcessing									= true;
			
			//Display Loading Dialog
			((MainActivity) getActivity()).displayLoadingDialog();
			
			//Web Service Parameter
			String []params								    = {"creditTypeAry[][creditType]"};
			String []values								    = {this.wallet.getName()};
			((MainActivity) getActivity()).callWebservice("clientBalance", params, values, null);
			
			//Get Admin Charges
			String []params2								    = {"creditType", "toCredit", "functionType"};
			// The from and to credit types together with "convert" select the charge. The reply
			// supplies adminChargePercent and latestBitcoinRate.
			String []values2								    = {this.wallet.getName(), this.wallet.getConvertTo(), "convert"};
			((MainActivity) getActivity()).callWebservice("getAdminCharges", params2, values2, null);
		}
		
		//Convert Amount
		this.convertAmount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Example: with adminChargePercentage 2 this is 0.02. An amount of 100 then gives
				// a charge of 2 and a received amount of 98, and with a rate of 1.5 a USD amount
				// of 147.
				double 											adminChargerPer 	= adminChargePercentage / 100;
				
				if(!convertAmount.getText().toString().isEmpty() && General.isNumber(convertAmount.getText().toString())){
					double 										adminChargerAmount;
					// Charges under one cent are dropped. For example, 0.4 at 2% gives 0.008, so
					// the charge is 0 and the received amount stays 0.4.
					if(Double.parseDouble(convertAmount.getText().toString()) * adminChargerPer < 0.01){
						adminChargerAmount							= 0;
					}else{
						adminChargerAmount							= Double.parseDouble(convertAmount.getText().toString()) * adminChargerPer;
					}
					
					// The "##.##" pattern keeps at most two decimals and drops trailing zeros, so
					// 2.0 shows as "2". Locale.US fixes '.' as the separator, so the conversion
					// callback can read the text back with Double.parseDouble.
					adminCharges.setText(new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US)).format(adminChargerAmount));
					
					double 										receivedAmt			= Double.parseDouble(convertAmount.getText().toString()) - adminChargerAmount; 
					receivedAmount.setText(new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US)).format(receivedAmt));
					
					// Based on the received amount after the charge, not on the typed amount.
					double 										usdreceivedAmount	= receivedAmt * latestBitcoinRate; 
					usdAmount.setText(new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US)).format(usdreceivedAmount));
				}else{
					// On empty or non-numeric input the charge, received and USD fields are reset.
					adminCharges.setText("0");
					receivedAmount.setText("0");
					usdAmount.setText("0");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

			@Override
			public void afterTextChanged(Editable arg0) {}
		});
			
		
		//Initialize Values
		this.isProcessing									= false;
		this.isNextPageClicked								= false;
		
		// Runs last, over the whole inflated tree, so touching any non-input view hides the
		// keyboard.
		setupUI(v);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(tag, "onCreateOptionsMenu()");
		inflater.inflate(R.menu.fragment_wallet_convert_credits, menu);
		
		MenuItem nextBtn								= menu.findItem(R.id.next);
		nextBtn.setTitle(application.languageParser.getText("M00151"));
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(tag, "onOptionsItemSelected()");

		switch (item.getItemId()) {
	    	case R.id.next:
	    		this.convertCredits();
	    		return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	//--------------------------------------Action Functions-------------------------------------//
	/**
	 * Format the JSON data according to callback ajax type.
	 * 
	 * @param 	ajaxType Get ajaxType for switch case
	 * @param 	curlResponse Get curlResponse for Object
	 * @param 	extras Extra data passed with the callback
	 */
	public void handleWebserviceCallBack(String ajaxType, CurlResponse curlResponse, Bundle extras){
		
		// Every branch reads from this one reply map, and each request name used in onViewCreated
		// or convertCredits is matched below.
		Map<String, Object> 							resultInfo 				= curlResponse.getData();

		switch(ajaxType){
			case "clientBalance":
				if(resultInfo.get("balance") != null && !resultInfo.get("balance").equals("") && resultInfo.get("credit") != null){
					// The balance is taken only when the first "balance" entry names this wallet's
					// credit type, and the value comes from the first "credit" entry. The label is
					// refreshed in either case.
					if(this.wallet.getName().equals(String.valueOf(((Map<String, Object>) ((ArrayList<?>)resultInfo.get("balance")).get(0)).get("creditType"))))
						this.wallet.setBalance(Double.parseDouble(String.valueOf(((Map<String, Object>) ((ArrayList<?>)resultInfo.get("credit")).get(0)).get("balance"))));
					balance.setText("$ "+General.numberFormat(wallet.getBalance(), true, 2));
				}
			break;
			
			case "getAdminCharges":
				if(resultInfo.get("adminChargePercent") != null && !resultInfo.get("adminChargePercent").equals("")){
					adminChargePercentage 						= Double.parseDouble(resultInfo.get("adminChargePercent").toString());
					adminCharges.setText(String.valueOf(adminChargePercentage)+"%");
				}
				
				if(resultInfo.get("latestBitcoinRate") != null && !resultInfo.get("latestBitcoinRate").equals("")){
					latestBitcoinRate 							= Double.parseDouble(resultInfo.get("latestBitcoinRate").toString());
					notePrice.setText(String.valueOf(latestBitcoinRate));
				}
				
				// Setting the amount text to itself fires the text watcher again, so an amount
				// typed before this reply is recomputed with the new percentage and rate.
				// setSelection then puts the cursor back at the end of the text.
				if(!convertAmount.getText().toString().isEmpty()){
					convertAmount.setText(convertAmount.getText().toString());
					convertAmount.setSelection(convertAmount.length());
				}
				break;
			
			case "convertCredit":
				// Stays an empty Wallet when the reply has no "credit" data, and in that case the
				// completion page shows this empty wallet's balance.
				Wallet 											conversionWallet		= new Wallet();
				
				if(resultInfo.get("credit") != null && !resultInfo.get("credit").equals("")){
					// The first "credit" entry maps keys to wallet records. A record whose credit
					// type matches this wallet updates its balance, and any other record becomes
					// the conversion wallet; if there are several, the last one wins.
					for(String key : ((Map<String, Object>) ((ArrayList<?>) resultInfo.get("credit")).get(0)).keySet()){
						Wallet 									creditWallet			= ProcessData.processWalletData((Map)((Map) ((ArrayList) resultInfo.get("credit")).get(0)).get(key));
						
						if(this.wallet.getName().equals(creditWallet.getCreditType())){
							this.wallet.setBalance( creditWallet.getBalance() );
						}else{
							conversionWallet					= creditWallet;
						}
					}
				}
				
				// The results go into the fragment's own arguments under the keys the completion
				// page reads. The three amounts are parsed back from the preview fields, which
				// convertCredits only allows once amount text exists.
				bundle.putString("unitPrice", String.valueOf(application.getUnitPrice()));
				bundle.putString("convertAmount", this.convertAmount.getText().toString());
				bundle.putSerializable("conversionWallet", conversionWallet);
				bundle.putSerializable("wallet", this.wallet);
				bundle.putDouble("adminCharges", Double.parseDouble(this.adminCharges.getText().toString()));
				bundle.putDouble("receivedAmount", Double.parseDouble(this.receivedAmount.getText().toString()));
				bundle.putDouble("usdAmount", Double.parseDouble(this.usdAmount.getText().toString()));
				Log.i(tag, conversionWallet.toString());
				
				((MainActivity) getActivity()).callFragment("Wallet Convert Credits Completion", bundle);
			break;
		}
		
		//Initialize Values
		this.isProcessing									= false;
		
		//Dismiss Loading Dialog
		if(getActivity() != null)
			((MainActivity) getActivity()).dismissLoadingDialog();
	}
	
	//======================================================================================//
	//-----------------------------------Helper Functions-----------------------------------//
	//======================================================================================//
	/*
	 * The purpose of this method is to hide soft keyboard when touching view.
	 * 
	 * @Parameters 		View mainView
	 * @Return 			null
	 */
	public void setupUI(View mainView) {
	    // EditText views get no listener, so touching an input still brings up the keyboard.
	    // Returning false leaves the touch to each view's normal handling.
	    if (!(mainView instanceof EditText)) {
	        mainView.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	hideSoftKeyboard();
	                return false;
	            }
	        });
	    }

	    // Recurses into every child, so views inside nested layouts get the same listener.
	    if (mainView instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup)mainView).getChildCount(); i++) {
	            View 										innerView 				= ((ViewGroup)mainView).getChildAt(i);
	            setupUI(innerView);
	        }
	    }
	}
	
	/*
	 * The purpose of this method is to Hide the Android Keyboard
	 * 
	 * @Parameters null
	 * @Return null
	 */
	public void hideSoftKeyboard() {
	    // When a view has focus, the keyboard is hidden using that view's token and its focus is
	    // cleared, which takes the cursor out of the field.
	    View 											view 					= getActivity().getCurrentFocus();
	    InputMethodManager 								iMethodManager 			= (InputMethodManager) 
	    																			getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    
	    // With no focused view the window's own token is used to hide the keyboard.
	    if(view != null) {
	    	iMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 
	        InputMethodManager.HIDE_NOT_ALWAYS);
	    	view.clearFocus();
	    } else iMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 
        InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void convertCredits(){
		this.hideSoftKeyboard();
		
		// Bundle.getLong gives 0 for a missing key, so portfolioID is sent as 0 when the arguments
		// carry none.
		Long 										portfolioId 			= 0L;
		
		if(!this.isProcessing && this.wallet != null && getActivity() != null){
			// Blank or whitespace-only text shows a dialog instead of sending a request. Otherwise
			// the untrimmed text is sent as the amount.
			if(this.convertAmount.getText().toString().trim().equals("")){
				((MainActivity)getActivity()).displayCommonDialog(null, application.languageParser.getText("M00803"), null);
			}else{
				
				// Set before the request and cleared by whichever callback arrives next, so
				// repeated Next taps do not send a second conversion in the meantime.
				this.isProcessing							= true;
				
				if(Long.valueOf(bundle.getLong("portfolioID")) != null)
					portfolioId								= bundle.getLong("portfolioID");
				
				//Display Loading Dialog
				((MainActivity) getActivity()).displayLoadingDialog();
				
				//Web Service Parameter
				String []params								= {"convertAmount","convertFrom","convertTo","portfolioID"};
				String []values								= {this.convertAmount.getText().toString(),this.wallet.getName(), this.wallet.getConvertTo(), String.valueOf(portfolioId)};
				((MainActivity) getActivity()).callWebservice("convertCredit", params, values, null);
			}
		}
	}
}
