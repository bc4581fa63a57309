/*
 * Shows a paged sponsor bonus report in a list, fetching pages with the
 * "getMemberSponsorBonusReport" command and appending each reply's rows to referralItems, which
 * backs the adapter. onViewCreated requests the first page when the list is empty and no search is
 * active, and the scroll listener requests the next page when the last row comes into view. The
 * search menu item opens the Search screen, which answers through searchCallBack with its own
 * field and value arrays. Those arrays are kept and reused, with an updated pageNumber, for later
 * pages. isProcessing is set before each request and cleared in handleWebserviceCallBack, and
 * isLastItem stops paging once a reply returns fewer rows than the application's paging limit.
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
import com.zalteno.adapter.SponsorBonusAdapter;
import com.zalteno.model.Bonus;
import com.zalteno.model.CurlResponse;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;

public class SponsorBonusFragment extends Fragment {
	
	/** Instance of the application class, hold all the data during the session **/
	private ZalteNoApplication application;

	/** Tag for logging **/
	private String tag = this.getClass().getSimpleName();

	/** Utility class for Internet connecting checking **/
	private NetworkConnection networkConnection = NetworkConnection.getInstance();

	private TextView grandTotalBonus;
	private ImageView loadingImage;
	private LinearLayout noResultsLayout;
	private SponsorBonusAdapter referralProgramAdapter;
	/**
	 * Created with the fragment rather than the view, so rows already loaded survive a rebuilt
	 * view. onViewCreated wraps them in a new adapter and skips the first-page request when the
	 * list is not empty.
	 */
	private ArrayList<Bonus> referralItems = new ArrayList<Bonus>();

	/**
	 * The last page requested. The scroll listener increments it, and searchCallBack sets it back
	 * to 1.
	 */
	public int pageNumber = 1;
	public boolean isLastItem = false;
	public boolean isProcessing = false;
	public boolean isNextPageClicked = false;
	/**
	 * Once true, paging reuses searchFields and searchValues instead of sending only a page
	 * number.
	 */
	private boolean isSearched = false;
	private String[] searchFields;
	private String[] searchValues;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");
    	application = (ZalteNoApplication) this.getActivity().getApplication();
		// Has option menu
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_sponsor_bonus, container, false);
		application.setCurrentViewFragment("Sponsor Bonus");

		((MainActivity)getActivity()).getSupportActionBar().show();
		((MainActivity)getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00035"));
        ((MainActivity)getActivity()).dbLogo.setVisibility(View.GONE);

		((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

		((MainActivity)getActivity()).invalidateOptionsMenu();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		((TextView) view.findViewById(R.id.tv_grand_total_bonus)).setText(application.languageParser.getText("M00461")+":");
		((TextView) view.findViewById(R.id.tv_noresults)).setText(application.languageParser.getText("M00290"));


		grandTotalBonus = (TextView) view.findViewById(R.id.grand_total_bonus);
		noResultsLayout = (LinearLayout) view.findViewById(R.id.noresults_layout);

		final ListView listView = (ListView) view.findViewById(R.id.referal_program_list);
		View loadingMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_more, null);
		loadingImage = (ImageView) loadingMoreView.findViewById(R.id.loadingImage);

		// The footer's animation is started once here; afterwards only the footer's visibility
		// changes, while a page is loading.
		AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground();
		frameAnimation.start();
		loadingImage.setVisibility(View.GONE);
		// Added before setAdapter, as older ListView versions require for footers. Passing false
		// makes the footer row unselectable.
		listView.addFooterView(loadingMoreView, null, false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Load the next page once the list is scrolled to the bottom
				if(referralProgramAdapter != null && referralProgramAdapter.getCount() != 0 && !isNextPageClicked && totalItemCount == firstVisibleItem+visibleItemCount && firstVisibleItem != 0 && !isProcessing && !isLastItem){
					loadingImage.setVisibility(View.VISIBLE);
					isProcessing = true;

					pageNumber = pageNumber + 1;

					// In search mode, the stored arrays are reused and only the entry named
					// "pageNumber" is changed in place, so the other search criteria stay the
					// same.
					if(isSearched){
						for(int i=0; i<searchFields.length; i++){
							if(searchFields[i].equals("pageNumber")){
								searchValues[i] = String.valueOf(pageNumber);
							}
						}

						((MainActivity)getActivity()).callWebservice("getMemberSponsorBonusReport", searchFields, searchValues, null);
					}else{
						String fields[] = {"pageNumber"};
						String values[] = {String.valueOf(pageNumber)};

						((MainActivity)getActivity()).callWebservice("getMemberSponsorBonusReport", fields, values, null);
					}
				}
				
			}
		});

		referralProgramAdapter = new SponsorBonusAdapter(referralItems);
		listView.setAdapter(referralProgramAdapter);

		// isNextPageClicked is true when the view is rebuilt after a trip to the Search screen.
		// With no rows yet, the empty message shows at once; otherwise it stays hidden until a
		// reply arrives.
		if(isNextPageClicked && referralItems.isEmpty()){
			noResultsLayout.setVisibility(View.VISIBLE);
		}else{
			noResultsLayout.setVisibility(View.GONE);
		}

		// Reset whenever the view is built, so the first-page request below is not blocked.
		isProcessing = false;

		if(!isNextPageClicked && !isProcessing && referralItems.isEmpty() && !isSearched && getActivity() != null){
			isProcessing = true;
			((MainActivity)getActivity()).displayLoadingDialog();

			String fields[] = {"pageNumber"};
			String values[] = {String.valueOf(pageNumber)};

			((MainActivity)getActivity()).callWebservice("getMemberSponsorBonusReport", fields, values, null);
		}

		// Cleared only after the checks above have read it.
		isNextPageClicked = false;
	}
	
	/** Create the option menu **/
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(tag, "onCreateOptionsMenu()");
		inflater.inflate(R.menu.fragment_sponsor_bonus, menu);

		MenuItem search = menu.findItem(R.id.search);
		//set text to item
		search.setTitle(application.languageParser.getText("M00100"));

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(tag, "onOptionsItemSelected()");
		switch (item.getItemId()) {
		case R.id.search:
			searchSponsorBonus();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/** 
	 * Handling of webservice callback from main activity 
	 * @param command
	 * @param curlResponse
	 * @param bundle
	 */
	public void handleWebserviceCallBack(String command, CurlResponse curlResponse, Bundle bundle) {
		// data map contains the response arguments from the webservice
		Map<String, Object> dataMap = curlResponse.getData();

		switch(command){
			case "getMemberSponsorBonusReport":
				int totalSponsorBonus = 0;

				// "bonus" holds a list whose first element is a map of entries. The number of keys
				// in that map is this page's row count, and each value is converted by
				// ProcessData.processBonusData and appended, so pages add up in the list.
				if(dataMap.get("bonus") != null && !dataMap.get("bonus").equals("")){
					totalSponsorBonus = ((Map<String, Map<String, String>>) ((ArrayList<Object>) dataMap.get("bonus")).get(0)).keySet().size();

					if(totalSponsorBonus > 0){
						for(String key: ((Map<String, Map<String, String>>) ((ArrayList<Object>) dataMap.get("bonus")).get(0)).keySet()){
							Bonus sponsorBonus = ProcessData.processBonusData((Map) ((Map<String, Map<String, String>>) ((ArrayList<Object>) dataMap.get("bonus")).get(0)).get(key));
							referralItems.add(sponsorBonus);
						}
					}
				}

				// The grand total is parsed from its string form. A missing or empty value shows
				// 0.
				if(dataMap.get("grandTotalSponsorBonus") != null && !dataMap.get("grandTotalSponsorBonus").equals("")){
					grandTotalBonus.setText("$ " + General.numberFormat(Double.parseDouble(String.valueOf(dataMap.get("grandTotalSponsorBonus"))), true, 2));
				}else{
					grandTotalBonus.setText("$ " + General.numberFormat(0.0, true, 2));
				}

				// Example with pagingLimit 20: a reply of 7 rows sets isLastItem, and the scroll
				// listener stops asking. A reply of 20 allows another page. A reply with no
				// "bonus" data counts as 0 rows.
				if(totalSponsorBonus < application.pagingLimit){
					isLastItem = true;
				}else{
					isLastItem = false;
				}

				referralProgramAdapter.notifyDataSetChanged();

				if(referralItems.isEmpty()){
					noResultsLayout.setVisibility(View.VISIBLE);
				}else{
					noResultsLayout.setVisibility(View.GONE);
				}

				// The footer spinner is hidden after every reply to this command, whether it came
				// from paging, the first load or a search.
				loadingImage.setVisibility(View.GONE);

				break;

			default:
				break;
		}
		// Cleared for every command so that paging and searching can go on.
		isProcessing = false;
		if(getActivity() != null){
			((MainActivity) getActivity()).dismissLoadingDialog();
		}
	}
	
	public void searchSponsorBonus() {
		// The isNextPageClicked guard keeps a second tap from opening the Search screen again
		// before this view is rebuilt.
		if(!isNextPageClicked && getActivity() != null){
			Log.d(tag, "searchReferralProgram");
			isNextPageClicked = true;
			// A page reply still pending now goes to the Search screen, so it no longer holds the guard.
			isProcessing = false;
			((MainActivity)getActivity()).displayLoadingDialog();

			Bundle bundle = new Bundle();
			bundle.putString("prevFragment", "Sponsor Bonus");

			((MainActivity) getActivity()).callFragment("Search", bundle);
		}
	}

	/**
	 * Starts a fresh search only when no request is pending. It clears the rows, resets paging to
	 * page 1 and keeps the arrays for later pages. The first request sends the arrays unchanged,
	 * with whatever page value the Search screen put in them.
	 */
	public void searchCallBack(String[] fields, String[] values) {
		if(!isProcessing && getActivity() != null){
			Log.d(tag, "searchCallBack");
			isProcessing = true;
			isSearched = true;
			searchFields = fields;
			searchValues = values;
			pageNumber = 1;
			isLastItem = false;

			referralItems.clear();
			referralProgramAdapter.notifyDataSetChanged();

			((MainActivity)getActivity()).displayLoadingDialog();
			((MainActivity) getActivity()).callWebservice("getMemberSponsorBonusReport", fields, values, null);
		}
	}
}
