/*
 * Builds a search form that fits whichever listing screen opened it, gathers the user's filters
 * and hands them to the hosting activity as parallel field-name and value arrays. The
 * "prevFragment" argument decides three things: which input sections are visible, which labels and
 * spinner entries they get, and which search routine the search menu item runs. Date pickers write
 * "day/month/year" text into labels, and validation parses those labels into epoch seconds kept in
 * fields, so it must run before any request is built. The isProcessing flag blocks a second
 * submission until a web service reply or a new view resets it, and each accepted search pops this
 * fragment off the back stack.
 */
package com.zalteno.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.Country;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.PackageDB;
import com.zalteno.model.Wallet;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

/**
 * A fragment shown on top of a listing screen; it must be attached to a MainActivity, since nearly
 * every method casts getActivity() to that type.
 */
public class SearchFragment extends Fragment {
	/**
	 * Log tag taken from the runtime class name.
	 */
	private String tag = this.getClass().getSimpleName();
	private NetworkConnection networkConnection = NetworkConnection.getInstance();
	/**
	 * Set in onCreateView; holds the languageParser used for every on-screen text lookup, so it
	 * must be assigned before onViewCreated or the menu callbacks run.
	 */
	private ZalteNoApplication application;
	
	/**
	 * Arguments of this fragment, read in onViewCreated. The "prevFragment" string decides the
	 * layout and the search routine, "section" is read for diagram searches and "wallet" for
	 * wallet searches.
	 */
	public Bundle bundle;
	/**
	 * Free-text input, sent as a pin code, an invoice number or a target username depending on the
	 * calling screen.
	 */
	private EditText editText;
	/**
	 * Labels that show a picked date as "day/month/year" with a one-based month, or empty text
	 * when no date is set; until validation parses it, this text is the only place the chosen
	 * dates are kept.
	 */
	private TextView dpDateFrom, dpDateTo, dpDateFrom2, dpDateTo2;
	/**
	 * The first spinner holds packages for the pin listing and status choices for the redemption,
	 * withdrawal and purchase listings; the second holds pin statuses, or countries after a
	 * registration-data reply.
	 */
	private Spinner spinner, spinner2;
	/**
	 * Each adapter is built over the list of the same number below, so ArrayAdapter stores its
	 * items in, and clears, that very list.
	 */
	private ArrayAdapter<String> spinnerArrayAdapter, spinner2ArrayAdapter;
	private ArrayList<String> spinnerList, spinner2List;
	/**
	 * Packages in the order they were added to the first spinner; because position 0 of the
	 * spinner holds a prompt entry, package k appears at spinner position k + 1.
	 */
	private ArrayList<PackageDB> packageList = new ArrayList<PackageDB>();
	/**
	 * Countries filled by the registration-data reply, offset by one from the second spinner in
	 * the same way as packageList.
	 */
	private ArrayList<Country> countryList = new ArrayList<Country>();
	
	/**
	 * Epoch seconds at local midnight for each picked date, written only by validation; reset
	 * leaves them unchanged, but every validation that sees a non-empty date pair rebuilds them.
	 */
	private long dateFrom, dateTo, dateFrom2, dateTo2;
	/**
	 * True from sending a request until its reply is handled or the view is recreated; while it is
	 * set, every search routine returns without doing anything.
	 */
	public boolean isProcessing = false;
	public boolean isNextPageClicked = false;
	
