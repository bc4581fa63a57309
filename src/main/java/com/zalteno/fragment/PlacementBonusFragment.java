/*
 * Shows a paged list of pairing bonus report entries with a grand total, loading each page from
 * the "getMemberPairingBonusReport" web service through MainActivity. onViewCreated binds the
 * adapter to developmentItems and adds a scroll listener that asks for the next page once the last
 * row is visible. Replies come back through handleWebserviceCallBack, which appends rows, sets the
 * total and decides whether more pages exist. The flags isProcessing, isLastItem,
 * isNextPageClicked and isSearched are shared between the listener, lifecycle code and callbacks
 * to hold back overlapping requests and to remember an active search. Searching opens the Search
 * screen, and searchCallBack then restarts paging with the search fields.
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
import com.zalteno.adapter.PlacementBonusAdapter;
import com.zalteno.model.Bonus;
import com.zalteno.model.CurlResponse;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;

/**
 * Handles display and retrievel of data of placement bonus.
 *
 */

public class PlacementBonusFragment extends Fragment{

	/*Global Variables*/

	private String tag = this.getClass().getSimpleName();
    private ZalteNoApplication application;

	private NetworkConnection networkConnection = NetworkConnection.getInstance();

	/**
	 * Backing list of the adapter; pages are appended to it and only searchCallBack clears it, so
	 * rows kept in this fragment instance are shown again when the view is rebuilt.
	 */
	private ArrayList<Bonus> developmentItems = new ArrayList<Bonus>();
	private PlacementBonusAdapter developmentAdapter;

	private TextView grandTotalBonus;
	private ImageView loadingImage;
	private LinearLayout noResultsLayout;

	/**
	 * Starts at 1, is increased before each scroll-triggered request and is reset to 1 by a new
	 * search.
	 */
	public int pageNumber = 1;
	/**
	 * isLastItem is set when a reply has fewer rows than pagingLimit, isProcessing blocks a second
	 * request while one is pending, and isNextPageClicked marks that the Search screen was opened.
	 */
	public boolean isLastItem = false;
	public boolean isProcessing = false;
	public boolean isNextPageClicked = false;

	private boolean isSearched = false;

	/**
	 * Parallel arrays passed back by searchCallBack; while paging, the value paired with the
	 * "pageNumber" field is overwritten in place.
	 */
	private String[] searchFields;
	private String[] searchValues;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");
        application = (ZalteNoApplication)getActivity().getApplication();
		setHasOptionsMenu(true);

		View ret = inflater.inflate(R.layout.fragment_placement_bonus, container, false);

		application.setCurrentViewFragment("Placement Bonus");
		((MainActivity)getActivity()).getSupportActionBar().show();
		((MainActivity)getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M01164"));
		((MainActivity)getActivity()).dbLogo.setVisibility(View.GONE);
		((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
		((MainActivity)getActivity()).invalidateOptionsMenu();

		return ret;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){

        ((TextView) view.findViewById(R.id.tv_grand_total_bonus)).setText(application.languageParser.getText("M00461")+":");
        ((TextView) view.findViewById(R.id.tv_noresults)).setText(application.languageParser.getText("M00290"));

        grandTotalBonus = (TextView)view.findViewById(R.id.grand_total_bonus);
        noResultsLayout = (LinearLayout)view.findViewById(R.id.noresults_layout);

        ListView developmentProgramList = (ListView)view.findViewById(R.id.development_program_list);
        // Inflated without a parent and added below as a non-selectable list footer that holds the
        // loading animation.
        final View loadingMoreLayout = LayoutInflater.from(getActivity()).inflate(R.layout.loading_more, null);

        loadingImage =(ImageView)loadingMoreLayout.findViewById(R.id.loadingImage);
        AnimationDrawable frameAnimation = (AnimationDrawable)loadingImage.getBackground();
        frameAnimation.start();

        // The animation is started but stays hidden until a next-page request is made.
        loadingImage.setVisibility(View.GONE);

        developmentProgramList.addFooterView(loadingMoreLayout,null, false);
        developmentProgramList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleItem, int total) {
                // Paging only runs once the adapter has rows and the Search screen is not being
                // opened.
                if(developmentAdapter != null && developmentAdapter.getCount() != 0 && !isNextPageClicked){
                    // Fires when the last visible row reaches the total count, e.g. first 15 plus
                    // visibleItem 6 equals total 21; first != 0 keeps a list that has not been
                    // scrolled from triggering it.
                    if (((total == first + visibleItem && first != 0))
                            && !isProcessing
                            && !isLastItem) {

                        isProcessing = true;
                        loadingImage.setVisibility(View.VISIBLE);
                        // The page number is increased before the request is sent.
                        pageNumber++;

                        if(isSearched){
                            for(int i = 0;i < searchFields.length;i++){
                                if(searchFields[i].equals("pageNumber")){
                                    searchValues[i] = String.valueOf(pageNumber);
                                }
                            }

                            ((MainActivity)getActivity()).callWebservice("getMemberPairingBonusReport", searchFields, searchValues, null);
                        }else{
                            String[] fields = {"pageNumber"};
                            String[] values = {String.valueOf(pageNumber)};

                            ((MainActivity)getActivity()).callWebservice("getMemberPairingBonusReport", fields, values, null);
                        }
                    }
                }
            }
        });

