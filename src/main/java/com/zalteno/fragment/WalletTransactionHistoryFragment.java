/*
 * Shows one wallet's balance and a paged list of its transactions, fetched from the
 * clientWalletTransaction web service through MainActivity. onViewCreated requests the first page.
 * Later pages are requested when the list is scrolled down to its footer, and a search restarts
 * paging from page 1 with the fields the search supplies. Replies come back through
 * handleWebserviceCallBack, which appends rows to transactionItems (the list the adapter was built
 * on) and uses the reply size to decide whether more pages remain. The flags isProcessing,
 * isNextPageClicked and isSearched are shared by these paths: they keep one request in flight,
 * skip the reload after a return from the Search screen, and choose which request form paging
 * sends.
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
import com.zalteno.adapter.WalletTransactionHistoryAdapter;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Transaction;
import com.zalteno.model.Wallet;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;

public class WalletTransactionHistoryFragment extends Fragment {

    private ZalteNoApplication application;
    /**
     * Log tag taken from the runtime class name; inside handleWebserviceCallBack a parameter of
     * the same name hides it and holds the service name instead.
     */
    private String tag = getClass().getSimpleName();
    private NetworkConnection networkConnection = NetworkConnection.getInstance();
    private WalletTransactionHistoryAdapter walletTransactionHistoryAdapter;
    private Bundle bundle;
    private Wallet wallet;
    /**
     * Being a field, it survives a new onCreateView on the same fragment instance, which is why
     * onViewCreated only loads when it is empty; the adapter is built on this same list, so rows
     * added or cleared here show after notifyDataSetChanged.
     */
    private ArrayList<Transaction> transactionItems = new ArrayList<Transaction>();
    private ImageView loadingImage;
    /* Paging */
    public int pageNumber = 1;
    /**
     * Set by each reply when it holds fewer rows than application.pagingLimit; while true the
     * scroll listener requests no more pages, and searchCallBack clears it.
     */
    public boolean isLastItem = false;
    /**
     * Set before the first load, each next-page request and a search request, and checked before
     * the next one starts.
     */
    public boolean isProcessing = false;
    /**
     * True from the moment the Search screen is opened until the next onViewCreated or web-service
     * reply; while set, scrolling does not page, a second search tap is ignored and onViewCreated
     * skips the initial load.
     */
    public boolean isNextPageClicked = false;
    /**
     * Once a search has run, paging resends the saved search fields instead of the default
     * request, and onViewCreated no longer issues the default first load.
     */
    private boolean isSearched = false;
    /* Searching */
    private String[] searchFields;
    /**
     * The same array the search caller passed in; paging writes the new page number into it in
     * place, so the caller's array changes too.
     */
    private String[] searchValues;
    LinearLayout noResultsLayout;

    /* Basic Fragment Lifecycle Methods */
    public WalletTransactionHistoryFragment() {
        /* Empty Constructor */
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");
        application = (ZalteNoApplication) getActivity().getApplication();
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wallet_transaction_history, container, false);
        application.setCurrentViewFragment("Wallet Transaction History");
        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00026"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return view;
    }
    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {

        TextView noresults = (TextView) view.findViewById(R.id.tv_noresults);
        noresults.setText(application.languageParser.getText("M00290"));
        TextView balance = (TextView) view.findViewById(R.id.balance);
        TextView display = (TextView) view.findViewById(R.id.display);
        noResultsLayout = (LinearLayout) view.findViewById(R.id.noresults_layout);

        bundle = getArguments();
        // The arguments must carry a Wallet under "wallet"; without arguments getArguments returns
        // null and this line throws.
        wallet = (Wallet) bundle.getSerializable("wallet");

        ListView transactionHistoryList = (ListView) view.findViewById(R.id.wallet_transaction_history);

        /* List View Loading More .. if available */
        View loadingMore = LayoutInflater.from(getActivity()).inflate(R.layout.loading_more, null);
        loadingImage = (ImageView) loadingMore.findViewById(R.id.loadingImage);
        // The footer's background must be an AnimationDrawable or this cast throws; the animation
        // runs from the start and is only shown or hidden through visibility.
        AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground();
        frameAnimation.start();
        loadingImage.setVisibility(View.GONE);
        // Added as a non-selectable footer before setAdapter; it counts toward totalItemCount in
        // onScroll.
        transactionHistoryList.addFooterView(loadingMore, null, false);
        /* Load the next page when the list is scrolled to the bottom */
        transactionHistoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Do nothing
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // No paging until the adapter reports rows, so an empty result or a first load
                // still pending never triggers a second page.
                if (walletTransactionHistoryAdapter != null && walletTransactionHistoryAdapter.getCount() != 0) {
                    if(!isNextPageClicked) {
                        // The bottom is reached when the last visible position is the last item:
                        // with 20 rows plus the footer, totalItemCount is 21, so firstVisibleItem
                        // 5 and visibleItemCount 16 match. Requiring firstVisibleItem above 0
                        // means a list short enough to fit on screen never pages.
                        if (((totalItemCount == firstVisibleItem + visibleItemCount) && firstVisibleItem != 0)) {
                            if (!isProcessing && !isLastItem) {
                                loadingImage.setVisibility(View.VISIBLE);
                                // Set before the request because onScroll keeps firing at the
                                // bottom and would otherwise send the same page again;
                                // handleWebserviceCallBack clears it.
                                isProcessing = true;
                                // Incremented before sending, so from page 1 the first scroll to
                                // the bottom asks for page 2.
                                pageNumber++;
                                if (isSearched) {
                                    // Only the entry named "pageNumber" is overwritten; if there
                                    // is none, the request goes out with the search values
                                    // unchanged.
                                    for (int i = 0, j = searchFields.length; i < j; i++) {
                                        if (searchFields[i].equals("pageNumber")) {
                                            searchValues[i] = String.valueOf(pageNumber);
                                        }
                                    }
                                    String[] fields = searchFields;
                                    String[] values = searchValues;
                                    ((MainActivity) getActivity()).callWebservice("clientWalletTransaction", fields, values, null);
                                } else {
                                    // Default request: empty time bounds, the current page, and
                                    // the wallet name as creditType.
                                    String[] fields = {"startTs", "endTs", "pageNumber", "creditType"};
                                    String[] values = {"", "", String.valueOf(pageNumber), wallet.getName()};
                                    ((MainActivity) getActivity()).callWebservice("clientWalletTransaction", fields, values, null);
                                }
                            }
                        }
                    }
                }
            }
        });

        /* Set List View Adapter for the Transaction History List View */
        walletTransactionHistoryAdapter = new WalletTransactionHistoryAdapter(getActivity(), transactionItems, wallet.getName());
        transactionHistoryList.setAdapter(walletTransactionHistoryAdapter);

        /* Show the no-results message when returning to an empty list */
        if(isNextPageClicked){
            // After a return from Search the earlier rows are still here, so the empty message is
            // set from them; otherwise it stays hidden until a reply decides.
            if(transactionItems.isEmpty()){
                noResultsLayout.setVisibility(View.VISIBLE);
            }else {
                noResultsLayout.setVisibility(View.GONE);
            }
        } else {
            noResultsLayout.setVisibility(View.GONE);
        }

        // These two wallet names show the bare number; every other wallet gets a "$ " prefix.
        if(wallet.getName().equals("bitcoinCash") || wallet.getName().equals("bitcoinCandy")){
            balance.setText(General.numberFormat(wallet.getBalance(), true, 2));
        } else {
            balance.setText("$ "+General.numberFormat(wallet.getBalance(), true, 2));
        }

        // The separating space is added only when the app language is "english".
        display.setText(wallet.getWalletDisplay()+
                (application.getLanguage().equals("english") ? " ":"")+application.languageParser.getText("M00080"));

        // Cleared on every view creation, so paging and the search menu work again after
        // returning; an initial load below sets it until its reply.
        isProcessing = false;
        /* Call Webservice */
        if(!isNextPageClicked && !isProcessing && transactionItems.isEmpty() && !isSearched){
            // The first load runs only on a fresh list outside a search, and not right after a
            // return from Search; the loading dialog shown here is dismissed in
            // handleWebserviceCallBack.
            if (getActivity() != null) {
                isProcessing = true;
                ((MainActivity) getActivity()).displayLoadingDialog();
                String[] fields = {"startTs","endTs","pageNumber","creditType"};
                String[] values = {"","",String.valueOf(pageNumber),wallet.getName()};
                ((MainActivity) getActivity()).callWebservice("clientWalletTransaction", fields, values, null);
            }
        }
        // Cleared after the load decision so that later scrolling and search taps are allowed.
        isNextPageClicked = false;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");
        inflater.inflate(R.menu.fragment_wallet_transaction_history, menu);
        MenuItem search = menu.findItem(R.id.search);
        search.setTitle(application.languageParser.getText("M00100"));
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");
        switch (item.getItemId()) {
            case R.id.search:
                searchTransactionHistory();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /* Custom Methods */
    public void handleWebserviceCallBack(String tag, CurlResponse data, Bundle bundle) {
        // Whatever the tag, every reply clears both flags and dismisses the dialog at the end;
        // only clientWalletTransaction changes the list.
        Map<String, Object> networkResponse = data.getData();
        Transaction transactionItem;
        int totalTransaction;
        switch (tag) {
            case "clientWalletTransaction" :
                totalTransaction = 0;
                if (networkResponse.get("transaction") != null && !networkResponse.get("transaction").equals("")) {
                    // The rows are the values of a single map, the first element of the
                    // "transaction" list, and its key count is the page size; a missing or
                    // empty-string "transaction" leaves the count at 0.
                    totalTransaction = ((Map<String, Object>) ((ArrayList<Object>) networkResponse.get("transaction")).get(0)).keySet().size();
                    if (totalTransaction > 0) {
                        for (String key : ((Map<String, Object>) ((ArrayList<Object>) networkResponse.get("transaction")).get(0)).keySet()) {
                            // Each key's value map becomes one Transaction appended to the shared
                            // list, so pages accumulate rather than replace; only searchCallBack
                            // clears it.
                            transactionItem = ProcessData.processTransactionData((Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) networkResponse.get("transaction")).get(0)).get(key));
                            transactionItems.add(transactionItem);
                        }
                    }
                }
                // A short page marks the end: if pagingLimit were 20, a reply with 12 rows sets
                // isLastItem and stops paging, while exactly 20 rows leaves it open.
                if(totalTransaction < application.pagingLimit){
                    isLastItem = true;
                } else  {
                    isLastItem = false;
                }
                walletTransactionHistoryAdapter.notifyDataSetChanged();
                if(transactionItems.isEmpty()){
                    noResultsLayout.setVisibility(View.VISIBLE);
                }else {
                    noResultsLayout.setVisibility(View.GONE);
                }
                // Hides the footer spinner that the scroll listener showed.
                loadingImage.setVisibility(View.GONE);
                break;
        }
        isProcessing = false;
        // Also cleared here so that a reply arriving after Search was opened re-enables scrolling
        // and the search tap.
        isNextPageClicked = false;
        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
    }

    public void searchTransactionHistory() {
        // Ignored while a navigation is already under way, so repeated taps open the Search screen
        // once.
        if(!isNextPageClicked && getActivity() != null) {
            Log.d(tag, "searchTransactionHistory");
            isNextPageClicked = true;
            // A page reply still pending now goes to the Search screen, so it no longer holds the guard.
            isProcessing = false;
            ((MainActivity) getActivity()).displayLoadingDialog();
            Bundle bundle = new Bundle();
            // The Search screen receives this screen's name and the wallet in its arguments.
            bundle.putString("prevFragment", "Wallet Transaction History");
            bundle.putSerializable("wallet", wallet);
            ((MainActivity) getActivity()).callFragment("Search", bundle);
        }
    }
    public void searchCallBack(String[] fields, String[] values) {
        // Does nothing while any request is pending.
        if(!isProcessing && getActivity() != null) {
            Log.d(tag, "searchCallBack");
            isProcessing = true;
            isSearched = true;
            searchFields = fields;
            searchValues = values;
            // Restarts paging at page 1, clears the end flag and removes old rows before the
            // request, so the reply fills an empty list.
            pageNumber = 1;
            isLastItem = false;
            transactionItems.clear();
            walletTransactionHistoryAdapter.notifyDataSetChanged();
            ((MainActivity) getActivity()).displayLoadingDialog();
            ((MainActivity) getActivity()).callWebservice("clientWalletTransaction", fields, values, null);
        }
    }
}
