/*
 * Shows a paged list of pins and loads the next page as the user scrolls to the end. All requests
 * are "adminSearchPin" calls through MainActivity.callWebservice. handleWebserviceCallBack appends
 * each reply to pinItems, which PinAdapter displays. The callback also marks the last page when a
 * reply holds fewer than pagingLimit pins, and shows the transfer bar only while some pin has
 * status "New". The search item opens the "Search" screen, whose criteria come back through
 * searchCallBack; later pages then reuse those saved fields. Checked pins go to "Pin Transfer
 * Verification". isProcessing allows one request at a time, isNextPageClicked marks a move to
 * Search, and isSearched switches paging to the saved criteria.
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
import com.zalteno.adapter.PinAdapter;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Pin;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;

public class PinListingFragment extends Fragment {

    private String tag = getClass().getSimpleName();

    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    private LinearLayout noResultsLayout;
    private LinearLayout bottomButtonRow;
    private ImageView loadingImage;

    /**
     * The adapter holds this same list, so appending here and calling notifyDataSetChanged is how
     * rows appear. The list lives as long as the fragment instance, so a rebuilt view shows pins
     * that were already loaded.
     */
    private ArrayList<Pin> pinItems = new ArrayList<Pin>();
    private PinAdapter pinAdapter;

    /**
     * Starts at 1, goes up by one before each scroll-triggered request, and is reset to 1 only by
     * searchCallBack.
     */
    public int pageNumber = 1;
    /**
     * Set when a reply holds fewer pins than pagingLimit; while true, scrolling sends no more
     * requests until searchCallBack resets it.
     */
    public boolean isLastItem = false;
    public boolean isProcessing = false;
    /**
     * Set true only by searchPinListing and cleared only at the end of onViewCreated, so it marks
     * the time between leaving for Search and the next view build.
     */
    public boolean isNextPageClicked = false;
    private boolean isSearched = false;

    /**
     * Parallel arrays saved from the search screen and reused for later pages, with the
     * "pageNumber" value rewritten in place.
     */
    private String[] searchFields;
    private String[] searchValues;

    private ZalteNoApplication application;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");

        application = (ZalteNoApplication) getActivity().getApplication();

        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_pin_listing, container,
                false);

        application.setCurrentViewFragment("Pin Listing");
        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar()
                .setTitle(application.languageParser.getText("M00045"));
                ((MainActivity) this.getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {

        ((TextView) view.findViewById(R.id.tv_noresults)).setText(application.languageParser.getText("M00290"));

        noResultsLayout = (LinearLayout) view.findViewById(R.id.noresults_layout);
        bottomButtonRow = (LinearLayout) view.findViewById(R.id.bottom_button_row);
        view.findViewById(R.id.transfer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes are gathered in list order from pins whose checkbox is set; with nothing
                // checked an empty list is still passed on.
                ArrayList<String> pinCode = new ArrayList<String>();
                for (Pin checkedPin : pinItems) {
                    if (checkedPin.isChecked()) {
                        pinCode.add(checkedPin.getCode());
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("pinCode", pinCode);
                ((MainActivity) getActivity()).callFragment("Pin Transfer Verification", bundle);
            }
        });

        ListView pinList = (ListView) view.findViewById(R.id.pin_list);

        // Inflated with no parent; the frame animation is started once, and from then on only the
        // image's visibility shows or hides it.
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_more, null);

        loadingImage = (ImageView) footerView.findViewById(R.id.loadingImage);

        AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground();
        frameAnimation.start();
        loadingImage.setVisibility(View.GONE);

        // Not selectable, so tapping the spinner does nothing; it still counts in the
        // totalItemCount that onScroll receives.
        pinList.addFooterView(footerView, null, false);

        pinList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Nothing loads while the list is empty or while the user is leaving for Search.
                if (pinAdapter == null || pinAdapter.getCount() == 0) {
                    // nothing
                } else if (isNextPageClicked) {
                    // nothing
                } else {
                    // True when the last visible row is the last row, footer included. For
                    // example, 20 pins plus the footer make 21; firstVisibleItem 12 plus 9 visible
                    // equals 21, so loadMore is true.
                    boolean loadMore = (totalItemCount == firstVisibleItem + visibleItemCount);

                    // firstVisibleItem != 0 stops a load when everything already fits on screen
                    // without scrolling; isProcessing stops repeated onScroll calls during a fling
                    // from sending duplicate requests.
                    if (loadMore && firstVisibleItem != 0 && !isProcessing && !isLastItem) {
                        isProcessing = true;
                        loadingImage.setVisibility(View.VISIBLE);
                        pageNumber++;

                        if(isSearched) {
                            // Only an entry named "pageNumber" is overwritten; if the search has
                            // none, the same values go out again.
                            for(int i=0; i<searchFields.length; i++) {
                                if(searchFields[i].equals("pageNumber")) {
                                    searchValues[i] = String.valueOf(pageNumber);
                                }
                            }
                            String[] fields = searchFields; 
                            String[] values = searchValues; 
                            ((MainActivity)getActivity()).callWebservice("adminSearchPin", fields, values, null);
                        } else {
                            String[] fields = new String[] { "pageNumber" };
                            String[] values = new String[] { String.valueOf(pageNumber) };
                            ((MainActivity)getActivity()).callWebservice("adminSearchPin", fields, values, null);
                        }
                    }
                }
            }
        });

        pinAdapter = new PinAdapter(pinItems);
        pinList.setAdapter(pinAdapter);

        // isNextPageClicked still true here means the view was rebuilt after going to Search, so
        // an empty list shows the no-results view instead of starting a fresh load.
        if (isNextPageClicked && pinItems.isEmpty()) {
            noResultsLayout.setVisibility(View.VISIBLE);
        } else {
            noResultsLayout.setVisibility(View.GONE);

            // With an empty list the bottom row keeps whatever visibility the layout gives it.
            if (!pinItems.isEmpty()) {
                int newPinCount = 0;
                for (int i = 0; i < pinItems.size(); i++) {
                    if (pinItems.get(i).getStatus().equals("New")) {
                        newPinCount++;
                    }
                }
                bottomButtonRow.setVisibility(newPinCount > 0 ? View.VISIBLE : View.GONE);
            }
        }

        isProcessing = false;

        // Fetches the first page only for a fresh, unsearched, empty list; a rebuilt view that
        // still holds pins shows them without a new request.
        if (!isNextPageClicked && !isProcessing && pinItems.isEmpty() && !isSearched &&  getActivity() != null) {

            isProcessing = true;

            ((MainActivity)getActivity()).displayLoadingDialog();

            String[] fields = new String[] { "pageNumber" };
            String[] values = new String[] { String.valueOf(pageNumber) };
            ((MainActivity)getActivity()).callWebservice("adminSearchPin", fields, values, null);

        }
        // Cleared after the checks above so that scrolling can load pages again.
        isNextPageClicked = false;

    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");
        inflater.inflate(R.menu.fragment_pin_listing, menu);

        MenuItem search = menu.findItem(R.id.search);
        // The search label is taken from the language parser at runtime.
        search.setTitle(application.languageParser.getText("M00100"));

        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");
        switch (item.getItemId()) {
        case R.id.search:
            searchPinListing();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Expects "pinData" to be a list whose first element is a map, with one entry per pin. Each
     * value goes through ProcessData.processPinData and is appended in the map's iteration order.
     * curlResponse.getData() must not be null, since data is read before the command is checked.
     */
    public void handleWebserviceCallBack(final String command, final CurlResponse curlResponse, Bundle extras) {
        Map<String, Object> data = curlResponse.getData();
        switch (command) {
        case "adminSearchPin":
            Pin pin;
            int totalPin = 0;

            // A missing or empty-string "pinData" leaves totalPin at 0, which marks the list as
            // finished below.
            if(data.get("pinData") != null && !data.get("pinData").equals("")) {
                totalPin = ((Map<String, Object>)((ArrayList<Object>) data.get("pinData")).get(0)).keySet().size();

                if(totalPin > 0) { 
                    for(String key : ((Map<String, Object>)((ArrayList<Object>) data.get("pinData")).get(0)).keySet()){
                        pin = ProcessData.processPinData((Map<String, Object>)((Map<String, Object>)((ArrayList<Object>) data
                                .get("pinData")).get(0)).get(key));
                        pinItems.add(pin);
                    }
                }
            }
            // For example, with pagingLimit 20 a reply of 20 pins leaves paging open, while 7 pins
            // or none set isLastItem.
            if(totalPin < application.pagingLimit) {
                isLastItem = true;
            } else {
                isLastItem = false;
            }

            // Counts over every loaded pin, not just the new page, so the transfer bar stays
            // visible while any earlier "New" pin remains.
            int newPinCount = 0;
            for (int i = 0; i < pinItems.size(); i++) {
                if (pinItems.get(i).getStatus().equals("New")) {
                    newPinCount++;
                }
            }
            bottomButtonRow.setVisibility(newPinCount > 0 ? View.VISIBLE : View.GONE);
            pinAdapter.notifyDataSetChanged();
            if (pinItems.isEmpty()) {
                noResultsLayout.setVisibility(View.VISIBLE);
            } else {
                noResultsLayout.setVisibility(View.GONE);
            }
            // Hides the footer spinner that onScroll showed.
            loadingImage.setVisibility(View.GONE);
            break;
        default:
            break;

        }
        // Released for every command, so the next scroll or search can send a request.
        isProcessing = false;

        if (getActivity() != null) {
            ((MainActivity)getActivity()).dismissLoadingDialog();
        }

    }

    /**
     * The isNextPageClicked check stops a double tap from opening Search twice; "Pin Listing" is
     * passed under "prevFragment".
     */
    public void searchPinListing() {
        if (!isNextPageClicked && getActivity() != null) {
            Log.d(tag, "searchPinListing");
            isNextPageClicked = true;
            // A page reply still pending now goes to the Search screen, so it no longer holds the guard.
            isProcessing = false;
            ((MainActivity)getActivity()).displayLoadingDialog();
            Bundle bundle = new Bundle();
            bundle.putString("prevFragment", "Pin Listing");
            ((MainActivity)getActivity()).callFragment("Search",	bundle);
        }
    }

    /**
     * Ignored while another request is pending. Otherwise it saves the criteria, resets paging and
     * empties the list before asking for the first page. That first request sends the arrays
     * exactly as received; only later pages rewrite the "pageNumber" entry.
     */
    public void searchCallBack(String[] fields, String[] values) {
        if (!isProcessing && getActivity() != null) {
            Log.d(tag, "searchCallBack");

            isProcessing = true;
            isSearched = true;

            searchFields = fields;
            searchValues = values;
            pageNumber = 1;
            isLastItem = false;
            pinItems.clear();
            // Notifying right after clear() empties the visible list at once, rather than leaving
            // old rows until the reply arrives.
            pinAdapter.notifyDataSetChanged();

            ((MainActivity)getActivity()).displayLoadingDialog();

            ((MainActivity)getActivity()).callWebservice("adminSearchPin", fields, values, null);
        }

    }

}
