/*
 * Lists certificate portfolios page by page through "adminSearchPortfolio" with isCertificate set
 * to 1. onViewCreated builds the list with a loading footer, an adapter over portfolioItems and a
 * scroll listener. It requests the current pageNumber when nothing is loaded, and the listener
 * asks for the next page when the list end is reached. handleWebserviceCallBack appends the parsed
 * portfolios, and sets isLastItem when a reply holds fewer than application.pagingLimit entries.
 * isProcessing stops overlapping requests. isNextPageClicked marks that "View Certificate" was
 * opened, so a recreated view skips the initial request once. All of this state lives on the
 * fragment instance and survives view recreation.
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
import com.zalteno.adapter.CertificateAdapter;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Portfolio;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;

public class CertificateFragment extends Fragment {

	private ZalteNoApplication application;
	private String tag = this.getClass().getSimpleName();
	private NetworkConnection networkConnection = NetworkConnection.getInstance();
	private ArrayList<Portfolio> portfolioItems = new ArrayList<Portfolio>();
	private CertificateAdapter certificateAdapter;
	private LinearLayout noResultsLayout;
	private ImageView loadingImage;

	/**
	 * Starts at 1 and is incremented before each scroll-triggered request, so successive requests
	 * ask for pages 2, 3 and so on.
	 */
	public int pageNumber = 1;
	public boolean isLastItem = false;
	public boolean isProcessing = false;
	public boolean isNextPageClicked = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");
		application = (ZalteNoApplication) getActivity().getApplication();
		// Enables the menu callbacks below, which only log and defer to the superclass.
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_certificate, container, false);
		application.setCurrentViewFragment("Certificate");


		((MainActivity) getActivity()).getSupportActionBar().show();
		((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M01300"));
		((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
		((MainActivity) getActivity()).invalidateOptionsMenu();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		TextView labelNoResults = (TextView) view.findViewById(R.id.tv_noresults);
		labelNoResults.setText(application.languageParser.getText("M00290"));

		noResultsLayout = (LinearLayout) view.findViewById(R.id.noresults_layout);

		ListView portfolioList = (ListView) view.findViewById(R.id.list_item);

		View loadmoreView;
		AnimationDrawable loadingAnimation;
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		loadmoreView = inflater.inflate(R.layout.loading_more, null);
		loadingImage = (ImageView) loadmoreView.findViewById(R.id.loadingImage);

		// The animation is started once; after that, the footer is shown or hidden only through
		// loadingImage's visibility.
		loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
		loadingAnimation.start();
		loadingImage.setVisibility(View.GONE);

		// The footer is added as not selectable and is counted in the scroll listener's
		// totalItemCount.
		portfolioList.addFooterView(loadmoreView, null, false);

		portfolioList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Paging waits until the adapter exists and has rows, and stops once the user has
				// opened a certificate.
				if (certificateAdapter != null && certificateAdapter.getCount() != 0 && !isNextPageClicked) {
					// For example, 20 rows plus the footer give a totalItemCount of 21; with
					// firstVisibleItem 14 and 7 rows visible, 14 + 7 = 21, which is the bottom.
					// The firstVisibleItem check rules out a list short enough to fit on screen.
					if (totalItemCount == (firstVisibleItem + visibleItemCount) && firstVisibleItem != 0) { // At the bottom of the listview and scrolled down
						if (!isProcessing && !isLastItem) {
							isProcessing = true;
							loadingImage.setVisibility(View.VISIBLE);
							pageNumber++;

							String[] params = { "isCertificate", "pageNumber" };
							String[] values = { "1", String.valueOf(pageNumber) };

							((MainActivity) getActivity()).callWebservice("adminSearchPortfolio", params, values, null);
						}
					}
				}
			}
		});

		// The adapter is created after the listener is set, which is why the listener checks it
		// for null.
		certificateAdapter = new CertificateAdapter(portfolioItems);
		certificateAdapter.setOnViewCertificateListener(new CertificateAdapter.OnViewCertificateListener() {

			@Override
			public void onViewCertificateClicked(String certificateNo, String packageDisplay, String date) {
				// Setting the flag before opening the fragment means repeated taps open "View
				// Certificate" only once.
				if(isNextPageClicked == false) {
					if(getActivity() != null) {
						isNextPageClicked = true;
						//Bundle passed data when calling a fragment
						Bundle bundle = new Bundle();
						bundle.putString("prevFragment", "Certificate");
						bundle.putString("certificateNo", certificateNo);
						bundle.putString("packageName", packageDisplay);
						bundle.putString("date", date);
						((MainActivity) getActivity()).callFragment("View Certificate", bundle);
					}
				}
			}
		});
		portfolioList.setAdapter(certificateAdapter);

		// When returning from "View Certificate", the no-results panel reflects whatever is
		// already loaded, since no new request is made.
		if(this.isNextPageClicked == true){
			if(this.portfolioItems.isEmpty()) {
				noResultsLayout.setVisibility(View.VISIBLE);
			} else {
				noResultsLayout.setVisibility(View.GONE);
			}
		}
		else
			noResultsLayout.setVisibility(View.GONE);

		// The initial request uses pageNumber as it stands, which is 1 on a fresh instance.
		if (!isNextPageClicked)
			if (!isProcessing)
				if (portfolioItems.isEmpty())
					if(getActivity() != null)
					{
						isProcessing = true;
						((MainActivity) getActivity()).displayLoadingDialog();
						String[] params = { "isCertificate", "pageNumber" };
						String[] values = { "1", String.valueOf(pageNumber) };

						((MainActivity) getActivity()).callWebservice("adminSearchPortfolio", params, values, null);
					}

		// Both flags are cleared at the end, so the skip after "View Certificate" applies to one
		// view creation only.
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

	/**
	 * Handles the webservice callback for this fragment.
	 * 
	 * @param strMethod The webservice called.
	 * @param response The webservice response.
	 * @param bun Additional data to send inside the bundle.
	 */
	public void handleWebserviceCallBack(String strMethod, CurlResponse response, Bundle bun)
	{
		Map<String, Object> responseData = response.getData();

		switch(strMethod) {
		case "adminSearchPortfolio":
			// totalPortfolio stays 0 when "portfolio" is missing or is an empty string, so that
			// reply counts as the last page.
			int totalPortfolio = 0;
			if (responseData.get("portfolio") != null && !responseData.get("portfolio").equals("")) {
				totalPortfolio = ((Map<String, Object>) ((ArrayList<Object>) responseData.get("portfolio")).get(0)).keySet().size();
				if (totalPortfolio != 0) {
					// The reply's first list element maps keys to per-portfolio maps; each one is
					// converted and appended in key-set order.
					for (String index : ((Map<String, Object>) ((ArrayList<Object>) responseData.get("portfolio")).get(0)).keySet()) {
						Map<String, Object> portfolioMap = (Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) responseData.get("portfolio")).get(0)).get(index);
						Portfolio portfolio = ProcessData.processPortfolioData(portfolioMap);
						portfolioItems.add(portfolio);
					}
				}
			}

			// With a pagingLimit of 10, a reply of 10 entries leaves paging open, while 7 marks
			// the end.
			if (totalPortfolio < application.pagingLimit) {
				// No more data to load
				isLastItem = true;
			} else {
				isLastItem = false;
			}

			// The adapter is refreshed on every reply, and the panel is then set by the full list,
			// not only by this page.
			certificateAdapter.notifyDataSetChanged();
			if (portfolioItems.isEmpty())
				noResultsLayout.setVisibility(View.VISIBLE);
			else
				noResultsLayout.setVisibility(View.GONE);

			// The footer spinner is hidden after each reply, whether it came from the initial load
			// or from scrolling.
			loadingImage.setVisibility(View.GONE);
			break;
		}

		// This runs for any method name; the dialog is dismissed only while the fragment is
		// attached.
		isProcessing = false;

		if(getActivity() != null)
			((MainActivity)getActivity()).dismissLoadingDialog();
	}
}
