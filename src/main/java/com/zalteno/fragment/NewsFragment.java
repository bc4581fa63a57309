/*
 * Shows a paged list of announcements and opens a details screen when one is tapped. The list data
 * comes through the hosting MainActivity's "getAnnouncementList" web-service call, and the results
 * arrive later in handleWebserviceCallBack. That method appends parsed News items to bulletinItems
 * and decides from the page size whether more pages exist. onViewCreated sets up the list, a
 * footer loading spinner and a scroll listener that asks for the next page, and it requests the
 * current page when nothing is loaded yet. The public flags are shared by the scroll, click and
 * callback paths, so that new page requests wait for the current one and repeated taps are
 * ignored.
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
import com.zalteno.adapter.NewsAdapter;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.News;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;

public class NewsFragment extends Fragment {
    private String tag = getClass().getSimpleName();
    private ZalteNoApplication application;
    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    // Data
    private ArrayList<News> bulletinItems = new ArrayList<>();

    // UI
    private ImageView loadingImage;
    private LinearLayout noResultsLayout;
    private NewsAdapter newsAdapter;

    // General
    public int pageNumber = 1;
    /**
     * Set by handleWebserviceCallBack when a page held fewer entries than the paging limit; while
     * true, scrolling to the bottom requests nothing more.
     */
    public boolean isLastItem = false;
    /**
     * True from the moment a request is sent until handleWebserviceCallBack runs, so the scroll
     * listener does not send a second page request meanwhile.
     */
    public boolean isProcessing = false;
    /**
     * Set when an item opens the details screen, which blocks further taps and paging, and reset
     * at the end of onViewCreated when the view is built again.
     */
    public boolean isNextPageClicked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");

        // Kept in a field because onViewCreated and handleWebserviceCallBack read languageParser
        // and pagingLimit from it.
        application = (ZalteNoApplication) getActivity().getApplication();

        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_news, container, false);

        application.setCurrentViewFragment("News");

        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00058"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Language
        TextView tvNoresults = (TextView) view.findViewById(R.id.tv_noresults);

        tvNoresults.setText(application.languageParser.getText("M00290"));

        // No results
        noResultsLayout = (LinearLayout) view.findViewById(R.id.noresults_layout);

        ListView listView = (ListView) view.findViewById(R.id.list_item);

        View loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_more, null);

        loadingImage = (ImageView) loadingView.findViewById(R.id.loadingImage);

        // Display loading animation
        AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground();

        // The animation is started once here; afterwards only the spinner's visibility is
        // switched, both here and in the callbacks.
        frameAnimation.start();

        loadingImage.setVisibility(View.GONE);

        // The footer is added before setAdapter, which older ListView versions require; passing
        // false makes it unselectable, so clicks only reach announcement rows.
        listView.addFooterView(loadingView, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // No paging until the first page has produced at least one item.
                if (newsAdapter != null && newsAdapter.getCount() != 0) {
                    // Paging
                    if (!isNextPageClicked && totalItemCount == firstVisibleItem + visibleItemCount && firstVisibleItem != 0) {
                        if (!isProcessing) {
                            if (isLastItem == false){
                                isProcessing = true;
                                loadingImage.setVisibility(View.VISIBLE);
                                // Incremented before the request, so after the first load the next
                                // scroll asks for page 2; the field is not reset when the view is
                                // rebuilt, so paging continues from where it was.
                                pageNumber++;

                                String[] fields = {"pageNumber"};
                                String[] values = {String.valueOf(pageNumber)};
                                ((MainActivity) getActivity()).callWebservice("getAnnouncementList", fields, values, null);
                            }
                        }
                    }
                }
            }
        });

        // Adapter
        newsAdapter = new NewsAdapter(bulletinItems);

        listView.setAdapter(newsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (!isNextPageClicked && getActivity() != null) {
                    isNextPageClicked = true;

                    Bundle bundle = new Bundle();
                    // The position indexes bulletinItems directly, which holds because the list
                    // has no header and the footer cannot be clicked.
                    bundle.putLong("newsID", bulletinItems.get(position).getID());
                    ((MainActivity) getActivity()).callFragment("News Details", bundle);
                }
            }
        });

        // Fields survive while the details screen is shown, so on return the old items are still
        // in bulletinItems; an empty list then means nothing was found, and the message shows
        // while the reload below runs.
        if (isNextPageClicked && bulletinItems.isEmpty()) {
            noResultsLayout.setVisibility(View.VISIBLE);
        } else {
            noResultsLayout.setVisibility(View.GONE);
        }

        // Cleared so that a request still pending when the old view was destroyed cannot block the
        // initial load.
        isProcessing = false;

        // Fetches only when nothing is loaded; retained items from before are shown again without
        // a new call, and a fresh fragment asks for page 1.
        if (!isProcessing && bulletinItems.isEmpty()) {
            if (getActivity() != null) {
                isProcessing = true;
                ((MainActivity) getActivity()).displayLoadingDialog();

                String[] fields = {"pageNumber"};
                String[] values = {String.valueOf(pageNumber)};
                ((MainActivity) getActivity()).callWebservice("getAnnouncementList", fields, values, null);
            }
        }
        // Reset last so that rows can be tapped again after returning from the details screen.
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

    // Web Service Handler
    public void handleWebserviceCallBack(String action, CurlResponse data, Bundle bundle) {
        Map<String, Object> dataMap = data.getData();

        switch (action) {
            case "getAnnouncementList":
                int count = 0;

                // The response is expected to hold, under "announcement", a list whose first
                // element is a map with one entry per announcement; an empty string there means
                // the page was empty.
                if(dataMap.get("announcement") != null && !dataMap.get("announcement").equals("")) {
                    // The page size is the number of keys in that first map; it stays 0 when the
                    // key is missing or empty.
                    count = ((Map<String,Object>) ((ArrayList<Object>) dataMap.get("announcement")).get(0)).keySet().size();

                    if(count > 0) {
                        for (String key : ((Map<String,Object>) ((ArrayList<Object>) dataMap.get("announcement")).get(0)).keySet()) {
                            // Each map value becomes a News through
                            // ProcessData.processNewsAnnouncement and is appended in the map's
                            // iteration order, after the items of earlier pages.
                            News news = ProcessData.processNewsAnnouncement((Map<String, Object>) ((Map<String,Object>) ((ArrayList<Object>) dataMap.get("announcement")).get(0)).get(key));

                            bulletinItems.add(news);
                        }
                    }
                }

                // With a paging limit of 10, a page of 10 keeps paging open, while a page of 4 (or
                // 0) marks the last page and stops further requests.
                if(count < application.pagingLimit){
                    isLastItem = true;
                } else {
                    isLastItem = false;
                }

                // The adapter was built on the same bulletinItems list, so notifying it is enough
                // to show the appended items.
                newsAdapter.notifyDataSetChanged();

                if (bulletinItems.isEmpty()) {
                    noResultsLayout.setVisibility(View.VISIBLE);
                } else {
                    noResultsLayout.setVisibility(View.GONE);
                }

                // Hides the footer spinner that the scroll listener showed before requesting the
                // page.
                loadingImage.setVisibility(View.GONE);
                break;
        }

        // Cleared for every action, so an unmatched action also lets paging resume.
        isProcessing = false;

        // getActivity() is null once the fragment is detached, and then there is no dialog to
        // dismiss.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
    }
}
