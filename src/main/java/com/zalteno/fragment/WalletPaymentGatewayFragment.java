/*
 * Lists the payment gateways fetched from the server and shows them through
 * WalletPaymentGatewayAdapter. onViewCreated binds the adapter to the fragment's
 * paymentGatewayItems list and sends "getPaymentGatewayListing" only while that list is empty, so
 * a rebuilt view reuses items already loaded. handleWebserviceCallBack converts each gateway
 * record from the reply, appends it to the same list and notifies the adapter. When the reply
 * holds no gateways, it shows the no-results layout instead.
 */
package com.zalteno.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.adapter.WalletPaymentGatewayAdapter;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.PaymentGateway;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;

/***********************************************************************************************************************
 * @File Name: WalletPaymentGatewayFragment.java
 * @Description: This class is payment gateway page
 **********************************************************************************************************************/
public class WalletPaymentGatewayFragment extends Fragment {
	//-----------------------------------Variable Declaration------------------------------------//
 	private String 							tag								= getClass().getSimpleName();
 	private ZalteNoApplication 				application;
 	private NetworkConnection 				networkConnection 				= NetworkConnection.getInstance();
 	/**
 	 * Lives as long as the fragment instance, across view rebuilds. The adapter reads this same
 	 * list, so adding items and calling notifyDataSetChanged updates the screen.
 	 */
 	private ArrayList<PaymentGateway> 		paymentGatewayItems 			= new ArrayList<PaymentGateway>();

 	private WalletPaymentGatewayAdapter 	paymentGateWayAdapter;
 	/**
 	 * Null until onViewCreated assigns it. The callback changes its visibility, so the reply has
 	 * to arrive after the view is built.
 	 */
 	private LinearLayout	 				noResultsLayout 				= null;

 	public boolean 							isProcessing					= false;
	public boolean 							isNextPageClicked				= false;
	
	 //-----------------------------Fragment Initialization Functions-----------------------------//
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");
		application 					 = ((ZalteNoApplication) getActivity().getApplication());
		setHasOptionsMenu(true);
		
		View v 							 = inflater.inflate(R.layout.fragment_wallet_payment_gateway, container, false);
		
		application.setCurrentViewFragment("Wallet Payment Gateway");
		((MainActivity) getActivity()).getSupportActionBar().show();
		((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00746"));
		((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
		((MainActivity) getActivity()).invalidateOptionsMenu();
		
		return v;
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		((TextView)v.findViewById(R.id.tv_noresults)).setText(application.languageParser.getText("M00290"));
		noResultsLayout 								= (LinearLayout) v.findViewById(R.id.noresults_layout);

		ListView paymentGatewayList 					= (ListView) v.findViewById(R.id.list_item);
		paymentGateWayAdapter							= new WalletPaymentGatewayAdapter(paymentGatewayItems);
		paymentGatewayList.setAdapter(paymentGateWayAdapter);
		
		// Hidden only when items are already loaded. With an empty list, the layout keeps its own
		// visibility until the reply decides.
		if (!paymentGatewayItems.isEmpty()) {
			noResultsLayout.setVisibility(View.GONE);
		}
		
		//Initialize Values
		this.isProcessing							    = false;
		this.isNextPageClicked							= false;
		
		//AJAX to retrieve Payment Gateway
		if(paymentGatewayItems.isEmpty() && getActivity() != null){
			// Marks the listing request as pending. handleWebserviceCallBack clears it and closes
			// the loading dialog.
			this.isProcessing							= true;
			
			//Display Loading Dialog
			((MainActivity) getActivity()).displayLoadingDialog();
			
			//Web Service Parameter
			String []params								= {""};
			String []values								= {""};
			((MainActivity) getActivity()).callWebservice("getPaymentGatewayListing", params, values, null);
		}
		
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
		
		Map<String, Object> 							resultInfo 				= curlResponse.getData();

		switch(ajaxType){
			case "getPaymentGatewayListing":
				// A missing value, a blank string or an empty list all lead to the no-results
				// layout.
				if(resultInfo.get("paymentGatewayList") != null && !resultInfo.get("paymentGatewayList").equals("") && !((ArrayList<?>) resultInfo.get("paymentGatewayList")).isEmpty()){
					// Only the first list entry is read. It is a map whose values are the gateway
					// records, one per key, so its key count is the number of gateways.
					int size 								= ((Map<String, Object>) ((ArrayList<?>) resultInfo.get("paymentGatewayList")).get(0)).keySet().size();
					
					if(size != 0){
						for(String key : ((Map<String, Object>) ((ArrayList<?>) resultInfo.get("paymentGatewayList")).get(0)).keySet()){
							PaymentGateway 					paymentGateway			= ProcessData.processPaymentGatewayData((Map)((Map) ((ArrayList) resultInfo.get("paymentGatewayList")).get(0)).get(key));
							// Items are appended in the map's key order, after any items already
							// in the list.
							paymentGatewayItems.add			(paymentGateway);
						}
						
						noResultsLayout.setVisibility(View.GONE);
						paymentGateWayAdapter.notifyDataSetChanged();
					}else{
						noResultsLayout.setVisibility(View.VISIBLE);
					}
				}else{
					noResultsLayout.setVisibility(View.VISIBLE);
				}
			break;
		}
		
		//Initialize Values
		this.isProcessing									= false;
		
		//Dismiss Loading Dialog
		if(getActivity() != null)
			((MainActivity) getActivity()).dismissLoadingDialog();
	}
	
}
