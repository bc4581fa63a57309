/*
 * Shows a paged list of tickets. onViewCreated clears the list and asks MainActivity to call the
 * getTicketList web service for page 1, and scrolling to the list footer requests the next page.
 * Responses arrive in handleWebserviceCallBack, which appends parsed Inbox items to ticketItems,
 * the list behind the adapter. The public fields pageNumber, isProcessing, isLastItem and
 * isNextPageClicked are shared by the scroll listener, the click listener and the callback, so
 * that page requests do not overlap and paging stops after a short page.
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
import com.zalteno.adapter.InboxAdapter;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Inbox;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Ticket Fragment
 */
public class InboxFragment extends Fragment {

    private String tag = this.getClass().getSimpleName();
    private ZalteNoApplication application;
    private NetworkConnection networkConnection = NetworkConnection.getInstance();
    private ImageView loadingImage;
    private InboxAdapter ticketAdapter;
    /**
     * Backing list for ticketAdapter. The callback appends to it, and the click listener indexes
     * into it by list position.
     */
    private ArrayList<Inbox> ticketItems = new ArrayList<>();
    /**
     * Page last requested. It restarts at 1 in onViewCreated and the scroll listener increments it
     * before each further request.
     */
    public int pageNumber = 1;
    /**
     * Set when a response holds fewer tickets than application.pagingLimit, which stops further
     * page requests from scrolling.
     */
    public boolean isLastItem = false;
    /**
     * True while a page request is outstanding, so repeated scroll events do not send the same
     * request again.
     */
    public boolean isProcessing = false;
    /**
     * Set when a ticket is opened, so that scroll events during navigation do not request another
     * page.
     */
    public boolean isNextPageClicked = false;
    private LinearLayout noResultsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");

        // The application supplies the language texts and the paging limit, so it must be assigned
        // here before onViewCreated and the callback read it.
        application = (ZalteNoApplication) getActivity().getApplication();
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);
        application.setCurrentViewFragment("Inbox");

        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00540"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        ((TextView)view.findViewById(R.id.tv_noresults)).setText(application.languageParser.getText("M00290"));
        noResultsLayout = (LinearLayout) view.findViewById(R.id.noresults_layout);
        ListView ticket_list = (ListView) view.findViewById(R.id.list_item);
        // The loading footer's animation is started once and then hidden, so showing the image
        // later only needs a visibility change.
        View loadingMore = LayoutInflater.from(getActivity()).inflate(R.layout.loading_more, null);
        loadingImage = (ImageView) loadingMore.findViewById(R.id.loadingImage);
        final AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage
                .getBackground();
        frameAnimation.start();
        loadingImage.setVisibility(View.GONE);
        // The footer is added as a non-selectable row after the tickets. It counts in
        // totalItemCount, but ticket positions still match ticketItems indexes.
        ticket_list.addFooterView(loadingMore, null, false);
        ticket_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the footer row is on screen, for example with firstVisibleItem 5,
                // visibleItemCount 6 and totalItemCount 11. The firstVisibleItem check skips lists
                // that fit without scrolling, and the adapter count check skips the state before
                // page 1 arrives.
                if (null != ticketAdapter && ticketAdapter.getCount() != 0
                        && !isNextPageClicked && totalItemCount == (firstVisibleItem + visibleItemCount) && firstVisibleItem != 0
                        && !isProcessing && !isLastItem) {
                    isProcessing = true;
                    loadingImage.setVisibility(View.VISIBLE);
                    pageNumber++;
                    String[] k = {"pageNumber"};
                    String[] v = {String.valueOf(pageNumber)};
                    ((MainActivity) getActivity()).callWebservice("getTicketList", k, v, null);
                }
            }
        });
        ticketAdapter = new InboxAdapter(ticketItems);
        ticket_list.setAdapter(ticketAdapter);
        ticket_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to ticketItems because the footer is the only extra
                // row and it comes after all tickets.
                Inbox iTicket = ticketItems.get(position);
                isNextPageClicked = true;
                Bundle data = new Bundle();
                data.putLong("ticketID", iTicket.getID());
                data.putString("ticketSubject", iTicket.getSubject());
                data.putString("ticketStatus", iTicket.getStatus());
                data.putString("name", iTicket.profile.getName());
                ((MainActivity) getActivity()).callFragment("Inbox Details", data);
            }
        });

        // Each new view restarts from page 1 with an empty list, so coming back from the details
        // screen reloads the tickets instead of appending duplicates.
        ticketItems.clear();
        pageNumber = 1;
        noResultsLayout.setVisibility(View.GONE);
        if (!isProcessing && ticketItems.isEmpty() && null != getActivity()) {
            isProcessing = true;
            ((MainActivity) getActivity()).displayLoadingDialog();
            String[] k = {"pageNumber"};
            String[] v = {String.valueOf(pageNumber)};
            ((MainActivity) getActivity()).callWebservice("getTicketList", k, v, null);
        }
        // The flags are cleared once the first request is sent, and the callback clears them again
        // when the response arrives.
        isProcessing = false;
        isNextPageClicked = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unchecked")
    public void handleWebserviceCallBack(String function, CurlResponse curlResponse, Bundle data) {

        Map<String, Object> response = curlResponse.getData();

        switch (function) {
            case "getTicketList":
                int totalObtainedRecord = 0;
                if (null != response.get("tickets") && !response.get("tickets").equals("")) {
                    // "tickets" holds a list whose first element is a map with one entry per
                    // ticket. Its size is the number of tickets in this page, and an empty-string
                    // value means none.
                    totalObtainedRecord = ((Map) ((ArrayList) response.get("tickets")).get(0)).keySet().size();
                    if (totalObtainedRecord > 0) {

                        for (String key : (Set<String>) ((Map) ((ArrayList) response.get("tickets")).get(0)).keySet()) {
                            Inbox ticket = ProcessData.processInboxData((Map) ((Map) ((ArrayList) response.get("tickets")).get(0)).get(key));
                            ticketItems.add(ticket);
                        }
                    }
                }

                // A page shorter than the paging limit is the last one
                if ((totalObtainedRecord < application.pagingLimit)) {
                    // With a limit of 10, a page of 4 tickets, or a missing or empty tickets value
                    // giving a count of 0, marks the end of paging.
                    isLastItem = true;
                } else {
                    isLastItem = false;
                }
                // The adapter only redraws after this call because items were appended directly to
                // its backing list.
                ticketAdapter.notifyDataSetChanged();
                if (ticketItems.isEmpty()) {
                    noResultsLayout.setVisibility(View.VISIBLE);
                } else {
                    noResultsLayout.setVisibility(View.GONE);
                }
                loadingImage.setVisibility(View.GONE);
                break;
        }
        // These lines run for any function name, so any response still releases the flags and
        // closes the loading dialog opened in onViewCreated.
        isProcessing = false;
        isNextPageClicked = false;
        if (null != getActivity()) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
    }

}
