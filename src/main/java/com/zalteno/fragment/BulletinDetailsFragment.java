/*
 * Shows one bulletin's subject, content and formatted date, all taken from the fragment's argument
 * bundle, with no network request. onCreateView inflates the layout, records "Bulletin Details" as
 * the current fragment on the application, and sets up the host MainActivity's action bar with a
 * translated title and a back indicator. onViewCreated then reads the arguments under the keys
 * "subject", "content" and "date". The host activity must be a MainActivity, and arguments must be
 * set before the view is created. handleWebserviceCallBack accepts callbacks but acts on none of
 * them.
 */
package com.zalteno.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.Bulletin;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.DateTimeFormatting;
import com.zalteno.util.NetworkConnection;


public class BulletinDetailsFragment extends Fragment {

	private String tag = this.getClass().getSimpleName();
	private ZalteNoApplication application;
	private NetworkConnection networkConnection = NetworkConnection.getInstance();
	private ScrollView bulletinDetailsLayout;
	private Bulletin bulletin;
	private Bundle bundle;
	
	public boolean isProcessing = false;
	public boolean isNextPageClicked = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");
		application = (ZalteNoApplication) getActivity().getApplication();

		View view = inflater.inflate(R.layout.fragment_bulletin_details, container, false);
		application.setCurrentViewFragment("Bulletin Details");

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
		Log.d(tag, "onViewCreated()");
		// getArguments returns null when no arguments were set, and the reads below would then
		// throw. A missing string key yields null text, and a missing "date" yields 0.
		bundle = getArguments();
		
		bulletinDetailsLayout = (ScrollView) view.findViewById(R.id.bulletin_details_layout);
		
		TextView subject = (TextView) bulletinDetailsLayout.findViewById(R.id.subject);
		TextView content = (TextView) bulletinDetailsLayout.findViewById(R.id.content);
		TextView date = (TextView) bulletinDetailsLayout.findViewById(R.id.date);
		
		subject.setText(bundle.getString("subject"));
		content.setText(bundle.getString("content"));
		// The date arrives as a long timestamp and is turned into display text by
		// DateTimeFormatting.timestampToDate.
		date.setText(DateTimeFormatting.timestampToDate(bundle.getLong("date")));
		
		// These public flags are cleared each time the view is created.
		isProcessing = false;
		isNextPageClicked = false;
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
		// The switch has no cases, so every method name passes through unhandled, but a null
		// strMethod still throws because a String switch calls hashCode.
		switch(strMethod) {
			
		}

	}
}
