/*
 * Shows a paged list of portfolio rows for one wallet and lets the user redeem selected rows or
 * open withdrawal and convert screens for a row. Requests go out through
 * MainActivity.callWebservice, and replies come back into handleWebserviceCallBack, which appends
 * rows to portfolioItems and refreshes the adapter. onViewCreated starts the first page and a
 * status request, the scroll listener asks for later pages, and searchPortfolio and searchCallBack
 * replace the list with search results. The flags isProcessing, isLastItem, isNextPageClicked and
 * isSearched are shared by the listeners and callbacks and decide which requests may start.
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
import com.zalteno.adapter.PortfolioAdapter;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.PackageRedemption;
import com.zalteno.model.Portfolio;
import com.zalteno.model.Wallet;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Fields outlive the view, so when the view is rebuilt onViewCreated reuses the rows already in
 * portfolioItems and only fetches when that list is empty.
 */
public class PortfolioFragment extends Fragment
{

    /**
     * Declaring global variables
     */
    private String tag = getClass().getSimpleName();
    private NetworkConnection networkConnection = NetworkConnection.getInstance();
    private LinearLayout noResultsLayout, bottomButtonRow;
    private PortfolioAdapter portfolioAdapter;
    /**
     * Backing list for the adapter; every adminSearchPortfolio reply appends to it, and only
     * searchCallBack clears it.
     */
    private ArrayList<Portfolio> portfolioItems = new ArrayList<Portfolio>();
    private Bundle bundle;
    private ZalteNoApplication application;
    /**
     * Page number of the most recent page request; it starts at 1, rises by one before each scroll
     * request and goes back to 1 when a new search starts.
     */
    public int pageNumber = 1;
    private ImageView loadingImage;
    /**
     * isLastItem stops scroll paging once a reply brings fewer rows than the paging limit;
     * isProcessing blocks a second request while one is pending and is cleared in
     * handleWebserviceCallBack; isNextPageClicked is set when leaving for the Search or Package
     * Redemption screen and blocks scrolling, redeeming and the first load until onViewCreated
     * clears it.
     */
    public boolean isLastItem = false, isProcessing = false, isNextPageClicked = false;
    private Wallet wallet;
    /**
     * Stays null until a getWithdrawalAttachment reply sets it; while it is set, the row actions
     * show it in a dialog instead of opening the withdrawal or convert screens.
     */
    String statusMessage;
    /**
     * Keeps the last search so that scroll paging can repeat it with a new pageNumber value.
     */
    private boolean isSearched = false;
    private String[] searchFields, searchValues;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(tag, "onCreateView()");
        // The application object must be set here before any languageParser lookup in this class.
        this.application = (ZalteNoApplication) getActivity().getApplication();

