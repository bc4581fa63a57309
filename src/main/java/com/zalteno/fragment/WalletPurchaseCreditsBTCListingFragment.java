/*
 * Shows a paged list of bitcoin credit purchases for the wallet passed in the arguments, and
 * fetches each page through MainActivity.callWebservice. Replies come back through
 * handleWebserviceCallBack, which appends rows to the list the adapter reads. isProcessing and
 * isNextPageClicked are shared guards: the first blocks a second request while one is pending, and
 * the second blocks actions while another screen is being opened. A search started from the Search
 * screen replaces the paging criteria until an upload or cancel reloads the listing from page one.
 */
package com.zalteno.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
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
import com.zalteno.adapter.WalletPurchaseCreditsBTCAdapter;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.PurchaseCreditsBTC;
import com.zalteno.model.Wallet;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;

public class WalletPurchaseCreditsBTCListingFragment extends Fragment {

	private String tag = getClass().getSimpleName();
	private ZalteNoApplication application;
	private NetworkConnection networkConnection = NetworkConnection.getInstance();
	/**
	 * Backing list handed to the adapter, so changing it and calling notifyDataSetChanged updates
	 * the rows on screen.
	 */
	public ArrayList<PurchaseCreditsBTC> purchaseCreditsBTCItems = new ArrayList<PurchaseCreditsBTC>();
	/**
	 * One-based page to request next; onScroll raises it and a new search or reload sets it back
	 * to 1.
	 */
	public  int pageNumber = 1;
	/**
	 * Set when a reply carries fewer entries than application.pagingLimit, which stops further
	 * page requests.
	 */
	public boolean isLastItem = false;
	public boolean isProcessing = false;
	/**
	 * Set while navigating to another screen; onViewCreated clears it when this view is rebuilt.
	 */
	public boolean isNextPageClicked = false;
	public boolean isSearched = false;
	private Bundle bundle;
	private LinearLayout noResultsLayout;
	/**
	 * Parallel arrays from the last search: the field at index i pairs with the value at index i,
	 * and the pageNumber entry is rewritten for each page.
	 */
	private String[] searchFields;
	private String[] searchValues;
	private ImageView loadingImage;
	private WalletPurchaseCreditsBTCAdapter walletPurchaseCreditsBTCAdapter;
	/**
	 * Adapter position of the row whose upload button opened the context menu;
	 * onContextItemSelected reads the row from it.
	 */
	public int selectedUploadPicturePosition =0;
	private Wallet wallet;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Log.d(tag, "onCreateView()");
		application = (ZalteNoApplication) getActivity().getApplication();

        setHasOptionsMenu(true);

        bundle = getArguments();
        
        // The wallet name is sent as creditType on every listing and cancel request, so the
        // arguments must hold a "wallet" entry.
        wallet = (Wallet) bundle.getSerializable("wallet");

		View view = inflater.inflate(R.layout.fragment_wallet_purchase_credits_btc_listing, container, false);

		application.setCurrentViewFragment("Wallet Purchase Credits BTC Listing");
		
