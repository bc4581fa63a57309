package com.zalteno.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.CurlResponse;
import com.zalteno.util.NetworkConnection;

import java.util.Calendar;

public class AboutFragment extends Fragment {
	
	/**
	 * Uses the runtime class's simple name, so log lines carry the concrete fragment's name.
	 */
	private String tag = this.getClass().getSimpleName();
	private ZalteNoApplication application;
	private NetworkConnection networkConnection = NetworkConnection.getInstance();
	
	public boolean isProcessing = false;
	public boolean isNextPageClicked = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");
		// Set here because onViewCreated runs after onCreateView and reads languageParser through
		// this field.
		this.application = (ZalteNoApplication) getActivity().getApplication();
		this.setHasOptionsMenu(true);
		
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        
        application.setCurrentViewFragment("About");
        
        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M01297"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
    	((MainActivity) getActivity()).invalidateOptionsMenu();

		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// create Calendar instance
        Calendar todayDate = Calendar.getInstance();
		
		((TextView) view.findViewById(R.id.app_name)).setText(getResources().getString(R.string.app_name));
		((TextView) view.findViewById(R.id.app_copyright)).setText(application.languageParser.getText("M00012").replace("%%company%%", getResources().getString(R.string.company_name)).replace("%%year%%", String.valueOf(todayDate.get(Calendar.YEAR))));
		// getPackageInfo can throw if the package name is not found; the catch below still shows
		// the version label, with an empty value after it.
		try {
			((TextView) view.findViewById(R.id.app_version)).setText(application.languageParser.getText("M01298") + ": " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
			((TextView) view.findViewById(R.id.app_version)).setText(application.languageParser.getText("M01298") + ": " + "");
		}

    	// Cleared here so a loading dialog left up by the screen that opened this one is closed
    	// once this view is built.
    	this.isProcessing = false;
    	this.isNextPageClicked = false;
    	
    	// getActivity returns null once the fragment is detached, so the cast and call are skipped
    	// in that case.
    	if (getActivity() != null) {
			((MainActivity) (getActivity())).dismissLoadingDialog();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(tag, "onCreateOptionsMenu()");
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(tag, "onOptionsItemSelected()");

		boolean result = true;

		// There are no cases here, so every menu item, including the home/up arrow, goes to the
		// superclass.
		switch (item.getItemId()) {

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	
	/**
	 * The host calls this with each web service result meant for this screen; with no cases
	 * matched, it only clears isProcessing and dismisses the loading dialog so it does not stay
	 * up.
	 */
	public void handleWebserviceCallBack(String methodName, CurlResponse curlResponse, Bundle argumentData) {
    	switch(methodName) {
    		
    	}
    	
    	this.isProcessing = false;
    	
    	if (getActivity() != null) {
			((MainActivity) (getActivity())).dismissLoadingDialog();
		}
    }
}
