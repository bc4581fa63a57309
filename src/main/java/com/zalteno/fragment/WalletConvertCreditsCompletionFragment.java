/*
 * Shows the result of a finished credit conversion from values that the conversion page placed in
 * the fragment's arguments, and offers two links: start another conversion or go back to the
 * dashboard. onCreateView sets up the action bar and hides the up arrow. onViewCreated then fills
 * in the labels from language texts, reads the wallets and amounts from the arguments, and wires
 * up the links. Both links share the isNextPageClicked flag, so only the first tap navigates. Once
 * the view is built, the loading dialog left open by the conversion request is dismissed.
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
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Wallet;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;


/***********************************************************************************************************************
 * @File Name: WalletConvertCreditsCompletionFragment.java
 * @Description: This class is wallet convert credits successful page
 **********************************************************************************************************************/
public class WalletConvertCreditsCompletionFragment extends Fragment {
	//-----------------------------------Variable Declaration------------------------------------//
 	private String 							tag								= getClass().getSimpleName();
 	private ZalteNoApplication 				application;
 	private NetworkConnection 				networkConnection 				= NetworkConnection.getInstance();
 	/**
 	 * Holds the arguments read in onViewCreated. The new-conversion link passes this same Bundle
 	 * back to the conversion page, so that page reopens with the "wallet" entry stored here.
 	 */
 	private Bundle							bundle;
 	
 	public boolean 							isProcessing					= false;
	/**
	 * Set on the first navigation tap and checked by both links, so a second tap does not open
	 * another page. It is reset to false at the end of onViewCreated.
	 */
	public boolean 							isNextPageClicked				= false;
	
		
 	//-----------------------------Fragment Initialization Functions-----------------------------//
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");
		application 					 = ((ZalteNoApplication) getActivity().getApplication());
		setHasOptionsMenu(true);
		
		View v 							 = inflater.inflate(R.layout.fragment_wallet_convert_credits_completion, container, false);
		