        developmentAdapter = new PlacementBonusAdapter(developmentItems);
        developmentProgramList.setAdapter(developmentAdapter);

        // On return from Search with no rows, the empty-state layout is shown at once.
        if(isNextPageClicked && developmentItems.isEmpty()){
            noResultsLayout.setVisibility(View.VISIBLE);

        }
        else{
            noResultsLayout.setVisibility(View.GONE);
        }

        // The first page is requested only when nothing is loaded yet and no search is active, so
        // a rebuilt view reuses the rows it already has.
        if(!isNextPageClicked && !isProcessing){
            if(developmentItems.isEmpty() && !isSearched && getActivity() != null){
                isProcessing = true;

                ((MainActivity)getActivity()).displayLoadingDialog();

                String[] fields = {"pageNumber"};
                String[] values = {String.valueOf(pageNumber)};

                ((MainActivity)getActivity()).callWebservice("getMemberPairingBonusReport", fields, values, null);
            }

        }

        // Both flags are cleared once the view is set up, so a return from Search leaves paging
        // enabled again.
        isProcessing = false;
        isNextPageClicked = false;

    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		Log.i(tag, "onCreateOptionsMenu()");

		inflater.inflate(R.menu.fragment_daily_dividend, menu);

		MenuItem searchMenuItem = menu.findItem(R.id.search);

		searchMenuItem.setTitle(application.languageParser.getText("M00100"));

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		Log.i(tag, "onOptionsItemSelected()");

		switch(item.getItemId()){
		case R.id.search:

			searchPlacementBonus();

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void handleWebserviceCallBack(String method, CurlResponse result, Bundle extras){
		Map<String, Object> resultData = result.getData();

		switch(method){

		case "getMemberPairingBonusReport":
			int totalItems = 0;

			// "bonus" is read as a list whose first element is a map, where each value is the map
			// for one entry; totalItems is the number of keys in that map.
			if(resultData.get("bonus") != null && !resultData.get("bonus").equals("")){
				totalItems = ((Map<String, Object>)((ArrayList<Object>)resultData.get("bonus")).get(0)).keySet().size();

				if(totalItems > 0){
					for(String bonusKey : (((Map<String, Object>)((ArrayList<Object>)resultData.get("bonus")).get(0)).keySet())){
						Bonus bonus = ProcessData.processBonusData((Map<String, Object>)(((Map<String, Object>)((ArrayList<Object>)resultData.get("bonus")).get(0)).get(bonusKey)));

						developmentItems.add(bonus);
					}
				}
			}

			if(resultData.get("grandTotalPairingBonus") != null && !resultData.get("grandTotalPairingBonus").equals("")){
				// The total is turned into text, parsed as a double and formatted with two
				// decimals after a "$ " prefix; when it is missing or empty, 0.0 is shown.
				grandTotalBonus.setText("$ " + General.numberFormat(Double.parseDouble(String.valueOf(resultData.get("grandTotalPairingBonus"))), true, 2));
			}else{
				grandTotalBonus.setText("$ " + General.numberFormat(0.0, true, 2));
			}

			// With pagingLimit 20, a reply of 12 entries marks the last page, while a reply of 20
			// leaves scrolling free to request another page.
			if(totalItems < application.pagingLimit){
				isLastItem = true;
			}else{
				isLastItem = false;
			}

			developmentAdapter.notifyDataSetChanged();

			if(developmentItems.isEmpty()){
				noResultsLayout.setVisibility(View.VISIBLE);
			}else{
				noResultsLayout.setVisibility(View.GONE);
			}

			loadingImage.setVisibility(View.GONE);
			break;

		}

		// Cleared after any reply, and the loading dialog is closed only while the fragment is
		// still attached to an activity.
		isProcessing = false;

		if(getActivity() != null){
			((MainActivity)getActivity()).dismissLoadingDialog();
		}
	}

	/**
	 * Redirects to search fragment.<br>
	 */
	public void searchPlacementBonus(){
		// Ignored while the Search screen is already being opened or when the fragment has no
		// activity.
		if(!isNextPageClicked && getActivity() != null){
			Log.d(tag, "searchDevelopmentProgram");

			isNextPageClicked = true;
			// A page reply still pending now goes to the Search screen, so it no longer holds the guard.
			isProcessing = false;

			((MainActivity)getActivity()).displayLoadingDialog();

			Bundle bundle = new Bundle();
			// Gives the Search screen the name of this screen as "prevFragment".
			bundle.putString("prevFragment", "Placement Bonus");

			((MainActivity)getActivity()).callFragment("Search", bundle);
		}
	}

	public void searchCallBack(String[] fields, String[] values) {
		// A new search is dropped while another request is still pending.
		if(!isProcessing && getActivity() != null){
			Log.d(tag, "searchCallBack");

			isProcessing = true;
			isSearched = true;

			// The caller's arrays are stored as they are, so later paging changes the "pageNumber"
			// value inside searchValues.
			searchFields = fields;
			searchValues = values;

			// Paging state and rows are reset so the search results replace the rows loaded
			// earlier rather than being added to them.
			pageNumber = 1;
			isLastItem = false;
			developmentItems.clear();
			developmentAdapter.notifyDataSetChanged();

			((MainActivity)getActivity()).displayLoadingDialog();

			((MainActivity)getActivity()).callWebservice("getMemberPairingBonusReport", fields, values, null);
		}
	}

}
