/*
 * Lists member announcements. When the view is created while bulletinItems is empty, it shows the
 * host's loading dialog and asks MainActivity to call "getMemberAnnouncement" for page 1.
 * handleWebserviceCallBack turns the first map under "announcement" into Bulletin objects and
 * appends them to bulletinItems, the list the BulletinAdapter reads. It then refreshes the adapter
 * or shows the no-results panel, and dismisses the dialog. bulletinItems lives on the fragment
 * instance, so a view recreated on the same instance finds it filled and skips the request.
 * Tapping a row passes that bulletin's fields in a bundle to the "News Details" fragment.
 */
package com.zalteno.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.Bulletin;
import com.zalteno.model.CurlResponse;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;

public class BulletinFragment extends Fragment {

	private String tag = this.getClass().getSimpleName();
	private ZalteNoApplication application;
	private NetworkConnection networkConnection = NetworkConnection.getInstance();
	private LinearLayout noResultsLayout;
	private BulletinAdapter bulletinAdapter;

	public boolean isProcessing = false;
	public boolean isNextPageClicked = false;

	private ArrayList<Bulletin> bulletinItems = new ArrayList<Bulletin>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");
		application = (ZalteNoApplication) getActivity().getApplication();

		View view = inflater.inflate(R.layout.fragment_bulletin, container, false);
		application.setCurrentViewFragment("Bulletin");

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
		TextView labelNoResults = (TextView) view.findViewById(R.id.tv_noresults);
		labelNoResults.setText(application.languageParser.getText("M00290"));

		noResultsLayout = (LinearLayout) view.findViewById(R.id.noresults_layout);

		ListView bulletinList = (ListView) view.findViewById(R.id.list_item);

		// The adapter wraps this same list, so the callback's appends show up through it.
		bulletinAdapter = new BulletinAdapter(bulletinItems);
		bulletinList.setAdapter(bulletinAdapter);

		noResultsLayout.setVisibility(View.GONE);
		// A request is sent only when none is marked in flight, nothing is loaded yet, and the
		// fragment is still attached to an activity.
		if (!isProcessing)
			if (bulletinItems.isEmpty())
				if(getActivity() != null)
				{
					isProcessing = true;
					((MainActivity) getActivity()).displayLoadingDialog();
					
					// Only page 1 is ever requested; params and values are parallel arrays that
					// pair each name with its value by index.
					String[] params = { "pageNumber" };
					String[] values = { "1" };
					
					((MainActivity) getActivity()).callWebservice("getMemberAnnouncement", params, values, null);
				}

		bulletinList.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bun = new Bundle();
				// position indexes bulletinItems directly, which lines up with the adapter because
				// this list has no header view.
				bun.putLong("newsID", bulletinItems.get(position).getID());
				bun.putString("subject", bulletinItems.get(position).getSubject());
				bun.putString("content", bulletinItems.get(position).getContent());
				bun.putLong("date", bulletinItems.get(position).getCreatedOn());
				
				((MainActivity) getActivity()).callFragment("News Details", bun);
			}
		});
		
		// Both flags are cleared at the end of every view creation, including right after a
		// request has been sent.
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
		Map<String, Object> responseData = response.getData();
		
		switch(strMethod) {
		case "getMemberAnnouncement":
			
			// A missing "announcement" value or an empty string means no results. The break skips
			// parsing but still reaches the flag reset and dialog dismissal below.
			if(responseData.get("announcement") == null || responseData.get("announcement").equals("")) {
				noResultsLayout.setVisibility(View.VISIBLE);
				break;
			}
			
			// The expected shape is a list whose first element is a map from keys to
			// per-announcement maps. For example, {"0":{...},"1":{...}} gives a count of 2.
			int totalBulletinAnnouncement = ((Map<String, Object>) ((ArrayList<Object>) responseData.get("announcement")).get(0)).keySet().size();
			
			if (totalBulletinAnnouncement != 0) {
				
				// Each inner map is converted by ProcessData and appended in the key set's
				// iteration order.
				for (String index : ((Map<String, Object>) ((ArrayList<Object>) responseData.get("announcement")).get(0)).keySet()) {
					Map<String, Object> announcementMap = (Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) responseData.get("announcement")).get(0)).get(index);
					Bulletin bulletin = ProcessData.processBulletinAnnouncement(announcementMap);
					bulletinItems.add(bulletin);
				}
				
				bulletinAdapter.notifyDataSetChanged();
			} else {
				noResultsLayout.setVisibility(View.VISIBLE);
			}
			break;
		}

		// This runs for every method name, matched or not: the flag is cleared, and the dialog is
		// dismissed if the fragment is still attached.
		isProcessing = false;
		
		if(getActivity() != null)
			((MainActivity)getActivity()).dismissLoadingDialog();
	}
}
