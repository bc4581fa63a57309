/*
 * Lists documents page by page from the getDocument web service, filtered by type "normal", and
 * downloads one when its row is tapped. onViewCreated builds the list with a spinner footer, loads
 * page one when no items are held, and adds a scroll listener that requests further pages until a
 * short page marks the end. The adapter's download listener stores the file name and asks for the
 * attachment with documentDownload. The string handleWebserviceCallBack then passes that name and
 * the reply body to MainActivity.saveFile. Paging and downloads share isProcessing, so only one of
 * them can be pending at a time.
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
import com.zalteno.adapter.DownloadsAdapter;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Download;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class DownloadsFragment extends Fragment {
	private ZalteNoApplication application;
	private String tag = getClass().getSimpleName();
	private DownloadsAdapter downloadsAdapter;
	private NetworkConnection networkConnection = NetworkConnection.getInstance();
    private ArrayList<Download> downloadItems = new ArrayList<Download>();
	/**
	 * Number of the newest page requested, counting from 1; raised before each scroll request.
	 */
	public int pageNumber = 1;
	public boolean isLastItem = false;
	/**
	 * Stored on tap and read when the download reply arrives, so it links the two calls;
	 * clearFileName resets it.
	 */
	public String fileName = "";
	/**
	 * Holds the latest download body until clearFileName resets it.
	 */
	public String response = "";
	public boolean isProcessing = false;
	/**
	 * Only cleared in this class; while it is true, scroll paging is skipped.
	 */
	public boolean isNextPageClicked = false;
	private LinearLayout noResultsLayout;
	private ImageView loadingImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag,"onCreateView()");
		application = (ZalteNoApplication) getActivity().getApplication();
		setHasOptionsMenu(true);
		
		View v = inflater.inflate(R.layout.fragment_downloads, container, false);

		application.setCurrentViewFragment("Downloads");

		((MainActivity) getActivity()).getSupportActionBar().show();
		((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00575"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
		((MainActivity)getActivity()).invalidateOptionsMenu();

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		((TextView)(view.findViewById(R.id.tv_noresults))).setText(application.languageParser.getText("M00290"));

		noResultsLayout = (LinearLayout) view.findViewById(R.id.noresults_layout);

		ListView downloadList = (ListView) view.findViewById(R.id.list_item);

		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View loadingMoreView = layoutInflater.inflate(R.layout.loading_more, null);
		loadingImage = (ImageView) loadingMoreView.findViewById(R.id.loadingImage);
		AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
		loadingAnimation.start();
		loadingImage.setVisibility(View.GONE);
		downloadList.addFooterView(loadingMoreView, null, false);

		downloadList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Fires when the last row is visible and the list is not at its top, the same test
				// as on the dividend screen: e.g. 10 rows plus footer give 11, met by
				// firstVisibleItem 5 and visibleItemCount 6.
				if (downloadsAdapter != null && downloadsAdapter.getCount() != 0 &&
						!isNextPageClicked &&
						totalItemCount == firstVisibleItem + visibleItemCount && firstVisibleItem != 0 &&
						!isProcessing && !isLastItem)

				{
					loadingImage.setVisibility(View.VISIBLE);
					isProcessing = true;
					pageNumber += 1;

					// Construct dynamic variable names
					String[] str = {"searchData[0][searchBy]",
                            "searchData[0][searchValue]",
                            "pageNumber"};
                    // Values line up with the names above by index: searchBy is type, searchValue
                    // is normal, then the page number.
                    String[] pageNo = {"type", "normal", String.valueOf(pageNumber)};

                    // Call webservice
					((MainActivity) getActivity()).callWebservice(
							"getDocument",
							str,
							pageNo,
							null);
				}
			}
		});

        downloadsAdapter = new DownloadsAdapter(downloadItems);
        downloadsAdapter.setOnDownloadListener(new DownloadsAdapter.OnDownloadListener() {
            @Override
            public void onDownloadClicked(long attachmentID, String name) {
                // Taps are ignored while any request is pending, so a tap during paging has no
                // effect and must be repeated.
                if (!isProcessing && getActivity() != null) {
                    // Save filename
                    fileName = name;

                    isProcessing = true;
                    ((MainActivity) getActivity()).displayLoadingDialog();

                    // Construct dynamic variable names
                    String[] str = {"attachmentID"};
                    String[] id = {String.valueOf(attachmentID)};

                    // Call webservice
                    ((MainActivity) getActivity()).callWebservice(
                            "documentDownload",
                            str,
                            id,
                            null);
                }
            }
        });

        downloadList.setAdapter(downloadsAdapter);

		// With no items the no-results panel shows at once, even before the first reply arrives.
		if (!downloadItems.isEmpty()) {
			noResultsLayout.setVisibility(View.GONE);
		} else {
			noResultsLayout.setVisibility(View.VISIBLE);
		}

		isProcessing = false;

		// Unlike the dividend screen, the first-page request depends only on the list being empty,
		// so it runs again each time the view is rebuilt with no items.
		if (downloadItems.isEmpty() && getActivity() != null) {
			isProcessing = true;
            ((MainActivity) getActivity()).displayLoadingDialog();

			// Construct dynamic variable names
			String[] str = {"searchData[0][searchBy]",
                    "searchData[0][searchValue]",
					"pageNumber"};
			String[] pageNo = {"type", "normal", String.valueOf(pageNumber)};

			// Call webservice
			((MainActivity) getActivity()).callWebservice(
					"getDocument",
					str,
					pageNo,
					null);
		}

        isNextPageClicked = false;
	}

	/**
	 * Populate menu item
	 */
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		Log.i(tag, "onCreateOptionsMenu()");
		super.onCreateOptionsMenu(menu,inflater);
	}

	/**
	 * Handles menu item selections
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(tag, "onOptionsItemSelected()");
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles webservice callbacks
	 *
	 * @param task
	 * @param data
	 * @param extras
	 */
	public void handleWebserviceCallBack(String task, CurlResponse data, Bundle extras) {
		Map<String, Object> res = data.getData();

		switch (task) {
			case "getDocument":
                int totalSize = 0;

                // document holds a list whose first element maps keys to record maps; a missing or
                // empty-string value leaves totalSize at 0.
                if (res.get("document") != null && !res.get("document").equals("")) {
                    ArrayList<Object> documentResponse = (ArrayList<Object>) res.get("document");
                    Map<String, Object> documentResponseMap = (Map<String,Object>) documentResponse.get(0);
                    Set<String> documentKeys = documentResponseMap.keySet();
                    totalSize = documentKeys.size();

                    if (totalSize > 0) {
                        for (String key : documentKeys) {
                            Map<String, Object> downloadResponse = (Map<String, Object>) ((Map<String, Object>) documentResponse.get(0)).get(key);

                            // Process data
                            Download downloadsItem = ProcessData.processDownloadData(downloadResponse);

                            // Records are appended, so each page adds to the earlier ones; nothing
                            // in this class clears the list.
                            downloadItems.add(downloadsItem);
                        }
                    }
                }

                // For example, with pagingLimit 10, a 7-record page ends paging; a full page of 10
                // allows one more request.
                if (totalSize < application.pagingLimit) {
                    isLastItem = true;
                } else {
                    isLastItem = false;
                }

                downloadsAdapter.notifyDataSetChanged();

                if (downloadItems.isEmpty()) {
                    noResultsLayout.setVisibility(View.VISIBLE);
                } else {
                    noResultsLayout.setVisibility(View.GONE);
                }

                loadingImage.setVisibility(View.GONE);
				break;
		}

        // Cleared for every task here, including tasks this switch does not handle.
        isProcessing = false;

        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
	}

	/**
	 * Handles webservice callbacks
	 *
	 * @param task
	 * @param response
	 * @param extras
	 */
	public void handleWebserviceCallBack(String task, String response, Bundle extras) {
		// Overload for replies that arrive as raw text; only documentDownload is acted on, and it
		// uses the fileName stored when the row was tapped.
		switch(task) {
			case "documentDownload":
				this.response = response;

                if (getActivity() != null) {
                    ((MainActivity) getActivity()).saveFile(fileName, response);
                }
				break;
		}

		isProcessing = false;

        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
	}

    /**
     * Resets the stored name and body; until this runs they keep the last download's values.
     */
    public void clearFileName() {
        fileName = "";
        response = "";
    }
}
