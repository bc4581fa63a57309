/*
 * Shows a paged bonus report with a grand total line, fetched with getMemberWaterBucketBonusReport
 * through MainActivity.callWebservice and filled in by handleWebserviceCallBack. onViewCreated
 * builds the list and asks for the first page with only a page number, and the scroll listener
 * asks for later pages. The Search menu item opens a Search screen whose result, passed to
 * searchCallBack, restarts at page 1 with the search arrays. Each reply appends rows, replaces the
 * grand total and decides whether more pages remain, while the public flags keep these paths from
 * sending overlapping requests.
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
import com.zalteno.adapter.WaterBucketBonusAdapter;
import com.zalteno.model.Bonus;
import com.zalteno.model.CurlResponse;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;

public class WaterBucketBonusFragment extends Fragment {

	private String tag = getClass().getSimpleName();

	private ZalteNoApplication application;
	private NetworkConnection networkConnection = NetworkConnection.getInstance();

	// declare layout widget
	private TextView grandTotalBonus;
	private LinearLayout noResultsLayout;
	private ImageView loadingImage;

	// declare local variables
	private WaterBucketBonusAdapter leadershipProgramAdapter;
	/**
	 * Set by searchCallBack and kept by reference, so scroll paging writes the new page number
	 * into the caller's values array in place.
	 */
	private String[] searchFields;
	private String[] searchValues;
	/**
	 * Created once per fragment instance, so rows survive the view being rebuilt on return from
	 * Search, and onViewCreated then skips the first load.
	 */
	private ArrayList<Bonus> leadershipItems = new ArrayList<Bonus>();

	/**
	 * Last page requested; a new search sets it back to 1.
	 */
	public int pageNumber = 1;
	/**
	 * isLastItem stops scroll paging after a short page, isProcessing blocks a second request
	 * while one is pending, and isNextPageClicked is set while Search is being opened.
	 */
	public boolean isLastItem = false;
	public boolean isProcessing = false;
	public boolean isNextPageClicked = false;
	/**
	 * When true, scroll paging resends the stored search arrays instead of a bare page number.
	 */
	private boolean isSearched = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");

		application = (ZalteNoApplication) getActivity().getApplication();

		setHasOptionsMenu(true);

		View rootView = inflater.inflate(
				R.layout.fragment_water_bucket_bonus, container, false);

		application.setCurrentViewFragment("Water Bucket Bonus");
		((MainActivity) getActivity()).getSupportActionBar().show();
		((MainActivity) getActivity()).getSupportActionBar().setTitle(
				application.languageParser.getText("M00640"));// Water Bucket Bonus
		((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
		((MainActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar()
				.setHomeAsUpIndicator(R.drawable.back);
		((MainActivity) getActivity()).invalidateOptionsMenu();

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		TextView grandTotal = (TextView) view.findViewById(R.id.tv_grand_total_bonus);
		grandTotal.setText(application.languageParser.getText("M00461") + ":");// Grand
																				// bonus

		TextView noResults = (TextView) view.findViewById(R.id.tv_noresults);
		noResults.setText(application.languageParser.getText("M00290"));// No
																		// Results

		grandTotalBonus = (TextView) view
				.findViewById(R.id.grand_total_bonus);
		noResultsLayout = (LinearLayout) view
				.findViewById(R.id.noresults_layout);
		
		ListView listView = (ListView) view.findViewById(R.id.referal_program_list);
		// Footer row with an animated image, shown only while a next page loads; it is
		// unselectable but counts in totalItemCount.
		View loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_more, null);
		loadingImage = (ImageView) loadingView.findViewById(R.id.loadingImage);
		AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground();
		frameAnimation.start();
		loadingImage.setVisibility(View.GONE);
		listView.addFooterView(loadingView, null, false);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// With 20 rows plus the footer, totalItemCount is 21, so firstVisibleItem 13 with 8
			// visible matches; firstVisibleItem != 0 stops a list that fits on one screen from
			// paging.
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// load the next page once the user has scrolled to the end
				if (leadershipProgramAdapter != null
						&& leadershipProgramAdapter.getCount() != 0
						&& !isNextPageClicked
						&& totalItemCount == firstVisibleItem + visibleItemCount
						&& firstVisibleItem != 0
						&& !isProcessing && !isLastItem) {
					// show loading view
					loadingImage.setVisibility(View.VISIBLE);

					isProcessing = true;
					// Raised before the request so it carries the next page; the reply is appended
					// to the rows already shown.
					pageNumber++;

					if (isSearched) {

						// set new page number
						for (int i = 0; i < searchFields.length; i++) {
							// Only an entry named pageNumber is rewritten; every other search
							// value is resent as it was.
							if (searchFields[i].equals("pageNumber")) {
								searchValues[i] = String.valueOf(pageNumber);
								
							}
						}

						((MainActivity) getActivity()).callWebservice(
								"getMemberWaterBucketBonusReport", searchFields, searchValues,
								null);
					} else {
						// call webservice
						String[] pn_field = { "pageNumber" };
						// Without a search, the request carries nothing but the page.
						String[] pn_key = { String.valueOf(pageNumber) };

						((MainActivity) getActivity()).callWebservice(
								"getMemberWaterBucketBonusReport", pn_field, pn_key,
								null);
					}

				}

			}
		});

		leadershipProgramAdapter = new WaterBucketBonusAdapter(leadershipItems);
		listView.setAdapter(leadershipProgramAdapter);

		// isNextPageClicked is still true here only when the view is rebuilt after Search was
		// opened, so an empty list then shows No Results instead of loading.
		if (isNextPageClicked && leadershipItems.isEmpty()) {
			noResultsLayout.setVisibility(View.VISIBLE);
		} else {
			noResultsLayout.setVisibility(View.GONE);
		}

		// The first load runs only for an empty list with no search and no pending request, asking
		// for pageNumber, which is 1 on a new fragment.
		if (!isNextPageClicked && !isProcessing && leadershipItems.isEmpty() && !isSearched
				&& getActivity() != null) {

			isProcessing = true;

			((MainActivity) getActivity()).displayLoadingDialog();

			// call webservice
			String[] wf_fields = { "pageNumber" };
			String[] wf_key = { String.valueOf(pageNumber) };

			
			((MainActivity) getActivity()).callWebservice(
					"getMemberWaterBucketBonusReport", wf_fields, wf_key, null);
		}

		isProcessing = false;
		// Cleared after the checks above so scroll paging and the Search item work again on this
		// view.
		isNextPageClicked = false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(tag, "onCreateOptionsMenu()");
		inflater.inflate(R.menu.fragment_water_bucket_bonus, menu);
		MenuItem search = menu.findItem(R.id.search);
		search.setTitle(application.languageParser.getText("M00100"));// search
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(tag, "onOptionsItemSelected()");
		switch (item.getItemId()) {
		case R.id.search:
			searchWaterBucketBonus();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void handleWebserviceCallBack(String method, CurlResponse response,
			Bundle data) {
		Map<String, Object> mapData = response.getData();

		switch (method) {
		

		case "getMemberWaterBucketBonusReport":

			int leadershipProgramTotal = 0;

			// The value is read as a list whose first element maps keys to row maps; an empty
			// string leaves the total at 0.
			if (mapData.get("bonus") != null
					&& !mapData.get("bonus").equals("")) {

				leadershipProgramTotal = ((Map<String, Object>) ((ArrayList<Object>) mapData
						.get("bonus")).get(0)).keySet().size();

				if (leadershipProgramTotal > 0) {

					for (String key : ((Map<String, Object>) ((ArrayList<Object>) mapData
							.get("bonus")).get(0)).keySet()) {

						Bonus item = ProcessData
								.processBonusData((Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) mapData
										.get("bonus")).get(0)).get(key));

						// Every row is added whatever its amount, so the count above matches the
						// rows listed.
						leadershipItems.add(item);
						
					}

				}

			}
			
			// Each reply replaces the shown total; a missing or empty value shows zero, and a
			// non-numeric one makes Double.parseDouble throw NumberFormatException.
			if (mapData.get("grandTotalWaterBucketBonus") != null
					&& !mapData.get("grandTotalWaterBucketBonus").equals("")) {

				String grandTotal = String.valueOf(mapData.get("grandTotalWaterBucketBonus"));
				grandTotalBonus
						.setText("$ "
								+ General.numberFormat(Double.parseDouble(grandTotal),
										true, 2));
			} else {
				grandTotalBonus
						.setText("$ "
								+ General.numberFormat(0.00, true, 2));
			}

			// A page shorter than pagingLimit marks the end: with a limit of 10, a reply of 4 rows
			// sets isLastItem and stops scroll paging.
			if (leadershipProgramTotal < application.pagingLimit) {
				isLastItem = true;
			} else {
				isLastItem = false;
			}

			leadershipProgramAdapter.notifyDataSetChanged();
			
			

			if (leadershipItems.isEmpty()) {
				noResultsLayout.setVisibility(View.VISIBLE);
			} else {
				noResultsLayout.setVisibility(View.GONE);
			}

			// Hides the footer image that scroll paging showed.
			loadingImage.setVisibility(View.GONE);

			break;
		}

		// Runs for every reply method, releasing the request guard and closing the loading dialog.
		isProcessing = false;
		if (getActivity() != null) {
			((MainActivity) getActivity()).dismissLoadingDialog();
		}

	}

	/**
	 * Opens Search with only this fragment's name; setting isNextPageClicked blocks repeat taps
	 * and scroll paging until onViewCreated runs again.
	 */
	public void searchWaterBucketBonus() {

		if (!isNextPageClicked && getActivity() != null) {
			Log.d(tag, "searchLeadershipProgram");

			isNextPageClicked = true;
			// A page reply still pending now goes to the Search screen, so it no longer holds the guard.
			isProcessing = false;
			((MainActivity) getActivity()).displayLoadingDialog();
			Bundle data = new Bundle();
			data.putString("prevFragment", "Water Bucket Bonus");
			((MainActivity) getActivity()).callFragment(
					"Search", data);
		}

	}

	/**
	 * Starts a new search from page 1 with the given arrays and drops the current rows; it does
	 * nothing while isProcessing is set.
	 */
	public void searchCallBack(String[] fields, String[] keys) {
		if (!isProcessing && getActivity() != null) {
			Log.d(tag, "searchCallBack");

			isProcessing = true;
			isSearched = true;
			searchFields = fields;
			searchValues = keys;
			pageNumber = 1;
			isLastItem = false;

			leadershipItems.clear();

			leadershipProgramAdapter.notifyDataSetChanged();

			((MainActivity) getActivity()).displayLoadingDialog();

			// call webservice
			((MainActivity) getActivity()).callWebservice(
					"getMemberWaterBucketBonusReport", fields, keys,
					null);
		}
	}

}