		((MainActivity)getActivity()).getSupportActionBar().show();
		((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M01276"));
		((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
		((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
		((MainActivity)getActivity()).invalidateOptionsMenu();
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		((TextView)view.findViewById(R.id.tv_noresults)).setText(application.languageParser.getText("M00290"));
		
		noResultsLayout = (LinearLayout) view.findViewById(R.id.noresults_layout);
		
		ListView listView = (ListView) view.findViewById(R.id.list_item);
		
		// The footer holds the loading animation shown while the next page loads; it is added with
		// isSelectable false so it can't be clicked as a row.
		View footer = LayoutInflater.from(getActivity()).inflate(R.layout.loading_more, null);
		loadingImage = (ImageView) footer.findViewById(R.id.loadingImage);
		
		// The animation is started once here, and later code only shows or hides the image.
		AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground();
		frameAnimation.start();
		
		loadingImage.setVisibility(View.GONE);
		listView.addFooterView(footer, null, false);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				if (walletPurchaseCreditsBTCAdapter != null && walletPurchaseCreditsBTCAdapter.getCount() != 0 ) {
					if(!isNextPageClicked){
						// Paging fires when the last row, the footer included, is on screen after
						// the list has scrolled. With 10 rows plus the footer, totalItemCount is
						// 11, and firstVisibleItem 4 with 7 visible gives 11. firstVisibleItem !=
						// 0 keeps a list that fits on one screen from paging.
						if (totalItemCount == firstVisibleItem + visibleItemCount && firstVisibleItem != 0 && !isProcessing) {
							if (!isLastItem) {
								loadingImage.setVisibility(View.VISIBLE);
								pageNumber++;
								isProcessing = true;
								if(isSearched){
									// keep the stored search criteria but request the next page
									for (int i = 0; i < searchFields.length; i++) {
	            						// The search values are changed in place, so the stored
	            						// criteria keep the current page number for the next
	            						// scroll.
	            						if(searchFields[i].equals("pageNumber")){
	            							searchValues[i] = String.valueOf(pageNumber);
	            						}
	            					}
									((MainActivity)getActivity()).callWebservice("purchaseCreditBTCListing", searchFields, searchValues, null);
								}else{
									String[] fields = {"creditType", "pageNumber"};
									String[] values = {wallet.getName(), String.valueOf(pageNumber)};
									((MainActivity)getActivity()).callWebservice("purchaseCreditBTCListing", fields, values, null);
								}
							}
						}
					}
				} 
			}
		});	
		
		walletPurchaseCreditsBTCAdapter = new WalletPurchaseCreditsBTCAdapter(purchaseCreditsBTCItems);

		walletPurchaseCreditsBTCAdapter.setOnViewPictureListener(new WalletPurchaseCreditsBTCAdapter.OnViewPictureListener() {
			@Override
			public void onViewPictureClicked(long imageID,String imageName) {
				
				if(!isNextPageClicked){
					if (getActivity() != null) {
						// Setting the flag first stops a second tap from opening the picture
						// screen twice.
						isNextPageClicked = true;
			    		
						Bundle bundle = new Bundle();

						bundle.putString("prevFragment", "Wallet Purchase Credits BTC Listing");
            			bundle.putLong("imageID", imageID);
            			bundle.putString("imageName", imageName);
            			((MainActivity)getActivity()).callFragment("Wallet Purchase Credits BTC View Picture", bundle);
					}
				}
			}
    	});
		
		walletPurchaseCreditsBTCAdapter.setOnUploadPictureListener(new WalletPurchaseCreditsBTCAdapter.OnUploadPictureListener() {
			@Override
			public void onUploadPictureClicked(int position, View v) {
				
				if(!isProcessing){
					if (getActivity() != null) {
						selectedUploadPicturePosition = position;
						
						// The menu is registered only for the opening and then removed again, so
						// long presses on this view don't open it later.
						registerForContextMenu(v);
						getActivity().openContextMenu(v);
						unregisterForContextMenu(v);
					}
				}
				
			}
  		});
		
		walletPurchaseCreditsBTCAdapter.setOnCancelPurchaseCreditsBTCListener(new WalletPurchaseCreditsBTCAdapter.OnCancelPurchaseCreditsBTCListener() {
			@Override
			public void onCancelPurchaseCreditsBTCClicked(long id) {
				
				if(!isProcessing){
					if (getActivity() != null) {
				    	
						((MainActivity)getActivity()).displayLoadingDialog();
				    	
				    	isProcessing = true;
					    
				    	// A single purchase is cancelled as element 1 of IDAry, together with
				    	// status "Cancel".
				    	String[] fields = { "creditType", "IDAry[1]", "status" };
				    	String[] values = { wallet.getName(), String.valueOf(id), "Cancel" };
				    	
				    	((MainActivity)getActivity()).callWebservice("adminUpdatePurchaseCreditBTC", fields, values, null);
					}
				}
			}
  		});
		
		listView.setAdapter(walletPurchaseCreditsBTCAdapter);

		// A rebuilt view with no rows shows the no-results panel at once. A new view keeps it
		// hidden until the first reply decides.
		if (isNextPageClicked && purchaseCreditsBTCItems.isEmpty()) {
			noResultsLayout.setVisibility(View.VISIBLE);
		} else {
			noResultsLayout.setVisibility(View.GONE);
		}
		
		// The first page is loaded only for a new, empty, unsearched listing with no request
		// pending. A view rebuilt after returning keeps its rows.
		if (!isNextPageClicked && !isProcessing && purchaseCreditsBTCItems.isEmpty() && !isSearched) {
			
			if (getActivity() != null) {

    			isProcessing = true;
    			

				((MainActivity)getActivity()).displayLoadingDialog();

				String[] fields = { "creditType", "pageNumber" };
				String[] values = { wallet.getName(), String.valueOf(pageNumber) };
				((MainActivity)getActivity()).callWebservice("purchaseCreditBTCListing", fields, values, null);
    		}	
    	}
		
		// Both guards are cleared once the view is set up, whether or not a request was just sent
		// above.
		isProcessing = false;
		isNextPageClicked = false;
	}
	
	@Override 
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		Log.i(tag, "onCreateOptionsMenu()");
		inflater.inflate(R.menu.fragment_wallet_withdrawal_listing, menu);

		MenuItem search = menu.findItem(R.id.search);
		search.setTitle(application.languageParser.getText("M00100"));

        super.onCreateOptionsMenu(menu, inflater);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(tag, "onOptionsItemSelected()");
    	boolean result = true;
		
    	switch(item.getItemId()) {
    		case R.id.search:
    			searchPurchaseCreditsBTC();
    			result = true;
    	        break;
    		default:
    			result = super.onOptionsItemSelected(item);
    	}
    	
    	return result;
    }

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Log.d(tag, "onCreateContextMenu()");
			
        super.onCreateContextMenu(menu, v, menuInfo);

        // Item IDs 0 and 1 are the ones onContextItemSelected maps to the camera and the gallery.
        menu.add(0, 0, 0, application.languageParser.getText("M01309"));
        menu.add(0, 1, 0, application.languageParser.getText("M01310")); 
        menu.add(0, 2, 0, application.languageParser.getText("M00204")); 
    }
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
		Log.d(tag, "onContextItemSelected()");
		