		// Uses the same name that the conversion page passes to callFragment to open this screen.
		application.setCurrentViewFragment("Wallet Convert Credits Completion");
		((MainActivity) getActivity()).getSupportActionBar().show();
		((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00796"));
		((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
		((MainActivity) getActivity()).invalidateOptionsMenu();
		
		return v;
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		((TextView)v.findViewById(R.id.tv_note_price)).setText(application.languageParser.getText("M00553"));
		((TextView)v.findViewById(R.id.tv_convert_to)).setText(application.languageParser.getText("M00215"));
		((TextView)v.findViewById(R.id.tv_convert_amount)).setText(application.languageParser.getText("M00214"));
		((TextView)v.findViewById(R.id.tv_wallet_balance)).setText(application.languageParser.getText("M00195"));
		((TextView)v.findViewById(R.id.make_new_conversion)).setText(application.languageParser.getText("M00217"));
		((TextView)v.findViewById(R.id.back_to_dashboard)).setText(application.languageParser.getText("M00918"));
		((TextView)v.findViewById(R.id.tv_admin_charges)).setText(application.languageParser.getText("M00827"));
		((TextView)v.findViewById(R.id.tv_received_amount)).setText(application.languageParser.getText("M00587"));
		((TextView)v.findViewById(R.id.tv_usd_amount)).setText(application.languageParser.getText("M01301"));
		
		TextView message										= (TextView)v.findViewById(R.id.message);
		TextView notePrice										= (TextView)v.findViewById(R.id.note_price);
		TextView convertTo										= (TextView)v.findViewById(R.id.convert_to);
		TextView convertAmount									= (TextView)v.findViewById(R.id.convert_amount);
		TextView balance										= (TextView)v.findViewById(R.id.balance);
		TextView makeNewConvertion								= (TextView)v.findViewById(R.id.make_new_conversion);
		TextView backToDashboard								= (TextView)v.findViewById(R.id.back_to_dashboard);
		TextView adminCharges									= (TextView)v.findViewById(R.id.admin_charges);
		TextView receivedAmount									= (TextView)v.findViewById(R.id.received_amount);
		TextView usdAmount										= (TextView)v.findViewById(R.id.usd_amount);
		
		//Get Data From Bundle
		bundle													= getArguments();
		// The conversion page stores "wallet" with its balance already updated from the conversion
		// reply. It stores "conversionWallet" as the other wallet from that reply, or as an empty
		// Wallet when the reply held no credit data.
		Wallet wallet											= (Wallet) bundle.getSerializable("wallet");
		Wallet conversionWallet									= (Wallet) bundle.getSerializable("conversionWallet");
		
		// Only the text before the first "%%" is used, followed by the wallet's display name and a
		// full stop. If the text contains no "%%", element 0 is the whole text.
		String []messageStr										= application.languageParser.getText("M00216").split("%%");
		message.setText(messageStr[0]+" "+wallet.getWalletDisplay()+".");
		
		// unitPrice and convertAmount arrive as strings and are parsed here. convertAmount is the
		// raw text the user typed, so "12.5" is shown as "$ " plus General.numberFormat of 12.5 to
		// two decimals.
		notePrice.setText("$ "+General.numberFormat(Double.parseDouble(bundle.getString("unitPrice")), true, 2));
		convertTo.setText(wallet.getConvertToDisplay());
		convertAmount.setText("$ "+General.numberFormat(Double.parseDouble(bundle.getString("convertAmount")), true, 2));
		balance.setText("$ "+General.numberFormat(conversionWallet.getBalance(), true, 2));
		
		// These three arrive as doubles that the conversion page parsed from its own "##.##"
		// preview fields. They are shown with String.valueOf, so a charge of 2 displays as "2.0"
		// rather than with two fixed decimals.
		adminCharges.setText(String.valueOf(bundle.getDouble("adminCharges")));
		receivedAmount.setText(String.valueOf(bundle.getDouble("receivedAmount")));
		usdAmount.setText(String.valueOf(bundle.getDouble("usdAmount")));
		
		//New Conversion - Click To Wallet Convert Credits Fragment
		makeNewConvertion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigation is skipped once the fragment has no activity, so a late tap does not
				// call into a detached screen.
				if(!isNextPageClicked && ((MainActivity)getActivity()) != null){
					// The flag is set before callFragment so that a repeated tap is ignored.
					isNextPageClicked					= true;
					((MainActivity) getActivity()).callFragment("Wallet Convert Credits", bundle);
				}
			}
		});
		
		//Back To Dashboard
		backToDashboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isNextPageClicked && ((MainActivity)getActivity()) != null){
					// The dashboard is opened with no arguments.
					isNextPageClicked					= true;
					((MainActivity) getActivity()).callFragment("Dashboard", null);
				}
			}
		});
		
		//Initialize Values
		this.isProcessing									= false;
		// Both flags start false each time the view is built, so the links work again when this
		// view is rebuilt.
		this.isNextPageClicked								= false;
		
		//Dismiss Loading Dialog
		if(getActivity() != null)
			((MainActivity) getActivity()).dismissLoadingDialog();
	}
	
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
	
	//--------------------------------------Action Functions-------------------------------------//
	/**
	 * Format the JSON data according to callback ajax type.
	 * 
	 * @param 	ajaxType Get ajaxType for switch case
	 * @param 	curlResponse Get curlResponse for Object
	 * @param 	bundle Extra data passed with the callback
	 */
	public void handleWebserviceCallBack(String ajaxType, CurlResponse curlResponse, Bundle bundle){
		
		// No request types are handled here. Each callback only clears isProcessing and closes the
		// loading dialog.
		switch(ajaxType){
			//Nothing defined yet
		}
		
		//Initialize Values
		this.isProcessing									= false;
		
		//Dismiss Loading Dialog
		if(getActivity() != null)
			((MainActivity) getActivity()).dismissLoadingDialog();
	}
	
}
