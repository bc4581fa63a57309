/*
 * Shows a paged list of invoices fetched by sending "getInvoice" requests through MainActivity,
 * and appends each reply's entries in handleWebserviceCallBack. Scrolling to the footer asks for
 * the next page and reuses the stored search criteria when a search is active. Several flags are
 * shared by the scroll listener, the click handler and the callbacks. isProcessing keeps one
 * request in flight, isLastItem stops paging once a short page arrives, and isNextPageClicked
 * marks that the user left for another screen so that returning does not refetch. searchCallBack
 * restarts the list from page 1 with new criteria.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.adapter.InvoiceAdapter;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Invoice;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class InvoiceFragment extends Fragment {
    private ZalteNoApplication application;
    private String tag = getClass().getSimpleName();
    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    private InvoiceAdapter invoiceAdapter;
    private ArrayList<Invoice> invoiceItems = new ArrayList<>();
    private LinearLayout noResultsLayout;
    private ImageView loadingImage;

    /**
     * The last page requested: the scroll listener increments it before each request, and
     * searchCallBack resets it to 1.
     */
    public int pageNumber = 1;
    /**
     * Set from each reply when a page brings fewer entries than application.pagingLimit; it stops
     * scroll loading until searchCallBack clears it.
     */
    public boolean isLastItem = false;
    public boolean isProcessing = false;
    /**
     * True after an item tap or the search menu sends the user to another screen; onViewCreated
     * reads it to tell a return from a first visit, then clears it.
     */
    public boolean isNextPageClicked = false;
    private boolean isSearched = false;
    /**
     * Kept from searchCallBack so later pages repeat the same criteria; searchFields[i] names the
     * value held at searchValues[i].
     */
    private String[] searchFields;
    private String[] searchValues;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");
        application = (ZalteNoApplication) getActivity().getApplication();

        // Without this, onCreateOptionsMenu is not called and the search item never appears.
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_invoice, container, false);

        application.setCurrentViewFragment("Invoice");

        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00295"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Update language label
        ((TextView) view.findViewById(R.id.tv_noresults)).setText(application.languageParser.getText("M00290"));

        noResultsLayout = (LinearLayout) view.findViewById(R.id.noresults_layout);
        final ListView invoiceList = (ListView) view.findViewById(R.id.list_item);

        // For paginating
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_more, null);
        loadingImage = (ImageView) footerView.findViewById(R.id.loadingImage);
        // The frame animation is started once here; afterwards it is only shown or hidden through
        // the image's visibility.
        AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground(); frameAnimation.start();
        loadingImage.setVisibility(View.GONE);
        // Added as non-selectable, so taps on it never reach the item listener, yet it still
        // counts in totalItemCount inside onScroll.
        invoiceList.addFooterView(footerView, null, false);
        invoiceList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(invoiceAdapter != null && invoiceAdapter.getCount() != 0 && !isNextPageClicked) {
                    // Fires when the last row, the footer, is visible. Example: 20 invoices plus
                    // the footer give totalItemCount 21; with firstVisibleItem 12 and 9 rows
                    // visible, 12 + 9 = 21, so page 2 is requested. firstVisibleItem != 0 skips a
                    // list short enough to fit on screen unscrolled.
                    if(totalItemCount == firstVisibleItem + visibleItemCount && firstVisibleItem != 0 && isProcessing == false && isLastItem == false){
                        // Set before the request so further onScroll calls in the same fling do
                        // not ask for the page again; handleWebserviceCallBack clears it.
                        isProcessing = true;
                        loadingImage.setVisibility(View.VISIBLE);
                        pageNumber = pageNumber + 1;

                        if (isSearched) {
                            // Only entries named "pageNumber" are rewritten, in the stored array
                            // itself, so the other criteria are sent unchanged.
                            for (int i = 0; i < searchFields.length; i++) {
                                if (searchFields[i].equals("pageNumber")) {
                                    searchValues[i] = String.valueOf(pageNumber);
                                }
                            }
                            ((MainActivity) getActivity()).callWebservice("getInvoice", searchFields, searchValues, null);
                        } else {
                            String[] searchField = {"pageNumber"};
                            String[] searchValue = {String.valueOf(pageNumber)};
                            ((MainActivity) getActivity()).callWebservice("getInvoice", searchField, searchValue, null);
                        }
                    }
                }
            }
        });

        invoiceAdapter = new InvoiceAdapter(invoiceItems);
        // Load page
        invoiceList.setAdapter(invoiceAdapter);

        // On Item click listener
        invoiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes invoiceItems directly because the list has no header view and
                // the footer is not clickable.
                Log.d("Selected Invoice", Long.toString(invoiceItems.get(position).getInvoiceNo()));
                // Marks that the user is leaving, so when this view is rebuilt on return,
                // onViewCreated skips the first-page fetch.
                isNextPageClicked = true;
                ((MainActivity) getActivity()).displayLoadingDialog();

                Bundle bundle = new Bundle();
                bundle.putString("prevFragment", "Invoice");
                bundle.putLong("invoiceID", invoiceItems.get(position).getID());
                ((MainActivity) getActivity()).callFragment("Invoice Details", bundle);
            }
        });

        // If no Data display "No results"
        if(isNextPageClicked == true && invoiceItems.isEmpty() == true){
            // Reached only when coming back from another screen with an empty list; on a first
            // visit the panel stays hidden until the reply decides.
            noResultsLayout.setVisibility(View.VISIBLE);
        } else {
            noResultsLayout.setVisibility(View.GONE);
        }

        // The busy flag is cleared each time the view is built, so the next navigation starts from a
        // clean state; a first-page request below sets it again.
        isProcessing = false;

        // If nothing is loaded yet and no search was made, call webservice to get new data
        if (isNextPageClicked == false && isProcessing == false && invoiceItems.isEmpty() && !isSearched && getActivity() != null) {
            // Runs only for an empty, unsearched list on a first visit; after a search,
            // searchCallBack refills the list instead.
            isProcessing = true;
            ((MainActivity) getActivity()).displayLoadingDialog();
            String[] searchField = {"pageNumber"};
            String[] searchValue = {String.valueOf(pageNumber)};
            ((MainActivity) getActivity()).callWebservice("getInvoice", searchField, searchValue, null);
        }
        // Cleared last so that the checks above can still see whether this build is a return.
        isNextPageClicked = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");

        inflater.inflate(R.menu.fragment_invoice, menu);

        MenuItem search = menu.findItem(R.id.search);
        search.setTitle(application.languageParser.getText("M00100"));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.i(tag, "onOptionsItemSelected()");

        switch(item.getItemId()) {

            case R.id.search :
                searchInvoiceListing();
                return true;

            default :

                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Handles replies to this fragment's requests: only "getInvoice" changes the list, but every
     * function name clears isProcessing and dismisses the loading dialog.
     */
    public void handleWebserviceCallBack(String functionName, CurlResponse response, Bundle bundle) {
        Map<String, Object> responseData = response.getData();

        switch (functionName) {
            case "getInvoice" :
                int totalInvoice = 0;

                if (responseData.get("invoices") != null && !responseData.get("invoices").equals("")) {
                    // The "invoices" value is a list whose first element is a map, and each value
                    // in that map is one invoice, so its key count is the page size. An empty
                    // string in place of the list means no invoices.
                    totalInvoice = ((Map) ((ArrayList) responseData.get("invoices")).get(0)).keySet().size();
                    if (totalInvoice > 0) {
                        for (String key : (Set<String>) ((Map) ((ArrayList) responseData.get("invoices")).get(0)).keySet()) {
                            // Process the obtained data for use
                            Invoice invoice = ProcessData.processInvoiceData((Map) ((Map) ((ArrayList) responseData.get("invoices")).get(0)).get(key));
                            // Entries are appended, so pages accumulate; only searchCallBack
                            // empties the list.
                            invoiceItems.add(invoice);
                        }
                    }
                }

                // Example: with pagingLimit 20, a reply of 7 invoices sets isLastItem, while
                // exactly 20 leaves paging open. An empty reply counts as 0 and also ends paging.
                if (totalInvoice < application.pagingLimit){
                    isLastItem = true;
                } else {
                    isLastItem = false;
                }

                // Populate invoice listing
                invoiceAdapter.notifyDataSetChanged();

                // If no Data display "No results"
                if(invoiceItems.isEmpty()){
                    noResultsLayout.setVisibility(View.VISIBLE);
                } else {
                    noResultsLayout.setVisibility(View.GONE);
                }

                // Hides the footer spinner that the scroll listener showed.
                loadingImage.setVisibility(View.GONE);

                break;
        }
        isProcessing = false;

        // getActivity() returns null if the fragment has been detached by the time the reply
        // arrives.
        if(getActivity() != null) { ((MainActivity) getActivity()).dismissLoadingDialog(); }
    }

    public void searchInvoiceListing() {
        // Ignored while a navigation is already under way, so repeated taps open Search only once.
        if (isNextPageClicked == false && getActivity() != null) {
            Log.d(tag, "searchPinListing");
            isNextPageClicked = true;
            // A page reply still pending now goes to the Search screen, so it no longer holds the guard.
            isProcessing = false;
            ((MainActivity) getActivity()).displayLoadingDialog();

            Bundle bundle = new Bundle();
            bundle.putString("prevFragment", "Invoice");

            // Call search fragment
            ((MainActivity) getActivity()).callFragment("Search", bundle);
        }
    }

    /**
     * Receives criteria from the Search screen; it is ignored while another request is in flight.
     */
    public void searchCallBack(String[] searchFields, String[] searchValues) {
        if (isProcessing == false && getActivity() != null) {
            Log.d(tag, "searchCallBack");
            isProcessing = true;
            isSearched = true;
            this.searchFields = searchFields;
            this.searchValues = searchValues;

            // Paging is reset and the list emptied so the new results start from page 1 instead of
            // being appended to the old ones.
            pageNumber = 1;
            isLastItem = false;
            invoiceItems.clear();
            invoiceAdapter.notifyDataSetChanged();

            ((MainActivity) getActivity()).displayLoadingDialog();
            ((MainActivity) getActivity()).callWebservice("getInvoice", searchFields, searchValues, null);
        }
    }
}
