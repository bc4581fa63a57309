/*
 * Shows a paged list of rebate bonus records and their grand total, fetched through
 * MainActivity.callWebservice with the task getMemberRebateBonusReport. onViewCreated builds the
 * list with a spinner footer, requests page one if nothing is loaded, and adds a scroll listener
 * that asks for the next page once the last row is on screen. handleWebserviceCallBack appends
 * each reply's records, sets the total, and marks the last page. The flags isProcessing,
 * isLastItem and isNextPageClicked are shared by these paths and decide whether a request may go
 * out. The search menu item opens the Search screen, and searchCallBack restarts paging from page
 * one with the returned fields.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.adapter.DailyDividendAdapter;
import com.zalteno.model.Bonus;
import com.zalteno.model.CurlResponse;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class DailyDividendFragment extends Fragment {
	private ZalteNoApplication application;
	private String tag = getClass().getSimpleName();
	private DailyDividendAdapter rebateListingAdapter;
	private NetworkConnection networkConnection = NetworkConnection.getInstance();
	private ArrayList<Bonus> rebateItems = new ArrayList<Bonus>();
	/**
	 * Number of the newest page requested, counting from 1; the scroll listener raises it before
	 * each request, and searchCallBack resets it to 1.
	 */
	public int pageNumber = 1;
	public boolean isLastItem = false;
	/**
	 * True while a list request is pending, so scrolling cannot send a second request for the same
	 * page.
	 */
	public boolean isProcessing = false;
	/**
	 * Set when the Search screen is opened and cleared at the end of onViewCreated; while it is
	 * set, scroll paging and the initial load are both skipped.
	 */
	public boolean isNextPageClicked = false;
	private EditText grandTotalBonus;
	private LinearLayout noResultsLayout;
	private ImageView loadingImage;
	/**
	 * Once a search has run, the initial load is skipped and scroll paging reuses searchFields and
	 * searchValues.
	 */
	private boolean isSearched = false;
	/**
	 * Parallel arrays of request parameter names and values, kept from searchCallBack; the value
	 * whose name is pageNumber is overwritten for each later page.
	 */
	private String[] searchFields;
	private String[] searchValues;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag,"onCreateView()");
		application = (ZalteNoApplication) getActivity().getApplication();
		setHasOptionsMenu(true);

		View v = inflater.inflate(R.layout.fragment_daily_dividend, container, false);

		// The screen is registered by the same name that searchDailyDividend passes as
		// prevFragment.
		application.setCurrentViewFragment("Daily Dividend");

		((MainActivity) getActivity()).getSupportActionBar().show();
		((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M01161"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
		((MainActivity)getActivity()).invalidateOptionsMenu();

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		((TextView)(view.findViewById(R.id.tv_grand_total_bonus))).setText(application.languageParser.getText("M00461")+":");
		((TextView)(view.findViewById(R.id.tv_noresults))).setText(application.languageParser.getText("M00290"));

		grandTotalBonus = (EditText) view.findViewById(R.id.grand_total_bonus);
		noResultsLayout = (LinearLayout) view.findViewById(R.id.noresults_layout);

		ListView listView = (ListView) view.findViewById(R.id.rebate_listing_list);

		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		// The footer holds an animated spinner that starts once here and is then only shown or
		// hidden.
		View loadingMoreView = layoutInflater.inflate(R.layout.loading_more, null);
		loadingImage = (ImageView) loadingMoreView.findViewById(R.id.loadingImage);
		AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
		loadingAnimation.start();
		loadingImage.setVisibility(View.GONE);
		// Passing false makes the footer row unselectable; it still counts in totalItemCount.
		listView.addFooterView(loadingMoreView, null, false);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


				// Fires when the last row is visible but the list is not at its top. For example,
				// 10 records plus the footer give totalItemCount 11, and firstVisibleItem 5 with
				// visibleItemCount 6 reaches 11. The firstVisibleItem check stops a short list
				// that fits on screen from paging.
				if (rebateListingAdapter != null && rebateListingAdapter.getCount() != 0 &&
						!isNextPageClicked &&
						totalItemCount == firstVisibleItem + visibleItemCount && firstVisibleItem != 0 &&
						!isProcessing && !isLastItem)

				{
					loadingImage.setVisibility(View.VISIBLE);
					isProcessing = true;
					pageNumber += 1;

					// Call webservice
					if (isSearched) {
						// The page number is put into the stored search values, so later pages
						// keep the same filters; if no field is named pageNumber, the values go
						// out unchanged.
						for (int i = 0; i < searchFields.length; i ++) {
							if (searchFields[i].equals("pageNumber")) {
								searchValues[i] = String.valueOf(pageNumber);
							}
						}

						((MainActivity) getActivity()).callWebservice(
								"getMemberRebateBonusReport",
								searchFields,
								searchValues,
								null);
					} else {
						// Construct dynamic variable names
						String[] str = {"pageNumber"};
						String[] pageNo = {String.valueOf(pageNumber)};

						// Call webservice
						((MainActivity) getActivity()).callWebservice(
								"getMemberRebateBonusReport",
								str,
								pageNo,
								null);
					}
				}

			}
		});

		rebateListingAdapter = new DailyDividendAdapter(rebateItems);

		listView.setAdapter(rebateListingAdapter);

		// An empty list after returning from the Search screen shows the no-results panel at once;
		// otherwise it stays hidden until a reply arrives.
		if (isNextPageClicked && rebateItems.isEmpty()) {
			noResultsLayout.setVisibility(View.VISIBLE);
		} else {
			noResultsLayout.setVisibility(View.GONE);
		}

		// The busy guard is cleared once the view is built; a page-one request below sets it again.
		isProcessing = false;

		// Page one is requested only on a first, unsearched visit with no records; when the view
		// is rebuilt with records already held, they are shown again without a new request.
		if (!isNextPageClicked && !isProcessing && rebateItems.isEmpty() &&
				!isSearched && getActivity() != null) {
			isProcessing = true;
			((MainActivity) getActivity()).displayLoadingDialog();

			// Construct dynamic variable names
			String[] str = {"pageNumber"};
			String[] pageNo = {String.valueOf(pageNumber)};

			// Call webservice
			((MainActivity) getActivity()).callWebservice(
					"getMemberRebateBonusReport",
					str,
					pageNo,
					null);
		}

		// The search guard is cleared once the view is built. isNextPageClicked was set when the
		// search screen was opened.
		isNextPageClicked = false;
	}

	/**
	 * Populate menu item
	 */
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		Log.i(tag, "onCreateOptionsMenu()");
		inflater.inflate(R.menu.fragment_daily_dividend, menu);

		MenuItem searchBtn = menu.findItem(R.id.search);
		searchBtn.setTitle(application.languageParser.getText("M00100"));
		super.onCreateOptionsMenu(menu,inflater);
	}

	/**
	 * Handles menu item selections
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(tag, "onOptionsItemSelected()");
		boolean handled = false;
		switch (item.getItemId()) {

			// Search daily dividend
			case R.id.search:
				searchDailyDividend();
				handled = true;
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	/**
	 * Handles webservice callbacks
	 *
	 * @param task
	 * @param data
	 * @param extras
	 */
	public void handleWebserviceCallBack(String task, CurlResponse data, Bundle extras) {
		// The parsed reply map; keys read below are bonus and grandTotalRebateBonus.
		Map<String, Object> res = data.getData();

		switch (task) {
			case "getMemberRebateBonusReport":
				int totalSize = 0;

				// bonus holds a list whose first element maps keys to record maps; a missing or
				// empty-string value means no records, leaving totalSize at 0.
				if (res.get("bonus") != null && !res.get("bonus").equals("")) {
					ArrayList<Object> bonusResponse = (ArrayList<Object>) res.get("bonus");
					Map<String, Object> bonusResponseMap = (Map<String,Object>) bonusResponse.get(0);
					Set<String> bonusKeys = bonusResponseMap.keySet();
					// totalSize counts only this page's records and is compared with the paging
					// limit below.
					totalSize = bonusKeys.size();

					if (totalSize > 0) {
						for (String key : bonusKeys) {
							Map<String, Object> myRebateBonusResponse = (Map<String,Object>) ((Map<String, Object>) bonusResponse.get(0)).get(key);

							// Process data
							Bonus bonus = ProcessData.processBonusData(myRebateBonusResponse);

							// Records are appended, so each page adds to the earlier pages;
							// searchCallBack clears the list before a new search.
							rebateItems.add(bonus);
						}
					}
				}

				// The total is parsed from its string form and formatted with two decimals after
				// "$ "; a missing or empty value shows zero in the same format.
				if (res.get("grandTotalRebateBonus") != null && !res.get("grandTotalRebateBonus").equals("")) {
					grandTotalBonus.setText(
							"$ " + General.numberFormat(
									Double.parseDouble(String.valueOf(res.get("grandTotalRebateBonus"))), true
									, 2));
				} else {
					grandTotalBonus.setText("$ " + General.numberFormat(0.0, true, 2));
				}

				// A page smaller than the limit ends paging. For example, with pagingLimit 10, a
				// reply with 7 records sets isLastItem; a full page of 10 keeps it false, and a
				// later empty page then ends it.
				if (totalSize < application.pagingLimit) {
					isLastItem = true;
				} else {
					isLastItem = false;
				}

				// Update adapter
				rebateListingAdapter.notifyDataSetChanged();

				if (rebateItems.isEmpty()) {
					noResultsLayout.setVisibility(View.VISIBLE);
				} else {
					noResultsLayout.setVisibility(View.GONE);
				}

				loadingImage.setVisibility(View.GONE);

				break;
		}

		// The busy flag is cleared and the loading dialog dismissed for every task, not just the
		// list task.
		isProcessing = false;

		if (getActivity() != null) {
			((MainActivity)getActivity()).dismissLoadingDialog();
		}
	}

	/**
	 * Search Rebate Listing
	 */
	public void searchDailyDividend() {
		// The flag check stops a second Search screen from opening while one is already open.
		if (!isNextPageClicked && getActivity() != null) {
			Log.d(tag, "searchRebateListing");
			isNextPageClicked = true;
			// A page reply still pending now goes to the Search screen, so it no longer holds the guard.
			isProcessing = false;
			((MainActivity) getActivity()).displayLoadingDialog();

			Bundle bundle = new Bundle();
			bundle.putString("prevFragment", "Daily Dividend");
			((MainActivity) getActivity()).callFragment("Search", bundle);
		}
	}

	public void searchCallBack(String[] searchField, String[] searchValue) {
		// A search reply is ignored while another request is pending; searchDailyDividend clears
		// the flag so a stale page reply cannot block it.
		if (!isProcessing && getActivity() != null) {
			Log.d(tag, "searchCallBack");
			isProcessing = true;
			isSearched = true;
			searchFields = searchField;
			searchValues = searchValue;
			// Paging restarts from the first page, and the last-page mark is cleared so scrolling
			// can fetch more results.
			pageNumber = 1;
			isLastItem = false;

			// Reset search to list from beginning
			rebateItems.clear();
            // The adapter is told about the cleared list before the request, so old rows vanish
            // while the search runs.
            rebateListingAdapter.notifyDataSetChanged();

			((MainActivity) getActivity()).displayLoadingDialog();

			((MainActivity) getActivity()).callWebservice(
					"getMemberRebateBonusReport",
					searchField,
					searchValue,
					null);
		}
	}
}