	/**
	 * Inflates the form and prepares the host activity's action bar for it: shows the bar, sets a
	 * localized title, hides the logo view and turns on the back indicator. setHasOptionsMenu
	 * makes the fragment menu callbacks run, and invalidateOptionsMenu asks the activity to
	 * rebuild its menu so the search and reset items appear.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");
		application = (ZalteNoApplication) getActivity().getApplication();
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_search, container, false);
		// Records the name of the view now on screen in the application object.
		application.setCurrentViewFragment("Search");
		((MainActivity)getActivity()).getSupportActionBar().show();
		((MainActivity)getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00390"));
		((MainActivity)getActivity()).dbLogo.setVisibility(View.GONE);
		((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
		((MainActivity)getActivity()).invalidateOptionsMenu();
		
		return view;
	}
	
	/**
	 * Wires the form to the calling screen. Every optional section starts hidden and is shown only
	 * when "prevFragment" is in that section's list; then the labels, spinner contents and any
	 * package request are set for that screen. For example, "Invoice" shows the text field and the
	 * first date range, while "Wallet Withdrawal Listing" shows the first date range and the first
	 * spinner. The bundle must be non-null and carry "prevFragment", because the equality checks
	 * further down call equals on it.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		((TextView) view.findViewById(R.id.tv_date)).setText(application.languageParser.getText("M00790"));
		((TextView) view.findViewById(R.id.tv_date2)).setText(application.languageParser.getText("M00790"));
		
		((TextView) view.findViewById(R.id.tv_from_date)).setText(application.languageParser.getText("M00104"));
		((TextView) view.findViewById(R.id.tv_from_date2)).setText(application.languageParser.getText("M00104"));
		((TextView) view.findViewById(R.id.tv_to_date)).setText(application.languageParser.getText("M00105"));
		((TextView) view.findViewById(R.id.tv_to_date2)).setText(application.languageParser.getText("M00105"));
		
		// Each view is looked up once here; the locals only receive screen-specific texts below,
		// while the fields stay in use by the listeners and search routines.
		TextView tvEditText = (TextView) view.findViewById(R.id.tv_edit_text);
		editText = (EditText) view.findViewById(R.id.edit_text);
		TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
		dpDateFrom = (TextView) view.findViewById(R.id.dp_date_from);
		dpDateTo = (TextView) view.findViewById(R.id.dp_date_to);
		TextView tvDate2 = (TextView) view.findViewById(R.id.tv_date2);
		dpDateFrom2 = (TextView) view.findViewById(R.id.dp_date_from2);
		dpDateTo2 = (TextView) view.findViewById(R.id.dp_date_to2);
		TextView tvSpinner = (TextView) view.findViewById(R.id.tv_spinner);
		spinner = (Spinner) view.findViewById(R.id.spinner);
		TextView tvSpinner2 = (TextView) view.findViewById(R.id.tv_spinner2);
		spinner2 = (Spinner) view.findViewById(R.id.spinner2);
		
		// The container of each date label is the click target, so a tap anywhere in the row opens
		// the picker.
		LinearLayout dateFromLayout = (LinearLayout) view.findViewById(R.id.date_from_layout);
		LinearLayout dateFrom2Layout = (LinearLayout) view.findViewById(R.id.date_from_layout2);
		LinearLayout dateToLayout = (LinearLayout) view.findViewById(R.id.date_to_layout);
		LinearLayout dateTo2Layout = (LinearLayout) view.findViewById(R.id.date_to_layout2);
		LinearLayout editTextLayout = (LinearLayout) view.findViewById(R.id.edit_text_layout);
		LinearLayout dateLayout = (LinearLayout) view.findViewById(R.id.date_layout);
		LinearLayout dateLayout2 = (LinearLayout) view.findViewById(R.id.date_layout2);
		LinearLayout spinnerLayout = (LinearLayout) view.findViewById(R.id.spinner_layout);
		LinearLayout spinnerLayout2 = (LinearLayout) view.findViewById(R.id.spinner2_layout);
		
		// Start with every optional section hidden; the membership checks below turn on only the
		// sections the calling screen needs.
		editTextLayout.setVisibility(View.GONE);
		dateLayout.setVisibility(View.GONE);
		dateLayout2.setVisibility(View.GONE);
		spinnerLayout.setVisibility(View.GONE);
		spinnerLayout2.setVisibility(View.GONE);
		
		bundle = this.getArguments();
		// Fresh backing lists for the two spinner adapters, so each view creation starts both
		// spinners empty.
		spinnerList = new ArrayList<String>();
		spinner2List = new ArrayList<String>();
		
		// Screens that show the free-text field; the strings must match the "prevFragment" values
		// exactly.
		ArrayList<String> editTextLayoutContainer = new ArrayList<String>();
		editTextLayoutContainer.add("Pin Listing");
		editTextLayoutContainer.add("Invoice");
		editTextLayoutContainer.add("Sponsor Diagram");
		editTextLayoutContainer.add("Placement Diagram");
		
		// Screens that show the first date range.
		ArrayList<String> dateLayoutContainer = new ArrayList<String>();
		dateLayoutContainer.add("Pin Listing");
		dateLayoutContainer.add("Invoice");
		dateLayoutContainer.add("Daily Dividend");
		dateLayoutContainer.add("Sponsor Bonus");
		dateLayoutContainer.add("Placement Bonus");
		dateLayoutContainer.add("Water Bucket Bonus");
		dateLayoutContainer.add("Goldmine Bonus");
		dateLayoutContainer.add("Portfolio");
		dateLayoutContainer.add("Package Redemption Listing");
		dateLayoutContainer.add("Wallet Transaction History");
		dateLayoutContainer.add("Wallet Withdrawal Listing");
		dateLayoutContainer.add("Wallet Purchase Credits BTC Listing");
		
		// Only the pin listing shows the second date range, and likewise only it shows the second
		// spinner.
		ArrayList<String> date2LayoutContainer = new ArrayList<String>();
		date2LayoutContainer.add("Pin Listing");
		
		// Screens that show the first spinner.
		ArrayList<String> spinnerLayoutContainer = new ArrayList<String>();
		spinnerLayoutContainer.add("Pin Listing");	
		spinnerLayoutContainer.add("Package Redemption Listing");
		spinnerLayoutContainer.add("Wallet Withdrawal Listing");
		spinnerLayoutContainer.add("Wallet Purchase Credits BTC Listing");
		
		ArrayList<String> spinner2LayoutContainer = new ArrayList<String>();
		spinner2LayoutContainer.add("Pin Listing");
		
		// List.contains uses equals, so a null "prevFragment" matches nothing here and leaves the
		// section hidden.
		if (editTextLayoutContainer.contains(bundle.getString("prevFragment"))) editTextLayout.setVisibility(View.VISIBLE);
		if (dateLayoutContainer.contains(bundle.getString("prevFragment"))) dateLayout.setVisibility(View.VISIBLE);
		if (date2LayoutContainer.contains(bundle.getString("prevFragment"))) dateLayout2.setVisibility(View.VISIBLE);
		if (spinnerLayoutContainer.contains(bundle.getString("prevFragment"))) spinnerLayout.setVisibility(View.VISIBLE);
		if (spinner2LayoutContainer.contains(bundle.getString("prevFragment"))) spinnerLayout2.setVisibility(View.VISIBLE);
		
		// The spinners use separate layouts for the closed item and for the dropdown rows.
		spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_search, spinnerList); 
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);
		
		spinner2ArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_search, spinner2List); 
		spinner2ArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spinner2.setAdapter(spinner2ArrayAdapter);
		
		// Each listener writes the picked date into its own label as day/month/year. monthOfYear
		// from the picker is zero-based, so picking day 5 of the third month gives monthOfYear 2
		// and the text "5/3/" followed by the year. validation and the click handlers split this
		// text on "/" and rely on exactly this order.
		DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
	        @Override
	        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	        	dpDateFrom.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
	        }
	    };
	    
	    DatePickerDialog.OnDateSetListener fromDate2Listener = new DatePickerDialog.OnDateSetListener() {
	        @Override
	        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	        	dpDateFrom2.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
	        }
	    };
	    
	    DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
	    	@Override
	    	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	    		dpDateTo.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
	    	}
	    };
	    
	    DatePickerDialog.OnDateSetListener toDate2Listener = new DatePickerDialog.OnDateSetListener() {
	    	@Override
	    	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	    		dpDateTo2.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
	    	}
	    };

		// Opens a date picker for the first "from" date. When the label already holds a date, the
		// picker starts on that date; otherwise it starts on today in the default time zone.
		dateFromLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance(TimeZone.getDefault());
				
				// Parsing reverses the listener format: part 2 is the year, part 1 the one-based
				// month (so 1 is subtracted) and part 0 the day; "5/3/Y" sets month index 2 and
				// day 5.
				if (!dpDateFrom.getText().toString().equals("")) {
					String[] dpDateFromStr = dpDateFrom.getText().toString().split("/");
					cal.set(Integer.valueOf(dpDateFromStr[2]), Integer.valueOf(dpDateFromStr[1]) - 1, Integer.valueOf(dpDateFromStr[0]));
				}
	            DatePickerDialog datePicker = new DatePickerDialog(getActivity(), fromDateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	            // A non-cancelable dialog is not dismissed by the back key or by a tap outside it.
	            datePicker.setCancelable(false);
	            datePicker.setTitle(application.languageParser.getText("M00104"));
	            // The neutral "Clear" button empties the label instead of setting a date; the
	            // clearing is posted to a Handler bound to the current thread's looper, so it runs
	            // after the dialog has finished handling the click.
	            datePicker.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Clear", new DialogInterface.OnClickListener() {
	            	@Override
	            	public void onClick(DialogInterface dialog, int which) {
	            		Handler handler = new Handler();
	            		handler.post(new Runnable() {
	            			@Override
	            			public void run() {
	            				dpDateFrom.setText("");
	            			}
	            		});            		
	            	}      
	            });
	            // Passing the dialog itself as the positive listener keeps DatePickerDialog's own
	            // handling, which reports the picked date to fromDateListener; only the button
	            // text is replaced with a localized one.
	            datePicker.setButton(DatePickerDialog.BUTTON_POSITIVE, application.languageParser.getText("M00787"), datePicker);
	            datePicker.show();
			}
		});
		
		// Same flow as the first "from" picker, but for the second date range, which only the pin
		// listing shows.
		dateFrom2Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance(TimeZone.getDefault());
				
				if (!dpDateFrom2.getText().toString().equals("")) {
					String[] dpDateFromStr = dpDateFrom2.getText().toString().split("/");
					cal.set(Integer.valueOf(dpDateFromStr[2]), Integer.valueOf(dpDateFromStr[1]) - 1, Integer.valueOf(dpDateFromStr[0]));
				}
	            DatePickerDialog datePicker = new DatePickerDialog(getActivity(), fromDate2Listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	            datePicker.setCancelable(false);
	            datePicker.setTitle(application.languageParser.getText("M00104"));
	            datePicker.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Clear", new DialogInterface.OnClickListener() {
	            	@Override
	            	public void onClick(DialogInterface dialog, int which) {
	            		Handler handler = new Handler();
	            		handler.post(new Runnable() {
	            			@Override
	            			public void run() {
	            				dpDateFrom2.setText("");
	            			}
	            		});            		
	            	}                 	
	            });
	            datePicker.setButton(DatePickerDialog.BUTTON_POSITIVE, application.languageParser.getText("M00787"), datePicker);
	            datePicker.show();
			}
		});
		
		// Same flow as the "from" pickers, for the first "to" date; only the title key differs.
		dateToLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance(TimeZone.getDefault());
				
				if (!dpDateTo.getText().toString().equals("")) {
					String[] dpDateToStr = dpDateTo.getText().toString().split("/");
					cal.set(Integer.valueOf(dpDateToStr[2]), Integer.valueOf(dpDateToStr[1]) - 1, Integer.valueOf(dpDateToStr[0]));
				}
	            DatePickerDialog datePicker = new DatePickerDialog(getActivity(), toDateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	            datePicker.setCancelable(false);
	            datePicker.setTitle(application.languageParser.getText("M00105"));
	            datePicker.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Clear", new DialogInterface.OnClickListener() {
	            	@Override
	            	public void onClick(DialogInterface dialog, int which) {
	            		Handler handler = new Handler();
	            		handler.post(new Runnable() {
	            			@Override
	            			public void run() {
	            				dpDateTo.setText("");
	            			}
	            		});            		
	            	}      
	            });
	            datePicker.setButton(DatePickerDialog.BUTTON_POSITIVE, application.languageParser.getText("M00787"), datePicker);
	            datePicker.show();
			}
		});
		
		// Same flow for the second "to" date.
		dateTo2Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance(TimeZone.getDefault());
				
				if (!dpDateTo2.getText().toString().equals("")) {
					String[] dpDateToStr = dpDateTo2.getText().toString().split("/");
					cal.set(Integer.valueOf(dpDateToStr[2]), Integer.valueOf(dpDateToStr[1]) - 1, Integer.valueOf(dpDateToStr[0]));
				}
	            DatePickerDialog datePicker = new DatePickerDialog(getActivity(), toDate2Listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	            datePicker.setCancelable(false);
	            datePicker.setTitle(application.languageParser.getText("M00105"));
	            datePicker.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Clear", new DialogInterface.OnClickListener() {
	            	@Override
	            	public void onClick(DialogInterface dialog, int which) {
	            		Handler handler = new Handler();
	            		handler.post(new Runnable() {
	            			@Override
	            			public void run() {
	            				dpDateTo2.setText("");
	            			}
	            		});            		
	            	}  
	            });
	            datePicker.setButton(DatePickerDialog.BUTTON_POSITIVE, application.languageParser.getText("M00787"), datePicker);
	            datePicker.show();
			}
		});

		// A new view is ready for input, so any earlier in-flight state and the loading dialog
		// left by the calling screen are cleared; this also lets the package request below go out
		// whenever an activity is attached.
		isProcessing = false;
		((MainActivity)getActivity()).dismissLoadingDialog();
		
		// The pin listing screen uses all five sections: a pin code text field, two date ranges, a
		// package spinner filled from the server and a status spinner filled here.
		if (bundle.getString("prevFragment").equals("Pin Listing")) {
			Log.d(tag, "interface: Pin Listing");
			tvEditText.setText(application.languageParser.getText("M00321"));
			editText.setHint(application.languageParser.getText("M00321"));
			tvDate.setText(application.languageParser.getText("M00234"));
			tvDate2.setText(application.languageParser.getText("M00236"));
			tvSpinner.setText(application.languageParser.getText("M00235"));
			tvSpinner2.setText(application.languageParser.getText("M00237"));
			// Load the package list for the package spinner
			if (!isProcessing) {
				// The package list arrives asynchronously; when the "getRegisterPackage" reply is
				// handled, handleWebserviceCallBack fills the first spinner and clears
				// isProcessing and the loading dialog.
				if (getActivity() != null) {
					isProcessing = true;
					((MainActivity)getActivity()).displayLoadingDialog();
					// The package request takes no parameters, hence the empty arrays.
					String[] fields = {};
					String[] values = {};
					((MainActivity)getActivity()).callWebservice("getRegisterPackage", fields, values, null);
				}
			}
			// Status choices for the second spinner. searchPinListing treats position 0 as "no
			// status filter" and maps positions 1 to 4 to the status strings it sends.
			spinner2ArrayAdapter.clear();
			spinner2ArrayAdapter.add(application.languageParser.getText("M00343"));
			spinner2ArrayAdapter.add(application.languageParser.getText("M00344"));
			spinner2ArrayAdapter.add(application.languageParser.getText("M00345"));
			spinner2ArrayAdapter.add(application.languageParser.getText("M00346"));
			spinner2ArrayAdapter.add(application.languageParser.getText("M00347"));
			// Keeps ArrayAdapter's automatic change notification on for later add and clear calls.
			spinner2ArrayAdapter.setNotifyOnChange(true);
		}
		
		// Invoice shows the text field, used as an invoice number, and one date range.
		if (bundle.getString("prevFragment").equals("Invoice")) {
			Log.d(tag, "interface: Invoice");
			tvEditText.setText(application.languageParser.getText("M00102"));
			editText.setHint(application.languageParser.getText("M00102"));
			tvDate.setText(application.languageParser.getText("M00293"));
		}
		
		// Both diagram screens share one text-field label; searchTreeDiagram sends the typed value
		// as the target username.
		if (bundle.getString("prevFragment").equals("Sponsor Diagram")) {
			Log.d(tag, "interface: DIAGRAM");
			tvEditText.setText(application.languageParser.getText("M00128"));
			editText.setHint(application.languageParser.getText("M00128"));
		} else if (bundle.getString("prevFragment").equals("Placement Diagram")) {
			Log.d(tag, "interface: DIAGRAM");
			tvEditText.setText(application.languageParser.getText("M00128"));
			editText.setHint(application.languageParser.getText("M00128"));
		}
		
		// The bonus and dividend screens keep the default date-range labels, so these branches
		// only log.
		if (bundle.getString("prevFragment").equals("Sponsor Bonus")) {
			Log.d(tag, "interface: Sponsor Bonus");

		}
		
		if (bundle.getString("prevFragment").equals("Placement Bonus")) {
			Log.d(tag, "interface: Placement Bonus");

		}
		
		if (bundle.getString("prevFragment").equals("Daily Dividend")) {
			Log.d(tag, "interface: Daily Dividend");
			
		}
		
		if (bundle.getString("prevFragment").equals("Water Bucket Bonus")) {
			Log.d(tag, "interface: Water Bucket Bonus");
			
		}
		
		if (bundle.getString("prevFragment").equals("Goldmine Bonus")) {
			Log.d(tag, "interface: Goldmine Bonus");

		}
		
		// Portfolio relabels the date range; searchPortfolio sends it as an entry date.
		if (bundle.getString("prevFragment").equals("Portfolio")) {
			Log.d(tag, "interface: Portfolio");
			tvDate.setText(application.languageParser.getText("M00341"));
		}
		
		// Status choices for redemption: position 0 means no filter, and
		// searchPackageRedemptionListing maps positions 1 to 3 to status strings.
		if (bundle.getString("prevFragment").equals("Package Redemption Listing")) {
			Log.d(tag, "interface: Package Redemption Listing");
			tvDate.setText(application.languageParser.getText("M00199"));
			tvSpinner.setText(application.languageParser.getText("M00200"));
			spinnerArrayAdapter.clear();
			spinnerArrayAdapter.add(application.languageParser.getText("M00343"));
			spinnerArrayAdapter.add(application.languageParser.getText("M00450"));
			spinnerArrayAdapter.add(application.languageParser.getText("M00451"));
			spinnerArrayAdapter.add(application.languageParser.getText("M00448"));
			spinnerArrayAdapter.setNotifyOnChange(true);
		}
		
		if (bundle.getString("prevFragment").equals("Wallet Transaction History")) {
			Log.d(tag, "interface: Wallet Transaction History");
			tvDate.setText(application.languageParser.getText("M00103"));
		}
		
		// Six status entries: position 0 means no filter, and positions 1 to 5 map, in this order,
		// to the strings used in searchWalletWithdrawalListing.
		if (bundle.getString("prevFragment").equals("Wallet Withdrawal Listing")) {
			Log.d(tag, "interface: Wallet Withdrawal Listing");
			tvDate.setText(application.languageParser.getText("M00199"));
			tvSpinner.setText(application.languageParser.getText("M00237"));
			spinnerArrayAdapter.clear();
			spinnerArrayAdapter.add(application.languageParser.getText("M00343"));
			spinnerArrayAdapter.add(application.languageParser.getText("M00450"));
			spinnerArrayAdapter.add(application.languageParser.getText("M00452"));
			spinnerArrayAdapter.add(application.languageParser.getText("M00449"));
			spinnerArrayAdapter.add(application.languageParser.getText("M00451"));
			spinnerArrayAdapter.add(application.languageParser.getText("M00448"));
			spinnerArrayAdapter.setNotifyOnChange(true);
		}	
	
		// Same six status entries in the same order as the withdrawal listing, because
		// searchWalletPurchaseCreditsBTCListing uses the same position mapping.
		if (bundle.getString("prevFragment").equals("Wallet Purchase Credits BTC Listing")) {
			Log.d(tag, "interface: Wallet Purchase Credits BTC Listing");
			tvDate.setText(application.languageParser.getText("M01284"));
			tvSpinner.setText(application.languageParser.getText("M00237"));
			spinnerArrayAdapter.clear();
			spinnerArrayAdapter.add(application.languageParser.getText("M00343"));
			spinnerArrayAdapter.add(application.languageParser.getText("M00450"));
			spinnerArrayAdapter.add(application.languageParser.getText("M00452"));
			spinnerArrayAdapter.add(application.languageParser.getText("M00449"));
			spinnerArrayAdapter.add(application.languageParser.getText("M00451"));
			spinnerArrayAdapter.add(application.languageParser.getText("M00448"));
			spinnerArrayAdapter.setNotifyOnChange(true);
		}		
				
		// setupUI runs last, after every view has its own listeners, and walks the whole inflated
		// tree from the root.
		isNextPageClicked = false;
		setupUI(view);
	}
	
	/**
	 * Inflates the search and reset items and gives them localized titles; onCreateView must
	 * already have set application.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(tag, "onCreateOptionsMenu()");
    	inflater.inflate(R.menu.fragment_search, menu);
    	MenuItem search = menu.findItem(R.id.search);
    	MenuItem reset = menu.findItem(R.id.reset);
    	search.setTitle(application.languageParser.getText("M00231"));
    	reset.setTitle(application.languageParser.getText("M00232"));
        super.onCreateOptionsMenu(menu, inflater);
    }
    
	/**
	 * The search item dispatches on "prevFragment" to the matching routine, and both diagram
	 * screens share searchTreeDiagram. A name not in the chain does nothing, but the item is still
	 * reported as handled by returning true.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
    	Log.i(tag, "onOptionsItemSelected()");
   		switch (item.getItemId()) {
   			case R.id.search: {
   				if (bundle.getString("prevFragment").equals("Pin Listing")) searchPinListing();
   				else if (bundle.getString("prevFragment").equals("Invoice")) searchInvoiceListing();
   				else if (bundle.getString("prevFragment").equals("Sponsor Diagram")) searchTreeDiagram();
   				else if (bundle.getString("prevFragment").equals("Placement Diagram")) searchTreeDiagram();
   				else if (bundle.getString("prevFragment").equals("Daily Dividend")) searchDailyDividend();
   				else if (bundle.getString("prevFragment").equals("Sponsor Bonus")) searchSponsorBonus();
   				else if (bundle.getString("prevFragment").equals("Placement Bonus")) searchPlacementBonus();
   				else if (bundle.getString("prevFragment").equals("Water Bucket Bonus")) searchWaterBucketBonus();
   				else if (bundle.getString("prevFragment").equals("Goldmine Bonus")) searchGoldmineBonus();
   				else if (bundle.getString("prevFragment").equals("Portfolio")) searchPortfolio();
   				else if (bundle.getString("prevFragment").equals("Package Redemption Listing")) searchPackageRedemptionListing();
   				else if (bundle.getString("prevFragment").equals("Wallet Transaction History")) searchWalletTransactionHistory();
   				else if (bundle.getString("prevFragment").equals("Wallet Withdrawal Listing")) searchWalletWithdrawalListing();
   				else if (bundle.getString("prevFragment").equals("Wallet Purchase Credits BTC Listing")) searchWalletPurchaseCreditsBTCListing();
   				break;
   			}
   			// Reset empties the text field and all four date labels and returns both spinners to
   			// position 0, the prompt or "no filter" entry. The stored epoch seconds are left as
   			// they are and are only recomputed by the next validation.
   			case R.id.reset: {
	   			editText.setText("");
	   			
	   			dpDateFrom.setText("");
	   			dpDateTo.setText("");
	   			
	   			dpDateFrom2.setText("");
	   			dpDateTo2.setText("");
	   			
	   			spinner.setSelection(0);
	   			spinner2.setSelection(0);

	   			break;
   			}
   			// Other items, such as the home button, go to the base Fragment implementation, and
   			// its result is returned.
   			default : {
   				result = super.onOptionsItemSelected(item);
   			}
  		}
		return result;
    }
    
    /**
     * Recurses from the given view through every descendant. Returning false from onTouch leaves
     * the touch unconsumed, so clicks on the date rows and spinners still reach their own
     * listeners after the keyboard is hidden. Any touch listener these views already had is
     * replaced.
     */
    public void setupUI(View view) {
	    //Set up touch listener for non-text box views to hide keyboard.
	    if(!(view instanceof EditText)) {
	        view.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                hideSoftKeyboard();
	                return false;
	            }
	        });
	    }
	    //If a layout container, iterate over children and seed recursion.
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            View innerView = ((ViewGroup) view).getChildAt(i);
	            setupUI(innerView);
	        }
	    }
	}
	
	/**
	 * This needs an attached activity, because getActivity() is not checked here. With a focused
	 * view, the keyboard is hidden through that view's window token and focus is cleared. With no
	 * focused view, the window token of the activity's decor view is used instead.
	 */
	public void hideSoftKeyboard() {
		View view = getActivity().getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			view.clearFocus();
		} else {
			imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Handles replies to requests this fragment started, with the command string picking the
	 * branch. "getRegisterPackage" fills the package spinner, "getRegistrationData" fills both the
	 * package spinner and the country spinner, and any other command changes no list. In every
	 * case isProcessing is cleared and, if an activity is still attached, the loading dialog is
	 * dismissed.
	 */
	@SuppressWarnings("unchecked")
	public void handleWebserviceCallBack(String command, CurlResponse curlResponse, Bundle extras) {
		Map<String, Object> data = curlResponse.getData();
		
		switch (command) {
			case "getRegisterPackage":
				Log.d(tag, "getResgisterPackage");
				// Clearing the adapter also clears spinnerList, because the adapter stores its
				// items in that list. Position 0 then gets a prompt entry, so packageList index k
				// lines up with spinner position k + 1: for two packages A and B the spinner shows
				// prompt, A, B, and selecting position 2 means packageList.get(1).
				spinnerList.clear();
				packageList.clear();
				spinnerArrayAdapter.clear();
				spinnerArrayAdapter.add(application.languageParser.getText("M00431"));
				// Without a "package" key only the prompt entry remains.
				if (data.get("package") != null) {
					ArrayList<Map<String, Object>> packageItems = (ArrayList<Map<String, Object>>) data.get("package");
					for (int i = 0; i < packageItems.size(); i++) {
						PackageDB packageObj = ProcessData.processPackageData(packageItems.get(i));
						packageList.add(packageObj);
						// Items are added to the backing list directly, which sends no change
						// notice, so the notifyDataSetChanged call below is what makes the spinner
						// redraw.
						spinnerList.add(packageObj.getDisplay());
					}
				}
				spinnerArrayAdapter.setNotifyOnChange(true);
				spinnerArrayAdapter.notifyDataSetChanged();
				break;
			// Here "package" and "country" each hold a list whose first element maps keys to item
			// maps. Each inner map becomes a model object, appended in the map's key iteration
			// order after a prompt entry at position 0.
			case "getRegistrationData":
				Log.d(tag, "getRegistrationData");
				packageList.clear();
				spinnerArrayAdapter.clear();
				spinnerArrayAdapter.add(application.languageParser.getText("M00431"));
				if (data.get("package") != null) {
					// When the key is present, its list must hold at least one element, since
					// get(0) is read directly.
					for (String key2 : ((Map<String, Map<String, Object>>) ((ArrayList<Object>) data.get("package")).get(0)).keySet()) {
						PackageDB packageObj = ProcessData.processPackageData((Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) data.get("package")).get(0)).get(key2));
						packageList.add(packageObj);
						spinnerArrayAdapter.add(packageObj.getDisplay());
					}
				}
				spinnerArrayAdapter.notifyDataSetChanged();
				
				countryList.clear();
				spinner2ArrayAdapter.clear();
				spinner2ArrayAdapter.add(application.languageParser.getText("M00065"));
				// Countries get the same prompt-then-items layout, so countryList index k is
				// spinner2 position k + 1.
				if (data.get("country") != null) {
					for (String key2 : ((Map<String, Map<String, Object>>) ((ArrayList<Object>) data.get("country")).get(0)).keySet()) {
						Country country = ProcessData.processCountryData((Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) data.get("country")).get(0)).get(key2));
						countryList.add(country);
						spinner2ArrayAdapter.add(country.getDisplay());
					}
				}
				spinner2ArrayAdapter.notifyDataSetChanged();
				
				break;
		}
		
		// Cleared whatever the command, so a later search is not blocked.
		isProcessing = false;
		// The activity may be gone if the reply arrives after the fragment has detached.
		if (getActivity() != null) ((MainActivity)getActivity()).dismissLoadingDialog();
	}
	
	/**
	 * Checks the two date ranges and, as a side effect, converts them into epoch seconds in
	 * dateFrom, dateTo, dateFrom2 and dateTo2; every search routine calls it first and reads those
	 * fields afterwards. A range with only one end filled is refused with a dialog, while an empty
	 * range is accepted and left unconverted. A range whose end lies before its start is refused;
	 * equal days pass. Returns true only when both ranges pass.
	 */
	private boolean validation() {
		// Checks run in order, so when both ranges are half-filled only the first range's message
		// is shown.
		if (!dpDateFrom.getText().toString().trim().equals("") || !dpDateTo.getText().toString().trim().equals("") ) {
			if (dpDateFrom.getText().toString().trim().equals("")) {
				((MainActivity)getActivity()).displayCommonDialog(null, "From Date cannot be empty.", null);
				return false;
			} else if (dpDateTo.getText().toString().trim().equals("")) {
				((MainActivity)getActivity()).displayCommonDialog(null, "To Date cannot be empty.", null);
				return false;
			}
		}
		
		if (!dpDateFrom2.getText().toString().trim().equals("") || !dpDateTo2.getText().toString().trim().equals("") ) {
			if (dpDateFrom2.getText().toString().trim().equals("")) {
				((MainActivity)getActivity()).displayCommonDialog(null, "From Date cannot be empty.", null);
				return false;
			} else if (dpDateTo2.getText().toString().trim().equals("")) {
				((MainActivity)getActivity()).displayCommonDialog(null, "To Date cannot be empty.", null);
				return false;
			}
		}
		
		// By this point a non-empty first range has both ends filled, so both labels can be split.
		if (!dpDateFrom.getText().toString().trim().equals("") || !dpDateTo.getText().toString().trim().equals("")) {
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			
			String[] dateFromeStr = dpDateFrom.getText().toString().split("/");
			// The hour, minute and second are set to zero, but the millisecond field keeps the
			// value from the current time. The integer division by 1000 drops it, so the result is
			// whole seconds at local midnight of the picked day.
			cal.set(Integer.valueOf(dateFromeStr[2]), Integer.valueOf(dateFromeStr[1]) - 1, Integer.valueOf(dateFromeStr[0]), 0, 0, 0);
			dateFrom = cal.getTimeInMillis() / 1000;
			
			String[] dateToStr = dpDateTo.getText().toString().split("/");
			cal.set(Integer.valueOf(dateToStr[2]), Integer.valueOf(dateToStr[1]) - 1, Integer.valueOf(dateToStr[0]), 0, 0, 0);
			dateTo = cal.getTimeInMillis() / 1000;
			
			// Compared in seconds, so picking the same day for both ends gives equal values, which
			// pass.
			if (dateTo < dateFrom) {
				Log.i(tag, "dateTo = " + String.valueOf(dateTo) + " ## dateFrom = " + String.valueOf(dateFrom));
				((MainActivity)getActivity()).displayCommonDialog(null, application.languageParser.getText("E00096"), null);
				return false;
			}
		}
		
		// Same conversion for the second range, which only the pin listing uses.
		if (!dpDateFrom2.getText().toString().trim().equals("") || !dpDateTo2.getText().toString().trim().equals("")) {
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			
			String[] dateFromeStr = dpDateFrom2.getText().toString().split("/");
			cal.set(Integer.valueOf(dateFromeStr[2]), Integer.valueOf(dateFromeStr[1]) - 1, Integer.valueOf(dateFromeStr[0]), 0, 0, 0);
			dateFrom2 = cal.getTimeInMillis() / 1000;
			
			String[] dateToStr = dpDateTo2.getText().toString().split("/");
			cal.set(Integer.valueOf(dateToStr[2]), Integer.valueOf(dateToStr[1]) - 1, Integer.valueOf(dateToStr[0]), 0, 0, 0);
			dateTo2 = cal.getTimeInMillis() / 1000;
			
			if (dateTo2 < dateFrom2) {
				((MainActivity)getActivity()).displayCommonDialog(null, application.languageParser.getText("E00096"), null);
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Builds the pin listing query. Fields and values are parallel arrays: "pageNumber" 1 comes
	 * first, then one searchData[i] group for each filter that is set. i counts only the groups
	 * actually added, so skipped filters leave no gaps; a pin code plus a status gives
	 * searchData[0] for pinCode and searchData[1] for status. The query goes to the activity
	 * through fragmentSearchCallback, and this fragment is then popped off the back stack.
	 */
	public void searchPinListing() {
		hideSoftKeyboard();
		// validation must pass first, since it shows any error dialog and fills the date fields
		// read below.
		if (validation()) {
			if (!isProcessing) {
				if (getActivity() != null) {
					ArrayList<String> fieldsArrList = new ArrayList<String>();
					ArrayList<String> valuesArrList = new ArrayList<String>();
					int i = 0;
					
					fieldsArrList.add("pageNumber"); 
					valuesArrList.add("1");
					
					if (!editText.getText().toString().trim().equals("")) {
						fieldsArrList.add("searchData[" + i + "][searchBy]"); 
						valuesArrList.add("pinCode");
						
						fieldsArrList.add("searchData[" + i + "][searchValue]");
						valuesArrList.add(editText.getText().toString());
						i++;
					}
			
					// A date group is sent only when both ends are set; validation has already
					// refused half-filled ranges.
					if (!dpDateFrom.getText().toString().trim().equals("") && !dpDateTo.getText().toString().trim().equals("")) {
						fieldsArrList.add("searchData[" + i + "][searchBy]");
						valuesArrList.add("purchaseDate");
						
						fieldsArrList.add("searchData[" + i + "][startTs]");
						valuesArrList.add(String.valueOf(dateFrom));
						
						fieldsArrList.add("searchData[" + i + "][endTs]");
						valuesArrList.add(String.valueOf(dateTo));
						i++;
					}

					if (!dpDateFrom2.getText().toString().trim().equals("") && !dpDateTo2.getText().toString().trim().equals("")) {
						fieldsArrList.add("searchData[" + i + "][searchBy]");
						valuesArrList.add("placeDate");
						
						fieldsArrList.add("searchData[" + i + "][startTs]");
						valuesArrList.add(String.valueOf(dateFrom2));
						
						fieldsArrList.add("searchData[" + i + "][endTs]");
						valuesArrList.add(String.valueOf(dateTo2));
						i++;
					}

					// Position 0 is the prompt entry, so it means no package filter. The loop only
					// checks that the selected text matches some package's display text; the ID
					// sent is taken by position, packageList.get(position - 1), which relies on
					// the one-to-one order set up in handleWebserviceCallBack.
					if (spinner.getSelectedItemPosition() != 0) {
						for (PackageDB packageObj : packageList) {
							if (packageObj.getDisplay().equals(spinner.getSelectedItem().toString())) {
								fieldsArrList.add("searchData[" + i + "][searchBy]");
								valuesArrList.add("package");
								
								fieldsArrList.add("searchData[" + i + "][searchValue]");
								valuesArrList.add(String.valueOf(packageList.get(spinner.getSelectedItemPosition() - 1).getID()));
								i++;
								break;
							}
						}
					}
					
					// Status positions map to fixed strings; a position with no case sends an
					// empty value.
					if (spinner2.getSelectedItemPosition() != 0) {
						fieldsArrList.add("searchData[" + i + "][searchBy]");
						valuesArrList.add("status");
						
						fieldsArrList.add("searchData[" + i + "][searchValue]");
						String value = "";
						switch (spinner2.getSelectedItemPosition()) {
							case 1: value = "New"; break;
							case 2: value = "Used"; break;
							case 3: value = "Cancel"; break;
							case 4: value = "Refund"; break;
						}
						valuesArrList.add(value);
						i++;
					}
					
					// toArray keeps insertion order, so each field name stays aligned with its
					// value.
					String[] fields = fieldsArrList.toArray(new String[fieldsArrList.size()]);
					String[] values = valuesArrList.toArray(new String[valuesArrList.size()]);
			
					// isProcessing is set before the hand-off so further search taps are ignored
					// until it is cleared; the pop then returns the user to the calling listing.
					isProcessing = true;
					((MainActivity)getActivity()).displayLoadingDialog();
					((MainActivity)getActivity()).fragmentSearchCallback("Pin Listing", fields, values, null);
					((MainActivity)getActivity()).getSupportFragmentManager().popBackStack();
				}
			}
		}
	}
	
	/**
	 * Builds the invoice query with the same pageNumber and searchData layout as the pin listing:
	 * an invoice number group from the text field, then a transaction date group when both dates
	 * are set.
	 */
	public void searchInvoiceListing() {
		hideSoftKeyboard();
		if (validation()) {
			if (!isProcessing) {
				if (getActivity() != null) {
					ArrayList<String> fieldsArrList = new ArrayList<String>();
					ArrayList<String> valuesArrList = new ArrayList<String>();
					int i = 0;
					
					fieldsArrList.add("pageNumber"); 
					valuesArrList.add("1");
					
					if (!editText.getText().toString().trim().equals("")) {
						fieldsArrList.add("searchData[" + i + "][searchBy]"); 
						valuesArrList.add("invoiceNo");
						
						fieldsArrList.add("searchData[" + i + "][searchValue]");
						valuesArrList.add(editText.getText().toString());
						i++;
					}
			
					if (!dpDateFrom.getText().toString().trim().equals("") && !dpDateTo.getText().toString().trim().equals("")) {
						fieldsArrList.add("searchData[" + i + "][searchBy]");
						valuesArrList.add("transactionDate");
						
						fieldsArrList.add("searchData[" + i + "][startTs]");
						valuesArrList.add(String.valueOf(dateFrom));
						
						fieldsArrList.add("searchData[" + i + "][endTs]");
						valuesArrList.add(String.valueOf(dateTo));
						i++;
					}
					
					String[] fields = fieldsArrList.toArray(new String[fieldsArrList.size()]);
					String[] values = valuesArrList.toArray(new String[valuesArrList.size()]);
			
					isProcessing = true;
					((MainActivity)getActivity()).displayLoadingDialog();
					((MainActivity)getActivity()).fragmentSearchCallback("Invoice", fields, values, null);
					((MainActivity)getActivity()).getSupportFragmentManager().popBackStack();
				}
			}
		}
	}
	
	/**
	 * Builds the diagram query from the typed username and the "section" argument, which must be
	 * present since equals is called on it. Only the "Horizontal" section gets a page number, and
	 * the username is sent even when empty. The "prevFragment" value names the target, so one
	 * routine serves both diagram screens.
	 */
	public void searchTreeDiagram() {
		hideSoftKeyboard();
		if (validation()) {
			if (!isProcessing) {
				if (getActivity() != null) {
					ArrayList<String> fieldsArrList = new ArrayList<String>();
					ArrayList<String> valuesArrList = new ArrayList<String>();
					
					if (bundle.getString("section").equals("Horizontal")) {
						fieldsArrList.add("pageNumber"); 
						valuesArrList.add("1");
					}
			
					fieldsArrList.add("targetUsername");
					valuesArrList.add(editText.getText().toString());
					
					fieldsArrList.add("viewType");
					valuesArrList.add(bundle.getString("section"));
					
					String[] fields = fieldsArrList.toArray(new String[fieldsArrList.size()]);
					String[] values = valuesArrList.toArray(new String[valuesArrList.size()]);
					
					isProcessing = true;
					((MainActivity)getActivity()).displayLoadingDialog();
					((MainActivity)getActivity()).fragmentSearchCallback(bundle.getString("prevFragment"), fields, values, null);
					((MainActivity)getActivity()).getSupportFragmentManager().popBackStack();
				}
			}
		}
	}
	
	/**
	 * Sends page 1 and, when both dates are set, a single "dateRange" group. The sponsor,
	 * placement, water bucket and goldmine bonus routines below build the same query and differ
	 * only in the name passed to fragmentSearchCallback.
	 */
	public void searchDailyDividend() {
		hideSoftKeyboard();
		if (validation()) {
			if (!isProcessing) {
				if (getActivity() != null) {
					ArrayList<String> fieldsArrList = new ArrayList<String>();
					ArrayList<String> valuesArrList = new ArrayList<String>();
					int i = 0;
					
					fieldsArrList.add("pageNumber"); 
					valuesArrList.add("1");
					
					if (!dpDateFrom.getText().toString().trim().equals("") && !dpDateTo.getText().toString().trim().equals("")) {
						fieldsArrList.add("searchData[" + i + "][searchBy]");
						valuesArrList.add("dateRange");
						
						fieldsArrList.add("searchData[" + i + "][startTs]");
						valuesArrList.add(String.valueOf(dateFrom));
						
						fieldsArrList.add("searchData[" + i + "][endTs]");
						valuesArrList.add(String.valueOf(dateTo));
						i++;
					}
					
					String[] fields = fieldsArrList.toArray(new String[fieldsArrList.size()]);
					String[] values = valuesArrList.toArray(new String[valuesArrList.size()]);
			
					isProcessing = true;
					((MainActivity)getActivity()).displayLoadingDialog();
					((MainActivity)getActivity()).fragmentSearchCallback("Daily Dividend", fields, values, null);
					((MainActivity)getActivity()).getSupportFragmentManager().popBackStack();
				}
			}
		}
	}	
	
	/**
	 * Same query as searchDailyDividend, sent under the "Sponsor Bonus" name.
	 */
	public void searchSponsorBonus() {
		hideSoftKeyboard();
		if (validation()) {
			if (!isProcessing) {
				if (getActivity() != null) {
					ArrayList<String> fieldsArrList = new ArrayList<String>();
					ArrayList<String> valuesArrList = new ArrayList<String>();
					int i = 0;
					
					fieldsArrList.add("pageNumber"); 
					valuesArrList.add("1");
					
					if (!dpDateFrom.getText().toString().trim().equals("") && !dpDateTo.getText().toString().trim().equals("")) {
						fieldsArrList.add("searchData[" + i + "][searchBy]");
						valuesArrList.add("dateRange");
						
						fieldsArrList.add("searchData[" + i + "][startTs]");
						valuesArrList.add(String.valueOf(dateFrom));
						
						fieldsArrList.add("searchData[" + i + "][endTs]");
						valuesArrList.add(String.valueOf(dateTo));
						i++;
					}
					
					String[] fields = fieldsArrList.toArray(new String[fieldsArrList.size()]);
					String[] values = valuesArrList.toArray(new String[valuesArrList.size()]);
			
					isProcessing = true;
					((MainActivity)getActivity()).displayLoadingDialog();
					((MainActivity)getActivity()).fragmentSearchCallback("Sponsor Bonus", fields, values, null);
					((MainActivity)getActivity()).getSupportFragmentManager().popBackStack();
				}
			}
		}
	}
	
	/**
	 * Same query as searchDailyDividend, sent under the "Placement Bonus" name.
	 */
	public void searchPlacementBonus() {
		hideSoftKeyboard();
		if (validation()) {
			if (!isProcessing) {
				if (getActivity() != null) {
					ArrayList<String> fieldsArrList = new ArrayList<String>();
					ArrayList<String> valuesArrList = new ArrayList<String>();
					int i = 0;
					
					fieldsArrList.add("pageNumber"); 
					valuesArrList.add("1");
					
					if (!dpDateFrom.getText().toString().trim().equals("") && !dpDateTo.getText().toString().trim().equals("")) {
						fieldsArrList.add("searchData[" + i + "][searchBy]");
						valuesArrList.add("dateRange");
						
						fieldsArrList.add("searchData[" + i + "][startTs]");
						valuesArrList.add(String.valueOf(dateFrom));
						
						fieldsArrList.add("searchData[" + i + "][endTs]");
						valuesArrList.add(String.valueOf(dateTo));
						i++;
					}
					
					String[] fields = fieldsArrList.toArray(new String[fieldsArrList.size()]);
					String[] values = valuesArrList.toArray(new String[valuesArrList.size()]);
			
					isProcessing = true;
					((MainActivity)getActivity()).displayLoadingDialog();
					((MainActivity)getActivity()).fragmentSearchCallback("Placement Bonus", fields, values, null);
					((MainActivity)getActivity()).getSupportFragmentManager().popBackStack();
				}
			}
		}
	}
	
	/**
	 * Same query as searchDailyDividend, sent under the "Water Bucket Bonus" name.
	 */
	public void searchWaterBucketBonus() {
		hideSoftKeyboard();
		if (validation()) {
			if (!isProcessing) {
				if (getActivity() != null) {
					ArrayList<String> fieldsArrList = new ArrayList<String>();
					ArrayList<String> valuesArrList = new ArrayList<String>();
					int i = 0;
					
					fieldsArrList.add("pageNumber"); 
					valuesArrList.add("1");
					
					if (!dpDateFrom.getText().toString().trim().equals("") && !dpDateTo.getText().toString().trim().equals("")) {
						fieldsArrList.add("searchData[" + i + "][searchBy]");
						valuesArrList.add("dateRange");
						
						fieldsArrList.add("searchData[" + i + "][startTs]");
						valuesArrList.add(String.valueOf(dateFrom));
						
						fieldsArrList.add("searchData[" + i + "][endTs]");
						valuesArrList.add(String.valueOf(dateTo));
						i++;
					}
					
					String[] fields = fieldsArrList.toArray(new String[fieldsArrList.size()]);
					String[] values = valuesArrList.toArray(new String[valuesArrList.size()]);
			
					isProcessing = true;
					((MainActivity)getActivity()).displayLoadingDialog();
					((MainActivity)getActivity()).fragmentSearchCallback("Water Bucket Bonus", fields, values, null);
					((MainActivity)getActivity()).getSupportFragmentManager().popBackStack();
				}
			}
		}
	}
	
	/**
	 * Same query as searchDailyDividend, sent under the "Goldmine Bonus" name.
	 */
	public void searchGoldmineBonus() {
		hideSoftKeyboard();
		if (validation()) {
			if (!isProcessing) {
				if (getActivity() != null) {
					ArrayList<String> fieldsArrList = new ArrayList<String>();
					ArrayList<String> valuesArrList = new ArrayList<String>();
					int i = 0;
					
					fieldsArrList.add("pageNumber"); 
					valuesArrList.add("1");
					
					if (!dpDateFrom.getText().toString().trim().equals("") && !dpDateTo.getText().toString().trim().equals("")) {
						fieldsArrList.add("searchData[" + i + "][searchBy]");
						valuesArrList.add("dateRange");
						
						fieldsArrList.add("searchData[" + i + "][startTs]");
						valuesArrList.add(String.valueOf(dateFrom));
						
						fieldsArrList.add("searchData[" + i + "][endTs]");
						valuesArrList.add(String.valueOf(dateTo));
						i++;
					}
					
					String[] fields = fieldsArrList.toArray(new String[fieldsArrList.size()]);
					String[] values = valuesArrList.toArray(new String[valuesArrList.size()]);
			
					isProcessing = true;
					((MainActivity)getActivity()).displayLoadingDialog();
					((MainActivity)getActivity()).fragmentSearchCallback("Goldmine Bonus", fields, values, null);
					((MainActivity)getActivity()).getSupportFragmentManager().popBackStack();
				}
			}
		}
	}
	
	/**
	 * Same layout as the bonus searches, but the date group is named "entryDate".
	 */
	public void searchPortfolio() {
		hideSoftKeyboard();
		if (validation()) {
			if (!isProcessing) {
				if (getActivity() != null) {
					ArrayList<String> fieldsArrList = new ArrayList<String>();
					ArrayList<String> valuesArrList = new ArrayList<String>();
					int i = 0;
					
					fieldsArrList.add("pageNumber"); 
					valuesArrList.add("1");
					
					if (!dpDateFrom.getText().toString().trim().equals("") && !dpDateTo.getText().toString().trim().equals("")) {
						fieldsArrList.add("searchData[" + i + "][searchBy]");
						valuesArrList.add("entryDate");
						
						fieldsArrList.add("searchData[" + i + "][startTs]");
						valuesArrList.add(String.valueOf(dateFrom));
						
						fieldsArrList.add("searchData[" + i + "][endTs]");
						valuesArrList.add(String.valueOf(dateTo));
						i++;
					}
					
					String[] fields = fieldsArrList.toArray(new String[fieldsArrList.size()]);
					String[] values = valuesArrList.toArray(new String[valuesArrList.size()]);
			
					isProcessing = true;
					((MainActivity)getActivity()).displayLoadingDialog();
					((MainActivity)getActivity()).fragmentSearchCallback("Portfolio", fields, values, null);
					((MainActivity)getActivity()).getSupportFragmentManager().popBackStack();
				}
			}
		}
	}
	
	/**
	 * Sends a withdrawal date group and a status group; spinner positions 1 to 3 map to status
	 * strings in the order onViewCreated filled the spinner.
	 */
	public void searchPackageRedemptionListing() {
		hideSoftKeyboard();
		if (validation()) {
			if (!isProcessing) {
				if (getActivity() != null) {
					ArrayList<String> fieldsArrList = new ArrayList<String>();
					ArrayList<String> valuesArrList = new ArrayList<String>();
					int i = 0;
					
					fieldsArrList.add("pageNumber"); 
					valuesArrList.add("1");
					
					if (!dpDateFrom.getText().toString().trim().equals("") && !dpDateTo.getText().toString().trim().equals("")) {
						fieldsArrList.add("searchData[" + i + "][searchBy]");
						valuesArrList.add("withdrawalDate");
						
						fieldsArrList.add("searchData[" + i + "][startTs]");
						valuesArrList.add(String.valueOf(dateFrom));
						
						fieldsArrList.add("searchData[" + i + "][endTs]");
						valuesArrList.add(String.valueOf(dateTo));
						i++;
					}
					
					// Position 0 is the first entry, which means no status filter.
					if (spinner.getSelectedItemPosition() != 0) {
						fieldsArrList.add("searchData[" + i + "][searchBy]");
						valuesArrList.add("status");
						
						fieldsArrList.add("searchData[" + i + "][searchValue]");
						String value = "";
						switch (spinner.getSelectedItemPosition()) {
							case 1: value = "Approved"; break;
							case 2: value = "Reject"; break;
							case 3: value = "Waiting Approval"; break;
						}
						valuesArrList.add(value);
						i++;
					}
					
					String[] fields = fieldsArrList.toArray(new String[fieldsArrList.size()]);
					String[] values = valuesArrList.toArray(new String[valuesArrList.size()]);
			
					isProcessing = true;
					((MainActivity)getActivity()).displayLoadingDialog();
					((MainActivity)getActivity()).fragmentSearchCallback("Package Redemption Listing", fields, values, null);
					((MainActivity)getActivity()).getSupportFragmentManager().popBackStack();
				}
			}
		}
	}
	
	/**
	 * Unlike the other routines, this query puts the dates in flat "startTs" and "endTs" fields
	 * rather than a searchData group. It always sends a creditType taken from the Wallet stored
	 * under the "wallet" argument, which must be present.
	 */
	public void searchWalletTransactionHistory() {
		hideSoftKeyboard();
		if (validation()) {
			if (!isProcessing) {
				if (getActivity() != null) {
					ArrayList<String> fieldsArrList = new ArrayList<String>();
					ArrayList<String> valuesArrList = new ArrayList<String>();
					
					fieldsArrList.add("pageNumber"); 
					valuesArrList.add("1");
					
					fieldsArrList.add("creditType");
					valuesArrList.add(((Wallet) bundle.getSerializable("wallet")).getName());
					
					if (!dpDateFrom.getText().toString().trim().equals("") && !dpDateTo.getText().toString().trim().equals("")) {
						fieldsArrList.add("startTs");
						valuesArrList.add(String.valueOf(dateFrom));
						
						fieldsArrList.add("endTs");
						valuesArrList.add(String.valueOf(dateTo));
					}
					
					String[] fields = fieldsArrList.toArray(new String[fieldsArrList.size()]);
					String[] values = valuesArrList.toArray(new String[valuesArrList.size()]);
			
					isProcessing = true;
					((MainActivity)getActivity()).displayLoadingDialog();
					((MainActivity)getActivity()).fragmentSearchCallback("Wallet Transaction History", fields, values, null);
					((MainActivity)getActivity()).getSupportFragmentManager().popBackStack();
				}
			}
		}
	}
	
	/**
	 * Builds date and status groups as in the redemption search, with five status strings, then
	 * adds a creditType group only when the wallet argument's name is non-null. i keeps counting,
	 * so that group takes the next free index.
	 */
	public void searchWalletWithdrawalListing() {
		hideSoftKeyboard();
		if (validation()) {
			if (!isProcessing) {
				if (getActivity() != null) {
					ArrayList<String> fieldsArrList = new ArrayList<String>();
					ArrayList<String> valuesArrList = new ArrayList<String>();
					int i = 0;
					
					fieldsArrList.add("pageNumber"); 
					valuesArrList.add("1");
					
					if (!dpDateFrom.getText().toString().trim().equals("") && !dpDateTo.getText().toString().trim().equals("")) {
						fieldsArrList.add("searchData[" + i + "][searchBy]");
						valuesArrList.add("withdrawalDate");
						
						fieldsArrList.add("searchData[" + i + "][startTs]");
						valuesArrList.add(String.valueOf(dateFrom));
						
						fieldsArrList.add("searchData[" + i + "][endTs]");
						valuesArrList.add(String.valueOf(dateTo));
						i++;
					}
					
					if (spinner.getSelectedItemPosition() != 0) {
						fieldsArrList.add("searchData[" + i + "][searchBy]");
						valuesArrList.add("status");
						
						fieldsArrList.add("searchData[" + i + "][searchValue]");
						String value = "";
						switch (spinner.getSelectedItemPosition()) {
							case 1: value = "Approved"; break;
							case 2: value = "Cancel"; break;
							case 3: value = "Pending"; break;
							case 4: value = "Reject"; break;
							case 5: value = "Waiting Approval"; break;
						}
						valuesArrList.add(value);
						i++;
					}
					
					if (((Wallet) bundle.getSerializable("wallet")).getName() != null) {
						fieldsArrList.add("searchData[" + i + "][searchBy]");
						valuesArrList.add("creditType");
						
						fieldsArrList.add("searchData[" + i + "][searchValue]");
						valuesArrList.add(((Wallet) bundle.getSerializable("wallet")).getName());
						i++;
					}
					
					String[] fields = fieldsArrList.toArray(new String[fieldsArrList.size()]);
					String[] values = valuesArrList.toArray(new String[valuesArrList.size()]);
			
					isProcessing = true;
					((MainActivity)getActivity()).displayLoadingDialog();
					((MainActivity)getActivity()).fragmentSearchCallback("Wallet Withdrawal Listing", fields, values, null);
					((MainActivity)getActivity()).getSupportFragmentManager().popBackStack();
				}
			}
		}
	}
	
	/**
	 * Same date and status groups as the withdrawal search, but the date group is "purchaseDate",
	 * and creditType is a plain field placed ahead of pageNumber rather than a searchData group.
	 */
	public void searchWalletPurchaseCreditsBTCListing() {
		hideSoftKeyboard();
		if (validation()) {
			if (!isProcessing) {
				if (getActivity() != null) {
					ArrayList<String> fieldsArrList = new ArrayList<String>();
					ArrayList<String> valuesArrList = new ArrayList<String>();
					int i = 0;
					
					fieldsArrList.add("creditType");
					valuesArrList.add(((Wallet) bundle.getSerializable("wallet")).getName());
					
					fieldsArrList.add("pageNumber"); 
					valuesArrList.add("1");
					
					if (!dpDateFrom.getText().toString().trim().equals("") && !dpDateTo.getText().toString().trim().equals("")) {
						fieldsArrList.add("searchData[" + i + "][searchBy]");
						valuesArrList.add("purchaseDate");
						
						fieldsArrList.add("searchData[" + i + "][startTs]");
						valuesArrList.add(String.valueOf(dateFrom));
						
						fieldsArrList.add("searchData[" + i + "][endTs]");
						valuesArrList.add(String.valueOf(dateTo));
						i++;
					}
					
					if (spinner.getSelectedItemPosition() != 0) {
						fieldsArrList.add("searchData[" + i + "][searchBy]");
						valuesArrList.add("status");
						
						fieldsArrList.add("searchData[" + i + "][searchValue]");
						String value = "";
						switch (spinner.getSelectedItemPosition()) {
							case 1: value = "Approved"; break;
							case 2: value = "Cancel"; break;
							case 3: value = "Pending"; break;
							case 4: value = "Reject"; break;
							case 5: value = "Waiting Approval"; break;
						}
						valuesArrList.add(value);
						i++;
					}
					
					String[] fields = fieldsArrList.toArray(new String[fieldsArrList.size()]);
					String[] values = valuesArrList.toArray(new String[valuesArrList.size()]);
			
					isProcessing = true;
					((MainActivity)getActivity()).displayLoadingDialog();
					((MainActivity)getActivity()).fragmentSearchCallback("Wallet Purchase Credits BTC Listing", fields, values, null);
					((MainActivity)getActivity()).getSupportFragmentManager().popBackStack();
				}
			}
		}
	}
}
