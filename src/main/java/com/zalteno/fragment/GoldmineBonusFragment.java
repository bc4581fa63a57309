/*
 * Shows a paged bonus report in a list and loads more rows as the user scrolls. Requests go out
 * through MainActivity.callWebservice, and handleWebserviceCallBack appends each returned page to
 * goldmineItems. The flags isProcessing, isLastItem, isNextPageClicked and isSearched decide when
 * a new request may start. The search menu item opens the Search screen via searchGoldmineBonus.
 * searchCallBack then clears the list and starts again at page 1 with the given criteria. Later
 * pages reuse those criteria with their pageNumber entry rewritten.
 */
package com.zalteno.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.adapter.GoldmineBonusAdapter;
import com.zalteno.model.Bonus;
import com.zalteno.model.CurlResponse;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;

public class GoldmineBonusFragment extends Fragment {

	private ZalteNoApplication application;
	private String tag = this.getClass().getSimpleName();
	private NetworkConnection networkConnection = NetworkConnection
			.getInstance();

	private ImageView loadingImage;
	private LinearLayout noResultsLayout;
	private TextView grandTotalBonus;

	private GoldmineBonusAdapter goldmineProgramAdapter;
	private ArrayList<Bonus> goldmineItems = new ArrayList<Bonus>();

	/**
	 * Page to request next: starts at 1, goes up by one for each scroll-triggered load and is
	 * reset to 1 by searchCallBack.
	 */
	public int pageNumber = 1;
	/**
	 * Set when a response returns fewer entries than application.pagingLimit; while true,
	 * scrolling requests no further pages.
	 */
	public boolean isLastItem = false;
	/**
	 * Guards against overlapping requests: set before a request is sent and cleared at the end of
	 * handleWebserviceCallBack.
	 */
	public boolean isProcessing = false;
	/**
	 * Set when leaving for the Search screen. On the next onViewCreated it stops the automatic
	 * first load and lets an empty list show the no-results layout, then it is cleared.
	 */
	public boolean isNextPageClicked = false;
	private boolean isSearched = false;