    	boolean result = true;
    	
    	// The stored position must still be a valid index into the list, or get throws.
    	PurchaseCreditsBTC purchaseCreditsBTC = purchaseCreditsBTCItems.get(selectedUploadPicturePosition);
    	
    	if (item.getItemId() == 0) {
    		
    		((MainActivity)getActivity()).openCamera();
    		
    		
        } else if (item.getItemId() == 1){

        	((MainActivity)getActivity()).openGallery();
        }
    	
    	return result;
    }

	public void handleWebserviceCallBack(String command, CurlResponse curlResponse, Bundle bundle) {
		
		// Listing replies hold the entries under "purchaseCreditBTC" as a list whose first element
		// maps keys to entry maps.
		Map<String, Object> data = curlResponse.getData();
		

		switch(command) {
			case "purchaseCreditBTCListing":
				
				int totalPurchaseCreditBTC = 0;
				
				// An empty string in place of the list is treated like no entries, so
				// totalPurchaseCreditBTC stays 0.
				if(data.get("purchaseCreditBTC") != null && !data.get("purchaseCreditBTC").equals("")){
					
					// The page size is the raw key count, including entries later skipped for a
					// zero amount. With pagingLimit 10 and 7 keys, isLastItem becomes true.
					totalPurchaseCreditBTC = ((Map<String, Object>) ((ArrayList<Object>)data.get("purchaseCreditBTC")).get(0)).keySet().size();
					
					if(totalPurchaseCreditBTC != 0){
						for(String key : ((Map<String, Object>) ((ArrayList<Object>)data.get("purchaseCreditBTC")).get(0)).keySet()) {	
							
							PurchaseCreditsBTC purchaseCreditsBTC = ProcessData.processPurchaseCreditsBTCData((Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>)data.get("purchaseCreditBTC")).get(0)).get(key));
							
							if(purchaseCreditsBTC.getAmount() != 0 ){
								purchaseCreditsBTCItems.add(purchaseCreditsBTC);
							}
							
						}
					}
				}
				
				// A page that is exactly full leaves isLastItem false, so one more request is
				// made. That request returns nothing and ends the paging.
				if(totalPurchaseCreditBTC < application.pagingLimit){
					isLastItem = true;
				}else{
					isLastItem = false;
				}

				walletPurchaseCreditsBTCAdapter.notifyDataSetChanged();

				if (purchaseCreditsBTCItems.isEmpty()) {
					noResultsLayout.setVisibility(View.VISIBLE);
				} else {
					noResultsLayout.setVisibility(View.GONE);
				}

				loadingImage.setVisibility(View.GONE);

			// The listing case has no break, so it continues here to clear isProcessing and
			// dismiss the dialog. Upload and cancel replies skip this, keeping the guard and
			// dialog through their reload below.
			default:
				
				if(!command.equals("uploadPurchaseCreditBTCPicture") && !command.equals("adminUpdatePurchaseCreditBTC")){
					isProcessing = false;
					if (getActivity() != null) {
						((MainActivity)getActivity()).dismissLoadingDialog();
					}
				}
				
				break;
				
			case "uploadPurchaseCreditBTCPicture":
			case "adminUpdatePurchaseCreditBTC":
				
					// reload the listing from the first page
					isProcessing = true;
					pageNumber = 1;
					isLastItem = false;
					isSearched = false;
					searchFields = null;
					searchValues = null;
					
					// Clearing the rows before the new first page arrives keeps old pages from
					// mixing with the new ones.
					purchaseCreditsBTCItems.clear();
					walletPurchaseCreditsBTCAdapter.notifyDataSetChanged();
					
					((MainActivity)getActivity()).displayLoadingDialog();

					String[] fields = { "creditType", "pageNumber" };
					String[] values = { wallet.getName(), String.valueOf(pageNumber) };
					((MainActivity)getActivity()).callWebservice("purchaseCreditBTCListing", fields, values, null);
				
				
				break;

		}
	}
	
	public void searchPurchaseCreditsBTC() {
		
		// isNextPageClicked blocks taps on rows and a second search while the Search screen is
		// opening. The wallet is passed on so that screen can build its criteria.
		if (!isNextPageClicked) {
			if (getActivity() != null) {
				Log.d(tag, "searchPurchaseCreditsBTC");
				isNextPageClicked = true;
				// A page reply still pending now goes to the Search screen, so it no longer holds the guard.
				isProcessing = false;
				
				((MainActivity)getActivity()).displayLoadingDialog();

				Bundle bundle = new Bundle();

				bundle.putString("prevFragment", "Wallet Purchase Credits BTC Listing");
				bundle.putSerializable("wallet", wallet);
				((MainActivity)getActivity()).callFragment("Search", bundle);
			}
		}
	}
	
	/**
	 * The arrays from the Search screen are stored as they are. Their pageNumber entry is set to 1
	 * here, and onScroll raises it later.
	 */
	public void searchCallBack(String[] fields, String[] values) {

		if(!isProcessing){
			if (getActivity() != null) {
				Log.d(tag, "searchCallBack");
				
				isProcessing = true;
				isSearched = true;
				searchFields = fields;
				searchValues = values;
				pageNumber = 1;
				// Because searchValues is the same array as values, the request below sends the
				// reset page number.
				for (int i = 0; i < searchFields.length; i++) {
					if(searchFields[i].equals("pageNumber")){
						searchValues[i] = String.valueOf(pageNumber);
					}
				}
				isLastItem = false;
								
				// The list is emptied so the search results don't follow the rows of the
				// unsearched listing.
				purchaseCreditsBTCItems.clear();
				walletPurchaseCreditsBTCAdapter.notifyDataSetChanged();
				
				((MainActivity)getActivity()).displayLoadingDialog();
			
				((MainActivity)getActivity()).callWebservice("purchaseCreditBTCListing", fields, values, null);
				
			}
		}
	}

}
