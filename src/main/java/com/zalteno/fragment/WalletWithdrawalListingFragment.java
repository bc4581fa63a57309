/*
 * Shows a paged list of one wallet's withdrawals, fetched through MainActivity.callWebservice,
 * with replies arriving in handleWebserviceCallBack keyed by method name. onViewCreated builds the
 * list and asks for the first page, filtered by the wallet name from the arguments, and the scroll
 * listener asks for later pages. The Search menu item opens a Search screen whose result comes
 * back through searchCallBack and restarts paging at page 1 with the search arrays. A cancel tap
 * in a row sends memberCancelWithdrawal, and that reply clears the rows and reloads page 1. The
 * public flags are shared by all these paths to keep requests from overlapping.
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
import com.zalteno.adapter.WalletWithdrawalAdapter;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Transaction;
import com.zalteno.model.Wallet;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;

public class WalletWithdrawalListingFragment extends Fragment {

	private String tag = getClass().getSimpleName();

	private ZalteNoApplication application;
	private NetworkConnection networkConnection = NetworkConnection.getInstance();

	// declare layout widget
	private LinearLayout noResultsLayout;
	private ImageView loadingImage;

	// declare local variables
	private Bundle bundle;
	/**
	 * Read from the arguments under "wallet"; its name is the searchValue sent with creditType in
	 * every request made without a search.
	 */
	private Wallet wallet;
	private WalletWithdrawalAdapter walletWithdrawalAdapter;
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
	private ArrayList<Transaction> withdrawalItems = new ArrayList<Transaction>();

	/**
	 * Last page requested; a new search or a cancel reply sets it back to 1.
	 */
	public int pageNumber = 1;
	/**
	 * isLastItem stops scroll paging after a short page, isProcessing blocks a second request
	 * while one is pending, isNextPageClicked is set while Search is being opened, and isSearched
	 * makes paging reuse the search arrays.
	 */
	public boolean isLastItem = false;
	public boolean isProcessing = false;
	public boolean isNextPageClicked = false;
	public boolean isSearched = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");

		application = (ZalteNoApplication) getActivity().getApplication();

		setHasOptionsMenu(true);

		View rootView = inflater.inflate(
				R.layout.fragment_wallet_withdrawal_listing, container, false);

		application.setCurrentViewFragment("Wallet Withdrawal Listing");
		((MainActivity) getActivity()).getSupportActionBar().show();
		((MainActivity) getActivity()).getSupportActionBar().setTitle(
				application.languageParser.getText("M00698"));// Withdrawal
																// Listing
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

		TextView noResults = (TextView) view.findViewById(R.id.tv_noresults);
		noResults.setText(application.languageParser.getText("M00290"));// No
																		// Results

		noResultsLayout = (LinearLayout) view.findViewById(R.id.noresults_layout);

		ListView listView = (ListView) view.findViewById(R.id.list_item);
		// Footer row with an animated image, shown only while a next page loads; passing false to
		// addFooterView makes it unselectable, but it still counts in totalItemCount.
		View loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_more, null);
		loadingImage = (ImageView) loadingView.findViewById(R.id.loadingImage);
		AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground();
		frameAnimation.start();
		loadingImage.setVisibility(View.GONE);
		listView.addFooterView(loadingView, null, false);

		bundle = this.getArguments();
		wallet = (Wallet) bundle.getSerializable("wallet");

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// With 10 rows plus the footer, totalItemCount is 11, so firstVisibleItem 5 with 6
			// visible matches and loads more; firstVisibleItem != 0 stops a list that fits on one
			// screen from paging.
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// load the next page once the user has scrolled to the end
				if (walletWithdrawalAdapter != null
						&& walletWithdrawalAdapter.getCount() != 0
						&& !isNextPageClicked
						&& totalItemCount == firstVisibleItem + visibleItemCount
						&& firstVisibleItem != 0
						&& !isProcessing && !isLastItem) {
					isProcessing = true;
					// show loading view
					loadingImage.setVisibility(View.VISIBLE);

					// Raised before the request so it carries the next page; the reply is appended
					// to the rows already shown.
					pageNumber++;

					if (isSearched) {

						// set new page number
						for (int i = 0; i < searchFields.length; i++) {
							if (searchFields[i].equals("pageNumber")) {
								searchValues[i] = String.valueOf(pageNumber);
								
							}
						}

						((MainActivity) getActivity()).callWebservice(
								"getMemberWithdrawalListing", searchFields, searchValues,
								null);
					} else {
						// call webservice
						String[] pn_field = { "searchData[0][searchBy]", "searchData[0][searchValue]",
								"pageNumber" };
						// Default filter: creditType set to this wallet's name, plus the page.
						String[] pn_key = { "creditType", wallet.getName(), String.valueOf(pageNumber) };

						((MainActivity) getActivity()).callWebservice(
								"getMemberWithdrawalListing", pn_field, pn_key,
								null);
					}

				}

			}
		});

		walletWithdrawalAdapter = new WalletWithdrawalAdapter(withdrawalItems);
		// Cancel taps are dropped while any listing or cancel request holds isProcessing; the row
		// id is sent as IDAry[1] with status Cancel.
		walletWithdrawalAdapter.setOnCancelWithdrawalListener(new WalletWithdrawalAdapter.OnCancelWithdrawalListener() {
			
			@Override
			public void onCancelWithdrawalClicked(long withdrawalId) {
				if (!isProcessing && getActivity() != null) {
					((MainActivity) getActivity()).displayLoadingDialog();
					isProcessing = true;

					// call webservice
					String[] wf_fields = { "IDAry[1]", "status" };
					String[] wf_key = { String.valueOf(withdrawalId), "Cancel" };
	
					((MainActivity) getActivity()).callWebservice(
							"memberCancelWithdrawal", wf_fields, wf_key, null);
				}
				
			}
		});
		listView.setAdapter(walletWithdrawalAdapter);

		// isNextPageClicked is still true here only when the view is rebuilt after Search was
		// opened, so an empty list then shows No Results instead of loading.
		if (isNextPageClicked && withdrawalItems.isEmpty()) {
			noResultsLayout.setVisibility(View.VISIBLE);
		} else {
			noResultsLayout.setVisibility(View.GONE);
		}

		// The first load runs only for an empty list with no search and no pending request, asking
		// for pageNumber, which is 1 on a new fragment.
		if (!isNextPageClicked && !isProcessing && withdrawalItems.isEmpty() && !isSearched
				&& getActivity() != null) {

			isProcessing = true;

			((MainActivity) getActivity()).displayLoadingDialog();

			// call webservice
			String[] wf_fields = { "searchData[0][searchBy]", "searchData[0][searchValue]",
					"pageNumber" };
			String[] wf_key = { "creditType", wallet.getName(), String.valueOf(pageNumber) };

			((MainActivity) getActivity()).callWebservice(
					"getMemberWithdrawalListing", wf_fields, wf_key, null);
		}

		isProcessing = false;
		// Cleared after the checks above so scroll paging and the Search item work again on this
		// view.
		isNextPageClicked = false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(tag, "onCreateOptionsMenu()");
		inflater.inflate(R.menu.fragment_wallet_withdrawal_listing, menu);
		MenuItem search = menu.findItem(R.id.search);
		search.setTitle(application.languageParser.getText("M00100"));// search
		super.onCreateOptionsMenu(menu, inflater);

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(tag, "onOptionsItemSelected()");
		switch (item.getItemId()) {
		case R.id.search:
			searchWithrawal();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void handleWebserviceCallBack(String method, CurlResponse response,
			Bundle data) {
		Map<String, Object> mapData = response.getData();

		switch (method) {
		

		case "getMemberWithdrawalListing":

			int withdrawalTotal = 0;

			// The value is read as a list whose first element maps keys to row maps; an empty
			// string leaves withdrawalTotal at 0.
			if (mapData.get("withdrawal") != null && !mapData.get("withdrawal").equals("")) {

				// Counts the rows received, before zero-amount rows are dropped below.
				withdrawalTotal = ((Map<String, Object>) ((ArrayList<Object>) mapData.get("withdrawal"))
						.get(0)).keySet().size();

				if (withdrawalTotal > 0) {

					for (String key : ((Map<String, Object>) ((ArrayList<Object>) mapData
							.get("withdrawal")).get(0)).keySet()) {

						Transaction item = ProcessData
								.processTransactionData((Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) mapData
										.get("withdrawal")).get(0)).get(key));

						// Rows with an amount of exactly 0.00 are not listed, though they still
						// count toward withdrawalTotal.
						if (item.getAmount() != 0.00) {
							withdrawalItems.add(item);
						}

					}

				}

			}
			

			// A page shorter than pagingLimit marks the end: with a limit of 10, 7 rows set
			// isLastItem, while 10 rows, even with some at zero, keep paging open.
			if (withdrawalTotal < application.pagingLimit) {
				isLastItem = true;
			} else {
				isLastItem = false;
			}

			walletWithdrawalAdapter.notifyDataSetChanged();
			
			

			if (withdrawalItems.isEmpty()) {
				noResultsLayout.setVisibility(View.VISIBLE);
			} else {
				noResultsLayout.setVisibility(View.GONE);
			}

			// Hides the footer image that scroll paging showed.
			loadingImage.setVisibility(View.GONE);

			break;
		case "memberCancelWithdrawal":

			// Paging and search are reset so the list reloads this wallet's page 1. isProcessing
			// stays true so the check below leaves the loading dialog open until the listing
			// reply.
			isProcessing = true;
			pageNumber = 1;
			isLastItem = false;
			isSearched = false;
			searchFields = null;
			searchValues = null;

			withdrawalItems.clear();

			walletWithdrawalAdapter.notifyDataSetChanged();

			((MainActivity) getActivity()).displayLoadingDialog();

			// call webservice
			String[] wf_fields = { "searchData[0][searchBy]", "searchData[0][searchValue]",
					"pageNumber" };
			String[] wf_key = { "creditType", wallet.getName(), String.valueOf(pageNumber) };

			((MainActivity) getActivity()).callWebservice(
					"getMemberWithdrawalListing", wf_fields, wf_key, null);

			break;
		}

		// Every reply except the cancel one releases the request guard and closes the loading
		// dialog here.
		if (!method.equals("memberCancelWithdrawal")) {
			isProcessing = false;
			if (getActivity() != null) {
				((MainActivity) getActivity()).dismissLoadingDialog();
			}
		}

	}

	/**
	 * Opens Search with this fragment's name and its wallet; setting isNextPageClicked blocks
	 * repeat taps and scroll paging until onViewCreated runs again.
	 */
	public void searchWithrawal() {

		if (!isNextPageClicked && getActivity() != null) {
			Log.d(tag, "searchWithrawal");

			isNextPageClicked = true;
			// A page reply still pending now goes to the Search screen, so it no longer holds the guard.
			isProcessing = false;
			((MainActivity) getActivity()).displayLoadingDialog();
			Bundle data = new Bundle();
			data.putString("prevFragment", "Wallet Withdrawal Listing");
			data.putSerializable("wallet", wallet);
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

			withdrawalItems.clear();

			walletWithdrawalAdapter.notifyDataSetChanged();

			((MainActivity) getActivity()).displayLoadingDialog();

			// call webservice
			((MainActivity) getActivity()).callWebservice(
					"getMemberWithdrawalListing", fields, keys,
					null);
		}
	}

}