        /** Set this fragment have an action bar menu */
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_portfolio, container, false);
        application.setCurrentViewFragment("Portfolio");

        bundle = getArguments();

        /** Show ActionBar and ActionBar Title */
        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00415"));

        // When arguments are present they must hold a "wallet", because its name is read at once;
        // the name only decides whether the title is replaced.
        if (bundle != null)
        {
            wallet = (Wallet) bundle.getSerializable("wallet");
            if (wallet.getName().equals("bitcoinCash"))
            {
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M01372"));
            }

            if (wallet.getName().equals("bitcoinCandy"))
            {
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M01413"));
            }

        }

        /** Hide dbLogo */
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);

        /** Show Back Arrow */
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        /** Update contents on the ActionBar */
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        ((TextView) view.findViewById(R.id.tv_noresults)).setText(application.languageParser.getText("M00290"));
        ((TextView) view.findViewById(R.id.package_redemption)).setText(application.languageParser.getText("M01142"));

        noResultsLayout = (LinearLayout) view.findViewById(R.id.noresults_layout);
        bottomButtonRow = (LinearLayout) view.findViewById(R.id.bottom_button_row);

        TextView packageRedemption = (TextView) view.findViewById(R.id.package_redemption);

        ListView portfolioList = (ListView) view.findViewById(R.id.portfolio_list);

        /** For infinite Scrolling */
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View loadingView = inflater.inflate(R.layout.loading_more, null);
        loadingImage = (ImageView) loadingView.findViewById(R.id.loadingImage);

        /** For Loading Animation */
        AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground();
        // The animation is started once, and later the footer is shown or hidden only by changing
        // the image's visibility.
        frameAnimation.start();

        loadingImage.setVisibility(View.GONE);
        // The footer is added as not selectable, and ListView counts it in totalItemCount, so 20
        // rows give a total of 21 and the end is reached when first plus visible equals 21.
        portfolioList.addFooterView(loadingView, null, false);

        /** For infinite Scrolling */
        portfolioList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Paging only starts after rows exist, so an empty list never asks for page 2.
                if (portfolioAdapter != null && portfolioAdapter.getCount() != 0)
                {
                    if (!isNextPageClicked)
                    {
                        /** isScrollCompleted */
                        if (totalItemCount == (firstVisibleItem + visibleItemCount))
                        {
                            // If every row fits on screen, firstVisibleItem stays 0 and no page is
                            // requested: for example 5 rows plus the footer give first 0, visible
                            // 6, total 6, which meets the end test but is skipped here.
                            if (firstVisibleItem != 0)
                            {
                                if (!isProcessing && !isLastItem)
                                {
                                    isProcessing = true;
                                    loadingImage.setVisibility(View.VISIBLE);
                                    pageNumber++;

                                    // A search is paged by overwriting, in place, the stored value
                                    // whose field is "pageNumber"; if the search fields have no
                                    // such entry, the same values are sent again.
                                    if (isSearched)
                                    {
                                        for (int i = 0; i < searchFields.length; i++)
                                        {
                                            if (searchFields[i].equals("pageNumber"))
                                                searchValues[i] = String.valueOf(pageNumber);
                                        }
                                        String[] fields = searchFields;
                                        String[] values = searchValues;
                                        ((MainActivity) getActivity()).callWebservice("adminSearchPortfolio", fields, values, null);
                                    } else
                                    {
                                        String[] fields = {"pageNumber"};
                                        String[] values = {String.valueOf(pageNumber)};

                                        ((MainActivity) getActivity()).callWebservice("adminSearchPortfolio", fields, values, null);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        /** set the adapter **/
        portfolioAdapter = new PortfolioAdapter(portfolioItems);

        portfolioAdapter.setOnViewPortfolioListener(new PortfolioAdapter.OnViewPortfolioListener()
        {
            @Override
            public void onViewPortfolioClicked(String function, String creditType, long portfolioID, Double bitcoinBalance, String date)
            {
                Log.v(tag, "function value received" + function);
                Log.v(tag, "Package ID received " + portfolioID);

                // The fragment's own argument bundle gets the row's balance on its wallet and the
                // row's portfolio ID, and is then handed to the next screen.
                bundle = getArguments();
                wallet = (Wallet) bundle.getSerializable("wallet");
                wallet.setBalance(bitcoinBalance);
                bundle.putSerializable("wallet", wallet);
                bundle.putLong("portfolioID", portfolioID);

                // Only "withdrawal" and "convert" open a screen; any other function value does
                // nothing.
                if (statusMessage == null)
                {
                    if (function.equals("withdrawal"))
                    {
                        ((MainActivity) getActivity()).callFragment("Wallet Withdrawal", bundle);

                    } else if (function.equals("convert"))
                    {
                        ((MainActivity) getActivity()).callFragment("Wallet Convert Credits", bundle);
                    }

                } else
                {
                    ((MainActivity) getActivity()).displayCommonDialog(null, statusMessage, null);
                }
            }
        });

        portfolioList.setAdapter(portfolioAdapter);
        portfolioList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id)
            {
                // The checked flag stored on the model is what the redeem button and the
                // redeemPackages reply read to pick rows.
                portfolioItems.get(position).setChecked(((ListView) parent).isItemChecked(position));
            }
        });

        /** Check if no results found */
        if (isNextPageClicked && portfolioItems.isEmpty())
        {
            noResultsLayout.setVisibility(View.VISIBLE);
            bottomButtonRow.setVisibility(View.GONE);
        } else
        {
            noResultsLayout.setVisibility(View.GONE);

            /** Check active portfolio count */
            int activeCount = 0;
            for (int i = 0; i < portfolioItems.size(); i++)
            {
                if (portfolioItems.get(i).getPortfolioStatus().equals("Active"))
                {
                    activeCount++;
                }
            }

            // The redeem row is shown only if at least one loaded row is Active and a wallet is set.
            if (activeCount > 0 && wallet != null)
            {
                bottomButtonRow.setVisibility(View.VISIBLE);
            } else
            {
                bottomButtonRow.setVisibility(View.GONE);
            }
        }

        packageRedemption.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!isNextPageClicked)
                {
                    if (!isProcessing)
                    {
                        // A row is picked only if its bonus value is above 0, its portfolio status
                        // is "Active", its status is not "Waiting Approval", "Pending" or
                        // "Approved", and it is checked; the redeemPackages reply applies the same
                        // filter again.
                        ArrayList<String> portfolioIDArr = new ArrayList<>();

                        /** Pass the Selected Portfolio ID's to webservice */
                        for (int i = 0; i < portfolioItems.size(); i++)
                        {
                            if (portfolioItems.get(i).packageObj.getBonusValue() > 0)
                            {
                                if (portfolioItems.get(i).getPortfolioStatus().equals("Active")
                                        && !portfolioItems.get(i).getStatus().equals("Waiting Approval")
                                        && !portfolioItems.get(i).getStatus().equals("Pending") &&
                                        !portfolioItems.get(i).getStatus().equals("Approved")
                                        && portfolioItems.get(i).isChecked())
                                {
                                    portfolioIDArr.add(String.valueOf(portfolioItems.get(i).getID()));
                                }
                            }
                        }

                        /** Check if any items are selected */
                        if (!portfolioIDArr.isEmpty())
                        {
                            isProcessing = true;
                            ((MainActivity) getActivity()).displayLoadingDialog();

                            // Fields are indexed by position: selected IDs 12 and 40 give
                            // packageIDAry[0], packageIDAry[1], creditType with values "12", "40"
                            // and the wallet name. The wallet must be set, which the row's
                            // visibility rule above requires.
                            ArrayList<String> fieldsArrList = new ArrayList<>();
                            ArrayList<String> valuesArrList = new ArrayList<>();
                            for (int i = 0; i < portfolioIDArr.size(); i++)
                            {
                                fieldsArrList.add("packageIDAry[" + i + "]");
                                valuesArrList.add(portfolioIDArr.get(i));
                            }

                            fieldsArrList.add("creditType");
                            valuesArrList.add(wallet.getName());

                            String[] fields = fieldsArrList.toArray(new String[fieldsArrList.size()]);
                            String[] values = valuesArrList.toArray(new String[valuesArrList.size()]);

                            ((MainActivity) getActivity()).callWebservice("redeemPackages", fields, values, null);
                        } else
                        {
                            ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("M01223"), null);
                        }
                    }
                }
            }
        });

        // The first load runs only on a fresh view: no return from another screen, no request
        // pending, no rows and no active search. It sends two requests, the first page and the
        // withdrawal status.
        if (!isNextPageClicked && !isProcessing && portfolioItems.isEmpty() && !isSearched)
        {
            if (getActivity() != null)
            {
                isProcessing = true;
                ((MainActivity) getActivity()).displayLoadingDialog();
                String[] fields = {"pageNumber"};
                String[] values = {String.valueOf(pageNumber)};
                ((MainActivity) getActivity()).callWebservice("adminSearchPortfolio", fields, values, null);
            /* method to get status */
                String[] fields_status = {"type"};
                String[] values_status = {"secureCenter"};

                ((MainActivity) getActivity()).callWebservice("getWithdrawalAttachment", fields_status, values_status, null);
            }
        }

        // Clearing isNextPageClicked at the end of each view setup lets scrolling, redeeming and
        // searching work again after coming back from another screen.
        isProcessing = false;
        isNextPageClicked = false;


    } // onViewCreated ends

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        Log.i(tag, "onCreateOptionsMenu()");
        inflater.inflate(R.menu.fragment_portfolio, menu);
        // The search item's title is taken from the language table, like every other label on this
        // screen.
        MenuItem search = menu.findItem(R.id.search);
        search.setTitle(application.languageParser.getText("M00100"));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.i(tag, "onOptionsItemSelected()");

        // Only the search item is handled here; every other item, including the back arrow, goes
        // to the superclass, whose result is returned.
        boolean consumed = true;
        switch (item.getItemId())
        {
            case R.id.search:
                searchPortfolio();
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    /**
     * handleWebserviceCallBack
     */
    public void handleWebserviceCallBack(String method, CurlResponse curlResponse, Bundle bundle)
    {
        // Replies are told apart by the webservice method name, and each case reads its own keys
        // from the response data.
        Map<String, Object> responseData = curlResponse.getData();

        switch (method)
        {
            case "adminSearchPortfolio":
                int portfolioCount = 0;

                /* getArguments */
                this.bundle = getArguments();
                if (this.bundle != null)
                    wallet = (Wallet) this.bundle.getSerializable("wallet");

                // The "portfolio" value is a list whose first element is a map of row maps; each
                // row map becomes a Portfolio and is appended in key iteration order.
                if (responseData.get("portfolio") != null && !responseData.get("portfolio").equals(""))
                {
                /*
                    Processes the array of information received from the webservice
                */
                    portfolioCount = ((Map) ((ArrayList) responseData.get("portfolio")).get(0)).keySet().size();

                    if (portfolioCount > 0)
                    {
                        for (String maps : (Set<String>) ((Map) ((ArrayList) responseData.get("portfolio")).get(0)).keySet())
                        {
                            Map<String, Object> mapObject = (Map<String, Object>) ((Map) ((ArrayList) responseData.get("portfolio")).get(0)).get(maps);
                            Portfolio portfolio = ProcessData.processPortfolioData(mapObject);

                            // Rows from a "bitcoinCash" wallet are marked to show the manage
                            // control; other wallets leave the row's default.
                            if (wallet != null)
                            {
                                if (wallet.getName().toString().equals("bitcoinCash"))
                                {
                                    portfolio.setToShowManage(true);
                                }
                            }

                            portfolioItems.add(portfolio);
                        }
                    }
                }

                /** Check to stop webservice from running if its the last item */
                if (portfolioCount < application.pagingLimit)
                {
                    isLastItem = true;
                } else
                {
                    isLastItem = false;
                }

                /** Check active portfolio count */
                int activeCount = 0;
                for (int i = 0; i < portfolioItems.size(); i++)
                {
                    if (portfolioItems.get(i).getPortfolioStatus().equals("Active"))
                    {
                        activeCount++;
                    }
                }

                portfolioAdapter.notifyDataSetChanged();

                if (portfolioItems.isEmpty())
                {
                    noResultsLayout.setVisibility(View.VISIBLE);
                } else
                {
                    noResultsLayout.setVisibility(View.GONE);
                }

                // In this path the redeem row also needs a wallet, as in onViewCreated.
                if (activeCount > 0 && wallet != null)
                {
                    bottomButtonRow.setVisibility(View.VISIBLE);
                } else
                {
                    bottomButtonRow.setVisibility(View.GONE);
                }

                loadingImage.setVisibility(View.GONE);

                break;

            case "redeemPackages":
                // The reply carries only the preview, so the selected IDs are collected again from
                // the current check state with the same filter used before sending.
                ArrayList<String> portfolioIDArr = new ArrayList<>();
                ArrayList<PackageRedemption> packageRedemptionItems = new ArrayList<PackageRedemption>();

                /** Pass the Selected Portfolio ID's to webservice */
                for (int i = 0; i < portfolioItems.size(); i++)
                {
                    if (portfolioItems.get(i).packageObj.getBonusValue() > 0)
                    {
                        if (portfolioItems.get(i).getPortfolioStatus().equals("Active")
                                && !portfolioItems.get(i).getStatus().equals("Waiting Approval")
                                && !portfolioItems.get(i).getStatus().equals("Pending") &&
                                !portfolioItems.get(i).getStatus().equals("Approved")
                                && portfolioItems.get(i).isChecked())
                        {
                            portfolioIDArr.add(String.valueOf(portfolioItems.get(i).getID()));
                        }
                    }
                }

                // The preview rows are read from "transactionPreview" in the same layout as
                // portfolio rows: a list whose first element is a map of row maps.
                if (responseData.get("transactionPreview") != null && !responseData.get("transactionPreview").equals(""))
                {
                    int prevTransactionCount = ((Map) ((ArrayList) responseData.get("transactionPreview")).get(0)).keySet().size();

                    if (prevTransactionCount != 0)
                    {
                        for (String maps : (Set<String>) ((Map) ((ArrayList) responseData.get("transactionPreview")).get(0)).keySet())
                        {
                            Map<String, Object> mapObject = (Map<String, Object>) ((Map) ((ArrayList) responseData.get("transactionPreview")).get(0)).get(maps);
                            PackageRedemption packageRedemption = ProcessData.processPackageRedemptionData(mapObject);
                            packageRedemptionItems.add(packageRedemption);
                        }
                    }
                }

                // Opening Package Redemption sets isNextPageClicked, so coming back does not
                // refetch the list. The reply must hold "grandTotalBV", which is parsed from its
                // string form into a double.
                if (!portfolioIDArr.isEmpty())
                {
                    isNextPageClicked = true;

                    Bundle bundlePackageRPreTransaction = new Bundle();
                    bundlePackageRPreTransaction.putString("prevFragment", "Portfolio");
                    bundlePackageRPreTransaction.putStringArrayList("portfolioID", portfolioIDArr);
                    bundlePackageRPreTransaction.putSerializable("packageRedemption", packageRedemptionItems);
                    bundlePackageRPreTransaction.putSerializable("wallet", wallet);
                    bundlePackageRPreTransaction.putDouble("grandTotalBV", Double.parseDouble(responseData.get("grandTotalBV").toString()));
                    ((MainActivity) getActivity()).callFragment("Package Redemption", bundlePackageRPreTransaction);
                } else
                {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("M01223"), null);
                }

                break;

            // "Waiting Approval" and "Reject" each build a message, and a missing or empty status
            // builds one too; any other status leaves statusMessage unchanged, so row actions stay
            // open if it was never set.
            case "getWithdrawalAttachment":
                /* Build the status message shown when a portfolio action is attempted */
                if (responseData.get("status") != null && !responseData.get("status").equals(""))
                {
                    if (responseData.get("status").equals("Waiting Approval"))
                    {
                        statusMessage = application.languageParser.getText("M01342") + " : " + application.languageParser.getText("M01342") + " " + application.languageParser.getText("M01361");
                    } else if (responseData.get("status").equals("Reject"))
                    {
                        statusMessage = application.languageParser.getText("M01342") + " : " + application.languageParser.getText("M01359") + " " + application.languageParser.getText("M01360");
                    }

                } else
                {
                    statusMessage = application.languageParser.getText("M01342") + " : " + application.languageParser.getText("M01341") + " " + application.languageParser.getText("M01360");
                }

                break;
        }

        // Every reply, whatever its method, clears isProcessing, and the loading dialog is closed
        // only if the fragment is still attached to an activity.
        isProcessing = false;

        if (getActivity() != null)
            ((MainActivity) getActivity()).dismissLoadingDialog();

    }


    /**
     * Opens the Search screen, marking this screen as the previous one; isNextPageClicked keeps
     * this list from paging or loading while the user is away.
     */
    public void searchPortfolio()
    {
        if (!isNextPageClicked)
        {
            if (getActivity() != null)
            {
                Log.d(tag, "searchPortfolio");
                isNextPageClicked = true;
                // A page reply still pending now goes to the Search screen, so it no longer holds the guard.
                isProcessing = false;

                ((MainActivity) getActivity()).displayLoadingDialog();

                Bundle bundle = new Bundle();
                bundle.putString("prevFragment", "Portfolio");
                ((MainActivity) getActivity()).callFragment("Search", bundle);
            }
        }
    }

    /**
     * Starts a new search unless a request is pending: page, last-page flag and rows are reset,
     * and the given fields and values are sent as they are and kept for later pages.
     */
    public void searchCallBack(String[] fields, String[] values)
    {
        if (!isProcessing)
        {
            if (getActivity() != null)
            {
                Log.d(tag, "searchCallBack");
                isProcessing = true;
                isSearched = true;
                searchFields = fields;
                searchValues = values;
                pageNumber = 1;
                isLastItem = false;
                portfolioItems.clear();
                portfolioAdapter.notifyDataSetChanged();

                ((MainActivity) getActivity()).displayLoadingDialog();
                ((MainActivity) getActivity()).callWebservice("adminSearchPortfolio", fields, values, null);
            }
        }
    }
}
