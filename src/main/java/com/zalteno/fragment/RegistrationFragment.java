/*
 * Drives a member sign-up form: it labels every field from the application's language texts, loads
 * countries and packages from the web service, and leads the user through a country, state, city
 * and county cascade where each choice asks the server for the next level. Requests go out through
 * the hosting MainActivity, and their replies come back into handleWebserviceCallBack, which
 * refills the lists behind the spinners and reveals a level only when it has entries. The
 * isProcessing flag is set before a request is sent and cleared when any reply is handled, and
 * register does nothing while it is set. A package chosen on a separate screen comes back through
 * updatePackage. register validates the form and sends a verification request, and on an "ok"
 * reply the entered data plus server-supplied sponsor, placement and credit details go to the
 * payment screen in a bundle.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.City;
import com.zalteno.model.Country;
import com.zalteno.model.County;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.PackageDB;
import com.zalteno.model.State;
import com.zalteno.model.Wallet;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class RegistrationFragment extends Fragment {
    /**
     * Log tag for every Log call in this class, taken from the runtime class's simple name.
     */
    private String tag = this.getClass().getSimpleName();
    private ZalteNoApplication application;
    /**
     * Asked in register before a verification request is sent; with no connection an error dialog
     * is shown instead.
     */
    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    /**
     * Form inputs are read twice during registration: once in register to build the request, and
     * again in handleWebserviceCallBack to fill the bundle for the payment screen.
     */
    private EditText fullName, username, password, retypePassword, transactionPassword, retypeTransactionPassword, nric, dob, address, postcode, mobileNumber, emailAddress, sponsorUsername, placementUsername, pinCode;
    private Spinner country, state, city, county, placementPosition;
    private TextView packageSelection;
    /**
     * Containers hidden or shown to reveal the cascade levels; the state, city and county ones
     * become visible only through reply handlers.
     */
    private LinearLayout stateLayout, cityLayout, countyLayout, pincodeLayout, packageSelectionLayout;

    /**
     * Model lists hold the server's objects in the same order as the matching name lists, which
     * carry a prompt at index 0, so spinner position p maps to model index p - 1, e.g. country
     * position 3 reads countryList.get(2).
     */
    private ArrayList<Country> countryList = new ArrayList<Country>();
    private ArrayList<State> stateList = new ArrayList<State>();
    private ArrayList<City> cityList = new ArrayList<City>();
    private ArrayList<County> countyList = new ArrayList<County>();
    private ArrayList<PackageDB> packageList = new ArrayList<PackageDB>();
    /**
     * The name lists back the spinner adapters and, being fields, outlive a rebuilt view, so
     * onViewCreated adds a prompt only to an empty list.
     */
    private ArrayList<String> stateNameList = new ArrayList<String>();
    private ArrayList<String> cityNameList = new ArrayList<String>();
    private ArrayList<String> countyNameList = new ArrayList<String>();
    private ArrayList<String> countryNameList = new ArrayList<String>();
    /**
     * Holds a prompt and then two choices; register rejects position 0 and sends the chosen index,
     * 1 or 2.
     */
    private ArrayList<String> placementPositionList = new ArrayList<String>();
    /**
     * Each adapter wraps its name list itself, so reply handlers edit the list in place and then
     * call notifyDataSetChanged.
     */
    private ArrayAdapter<String> countryArrayAdapter;
    private ArrayAdapter<String> stateArrayAdapter;
    private ArrayAdapter<String> cityArrayAdapter;
    private ArrayAdapter<String> countyArrayAdapter;

    /**
     * Package chosen on the selection screen; null until updatePackage sets it, and register
     * refuses to continue while it is null.
     */
    private PackageDB packageObj;
    /**
     * Bundle handed to the payment screen; as a field it is reused, and each successful
     * verification writes the same keys again before it is passed on.
     */
    private Bundle bundle = new Bundle();

    /**
     * Snapshots of the chosen location built by register and read back when the verification reply
     * arrives, so the bundle carries the location that was sent even if the spinners changed
     * meanwhile.
     */
    private Country countryVerified;
    private State stateVerified;
    private City cityVerified;
    private County countyVerified;

    /**
     * True from sending a request until its reply is handled; register ignores the Next item while
     * it is true.
     */
    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;

    /**
     * Inflates the form and prepares the activity's action bar with a translated title, the logo
     * hidden and a back arrow; invalidateOptionsMenu makes the activity rebuild its menu so this
     * fragment's Next item is added.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");
        // Cached before anything else runs, because every label, prompt and error message in this
        // class comes from its languageParser.
        application = (ZalteNoApplication) getActivity().getApplication();
        // Without this the options-menu callbacks are not called, so the Next item, the only route
        // to register here, would not appear.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_public_registration, container, false);

        application.setCurrentViewFragment("Registration");

        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00046"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return view;
    }

    /**
     * Labels each field, finds the widgets, wires adapters and listeners, and sends the initial
     * data request; labels of fields the form treats as required get a trailing "*".
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(tag, "onViewCreated()");
        ((TextView) view.findViewById(R.id.tv_full_name)).setText(application.languageParser.getText("M00127") + "*");
        ((TextView) view.findViewById(R.id.full_name)).setHint(application.languageParser.getText("M00127"));
        ((TextView) view.findViewById(R.id.tv_username)).setText(application.languageParser.getText("M00128") + "*");
        ((TextView) view.findViewById(R.id.username)).setHint(application.languageParser.getText("M00128"));
        ((TextView) view.findViewById(R.id.tv_password)).setText(application.languageParser.getText("M00129") + "*");
        ((TextView) view.findViewById(R.id.password)).setHint(application.languageParser.getText("M00129"));
        ((TextView) view.findViewById(R.id.tv_password_requirement)).setText(application.languageParser.getText("M00130").replace("%%min%%", "6").replace("%%max%%", "20"));
        ((TextView) view.findViewById(R.id.tv_retype_password)).setText(application.languageParser.getText("M00131") + "*");
        ((TextView) view.findViewById(R.id.retype_password)).setHint(application.languageParser.getText("M00131"));
        ((TextView) view.findViewById(R.id.tv_transaction_password)).setText(application.languageParser.getText("M00132") + "*");
        ((TextView) view.findViewById(R.id.transaction_password)).setHint(application.languageParser.getText("M00132"));
        ((TextView) view.findViewById(R.id.tv_transaction_password_requirement)).setText(application.languageParser.getText("M00133").replace("%%min%%", "6").replace("%%max%%", "20"));
        ((TextView) view.findViewById(R.id.tv_retype_transaction_password)).setText(application.languageParser.getText("M00134") + "*");
        ((TextView) view.findViewById(R.id.retype_transaction_password)).setHint(application.languageParser.getText("M00134"));
        ((TextView) view.findViewById(R.id.tv_nric)).setText(application.languageParser.getText("M00613") + "*");
        ((TextView) view.findViewById(R.id.nric)).setHint(application.languageParser.getText("M00613"));
        ((TextView) view.findViewById(R.id.tv_dob)).setText(application.languageParser.getText("M00135"));
        ((TextView) view.findViewById(R.id.dob)).setHint(application.languageParser.getText("M00135"));
        ((TextView) view.findViewById(R.id.tv_country)).setText(application.languageParser.getText("M00136") + "*");
        ((TextView) view.findViewById(R.id.tv_state)).setText(application.languageParser.getText("M00138"));
        ((TextView) view.findViewById(R.id.tv_city)).setText(application.languageParser.getText("M00139"));
        ((TextView) view.findViewById(R.id.tv_county)).setText(application.languageParser.getText("M00140"));
        ((TextView) view.findViewById(R.id.tv_address)).setText(application.languageParser.getText("M00300"));
        ((TextView) view.findViewById(R.id.address)).setHint(application.languageParser.getText("M00300"));
        ((TextView) view.findViewById(R.id.tv_postcode)).setText(application.languageParser.getText("M00141"));
        ((TextView) view.findViewById(R.id.postcode)).setHint(application.languageParser.getText("M00141"));
        ((TextView) view.findViewById(R.id.tv_mobile_number)).setText(application.languageParser.getText("M00142") + "*");
        ((TextView) view.findViewById(R.id.mobile_number)).setHint(application.languageParser.getText("M00142"));
        ((TextView) view.findViewById(R.id.tv_email_address)).setText(application.languageParser.getText("M00143") + "*");
        ((TextView) view.findViewById(R.id.email_address)).setHint(application.languageParser.getText("M00143"));
        ((TextView) view.findViewById(R.id.tv_sponsor_username)).setText(application.languageParser.getText("M00144") + "*");
        ((TextView) view.findViewById(R.id.sponsor_username)).setHint(application.languageParser.getText("M00144"));
        ((TextView) view.findViewById(R.id.tv_placement_username)).setText(application.languageParser.getText("M00145") + "*");
        ((TextView) view.findViewById(R.id.placement_username)).setHint(application.languageParser.getText("M00145"));
        ((TextView) view.findViewById(R.id.tv_placement_position)).setText(application.languageParser.getText("M00146") + "*");
        ((TextView) view.findViewById(R.id.tv_package)).setText(application.languageParser.getText("M01055") + "*");
        ((TextView) view.findViewById(R.id.package_selection)).setText(application.languageParser.getText("M00431"));

        // Initializing form components
        fullName = (EditText) view.findViewById(R.id.full_name);
        username = (EditText) view.findViewById(R.id.username);
        password = (EditText) view.findViewById(R.id.password);
        retypePassword = (EditText) view.findViewById(R.id.retype_password);
        transactionPassword = (EditText) view.findViewById(R.id.transaction_password);
        retypeTransactionPassword = (EditText) view.findViewById(R.id.retype_transaction_password);
        nric = (EditText) view.findViewById(R.id.nric);
        dob = (EditText) view.findViewById(R.id.dob);
        country = (Spinner) view.findViewById(R.id.country);
        state = (Spinner) view.findViewById(R.id.state);
        city = (Spinner) view.findViewById(R.id.city);
        county = (Spinner) view.findViewById(R.id.county);
        address = (EditText) view.findViewById(R.id.address);
        postcode = (EditText) view.findViewById(R.id.postcode);
        mobileNumber = (EditText) view.findViewById(R.id.mobile_number);
        emailAddress = (EditText) view.findViewById(R.id.email_address);
        sponsorUsername = (EditText) view.findViewById(R.id.sponsor_username);
        placementUsername = (EditText) view.findViewById(R.id.placement_username);
        placementPosition = (Spinner) view.findViewById(R.id.placement_position);
        pinCode = (EditText) view.findViewById(R.id.pin_code);
        packageSelection = (TextView) view.findViewById(R.id.package_selection);

        stateLayout = (LinearLayout) view.findViewById(R.id.stateLayout);
        cityLayout = (LinearLayout) view.findViewById(R.id.cityLayout);
        countyLayout = (LinearLayout) view.findViewById(R.id.countyLayout);
        pincodeLayout = (LinearLayout) view.findViewById(R.id.pincode_layout);
        packageSelectionLayout = (LinearLayout) view.findViewById(R.id.package_selection_layout);

        // Lower cascade levels start hidden and are shown only once a reply brings entries for
        // them.
        stateLayout.setVisibility(View.GONE);
        cityLayout.setVisibility(View.GONE);
        countyLayout.setVisibility(View.GONE);
        pincodeLayout.setVisibility(View.GONE);

        // Prompts go in at index 0 only when a list is empty, so a rebuilt view reusing lists from
        // earlier replies gets no second prompt.
        if(countryNameList.isEmpty()) {
            countryNameList.add(application.languageParser.getText("M00065"));
        }
        if(stateNameList.isEmpty()) {
            stateNameList.add(application.languageParser.getText("M00349"));
        }
        if(cityNameList.isEmpty()) {
            cityNameList.add(application.languageParser.getText("M00350"));
        }
        if(countyNameList.isEmpty()) {
            countyNameList.add(application.languageParser.getText("M00351"));
        }
        // packageObj may have been set through updatePackage while the view was gone, so its
        // display text is restored on the new view.
        if(packageObj != null) {
            packageSelection.setText(packageObj.getDisplay());
        }

        // Adapters are created anew for each view but wrap the same long-lived name lists.
        countryArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, countryNameList);
        countryArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        country.setAdapter(countryArrayAdapter);

        stateArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, stateNameList);
        stateArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        state.setAdapter(stateArrayAdapter);

        cityArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, cityNameList);
        cityArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        city.setAdapter(cityArrayAdapter);

        countyArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, countyNameList);
        countyArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        county.setAdapter(countyArrayAdapter);

        // Order matters: register sends the selected index, so the prompt must stay at 0 and the
        // two choices at 1 and 2.
        if(placementPositionList.isEmpty()) {
            placementPositionList.add(application.languageParser.getText("M00804"));
            placementPositionList.add(application.languageParser.getText("M00147"));
            placementPositionList.add(application.languageParser.getText("M00148"));
        }

        ArrayAdapter<String> placementPositionAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, placementPositionList);
        placementPositionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        placementPosition.setAdapter(placementPositionAdapter);

        // A rebuilt view starts clean, so the initial lookup is sent each time the view is built.
        // Its reply fills the country spinner and the package list and clears the flag.
        this.isProcessing = false;
        // The loading dialog shown here stays up until handleWebserviceCallBack dismisses it and
        // clears isProcessing.
        if(isProcessing == false) {
            ((MainActivity) getActivity()).displayLoadingDialog();
            this.isProcessing = true;

            // The registration lookup takes no parameters, so both arrays are empty.
            String[] fields = new String[]{};
            String[] values = new String[]{};

            ((MainActivity) getActivity()).callWebservice("getRegistrationData", fields, values, null);
        }

        // Opens the date picker seeded with the date already in the field, or today in the default
        // time zone when it is empty.
        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                // Text is read as day/month/year; Calendar months count from zero, so "25/12/1990"
                // becomes cal.set(1990, 11, 25).
                if(!dob.getText().toString().equals("")) {
                    String[] dobStr = dob.getText().toString().split("/");
                    cal.set(Integer.valueOf(dobStr[2]), Integer.valueOf(dobStr[1]) - 1, Integer.valueOf(dobStr[0]));
                }

                // getActivity() is null once the fragment is detached, in which case the picker is
                // not opened.
                if(getActivity() != null) {
                    ((MainActivity) getActivity()).displayDatePickerDialog(cal);
                }
            }
        });

        // Position 0 is the prompt and sends nothing; a real country requests its states, and in
        // both cases the lower levels are hidden and reset to their prompts so no state, city or
        // county from an earlier country stays selected.
        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position > 0) {
                    if(getActivity() != null) {
                        String[] fields = new String[]{"countryID"};
                        // The spinner's prompt shifts positions by one, e.g. position 1 sends the
                        // ID of countryList.get(0).
                        String[] values = new String[]{String.valueOf(countryList.get(position - 1).getID())};

                        ((MainActivity) getActivity()).callWebservice("getCountryState", fields, values, null);
                    }
                }
                // Hiding happens at once, before the reply; the state level reappears only when
                // getCountryState returns at least one state.
                stateLayout.setVisibility(View.GONE);
                cityLayout.setVisibility(View.GONE);
                countyLayout.setVisibility(View.GONE);

                state.setSelection(0);
                city.setSelection(0);
                county.setSelection(0);

                // A country whose flag for a level is false keeps that level hidden at this point.
                if(position > 0) {
                    if (countryList.get(position - 1).isReqState() == false) {
                        stateLayout.setVisibility(View.GONE);
                    }
                    if (countryList.get(position - 1).isReqCity() == false) {
                        cityLayout.setVisibility(View.GONE);
                    }
                    if (countryList.get(position - 1).isReqCounty() == false) {
                        countyLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same pattern one level down: a real state requests its cities, and only city and county
        // are hidden and reset, leaving the country alone.
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position > 0) {
                    if(getActivity() != null) {
                        String[] fields = new String[]{"stateID"};
                        String[] values = new String[]{String.valueOf(stateList.get(position - 1).getID())};

                        ((MainActivity) getActivity()).callWebservice("getStateCity", fields, values, null);
                    }
                }
                cityLayout.setVisibility(View.GONE);
                countyLayout.setVisibility(View.GONE);
                city.setSelection(0);
                county.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A real city requests its counties, and only the county level is hidden and reset.
        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position > 0) {
                    if(getActivity() != null) {
                        String[] fields = new String[]{"cityID"};
                        String[] values = new String[]{String.valueOf(cityList.get(position - 1).getID())};

                        ((MainActivity) getActivity()).callWebservice("getCityCounty", fields, values, null);
                    }
                }
                countyLayout.setVisibility(View.GONE);
                county.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Opens the package screen with the package list from the last getRegistrationData reply,
        // which is empty before that reply arrives.
        packageSelectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keyboard is hidden first so it does not stay up over the next screen.
                hideSoftKeyboard();
                if(getActivity() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("packageList", packageList);
                    ((MainActivity) getActivity()).callFragment("Package Selection", bundle);
                }
            }
        });

        // setupUI on the root makes a touch anywhere outside a text box hide the keyboard; focus
        // then goes to the full name field with the keyboard hidden, so the form opens without the
        // keyboard covering it.
        setupUI(view);
        fullName.requestFocus();
        hideSoftKeyboard();
    }

    /**
     * Adds the Next item, titled from the language texts; its tap is handled in
     * onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");
        inflater.inflate(R.menu.fragment_registration, menu);
        MenuItem next = menu.findItem(R.id.next);
        next.setTitle(application.languageParser.getText("M00151"));
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Next starts register and consumes the event; other items, such as the back arrow, fall to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");
        switch (item.getItemId()) {
            case R.id.next:
                register();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Walks the view tree depth first, giving every view that is not an EditText, containers
     * included, a listener that hides the keyboard.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Returning false leaves the touch unconsumed, so buttons, spinners and
                    // scrolling still receive it.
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
     * Call only while the fragment is attached, because getActivity() is dereferenced here without
     * a check.
     */
    public void hideSoftKeyboard() {
        View view = getActivity().getCurrentFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // Focus is cleared as well, so the field that had it no longer shows as active after
            // the keyboard goes.
            view.clearFocus();
        } else {
            // With no focused view, the window's own token is used to hide the input method.
            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Dispatches a reply by the command it answers; only the verification case checks the status,
     * and every path, including unknown commands and a status other than "ok", ends by clearing
     * isProcessing and dismissing the loading dialog.
     */
    public void handleWebserviceCallBack(String command, CurlResponse curlResponse, Bundle extras) {
        Map<String, Object> data = curlResponse.getData();

        switch (command) {
            case "getRegistrationData":
                Log.d(tag, "getRegistrationData");
                // Both lists are cleared and the prompt re-added first, keeping index 0 for the
                // prompt and the model list aligned with positions 1 and up.
                countryList.clear();
                countryNameList.clear();
                countryNameList.add(application.languageParser.getText("M00065"));

                if(data.get("country") != null) {
                    // Expected shape: data["country"] is a list whose first element is a map, and
                    // each value of that map describes one country; the keys serve only for
                    // iteration, so order follows the map's own iteration order.
                    for(String key : ((Map<String, Object>) ((ArrayList) data.get("country")).get(0)).keySet()) {
                        Country country = ProcessData.processCountryData((Map<String, Object>) ((Map<String, Object>) ((ArrayList) data.get("country")).get(0)).get(key));
                        countryList.add(country);
                        countryNameList.add(country.getDisplay());
                    }
                }
                // Tells the spinner its backing list changed so it redraws the new countries.
                countryArrayAdapter.notifyDataSetChanged();

                // Packages are replaced wholesale with no prompt entry, since they are shown on a
                // separate screen rather than in a spinner.
                packageList.clear();
                if(data.get("package") != null) {
                    for(String key : ((Map<String, Object>) ((ArrayList) data.get("package")).get(0)).keySet()) {
                        PackageDB packageDB = ProcessData.processPackageData((Map<String, Object>) ((Map<String, Object>) ((ArrayList) data.get("package")).get(0)).get(key));
                        packageList.add(packageDB);
                    }
                }

                // Focus returns to the first field once the data has loaded, with the keyboard
                // kept hidden.
                fullName.requestFocus();
                hideSoftKeyboard();
                break;
            case "getCountryState":
                Log.d(tag, "getCountryState");
                stateList.clear();
                stateNameList.clear();
                stateNameList.add(application.languageParser.getText("M00349"));

                // Besides a missing key, a value whose text form is empty counts as no states,
                // leaving the name list with just the prompt.
                if(data.get("state") != null && !data.get("state").toString().equals("")) {
                    for(String key : ((Map<String, Object>) ((ArrayList) data.get("state")).get(0)).keySet()) {
                        State state = ProcessData.processStateData((Map<String, Object>) ((Map<String, Object>) ((ArrayList) data.get("state")).get(0)).get(key));
                        stateList.add(state);
                        stateNameList.add(state.getName());
                    }
                }
                stateArrayAdapter.notifyDataSetChanged();
                // A size above 1 means at least one real state beyond the prompt, e.g. three
                // states give size 4 and show the level; prompt alone keeps it hidden.
                if(stateNameList.size() > 1) {
                    stateLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Same refill as for states, one level down, driven by the state spinner's request.
            case "getStateCity":
                Log.d(tag, "getStateCity");
                cityList.clear();
                cityNameList.clear();
                cityNameList.add(application.languageParser.getText("M00350"));

                if(data.get("city") != null && !data.get("city").toString().equals("")) {
                    for(String key : ((Map<String, Object>) ((ArrayList) data.get("city")).get(0)).keySet()) {
                        City city = ProcessData.processCityData((Map<String, Object>) ((Map<String, Object>) ((ArrayList) data.get("city")).get(0)).get(key));
                        cityList.add(city);
                        cityNameList.add(city.getName());
                    }
                }
                cityArrayAdapter.notifyDataSetChanged();
                // The city level is shown only when at least one city came back.
                if(cityNameList.size() > 1) {
                    cityLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Same refill for counties, driven by the city spinner's request.
            case "getCityCounty":
                Log.d(tag, "getCityCounty");
                countyList.clear();
                countyNameList.clear();
                countyNameList.add(application.languageParser.getText("M00351"));

                if(data.get("county") != null && !data.get("county").toString().equals("")) {
                    for(String key : ((Map<String, Object>) ((ArrayList) data.get("county")).get(0)).keySet()) {
                        County county = ProcessData.processCountyData((Map<String, Object>) ((Map<String, Object>) ((ArrayList) data.get("county")).get(0)).get(key));
                        countyList.add(county);
                        countyNameList.add(county.getName());
                    }
                }
                countyArrayAdapter.notifyDataSetChanged();
                // The county level is shown only when at least one county came back.
                if(countyNameList.size() > 1) {
                    countyLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Only status "ok" moves on to the payment screen; any other status just falls through
            // to clearing the flag and dismissing the dialog.
            case "memberRegistrationMemberVerification":
                Log.d(tag, "memberRegistrationMemberVerification");
                if(curlResponse.getStatus().equals("ok")) {
                    bundle.putString("fullname", fullName.getText().toString());
                    bundle.putString("username", username.getText().toString());
                    bundle.putString("password", password.getText().toString());
                    bundle.putString("confirmPassword", retypePassword.getText().toString());
                    bundle.putString("transactionPassword", transactionPassword.getText().toString());
                    bundle.putString("confirmTransactionPassword", retypeTransactionPassword.getText().toString());
                    bundle.putString("nric", nric.getText().toString());
                    bundle.putString("dateOfBirth", dob.getText().toString());
                    // Country goes in both as an ID and as the whole serialized object, while
                    // state, city and county go in as ID and name only.
                    bundle.putLong("countryID", countryVerified.getID());
                    bundle.putSerializable("country", countryVerified);
                    bundle.putLong("stateID", stateVerified.getID());
                    bundle.putString("state", stateVerified.getName());
                    bundle.putLong("cityID", cityVerified.getID());
                    bundle.putString("city", cityVerified.getName());
                    bundle.putLong("countyID", countyVerified.getID());
                    bundle.putString("county", countyVerified.getName());
                    bundle.putString("address", address.getText().toString());
                    bundle.putString("postcode", postcode.getText().toString());
                    bundle.putString("phone", mobileNumber.getText().toString());
                    bundle.putString("email", emailAddress.getText().toString());
                    bundle.putString("sponsorUsername", sponsorUsername.getText().toString());
                    bundle.putString("placementUsername", placementUsername.getText().toString());
                    // Unlike the request, which sent the index, the bundle stores the chosen
                    // item's text.
                    bundle.putString("placementPosition", String.valueOf(placementPosition.getSelectedItem()));
                    bundle.putString("registerMethod", "package");
                    bundle.putSerializable("package", packageObj);

                    // String.valueOf turns a missing key into the text "null" rather than a null
                    // entry; bonusValue is read from the reply's bonusAmount key.
                    bundle.putString("notificationCount", String.valueOf(data.get("notificationCount")));
                    bundle.putString("sponsorMemberID", String.valueOf(data.get("sponsorMemberID")));
                    bundle.putString("sponsorName", String.valueOf(data.get("sponsorName")));
                    bundle.putString("placementMemberID", String.valueOf(data.get("placementMemberID")));
                    bundle.putString("placementName", String.valueOf(data.get("placementName")));
                    bundle.putString("bonusValue", String.valueOf(data.get("bonusAmount")));

                    // Credit wallets use the same list-then-map shape as the lookups; with no
                    // credit data the list stays empty and is still stored.
                    ArrayList<Wallet> creditList = new ArrayList<Wallet>();
                    if(data.get("credit") != null && !data.get("credit").toString().equals("")) {
                        for(String key : ((Map<String, Object>) ((ArrayList) data.get("credit")).get(0)).keySet()) {
                            Wallet wallet = ProcessData.processWalletData((Map<String, Object>) ((Map<String, Object>) ((ArrayList) data.get("credit")).get(0)).get(key));
                            creditList.add(wallet);
                        }
                    }
                    bundle.putSerializable("creditWallet", creditList);

                    ((MainActivity) getActivity()).callFragment("Registration Payment", bundle);
                }
                break;
        }
        // Runs after every command so the next Next tap is accepted even when the reply was not
        // "ok".
        isProcessing = false;

        // The dialog belongs to the activity, so the dismiss is skipped once the fragment is
        // detached.
        if(getActivity() != null) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
    }

    /**
     * Takes the package stored under "package"; the label is not touched here and picks up the new
     * package the next time onViewCreated runs.
     */
    public void updatePackage(Bundle bundle) {
        packageObj = (PackageDB) bundle.getSerializable("package");
    }

    /**
     * A null date becomes empty text, which the date picker and register both treat as no date;
     * other text must be day/month/year, since both split it on "/".
     */
    public void updateDateOfBirth(String date) {
        String dateOfBirth = "";
        if(date == null) {
            dateOfBirth = "";
        }
        else {
            dateOfBirth = date;
        }
        dob.setText(dateOfBirth);
    }

    /**
     * Validates and sends the first registration step; checks run in order and only the first
     * failing one shows its message, and a field holding only spaces counts as empty since it is
     * trimmed before the check, though untrimmed text is sent.
     */
    public void register() {
        hideSoftKeyboard(); // to make sure keyboard is hidden
        // While a request is pending nothing happens, so repeated taps cannot send a second
        // request.
        if(!isProcessing) {
            if (fullName.getText().toString().trim().equals("")) {
                if(getActivity() != null) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00059"), null);
                }
            } else if (username.getText().toString().trim().equals("")) {
                if(getActivity() != null) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00163"), null);
                }
            } else if (password.getText().toString().trim().equals("")) {
                if(getActivity() != null) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00095"), null);
                }
            } else if (retypePassword.getText().toString().trim().equals("")) {
                if(getActivity() != null) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00004"), null);
                }
            } else if (transactionPassword.getText().toString().trim().equals("")) {
                if(getActivity() != null) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00005"), null);
                }
            } else if (retypeTransactionPassword.getText().toString().trim().equals("")) {
                if(getActivity() != null) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00006"), null);
                }
            } else if (country.getSelectedItemPosition() == 0) {
                if(getActivity() != null) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00007"), null);
                }
            } else if (sponsorUsername.getText().toString().trim().equals("")) {
                if(getActivity() != null) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00008"), null);
                }
            } else if (placementUsername.getText().toString().trim().equals("")) {
                if(getActivity() != null) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00009"), null);
                }
            } else if (placementPosition.getSelectedItemPosition() == 0) {
                if(getActivity() != null) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00016"), null);
                }
            } else if (packageObj == null) {
                if(getActivity() != null) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("M00788"), null);
                }
            } else {
                // Connection is checked before the loading dialog appears; without it an error
                // dialog is shown and isProcessing stays false.
                if (networkConnection.checkConnection()) {
                    if(getActivity() != null) {
                        ((MainActivity) getActivity()).displayLoadingDialog();
                        // Set before sending, so further Next taps are ignored until
                        // handleWebserviceCallBack clears it.
                        this.isProcessing = true;

                        // Fresh snapshots on each attempt; a level left on its prompt keeps the
                        // values of a newly created object.
                        countryVerified = new Country();
                        stateVerified = new State();
                        cityVerified = new City();
                        countyVerified = new County();

                        String dateOfBirth = "";
                        // Converts day/month/year to year-month-day, e.g. "25/12/1990" becomes
                        // "1990-12-25"; an empty field is sent as empty text.
                        if(!dob.getText().toString().equals("")) {
                            String[] dobStr = dob.getText().toString().split("/");
                            dateOfBirth = dobStr[2] + "-" + dobStr[1] + "-" + dobStr[0];
                        }

                        // Country is always past the prompt here after validation, but state, city
                        // and county are optional and may still sit at position 0.
                        if(country.getSelectedItemPosition() != 0) {
                            countryVerified.setName(countryList.get(country.getSelectedItemPosition()-1).getName());
                            countryVerified.setDisplay(countryList.get(country.getSelectedItemPosition()-1).getDisplay());
                            countryVerified.setID(countryList.get(country.getSelectedItemPosition()-1).getID());
                        }

                        if(state.getSelectedItemPosition() != 0) {
                            stateVerified.setName(stateList.get(state.getSelectedItemPosition()-1).getName());
                            stateVerified.setID(stateList.get(state.getSelectedItemPosition()-1).getID());
                        }

                        if(city.getSelectedItemPosition() != 0) {
                            cityVerified.setName(cityList.get(city.getSelectedItemPosition() - 1).getName());
                            cityVerified.setID(cityList.get(city.getSelectedItemPosition() - 1).getID());
                        }

                        if(county.getSelectedItemPosition() != 0) {
                            countyVerified.setName(countyList.get(county.getSelectedItemPosition()-1).getName());
                            countyVerified.setID(countyList.get(county.getSelectedItemPosition()-1).getID());
                        }

                        // Parallel arrays of 26 entries each: value i is sent under field name i,
                        // so a new field must go in at the same position in both;
                        // placementPosition is sent as the index and step as "1".
                        String[] fields = new String[]{"fullname", "username", "password", "confirmPassword", "transactionPassword", "confirmTransactionPassword", "nric", "dateOfBirth", "countryID", "country", "stateID", "state", "cityID", "city", "countyID", "county", "address", "postcode", "phone", "email", "sponsorUsername", "placementUsername", "placementPosition", "registerMethod", "step", "packageID"};
                        String[] values = new String[]{fullName.getText().toString(), username.getText().toString(), password.getText().toString(), retypePassword.getText().toString(), transactionPassword.getText().toString(), retypeTransactionPassword.getText().toString(), nric.getText().toString(), dateOfBirth, String.valueOf(countryVerified.getID()), countryVerified.getName(), String.valueOf(stateVerified.getID()), stateVerified.getName(), String.valueOf(cityVerified.getID()), cityVerified.getName(), String.valueOf(countyVerified.getID()), countyVerified.getName(), address.getText().toString(), postcode.getText().toString(), mobileNumber.getText().toString(), emailAddress.getText().toString(), sponsorUsername.getText().toString(), placementUsername.getText().toString(), String.valueOf(placementPosition.getSelectedItemPosition()), "package", "1", packageObj != null?String.valueOf(packageObj.getID()):""};

                        ((MainActivity) getActivity()).callWebservice("memberRegistrationMemberVerification", fields, values, null);
                    }
                } else {
                    // Without a connection the request is not sent and the user sees a connection
                    // error instead.
                    if(getActivity() != null) {
                        ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00093"), null);
                    }
                }
            }
        }
    }
}