	/**
	 * Parallel arrays from searchCallBack: searchValues[i] is the value for searchFields[i].
	 */
	private String[] searchFields;
	private String[] searchValues;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");
		application = (ZalteNoApplication) getActivity().getApplication();
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_goldmine_bonus,
				container, false);

		this.application.setCurrentViewFragment("Goldmine Bonus");

		((MainActivity) getActivity()).getSupportActionBar().show();
		((MainActivity) getActivity()).getSupportActionBar().setTitle(
				this.application.languageParser.getText("M01255"));
		((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
		((MainActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar()
				.setHomeAsUpIndicator(R.drawable.back);
		((MainActivity) getActivity()).invalidateOptionsMenu();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		((TextView) view.findViewById(R.id.tv_grand_total_bonus))
				.setText(application.languageParser.getText("M00461") + ":");
		((TextView) view.findViewById(R.id.tv_noresults))
				.setText(application.languageParser.getText("M00290"));

		grandTotalBonus = (TextView) view.findViewById(R.id.grand_total_bonus);
		noResultsLayout = (LinearLayout) view
				.findViewById(R.id.noresults_layout);
		ListView listView = (ListView) view
				.findViewById(R.id.referal_program_list);

		// Add loading footer view shown while the next page loads.
		View loadingView = LayoutInflater.from(getActivity()).inflate(
				R.layout.loading_more, null);
		loadingImage = (ImageView) loadingView.findViewById(R.id.loadingImage);
		AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage
				.getBackground();
		frameAnimation.start();
		loadingImage.setVisibility(View.GONE);
		// Passing false makes the footer unselectable. Its animation is started once here, and
		// only its visibility is toggled later.
		listView.addFooterView(loadingView, null, false);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Do nothing
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Check when user scroll pagination
				if (goldmineProgramAdapter != null
						&& goldmineProgramAdapter.getCount() != 0
						&& !isNextPageClicked
						&& totalItemCount == firstVisibleItem + visibleItemCount
						&& firstVisibleItem != 0 && !isProcessing
						&& !isLastItem) {
					// Set before the request so further onScroll calls while the response is
					// pending do not send duplicates.
					isProcessing = true;

					// Update UI to show loading view
					loadingImage.setVisibility(View.VISIBLE);

					pageNumber = pageNumber + 1;

					// Check for search
					if (isSearched) {
						// Rewrites the stored pageNumber value in place so the stored criteria ask
						// for the new page. If no pageNumber field exists, the criteria are sent
						// unchanged.
						for (int i = 0; i < searchFields.length; i++) {
							if (searchFields[i].equals("pageNumber")) {
								searchValues[i] = String.valueOf(pageNumber);
							}
						}

						String[] fields = searchFields;
						String[] values = searchValues;

						// Call Webservice
						((MainActivity) getActivity()).callWebservice(
								"getMemberGoldmineBonusReport", fields, values,
								null);
					} else {
						String fields[] = { "pageNumber" };
						String values[] = { String.valueOf(pageNumber) };
						((MainActivity) getActivity()).callWebservice(
								"getMemberGoldmineBonusReport", fields, values,
								null);
					}
				}
			}
		});

		// The adapter wraps the goldmineItems field itself, so rows added in
		// handleWebserviceCallBack appear after notifyDataSetChanged. Rows loaded before a view
		// re-creation are kept.
		goldmineProgramAdapter = new GoldmineBonusAdapter(goldmineItems);
		listView.setAdapter(goldmineProgramAdapter);

		// This to show no result field if return no data when click next page
		if (isNextPageClicked && goldmineItems.isEmpty()) {
			noResultsLayout.setVisibility(View.VISIBLE);
		} else {
			noResultsLayout.setVisibility(View.GONE);
		}

		// Cleared so a freshly built view starts with requests allowed.
		isProcessing = false;

		// Call Webservice
		if (!isNextPageClicked && !isProcessing && goldmineItems.isEmpty() &&
				!isSearched && getActivity() != null) {
			// The first page is fetched automatically only for an empty, unsearched list that is
			// not returning from the Search screen.
			isProcessing = true;
			((MainActivity) getActivity()).displayLoadingDialog();
			String fields[] = { "pageNumber" };
			String values[] = { String.valueOf(pageNumber) };
			((MainActivity) getActivity()).callWebservice(
					"getMemberGoldmineBonusReport", fields, values, null);
		}

		// Cleared so scroll paging works again on this view.
		isNextPageClicked = false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(tag, "onCreateOptionsMenu()");
		inflater.inflate(R.menu.fragment_goldmine_bonus, menu);

		// Set language text for the search menu item
		MenuItem search = menu.findItem(R.id.search);
		search.setTitle(this.application.languageParser.getText("M00100"));

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(tag, "onOptionsItemSelected()");
		boolean result;
		switch (item.getItemId()) {

		case R.id.search:
			searchGoldmineBonus();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public void handleWebserviceCallBack(String type, CurlResponse curlResponse,
			Bundle extras) {

		Map<String, Object> data = curlResponse.getData();

		// Only "getMemberGoldmineBonusReport" is handled, but the flag reset and dialog dismissal
		// after the switch run for every type.
		switch (type) {
		case "getMemberGoldmineBonusReport":
			// Construct listview
			Bonus bonus;
			int totalBonus = 0;

			if (data.get("bonus") != null && !data.get("bonus").equals("")) {
				// "bonus" is a list whose first element maps entry keys to entry maps. The number
				// of keys is the size of this page.
				totalBonus = ((Map<String, Object>) ((ArrayList<Object>) data
						.get("bonus")).get(0)).keySet().size();

				if (totalBonus > 0) {
					for (String key : ((Map<String, Object>) ((ArrayList<Object>) data
							.get("bonus")).get(0)).keySet()) {
						// Each entry is converted to a Bonus and appended, so pages add up in the
						// list in key-set order.
						bonus = ProcessData
								.processBonusData((Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) data
										.get("bonus")).get(0)).get(key));
						goldmineItems.add(bonus);
					}
				}
			}

			// Display grand total bonus
			if (data.get("grandTotalGoldmineBonus") != null
					&& !data.get("grandTotalGoldmineBonus").equals("")) {
				// The value is turned into a string and parsed as a double before formatting. A
				// missing or empty value shows a formatted zero instead.
				grandTotalBonus.setText("$ "
						+ General.numberFormat(
								Double.parseDouble(String.valueOf(data
										.get("grandTotalGoldmineBonus"))), true,
								2));
			} else {
				grandTotalBonus.setText("$ "
						+ General.numberFormat(0.00, true, 2));
			}

			// Check when last item to disable request pagination
			if (totalBonus < application.pagingLimit) {
				isLastItem = true;
			} else {
				isLastItem = false;
			}

			goldmineProgramAdapter.notifyDataSetChanged();

			if (goldmineItems.isEmpty()) {
				noResultsLayout.setVisibility(View.VISIBLE);
			} else {
				noResultsLayout.setVisibility(View.GONE);
			}

			// Update UI to hide loading view
			loadingImage.setVisibility(View.GONE);
			break;
		}

		isProcessing = false;
		
		if(getActivity() != null)
			((MainActivity) getActivity()).dismissLoadingDialog();
	}

	public void searchGoldmineBonus() {
		// Ignored while a Search screen launch is already pending or when the fragment is
		// detached.
		if (isNextPageClicked || (getActivity() == null)) {
			return;
		}

		Log.d(tag, "searchGoldmineBonus");
		isNextPageClicked = true;
		((MainActivity) getActivity()).displayLoadingDialog();

		Bundle data = new Bundle();
		// Tags the Search request with this screen's name.
		data.putString("prevFragment", "Goldmine Bonus");

		((MainActivity) getActivity()).callFragment("Search", data);
	}

	public void searchCallBack(String[] fields, String[] values) {
		// Dropped if a request is already in flight, so a search made during loading is not
		// applied.
		if (isProcessing || (getActivity() == null)) {
			return;
		}
		
		Log.d(tag, "searchCallBack");
		isProcessing = true;
		isSearched = true;

		// The caller's arrays are kept by reference, and later scroll loads rewrite their
		// pageNumber entry.
		searchFields = fields;
		searchValues = values;
		pageNumber = 1;
		isLastItem = false;
		// Clears the old rows before page 1 of the search results arrives, so results are not
		// mixed with earlier data.
		goldmineItems.clear();
		goldmineProgramAdapter.notifyDataSetChanged();

		// Call Webservice
		((MainActivity) getActivity()).displayLoadingDialog();
		((MainActivity) getActivity()).callWebservice(
				"getMemberGoldmineBonusReport", fields, values, null);
	}
}
