/*
 * Shows the message thread of one support ticket and lets the user post a reply. The ticket ID,
 * subject, status and name come from the fragment arguments. onViewCreated fetches the thread with
 * "getTicketDetails" when the list is empty, and the Send button posts the typed text with
 * "sendTicket". handleWebserviceCallBack appends the returned messages, scrolls to the newest one
 * and clears isProcessing. setupUI hides the keyboard on any touch outside a text field.
 */
package com.zalteno.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.adapter.InboxDetailsAdapter;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Inbox;
import com.zalteno.model.InboxMessage;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;

public class InboxDetailsFragment extends Fragment {

	private ZalteNoApplication application;
	private String tag = this.getClass().getSimpleName();
	private NetworkConnection networkConnection = NetworkConnection
			.getInstance();

	/**
	 * Fragment arguments: ticketID as a long, and ticketSubject, ticketStatus and name as strings.
	 */
	private Bundle bundle;
	private EditText etMessage;
	private TextView send;
	private ListView ticketDetailsList;

	private InboxDetailsAdapter ticketDetailsAdapter;

	/**
	 * Outlives view re-creation, so the thread is fetched only while this list is empty.
	 */
	private ArrayList<InboxMessage> ticketDetailsItems = new ArrayList<InboxMessage>();
	public boolean isProcessing = false;
	public boolean isNextPageClicked = false;

	/**
	 * Parsed from the first element of "ticketDetails" in a getTicketDetails response.
	 */
	private Inbox ticket;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");
		application = (ZalteNoApplication) getActivity().getApplication();
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_inbox_details,
				container, false);

		this.application.setCurrentViewFragment("Inbox Details");

		// Get ticket ID and name from inbox
		bundle = getArguments();

		((MainActivity) getActivity()).getSupportActionBar().show();
		((MainActivity) getActivity()).getSupportActionBar().setTitle(
				bundle.getString("ticketSubject"));
		((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
		((MainActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar()
				.setHomeAsUpIndicator(R.drawable.back);
		((MainActivity) getActivity()).invalidateOptionsMenu();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// ADJUST_RESIZE shrinks the window when the keyboard opens, keeping the input row and the
		// list end visible.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		etMessage = (EditText) view.findViewById(R.id.message);
		send = (TextView) view.findViewById(R.id.send);
		ticketDetailsList = (ListView) view
				.findViewById(R.id.ticket_details_list);

		bundle = getArguments();

		ListView listView = (ListView) view
				.findViewById(R.id.ticket_details_list);
		ticketDetailsAdapter = new InboxDetailsAdapter(ticketDetailsItems);
		listView.setAdapter(ticketDetailsAdapter);

		// Call Webservice
		if (!isProcessing && ticketDetailsItems.isEmpty()  && getActivity() != null) {
			isProcessing = true;
			((MainActivity) getActivity()).displayLoadingDialog();
			String fields[] = { "ticketID" };
			String values[] = { String.valueOf(bundle.getLong("ticketID")) };

			((MainActivity) getActivity()).callWebservice("getTicketDetails",
					fields, values, null);
		}

		// Send Button on click listener
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hide keyboard
				hideSoftKeyboard();

				// Check processing
				if (!isProcessing) {
					// Offline taps show a dialog without setting isProcessing, so the user can tap
					// Send again once connected.
					if (networkConnection.checkConnection()) {
						((MainActivity) getActivity()).displayLoadingDialog();
						isProcessing = true;

						// Call Webservice
						String fields[] = { "ticketID", "status", "msg",
								"name" };
						// Values follow the order of the fields above. Status and name pass
						// through from the arguments, and the message text is sent as typed, even
						// if empty.
						String values[] = {
								String.valueOf(bundle.getLong("ticketID")),
								bundle.getString("ticketStatus"),
								etMessage.getText().toString(),
								bundle.getString("name") };
						((MainActivity) getActivity()).callWebservice(
								"sendTicket", fields, values, null);
					} else {
						((MainActivity) getActivity()).displayCommonDialog(
								null,
								"Unable to connect with the server. Please check your internet connection and try again.",
								null);
					}
				}
			}

		});

		isProcessing = false;
		isNextPageClicked = false;
		setupUI(view);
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
	 * Call with the root view: the recursion reaches every descendant, and the listener is
	 * attached to each view that is not an EditText.
	 */
	public void setupUI(View view) {
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(); // Always hide keyboard
					// Returning false leaves the touch unconsumed, so clicks and scrolling still
					// work after the keyboard is hidden.
					return false;
				}

			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	// To hide keyboard of messages
	public void hideSoftKeyboard() {
		View view;
		view = getActivity().getCurrentFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null) {
			// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly. Clearing
			// focus stops the field from reopening it.
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			view.clearFocus();
		} else {
			// With no focused view, the window's own token is used to hide the keyboard.
			inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow()
					.getDecorView().getWindowToken(), 0);
		}
	}

	public void handleWebserviceCallBack(String type, CurlResponse curlResponse,
			Bundle extras) {

		Map<String, Object> data = curlResponse.getData();
		InboxMessage ticketMessage;

		switch (type) {
		case "getTicketDetails":
			if (data.get("ticketMsg") != null
					&& !data.get("ticketMsg").equals("")) {
				// "ticketMsg" is a list whose first element maps message keys to message maps. An
				// empty map adds nothing and skips the adapter refresh.
				int totalTicketMessages = ((Map<String, Object>) ((ArrayList<Object>) data
						.get("ticketMsg")).get(0)).keySet().size();

				if (totalTicketMessages != 0) {
					for (String key : ((Map<String, Object>) ((ArrayList<Object>) data
							.get("ticketMsg")).get(0)).keySet()) {
						ticketMessage = ProcessData
								.processInboxMessageData((Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) data
										.get("ticketMsg")).get(0))
										.get(key));
						ticketDetailsItems.add(ticketMessage);
					}

					ticketDetailsAdapter.notifyDataSetChanged();
					// Moves to the last row so the newest message shows. For example, 3 messages
					// give a count of 3, so row 2 is selected.
					ticketDetailsList.setSelection(ticketDetailsAdapter
							.getCount() - 1);
				}
			}

			if (data.get("ticketDetails") != null
					&& !data.get("ticketDetails").equals("")) {
				ticket = ProcessData
						.processInboxData((Map<String, Object>) ((ArrayList<Object>) data
								.get("ticketDetails")).get(0));
			}

			break;
		case "sendTicket":
			// Construct display for sending of message
			if (data.get("reply") != null && !data.get("reply").equals("")) {
				// A reply holds one message map at index 0, appended to the end of the thread. The
				// input is cleared only when a reply came back, so a failed send keeps the text.
				ticketMessage = ProcessData
						.processInboxMessageData((Map<String, Object>) ((ArrayList<Object>) data
								.get("reply")).get(0));
				ticketDetailsItems.add(ticketMessage);

				ticketDetailsAdapter.notifyDataSetChanged();

				etMessage.setText("");
			}
			break;

		}

		// Cleared after either response type so Send is usable again.
		isProcessing = false;

		if (getActivity() != null) {
			((MainActivity) getActivity()).dismissLoadingDialog();
		}

	}

}
