/*
 * Lists the member's payee bank accounts page by page from the "getPayeeAccountListing" web
 * service. onViewCreated adds a loading footer and a scroll listener that asks for the next page
 * at the bottom of the list. It also sets a cancel callback that asks the host for confirmation,
 * and requests page 1 only when no items are held yet. Each listing response is appended to the
 * list, and a page shorter than application.pagingLimit marks the last page. An "inactivePayee"
 * response resets paging and reloads from page 1, leaving isProcessing set and the loading dialog
 * up until that listing arrives.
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
import com.zalteno.adapter.BankAccountAdapter;
import com.zalteno.model.BankAccount;
import com.zalteno.model.CurlResponse;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;

public class BankAccountListingFragment extends Fragment {
	
	private String tag = this.getClass().getSimpleName();
	private ZalteNoApplication application;
	private NetworkConnection networkConnection = NetworkConnection.getInstance();
	
	private LinearLayout noResultsLayout;
    private BankAccountAdapter bankAccountAdapter;
	/**
	 * Kept across view rebuilds of the same fragment instance, so returning to this screen shows
	 * the rows already loaded without a new request.
	 */
	private ArrayList<BankAccount> bankAccountItems = new ArrayList<BankAccount>();
	private ImageView loadingImage;
	
	/**
	 * Starts at 1 and is incremented before each scroll-triggered request; it is reset to 1 only
	 * by an "inactivePayee" response.
	 */
	public int pageNumber = 1;
	/**
	 * Set when a page returns fewer items than the paging limit; it stops further scroll requests.
	 */
	public boolean isLastItem = false;
	public boolean isProcessing = false;
	public boolean isNextPageClicked = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");
		this.application = (ZalteNoApplication) getActivity().getApplication();
		this.setHasOptionsMenu(true);
		
        View rootView = inflater.inflate(R.layout.fragment_bank_account_listing, container, false);
        
        application.setCurrentViewFragment("Bank Account Listing");
        
        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00615"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
    	((MainActivity) getActivity()).invalidateOptionsMenu();

		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		((TextView) view.findViewById(R.id.tv_noresults)).setText(application.languageParser.getText("M00290"));
		
		noResultsLayout = (LinearLayout) view.findViewById(R.id.noresults_layout);
		
		ListView listView = (ListView) view.findViewById(R.id.list_item);
		
		// The animation is started once and the footer is hidden until a next-page request is
		// made. The footer is added as not selectable, so tapping it does nothing.
		View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_more, null);
		loadingImage = (ImageView) footerView.findViewById(R.id.loadingImage);
		AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground();
		frameAnimation.start();
		loadingImage.setVisibility(View.GONE);
		listView.addFooterView(footerView, null, false);
        
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // No paging until the adapter has rows, and none while the fragment is navigating
                // away.
                if(bankAccountAdapter != null && bankAccountAdapter.getCount() != 0 && !isNextPageClicked) {
	                // Fires when the last visible row reaches the total, which includes the
	                // footer, and only if the list has scrolled off its first row. For example,
	                // total 21, first visible 12, visible 9 gives 21 and asks for page 2. A list
	                // that fits on screen starts at row 0, so it never fires.
	                if((totalItemCount == firstVisibleItem + visibleItemCount) && (firstVisibleItem != 0) && (!isProcessing) && (!isLastItem)) {
	                	 isProcessing = true;
	                	 loadingImage.setVisibility(View.VISIBLE);
	                	 // Incremented before the request, so the page number sent is the next
	                	 // unseen page.
	                	 pageNumber ++;
	                	 String[] newParamKey = {"pageNumber"};
	     				 String[] newParamValue = {String.valueOf(pageNumber)};
	                	 ((MainActivity) getActivity()).callWebservice("getPayeeAccountListing", newParamKey, newParamValue, null);
	                }
                }
            }
 
        });
		
		bankAccountAdapter = new BankAccountAdapter(bankAccountItems);
		
		bankAccountAdapter.setOnCancelBankAccountListener(new BankAccountAdapter.OnCancelBankAccountListener() { 
            @Override 
            public void onCancelBankAccountClicked(long bankID) { 
            	// The bundle passes the type and bank ID to the host's confirmation dialog, so
            	// this screen does not need to keep track of which account was chosen.
            	if (!isProcessing) {
					if (getActivity() != null) {
						Bundle bundle = new Bundle();
						bundle.putString("type", "Cancel Bank Account");
						bundle.putString("bankID", String.valueOf(bankID));
						((MainActivity) (getActivity())).displayConfirmationDialog(null, false, application.languageParser.getText("M00644"), bundle);
					}
				}
            }
        });
		
		listView.setAdapter(bankAccountAdapter);
		
		// The empty-results panel starts visible only on a rebuilt view that is already known to
		// be empty; otherwise it stays hidden until a response arrives.
		if(isNextPageClicked && bankAccountItems.isEmpty()) {
			noResultsLayout.setVisibility(View.VISIBLE);
    	} else {
    		noResultsLayout.setVisibility(View.GONE);
    	}
		
		// The first page is requested only when the list holds no items, so rows kept from an
		// earlier view are reused.
		if (!isNextPageClicked) {
	        if (!isProcessing) {
	        	if (bankAccountItems.isEmpty()) {
	        		if (getActivity() != null) {
						this.isProcessing = true;
						((MainActivity) (getActivity())).displayLoadingDialog();
						String[] newParamKey = {"pageNumber"};
						String[] newParamValue = {String.valueOf(pageNumber)};
						((MainActivity) (getActivity())).callWebservice("getPayeeAccountListing", newParamKey, newParamValue, null);
					}
	        	}
			}
        }
        
        this.isProcessing = false;
    	this.isNextPageClicked = false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(tag, "onCreateOptionsMenu()");
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(tag, "onOptionsItemSelected()");

		boolean result = true;

		switch (item.getItemId()) {

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	
	public void handleWebserviceCallBack(String methodName, CurlResponse curlResponse, Bundle argumentData) {
    	Map<String, Object> resultMap = curlResponse.getData();
    	
    	switch(methodName) {
			case "getPayeeAccountListing":
				int totalBankAccount = 0;
		    	
	    		// A null or empty-string item leaves the count at 0, which also marks the last
	    		// page below.
	    		if ((resultMap.get("item") != null) && (!(resultMap.get("item").equals("")))) {
	        		totalBankAccount = ((ArrayList<Object>) resultMap.get("item")).size();
	        		
	        		if (totalBankAccount > 0) {
	        			for (Map<String, Object> mapObj : (ArrayList<Map<String, Object>>) resultMap.get("item")) {
	        				BankAccount bankAccount = ProcessData.processBankAccountData(mapObj);
	        				
	        				bankAccountItems.add(bankAccount);
	        			}
	        		}
	        	}
	    		
	    		// For example, with pagingLimit 10, a page of 7 sets isLastItem; a full page of 10
	    		// lets one more request go out, even if that page comes back empty.
	    		if(totalBankAccount < application.pagingLimit) {
	    			isLastItem = true;
		    	} else {
		    		isLastItem = false;
		    	}
	    		
	        	bankAccountAdapter.notifyDataSetChanged();
	        	
	        	if(bankAccountItems.isEmpty()) {
	        		noResultsLayout.setVisibility(View.VISIBLE);
	        	} else {
	        		noResultsLayout.setVisibility(View.GONE);
	        	}
	        	
	        	// Hides the footer spinner that the scroll listener made visible for this page.
	        	loadingImage.setVisibility(View.GONE);
	        	break;
    		case "inactivePayee":
    			// Kept true so the scroll listener cannot request a page while the list is being
    			// reloaded.
    			this.isProcessing = true;
    			
    			pageNumber = 1;
    			isLastItem = false;
    			
    			// Cleared and notified before the reload, so rows from before the cancel are not
    			// shown with the new page 1.
    			bankAccountItems.clear();
    			bankAccountAdapter.notifyDataSetChanged();
    			
    			((MainActivity) getActivity()).displayLoadingDialog();
    			String[] newParamKey = {"pageNumber"};
				String[] newParamValue = {String.valueOf(pageNumber)};
				((MainActivity) (getActivity())).callWebservice("getPayeeAccountListing", newParamKey, newParamValue, null);
				
		    break;
    	}
    	
    	// For "inactivePayee" the flag and the loading dialog are left in place until the reload's
    	// listing response clears them.
    	if (!methodName.equals("inactivePayee")) {
	    	this.isProcessing = false;
	    	
	    	if (getActivity() != null) {
				((MainActivity) (getActivity())).dismissLoadingDialog();
			}
    	}
    }
}
