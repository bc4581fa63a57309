/*
 * Shows a paged list of the member's package redemptions from the "getMemberPackageWithdrawList"
 * web service, and lets the user cancel a redemption or search the list. Requests go out through
 * MainActivity.callWebservice, and replies come back through handleWebserviceCallBack, which
 * appends rows to the list behind the adapter. The public flags share state between the scroll
 * listener, the reply handler and the search round trip. isProcessing blocks a second request
 * while one is pending, and isNextPageClicked marks that the user left for the Search screen, so
 * the view rebuild on return does not refetch. searchCallBack restarts paging at page 1 with the
 * search criteria, which are then reused for later pages.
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
import com.zalteno.adapter.PackageRedemptionAdapter;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.PackageRedemption;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;

public class PackageRedemptionListingFragment extends Fragment {
    private ZalteNoApplication application;
    private String tag = this.getClass().getSimpleName();
    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    private PackageRedemptionAdapter packageRedemptionAdapter;
    /**
     * The list is a field, so its rows survive a view rebuild such as the return from the Search
     * screen; onViewCreated builds a new adapter on this same list.
     */
    private ArrayList<PackageRedemption> packageRedemptionsItems = new ArrayList<PackageRedemption>();

    private ImageView loadingImage;
    private LinearLayout noResultsLayout;

    /**
     * One-based number of the last page requested; the scroll listener increments it before each
     * fetch, and search and cancel reset it to 1.
     */
    public int pageNumber = 1;
    /**
     * Set when a reply brings fewer rows than application.pagingLimit; while true, scrolling to
     * the end fetches nothing more.
     */
    public boolean isLastItem = false;
    /**
     * Guards against overlapping requests; it is set before each call and cleared in
     * handleWebserviceCallBack, except after a cancel reply, whose follow-up list request keeps it
     * set.
     */
    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;
    public boolean isSearched = false;
    /**
     * Parallel arrays from the Search screen, where searchFields[i] names the parameter whose
     * value is searchValues[i].
     */
    private String[] searchFields;
    private String[] searchValues;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");
        application = (ZalteNoApplication)getActivity().getApplication();
        setHasOptionsMenu(true);

        View rootView = null;
        rootView = inflater.inflate(R.layout.fragment_package_redemption_listing, container, false);

        application.setCurrentViewFragment("Package Redemption Listing");
        ((MainActivity)getActivity()).getSupportActionBar().show();
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M01160"));
        ((MainActivity)getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView noResultsTV = (TextView)view.findViewById(R.id.tv_noresults);
        noResultsTV.setText(application.languageParser.getText("M00290"));
        noResultsLayout = (LinearLayout)view.findViewById(R.id.noresults_layout);

        ListView list = (ListView) view.findViewById(R.id.list_item);

        View footerview = LayoutInflater.from(getActivity()).inflate(R.layout.loading_more, null);
        loadingImage = (ImageView) footerview.findViewById(R.id.loadingImage);
        // The animation is started once and the image is then hidden, so later making it visible
        // shows it already running.
        AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground();
        frameAnimation.start();
        loadingImage.setVisibility(View.GONE);

        // Added as not selectable, so tapping the spinner row does nothing; only its image is
        // shown or hidden afterwards.
        list.addFooterView(footerview, null, false);

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(packageRedemptionAdapter != null && packageRedemptionAdapter.getCount() != 0 && !isNextPageClicked) {
                    // The footer counts in totalItemCount, so this holds when the footer is on
                    // screen. Requiring firstVisibleItem != 0 skips a list that fits without
                    // scrolling: with 3 rows plus the footer, first 0, visible 4 and total 4 fetch
                    // nothing.
                    if (totalItemCount == firstVisibleItem + visibleItemCount && firstVisibleItem != 0) {
                        if(!isProcessing && !isLastItem) {
                            isProcessing = true;
                            loadingImage.setVisibility(View.VISIBLE);

                            // For example, after page 1 has loaded this requests page 2, and the
                            // value stays at 2 for the next fetch.
                            pageNumber++;
                            if(isSearched) {
                                // Overwrites the "pageNumber" entry of the stored search values,
                                // so the same criteria are sent with the new page. If no field has
                                // that name, the values go out unchanged.
                                for(int i = 0; i < searchFields.length; i++) {
                                    if(searchFields[i].equals("pageNumber")) {
                                        searchValues[i] = String.valueOf(pageNumber);
                                    }
                                }

                                String command = "getMemberPackageWithdrawList";
                                String[] fields = searchFields;
                                String[] values = searchValues;
                                ((MainActivity) getActivity()).callWebservice(command, fields, values, null);
                            }
                            else {
                                String command = "getMemberPackageWithdrawList";
                                String[] fields = {"pageNumber"};
                                String[] values = {String.valueOf(pageNumber)};
                                ((MainActivity) getActivity()).callWebservice(command, fields, values, null);
                            }
                        }
                    }
                }
            }
        });

        packageRedemptionAdapter = new PackageRedemptionAdapter(packageRedemptionsItems);
        packageRedemptionAdapter.setOnCancelRedemptionListener(new PackageRedemptionAdapter.OnCancelRedemptionListener() {
            @Override
            public void onCancelRedemptionClicked(long withdrawalID) {
                // Ignored while any request is pending, so a tap during a page load does nothing.
                if(!isProcessing && getActivity() != null) {
                    ((MainActivity) getActivity()).displayLoadingDialog();
                    isProcessing = true;
                    String command = "memberCancelPackageWithdrawal";
                    // Cancels one withdrawal by passing its id as the first IDAry element with
                    // status "Cancel".
                    String[] fields = {"IDAry[1]", "status"};
                    String[] values = {String.valueOf(withdrawalID), "Cancel"};
                    ((MainActivity) getActivity()).callWebservice(command, fields, values, null);
                }
            }
        });
        list.setAdapter(packageRedemptionAdapter);

        // A true flag here means the view is being rebuilt after the Search screen; the
        // empty-state panel then reflects the rows already held.
        if (isNextPageClicked && packageRedemptionsItems.isEmpty()) {
            noResultsLayout.setVisibility(View.VISIBLE);
        }
        else {
            noResultsLayout.setVisibility(View.GONE);
        }

        // Reset on every view creation so the initial-load check below is not blocked.
        isProcessing = false;

        // The first page loads only for an empty list that is neither returning from Search nor
        // showing a search result; otherwise the held rows are reused.
        if(!isNextPageClicked && !isProcessing && packageRedemptionsItems.isEmpty() && isSearched != true) {
            if(getActivity() != null) {
                isProcessing = true;
                ((MainActivity) getActivity()).displayLoadingDialog();
                String command = "getMemberPackageWithdrawList";
                String[] fields = {"pageNumber"};
                String[] values = {String.valueOf(pageNumber)};
                ((MainActivity) getActivity()).callWebservice(command, fields, values, null);
            }
        }

        // Cleared so that scrolling and the search menu item work again on this view.
        isNextPageClicked = false;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");
        inflater.inflate(R.menu.fragment_package_redemption_listing, menu);

        MenuItem item1 = menu.findItem(R.id.search);
        // Gives the inflated search item its localized title.
        item1.setTitle(application.languageParser.getText("M00100"));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");

        boolean returnValue = false;
        switch (item.getItemId()) {
            case R.id.search:
                returnValue = true;
                // Opens the Search screen; its criteria later come back through searchCallBack.
                searchPurchaseCreditsBTC();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return  returnValue;
    }

    /**
     * Handles a web service reply by command name; for most commands it then clears isProcessing
     * and dismisses the loading dialog.
     */
    public void handleWebserviceCallBack(String command, CurlResponse result, Bundle bundle) {
        Map<String, Object> data = result.getData();

        switch (command) {
            case "getMemberPackageWithdrawList":
                int totalRedemption = 0;
                // "redemption" is absent or an empty string when there are no rows. Otherwise its
                // first element is a map from each redemption ID to that row's data.
                if (data.get("redemption") != null && !data.get("redemption").equals("")) {
                    // The page's row count is the number of IDs in that map.
                    totalRedemption = ((Map<String, Object>) ((ArrayList) data.get("redemption")).get(0)).keySet().size();
                    if (totalRedemption > 0) {
                        for(String ID : ((Map<String, Object>)((ArrayList) data.get("redemption")).get(0)).keySet()) {
                            PackageRedemption packageRedemptions = ProcessData.processPackageRedemptionData((Map) ((Map<String, Object>)((ArrayList) data.get("redemption")).get(0)).get(ID));

                            packageRedemptionsItems.add(packageRedemptions);
                        }
                    }
                }

                // With a paging limit of 10, a page of 7 rows marks the end, while a full page of
                // 10 leaves further pages possible.
                if (totalRedemption < application.pagingLimit) {
                    isLastItem = true;
                } else {
                    isLastItem = false;
                }

                packageRedemptionAdapter.notifyDataSetChanged();

                if (packageRedemptionsItems.isEmpty()) {
                    noResultsLayout.setVisibility(View.VISIBLE);
                }
                else {
                    noResultsLayout.setVisibility(View.GONE);
                }

                loadingImage.setVisibility(View.GONE);
                break;
            case "memberCancelPackageWithdrawal":
                // After a cancel, paging and search state are reset, the rows are cleared and page
                // 1 is reloaded; isProcessing stays set until that reload's reply clears it.
                isProcessing = true;

                pageNumber = 1;
                isLastItem = false;
                isSearched = false;
                searchFields = null;
                searchValues = null;
                packageRedemptionsItems.clear();
                packageRedemptionAdapter.notifyDataSetChanged();
                ((MainActivity) getActivity()).displayLoadingDialog();
                String command1 = "getMemberPackageWithdrawList";
                String[] fields1 = {"pageNumber"};
                String[] values1 = {String.valueOf(pageNumber)};
                ((MainActivity) getActivity()).callWebservice(command1, fields1, values1, null);
                break;
            default:
                break;
        }

        // After a cancel, the loading dialog stays open for the reload request, which dismisses it
        // when its reply arrives.
        if(!command.equals("memberCancelPackageWithdrawal")) {
            isProcessing = false;

            if(getActivity() != null) {
                ((MainActivity) getActivity()).dismissLoadingDialog();
            }
        }
    }

    /**
     * Runs only once until the view is rebuilt, because isNextPageClicked stays set until
     * onViewCreated clears it; "prevFragment" names this screen to the Search fragment.
     */
    public void searchPurchaseCreditsBTC() {
        if(!isNextPageClicked) {
            if (getActivity() != null) {
                Log.d(tag, "searchPurchaseCreditsBTC");
                isNextPageClicked = true;
                // A page reply still pending now goes to the Search screen, so it no longer holds the guard.
                isProcessing = false;
                ((MainActivity)getActivity()).displayLoadingDialog();
                Bundle bundle = new Bundle();
                bundle.putString("prevFragment", "Package Redemption Listing");
                ((MainActivity) getActivity()).callFragment("Search", bundle);
            }
        }
    }

    /**
     * Applies criteria from the Search screen; it is skipped while a request is pending. The
     * arrays are kept by reference, so the scroll listener later writes page numbers into these
     * same arrays.
     */
    public void searchCallBack(String[] fields, String[] values) {
        if(!isProcessing) {
            if (getActivity() != null) {
                Log.d(tag, "searchCallBack");
                isProcessing = true;
                isSearched = true;
                searchFields = fields;
                searchValues = values;
                pageNumber = 1;
                isLastItem = false;
                packageRedemptionsItems.clear();
                // The rows are cleared before the request, so the search reply replaces the old
                // list rather than appending to it.
                packageRedemptionAdapter.notifyDataSetChanged();
                ((MainActivity) getActivity()).displayLoadingDialog();
                String command1 = "getMemberPackageWithdrawList";
                ((MainActivity) getActivity()).callWebservice(command1, fields, values, null);
            }
        }
    }

}
