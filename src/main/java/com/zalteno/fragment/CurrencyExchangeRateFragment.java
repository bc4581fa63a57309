/*
 * Shows currency exchange rates in a single list without paging. onViewCreated binds an
 * ExchangeRateAdapter to currencyItems. When that list is empty, it shows the loading dialog and
 * asks MainActivity to call "getCurrencyExchangeRate". handleWebserviceCallBack turns the first
 * map under "exchangeRate" into Currency objects and appends them to the same list. It then
 * refreshes the adapter or shows the no-results panel, and always clears isProcessing and
 * dismisses the dialog while attached. currencyItems lives on the fragment instance, so a view
 * recreated on the same instance reuses the loaded rates instead of fetching them again.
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
import android.widget.ListView;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.adapter.ExchangeRateAdapter;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Currency;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;

public class CurrencyExchangeRateFragment extends Fragment {

	private ZalteNoApplication application;
	private String tag = this.getClass().getSimpleName();
	private NetworkConnection networkConnection = NetworkConnection.getInstance();
	private ExchangeRateAdapter exchangeRateAdapter;
	private LinearLayout noResultsLayout;

	public boolean isProcessing = false;
	public boolean isNextPageClicked = false;

	/**
	 * This is the list the adapter reads; it only grows, through the callback.
	 */
	private ArrayList<Currency> currencyItems = new ArrayList<Currency>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");
		application = (ZalteNoApplication) getActivity().getApplication();
		// Enables the menu callbacks below, which only log and defer to the superclass.
		setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.fragment_currency_exchange_rate, container, false);
		application.setCurrentViewFragment("Currency Exchange Rate");

		((MainActivity) getActivity()).getSupportActionBar().show();
		((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00325"));
		((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
		((MainActivity) getActivity()).invalidateOptionsMenu();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		TextView labelNoResults = (TextView) view.findViewById(R.id.tv_noresults);
		labelNoResults.setText(application.languageParser.getText("M00290"));

		noResultsLayout = (LinearLayout) view.findViewById(R.id.noresults_layout);

		ListView exchangeRateList = (ListView) view.findViewById(R.id.exchange_rate_list);
		// The adapter wraps currencyItems itself, so the callback's appends show up after
		// notifyDataSetChanged.
		exchangeRateAdapter = new ExchangeRateAdapter(currencyItems);

		exchangeRateList.setAdapter(exchangeRateAdapter);

		noResultsLayout.setVisibility(View.GONE);
		// A request is sent only when none is marked in flight, no rates are loaded, and an
		// activity is attached.
		if (!isProcessing)
			if (currencyItems.isEmpty())
				if(getActivity() != null)
				{
					isProcessing = true;
					((MainActivity) getActivity()).displayLoadingDialog();

					// params and values stay parallel: each index pairs a name with its value,
					// here one entry each.
					String[] params = { "" };
					String[] values = { "" };

					((MainActivity) getActivity()).callWebservice("getCurrencyExchangeRate", params, values, null);
				}

		// Both flags are cleared at the end of every view creation, including right after a
		// request is sent.
		isProcessing = false;
		isNextPageClicked = false;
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

	/**
	 * Handles the webservice callback for this fragment.
	 * 
	 * @param strMethod The webservice called.
	 * @param response The webservice response.
	 * @param bun Additional data to send inside the bundle.
	 */
	public void handleWebserviceCallBack(String strMethod, CurlResponse response, Bundle bun)
	{
		Map<String, Object> responseData = response.getData();

		switch(strMethod) {
		case "getCurrencyExchangeRate":
			
			// A missing "exchangeRate" value or an empty string means no results. The break skips
			// parsing but still reaches the cleanup below.
			if(responseData.get("exchangeRate") == null || responseData.get("exchangeRate").equals("")) {
				noResultsLayout.setVisibility(View.VISIBLE);
				break;
			}
			
			// The count is the number of keys in the first list element. For example,
			// {"0":{...},"1":{...},"2":{...}} gives 3.
			int totalCurrency = ((Map<String, Object>) ((ArrayList<Object>) responseData.get("exchangeRate")).get(0)).keySet().size();
			
			if (totalCurrency != 0) {
				
				// Each inner map becomes a Currency through ProcessData and is appended in key-set
				// order.
				for (String index : ((Map<String, Object>) ((ArrayList<Object>) responseData.get("exchangeRate")).get(0)).keySet()) {
					Map<String, Object> currencyMap = (Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) responseData.get("exchangeRate")).get(0)).get(index);
					Currency currency = ProcessData.processCurrency(currencyMap);
					currencyItems.add(currency);
				}
				
				exchangeRateAdapter.notifyDataSetChanged();
			} else {
				// A first element with zero keys also shows the no-results panel.
				noResultsLayout.setVisibility(View.VISIBLE);
			}
			break;
		}

		// This runs for every method name, matched or not, so the dialog is dismissed even for
		// unhandled replies.
		isProcessing = false;
		
		if(getActivity() != null)
			((MainActivity)getActivity()).dismissLoadingDialog();
	}
}
