/*
 * Drives a member registration form. It labels the inputs with localized texts, loads countries
 * from a web service, and chains state, city and county lookups off each spinner choice. Each
 * request goes through LoginActivity.callWebservice with a command name, and
 * handleWebserviceCallBack switches on that same name. It either refills the matching spinner or,
 * on an "ok" verification reply, packs the form and reply values into a Bundle for the "Public
 * Registration Verification" fragment. Every name list keeps a prompt at index 0, so spinner
 * position p maps to object p - 1.
 */
package com.zalteno.fragment;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.LoginActivity;
import com.zalteno.model.City;
import com.zalteno.model.Country;
import com.zalteno.model.County;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.State;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Expects to be hosted by LoginActivity. Nearly every method casts getActivity() to it for
 * dialogs, web-service calls, the date picker and navigation.
 */
public class PublicRegistrationFragment extends Fragment {
    private ZalteNoApplication application;
    private String tag = getClass().getSimpleName();
    /**
     * Shared NetworkConnection instance. verifyInformation asks it whether a connection exists
     * before sending the verification request.
     */
    private NetworkConnection networkConnection = NetworkConnection.getInstance();
    private EditText fullName;
    private EditText username;
    private EditText password;
    private EditText retypePassword;
    private EditText transactionPassword;
    private EditText retypeTransactionPassword;
    private EditText nric;
    private EditText dob;
    private Spinner country;
    private Spinner state;
    private Spinner city;
    private Spinner county;
    private EditText address;
    private EditText postcode;
    private EditText mobileNumber;
    private EditText emailAddress;
    private EditText sponsorUsername;
    private EditText placementUsername;
    private Spinner placementPosition;
    private EditText pinCode;
    private LinearLayout stateLayout;
    private LinearLayout cityLayout;
    private LinearLayout countyLayout;
    private LinearLayout packageLayout;
    /**
     * Each adapter is built over one of the name lists below. Clearing and refilling that list and
     * then calling notifyDataSetChanged updates its spinner without a new adapter.
     */
    private ArrayAdapter<String> countryArrayAdapter;
    private ArrayAdapter<String> stateArrayAdapter;
    private ArrayAdapter<String> cityArrayAdapter;
    private ArrayAdapter<String> countyArrayAdapter;
    /**
     * Parsed server entries, kept in the same order as the matching name list minus its prompt.
     * countryList.get(i) is the entry shown at spinner position i + 1.
     */
    private ArrayList<Country> countryList = new ArrayList<Country> ();
    private ArrayList<State> stateList = new ArrayList<State> ();
    private ArrayList<City> cityList = new ArrayList<City> ();
    private ArrayList<County> countyList = new ArrayList<County> ();
    /**
     * Spinner labels. Index 0 always holds a prompt text, and the entries after it mirror the
     * object lists above.
     */
    private ArrayList<String> stateNameList = new ArrayList<String> ();
    private ArrayList<String> cityNameList = new ArrayList<String> ();
    private ArrayList<String> countyNameList = new ArrayList<String> ();
    private ArrayList<String> countryNameList = new ArrayList<String> ();
    /**
     * Holds a prompt at index 0 and two positions after it. verifyInformation sends the selected
     * index, while the verification callback stores the selected text.
     */
    private ArrayList<String> placementPositionList = new ArrayList<String> ();
    /**
     * Snapshots of the chosen location, made by verifyInformation just before the verification
     * call. The "ok" branch of the callback reads them back, so that reply must follow a
     * verifyInformation request.
     */
    private Country countryVerified;
    private State stateVerified;
    private City cityVerified;
    private County countyVerified;
    /**
     * Reused across successful verifications. Each put overwrites the value an earlier pass left
     * under the same key before the bundle is handed to callFragment.
     */
    private Bundle bundle = new Bundle();
    /**
     * Set while a verification request is outstanding and cleared at the end of
     * handleWebserviceCallBack. verifyInformation does nothing while it is true.
     */
    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");
        // Cached because onViewCreated, the menu callbacks and the web-service callback all read
        // localized texts through application.languageParser.
        application = (ZalteNoApplication) getActivity().getApplication();

        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called, so the Next action would not appear.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_public_registration,
                container, false);

        application.setCurrentViewFragment("Public Registration");

        ((LoginActivity) getActivity()).getSupportActionBar().show();
        ((LoginActivity) getActivity()).getSupportActionBar().setTitle(
                                            application.languageParser.getText(
                                                "M00046"));
        ((LoginActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((LoginActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(
                                            R.drawable.back);
        ((LoginActivity) getActivity()).invalidateOptionsMenu();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(tag, "onViewCreated()");
        // Resize mode shrinks the window when the soft keyboard opens instead of covering the
        // form. The labels that follow take localized texts, with an asterisk appended to the
        // required ones. The two password requirement texts get their %%min%% and %%max%%
        // placeholders replaced with 6 and 20.
        getActivity().getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ((TextView) view.findViewById(R.id.tv_full_name)).setText(
            application.languageParser.getText("M00127") + "*");
        ((TextView) view.findViewById(R.id.full_name)).setHint(
            application.languageParser.getText("M00127"));
        ((TextView) view.findViewById(R.id.tv_username)).setText(
            application.languageParser.getText("M00128") + "*");
        ((TextView) view.findViewById(R.id.username)).setHint(
            application.languageParser.getText("M00128"));
        ((TextView) view.findViewById(R.id.tv_password)).setText(
            application.languageParser.getText("M00129") + "*");
        ((TextView) view.findViewById(R.id.password)).setHint(
            application.languageParser.getText("M00129"));
        ((TextView) view.findViewById(
            R.id.tv_password_requirement)).setText(
                application.languageParser.getText("M00130").
                    replace("%%min%%", "6").replace("%%max%%", "20"));
        ((TextView) view.findViewById(
            R.id.tv_retype_password)).setText(
                application.languageParser.getText("M00131") + "*");
        ((TextView) view.findViewById(R.id.retype_password)).setHint(
            application.languageParser.getText("M00131"));
        ((TextView) view.findViewById(
            R.id.tv_transaction_password)).setText(
                application.languageParser.getText("M00132") + "*");
        ((TextView) view.findViewById(R.id.transaction_password)).setHint(
            application.languageParser.getText("M00132"));
        ((TextView) view.findViewById(
            R.id.tv_transaction_password_requirement)).setText(
                application.languageParser.getText("M00133").
                    replace("%%min%%", "6").replace("%%max%%", "20"));
        ((TextView) view.findViewById(
            R.id.tv_retype_transaction_password)).setText(
                application.languageParser.getText("M00134") + "*");
        ((TextView) view.findViewById(R.id.retype_transaction_password)).setHint(
            application.languageParser.getText("M00134"));
        ((TextView) view.findViewById(R.id.tv_nric)).setText(
            application.languageParser.getText("M00613") + "*");
        ((TextView) view.findViewById(R.id.nric)).setHint(
            application.languageParser.getText("M00613"));
        ((TextView) view.findViewById(R.id.tv_dob)).setText(
            application.languageParser.getText("M00135"));
        ((TextView) view.findViewById(R.id.dob)).setHint(
            application.languageParser.getText("M00135"));
        ((TextView) view.findViewById(R.id.tv_country)).setText(
            application.languageParser.getText("M00136") + "*");
        ((TextView) view.findViewById(R.id.tv_state)).setText(
            application.languageParser.getText("M00138"));
        ((TextView) view.findViewById(R.id.tv_city)).setText(
            application.languageParser.getText("M00139"));
        ((TextView) view.findViewById(R.id.tv_county)).setText(
            application.languageParser.getText("M00140"));
        ((TextView) view.findViewById(R.id.tv_address)).setText(
            application.languageParser.getText("M00300"));
        ((TextView) view.findViewById(R.id.address)).setHint(
            application.languageParser.getText("M00300"));
        ((TextView) view.findViewById(R.id.tv_postcode)).setText(
            application.languageParser.getText("M00141"));
        ((TextView) view.findViewById(R.id.postcode)).setHint(
            application.languageParser.getText("M00141"));
        ((TextView) view.findViewById(R.id.tv_mobile_number)).setText(
            application.languageParser.getText("M00142") + "*");
        ((TextView) view.findViewById(R.id.mobile_number)).setHint(
            application.languageParser.getText("M00142"));
        ((TextView) view.findViewById(R.id.tv_email_address)).setText(
            application.languageParser.getText("M00143") + "*");
        ((TextView) view.findViewById(R.id.email_address)).setHint(
            application.languageParser.getText("M00143"));
        ((TextView) view.findViewById(R.id.tv_sponsor_username)).setText(
            application.languageParser.getText("M00144") + "*");
        ((TextView) view.findViewById(R.id.sponsor_username)).setHint(
            application.languageParser.getText("M00144"));
        ((TextView) view.findViewById(R.id.tv_placement_username)).setText(
            application.languageParser.getText("M00145") + "*");
        ((TextView) view.findViewById(R.id.placement_username)).setHint(
            application.languageParser.getText("M00145"));
        ((TextView) view.findViewById(R.id.tv_placement_position)).setText(
            application.languageParser.getText("M00146") + "*");
        ((TextView) view.findViewById(R.id.tv_pincode)).setText(
            application.languageParser.getText("M00170") + "*");
        ((TextView) view.findViewById(R.id.pin_code)).setHint(
            application.languageParser.getText("M00170"));

        // Field references are kept so the listeners, verifyInformation and the verification
        // callback can read the inputs later.
        fullName = (EditText) view.findViewById(R.id.full_name);
        username = (EditText) view.findViewById(R.id.username);
        password = (EditText) view.findViewById(R.id.password);
        retypePassword = (EditText) view.findViewById(R.id.retype_password);
        transactionPassword = (EditText) view.findViewById(R.id.transaction_password);
        retypeTransactionPassword = (EditText) view.findViewById(
                                                  R.id.retype_transaction_password);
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
        stateLayout = (LinearLayout) view.findViewById(R.id.stateLayout);
        cityLayout = (LinearLayout) view.findViewById(R.id.cityLayout);
        countyLayout = (LinearLayout) view.findViewById(R.id.countyLayout);
        packageLayout = (LinearLayout) view.findViewById(R.id.package_layout);

        // The location rows stay hidden until a lookup reply holds at least one real entry. The
        // package row is only ever hidden by this class.
        stateLayout.setVisibility(View.GONE);
        cityLayout.setVisibility(View.GONE);
        countyLayout.setVisibility(View.GONE);
        packageLayout.setVisibility(View.GONE);

        // The isEmpty checks keep lists already filled when the view is rebuilt on the same
        // fragment instance, since the lists are fields that outlive the view. The country prompt
        // set here uses a different text key from the one getRegistrationData inserts.
        if (countryNameList.isEmpty()) {
            countryNameList.add(application.languageParser.getText("M00137"));
        }
        if (stateNameList.isEmpty()) {
            stateNameList.add(application.languageParser.getText("M00349"));
        }
        if (cityNameList.isEmpty()) {
            cityNameList.add(application.languageParser.getText("M00350"));
        }
        if (countyNameList.isEmpty()) {
            countyNameList.add(application.languageParser.getText("M00351"));
        }
        countryArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                                  countryNameList);
        countryArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        country.setAdapter(countryArrayAdapter);

        stateArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                                stateNameList);
        stateArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        state.setAdapter(stateArrayAdapter);

        cityArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                               cityNameList);
        cityArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        city.setAdapter(cityArrayAdapter);

        countyArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                                 countyNameList);
        countyArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        county.setAdapter(countyArrayAdapter);

        if (placementPositionList.isEmpty()) {
            placementPositionList.add(application.languageParser.getText("M00804"));
            placementPositionList.add(application.languageParser.getText("M00147"));
            placementPositionList.add(application.languageParser.getText("M00148"));
        }

        ArrayAdapter<String> placementPositionAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, placementPositionList);
        placementPositionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        placementPosition.setAdapter(placementPositionAdapter);

        // Requests the country list with no parameters. The getRegistrationData case of
        // handleWebserviceCallBack fills the spinner, and the end of that method dismisses the
        // loading dialog shown here.
        if (!isProcessing) {
            ((LoginActivity) getActivity()).displayLoadingDialog();
            isProcessing = true;

            String[] fields = {};
            String[] values = {};
            ((LoginActivity) getActivity()).callWebservice("getRegistrationData",
                fields, values, null);
        }
        isProcessing = false;

        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty field, the picker starts from the current date in the default time
                // zone.
                Calendar cal = Calendar.getInstance(TimeZone.getDefault());

                if (!dob.getText().toString().equals("")) {
                    // The field text is expected as day/month/year. The parts are read as year
                    // [2], month [1] and day [0], and the month is lowered by one because Calendar
                    // months start at 0. For example, "07/03/1990" sets 1990, 2, 7, which is 7
                    // March 1990.
                    String[] dobStr = dob.getText().toString().split("/");
                    cal.set(Integer.valueOf(dobStr[2]), Integer.valueOf(dobStr[1]) - 1,
                        Integer.valueOf(dobStr[0]));
                }
                // The click can arrive after the fragment is detached, so the activity is checked
                // before the picker is requested.
                if (getActivity() != null) {
                    ((LoginActivity) getActivity()).displayDatePickerDialog(cal);
                }
            }
        });

        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Position 0 is the prompt, so it triggers no lookup. Otherwise entry position - 1
                // supplies the ID; for example, position 3 sends the ID of countryList.get(2). The
                // reply is handled under getCountryState.
                if (position > 0 && getActivity() != null) {
                    String[] fields = {"countryID"};
                    String[] values = {String.valueOf(
                                           countryList.get(position - 1).getID())};
                    ((LoginActivity) getActivity()).callWebservice(
                        "getCountryState", fields, values, null);
                }

                // The lower levels are hidden and reset to their prompts on every country change,
                // including a change back to the prompt. Only the getCountryState reply reveals
                // the state row again, and only when the new list has a real entry.
                stateLayout.setVisibility(View.GONE);
                cityLayout.setVisibility(View.GONE);
                countyLayout.setVisibility(View.GONE);

                state.setSelection(0);
                city.setSelection(0);
                county.setSelection(0);

                if (position > 0) {
                    if (!countryList.get(position - 1).isReqState()) {
                        stateLayout.setVisibility(View.GONE);
                    }
                    if (!countryList.get(position - 1).isReqCity()) {
                        cityLayout.setVisibility(View.GONE);
                    }
                    if (!countryList.get(position - 1).isReqCounty()) {
                        countyLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same pattern one level down. A real state selection asks getStateCity for its cities,
        // and city and county are hidden and reset either way.
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                if (position > 0 && getActivity() != null) {
                    String[] fields = {"stateID"};
                    String[] values = {String.valueOf(
                                           stateList.get(position - 1).getID())};
                    ((LoginActivity) getActivity()).callWebservice(
                        "getStateCity", fields, values, null);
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

        // A real city selection asks getCityCounty for its counties. Only the county row is hidden
        // and reset here.
        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                if (position > 0 && getActivity() != null) {
                    String[] fields = {"cityID"};
                    String[] values = {String.valueOf(
                                           cityList.get(position - 1).getID())};
                    ((LoginActivity) getActivity()).callWebservice(
                        "getCityCounty", fields, values, null);
                }

                countyLayout.setVisibility(View.GONE);

                county.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Walks the whole view tree once, so taps outside the text fields dismiss the keyboard.
        setupUI(view);

        // Hides the keyboard and clears focus from whatever field took it while the form was being
        // built.
        hideSoftKeyboard();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");

        // Inflates the menu holding the Next item, whose title is then set from the language
        // texts.
        inflater.inflate(R.menu.fragment_public_registration, menu);

        MenuItem next = menu.findItem(R.id.next);

        next.setTitle(application.languageParser.getText("M00151"));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");

        // Stays true for Next, marking the event consumed. Other items, such as the home arrow,
        // get the superclass result.
        boolean result = true;

        switch (item.getItemId()) {

            case R.id.next: {
                // Runs validation and, if every check passes and a connection exists, sends the
                // verification request.
                verifyInformation();
                break;
            }

            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }

        return result;
    }

    /**
     * Recurses depth first through the tree. Every view that is not an EditText gets the
     * keyboard-hiding touch listener, ViewGroups included, and then each child of a ViewGroup is
     * visited in turn.
     */
    public void setupUI(View view) {
        // EditTexts are left out so that touching a field can still bring up the keyboard for it.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Returning false leaves the touch unconsumed, so spinners, buttons and
                    // scrolling still receive it after the keyboard is hidden.
                    return(false);
                }
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * Acts only when some view in the activity holds focus: it hides the keyboard through that
     * view's window token and then clears the focus. getActivity() is dereferenced without a
     * check, so this must run while the fragment is attached.
     */
    public void hideSoftKeyboard() {
        View view = getActivity().getCurrentFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)
                                                getActivity().getSystemService(
                                                    Activity.INPUT_METHOD_SERVICE);

        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        }
    }

    /**
     * Switches on the command name that was passed to callWebservice. Every command, matched or
     * not, ends by clearing isProcessing and dismissing the loading dialog if an activity is
     * attached.
     */
    public void handleWebserviceCallBack(String command, CurlResponse curlResponse,
                                         Bundle extras) {
        // Each list case reads a list from this map. The first element of that list is a map from
        // keys to entry maps, and each entry map is turned into one model object.
        @SuppressWarnings("unchecked")
        Map<String, Object> data = curlResponse.getData();

        switch(command) {
            case "getRegistrationData": {
                Log.d(tag, "getRegistrationData");
                // Both lists are cleared together and refilled in the same loop, which keeps
                // countryList.get(i) at spinner position i + 1.
                countryList.clear();
                countryNameList.clear();
                countryNameList.add(application.languageParser.getText("M00065"));

                // Only the first element of the country list is read, and its entries are added in
                // that map's key order. Countries are labelled with getDisplay, while the other
                // levels use getName.
                if (data.get("country") != null) {
                    @SuppressWarnings("unchecked")
                    Set<String> keys = ((Map<String, Object>)((ArrayList<Object>)
                                            data.get("country")).get(0)).keySet();

                    for (String key: keys) {
                        @SuppressWarnings("unchecked")
                        Country country = ProcessData.processCountryData((Map<String, Object>)
                                              ((Map<String, Object>) ((ArrayList<Object>)
                                                  data.get("country")).get(0)).get(key));

                        countryList.add(country);
                        countryNameList.add(country.getDisplay());
                    }
                }

                // The adapter reads countryNameList directly, so notifying it is enough to redraw
                // the spinner with the new entries.
                countryArrayAdapter.notifyDataSetChanged();

                // Focus moves to the first field and the keyboard is then hidden, leaving the form
                // ready without the keyboard covering it.
                fullName.requestFocus();
                hideSoftKeyboard();
                break;
            }
            // Rebuilds the state list for the country just chosen, always starting again from the
            // prompt.
            case "getCountryState": {
                Log.d(tag, "getCountryState");
                stateList.clear();
                stateNameList.clear();
                stateNameList.add(application.languageParser.getText("M00349"));

                // A missing key and an empty string in place of a list are both treated as no
                // states, leaving only the prompt.
                if (data.get("state") != null &&
                    !data.get("state").toString().equals("")) {
                    @SuppressWarnings("unchecked")
                    Set<String> keys = ((Map<String, Object>) ((ArrayList<Object>)
                                            data.get("state")).get(0)).keySet();

                    for (String key: keys) {
                        @SuppressWarnings("unchecked")
                        State state = ProcessData.processStateData((Map<String, Object>)
                                          ((Map<String, Object>) ((ArrayList<Object>)
                                              data.get("state")).get(0)).get(key));

                        stateList.add(state);
                        stateNameList.add(state.getName());
                    }
                }

                stateArrayAdapter.notifyDataSetChanged();

                // A size above one means at least one real state beyond the prompt. Otherwise the
                // row stays hidden, as the country listener left it.
                if (stateNameList.size() > 1) {
                    stateLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Same rebuild for the cities of the chosen state. The city row is shown only when at
            // least one city came back.
            case "getStateCity": {
                Log.d(tag, "getStateCity");
                cityList.clear();
                cityNameList.clear();
                cityNameList.add(application.languageParser.getText("M00350"));

                if (data.get("city") != null &&
                    !data.get("city").toString().equals("")) {
                    @SuppressWarnings("unchecked")
                    Set<String> keys = ((Map<String, Object>)((ArrayList<Object>)
                                            data.get("city")).get(0)).keySet();

                    for (String key: keys) {
                        @SuppressWarnings("unchecked")
                        City city = ProcessData.processCityData((Map<String, Object>)
                                        ((Map<String, Object>)((ArrayList<Object>)
                                            data.get("city")).get(0)).get(key));

                        cityList.add(city);
                        cityNameList.add(city.getName());
                    }
                }

                cityArrayAdapter.notifyDataSetChanged();

                if (cityNameList.size() > 1) {
                    cityLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Same rebuild for the counties of the chosen city. The county row is shown only when
            // at least one county came back.
            case "getCityCounty": {
                Log.d(tag, "getCityCounty");
                countyList.clear();
                countyNameList.clear();
                countyNameList.add(application.languageParser.getText("M00351"));

                if (data.get("county") != null &&
                    !data.get("county").toString().equals("")) {
                    @SuppressWarnings("unchecked")
                    Set<String> keys = ((Map<String, Object>)((ArrayList<Object>)
                                            data.get("county")).get(0)).keySet();

                    for (String key: keys) {
                        @SuppressWarnings("unchecked")
                        County county = ProcessData.processCountyData((Map<String, Object>)
                                            ((Map<String, Object>)((ArrayList<Object>)
                                                data.get("county")).get(0)).get(key));

                        countyList.add(county);
                        countyNameList.add(county.getName());
                    }
                }

                countyArrayAdapter.notifyDataSetChanged();

                if (countyNameList.size() > 1) {
                    countyLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case "memberRegistrationVerification": {
                Log.d(tag, "memberRegistrationVerification");
                // Any status other than "ok" leaves the form as it is, and only the loading dialog
                // is dismissed below.
                if (curlResponse.getStatus().equals("ok")) {
                    // The bundle carries three things to the next screen: the form as typed, the
                    // verified location snapshot, and values taken from the reply.
                    bundle.putString("activityName", "Public Registration");
                    bundle.putString("fullname", fullName.getText().toString());
                    bundle.putString("username", username.getText().toString());
                    bundle.putString("password", password.getText().toString());
                    bundle.putString("confirmPassword", retypePassword.getText().toString());
                    bundle.putString("transactionPassword",
                        transactionPassword.getText().toString());
                    bundle.putString("confirmTransactionPassword",
                        retypeTransactionPassword.getText().toString());
                    bundle.putString("nric", nric.getText().toString());
                    bundle.putString("dateOfBirth", dob.getText().toString());
                    // These objects were filled by verifyInformation before the request. The
                    // country goes in whole as a Serializable, while the other levels go in as ID
                    // and name.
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
                    // The request sent the selected position index, but the bundle stores the
                    // selected label text.
                    bundle.putString("placementPosition",
                        placementPosition.getSelectedItem().toString());
                    bundle.putString("registerMethod", "pin");
                    bundle.putString("pinCode", pinCode.getText().toString());
                    // String.valueOf turns a reply value missing from the map into the text "null"
                    // rather than throwing.
                    bundle.putString("notificationCount", String.valueOf(
                            data.get("notificationCount")));
                    bundle.putString("sponsorMemberID", String.valueOf(data.get("sponsorMemberID")));
                    bundle.putString("sponsorName", String.valueOf(data.get("sponsorName")));
                    bundle.putString("placementMemberID", String.valueOf(
                            data.get("placementMemberID")));
                    bundle.putString("placementName", String.valueOf(data.get("placementName")));
                    bundle.putString("package", String.valueOf(data.get("package")));
                    // The reply's bonusAmount is stored under the key bonusValue.
                    bundle.putString("bonusValue", String.valueOf(data.get("bonusAmount")));

                    ((LoginActivity) getActivity()).callFragment(
                        "Public Registration Verification",
                        bundle);
                }
                break;
            }
        }

        // Reached for every command, so a reply of any kind allows the next verification request.
        isProcessing = false;

        // getActivity() returns null once the fragment is detached, so the dialog is dismissed
        // only while attached.
        if (getActivity() != null) {
            ((LoginActivity) getActivity()).dismissLoadingDialog();
        }
    }

    /**
     * Sets the date text. Null becomes an empty string, which both the date click handler and
     * verifyInformation read as no date chosen.
     */
    public void updateDateOfBirth(String dateOfBirth) {
        if (dateOfBirth == null) {
            dateOfBirth = "";
        }

        dob.setText(dateOfBirth);
    }

    /**
     * Checks the required inputs in a fixed order and shows the message for the first one that
     * fails, sending nothing in that case. When every check passes and a connection exists, it
     * snapshots the selected location, builds the request and sets isProcessing until the callback
     * clears it.
     */
    public void verifyInformation() {
        hideSoftKeyboard();

        // While a request is in flight this call does nothing, so repeated taps on Next send only
        // one request.
        if (!isProcessing) {
            // Text fields count as empty after trimming, so spaces alone fail. The spinners fail
            // while they sit on their prompt at position 0.
            if (fullName.getText().toString().trim().equals("")) {
                if (getActivity() != null) {
                    ((LoginActivity) getActivity()).displayCommonDialog(null,
                        application.languageParser.getText("E00059"), null);
                }
            } else if (username.getText().toString().trim().equals("")) {
                if (getActivity() != null) {
                    ((LoginActivity) getActivity()).displayCommonDialog(null,
                        application.languageParser.getText("E00163"), null);
                }
            } else if (password.getText().toString().trim().equals("")) {
                if (getActivity() != null) {
                    ((LoginActivity) getActivity()).displayCommonDialog(null,
                        application.languageParser.getText("E00095"), null);
                }
            } else if (retypePassword.getText().toString().trim().equals("")) {
                if (getActivity() != null) {
                    ((LoginActivity) getActivity()).displayCommonDialog(null,
                        application.languageParser.getText("E00004"), null);
                }
            } else if (transactionPassword.getText().toString().trim().equals("")) {
                if (getActivity() != null) {
                    ((LoginActivity) getActivity()).displayCommonDialog(null,
                        application.languageParser.getText("E00005"), null);
                }
            } else if (retypeTransactionPassword.getText().toString().trim().
                equals("")) {
                if (getActivity() != null) {
                    ((LoginActivity) getActivity()).displayCommonDialog(null,
                        application.languageParser.getText("E00006"), null);
                }
            } else if (country.getSelectedItemPosition() == 0) {
                if (getActivity() != null) {
                    ((LoginActivity) getActivity()).displayCommonDialog(null,
                        application.languageParser.getText("E00007"), null);
                }
            } else if (sponsorUsername.getText().toString().trim().equals("")) {
                if (getActivity() != null) {
                    ((LoginActivity) getActivity()).displayCommonDialog(null,
                        application.languageParser.getText("E00008"), null);
                }
            } else if (placementUsername.getText().toString().trim().equals("")) {
                if (getActivity() != null) {
                    ((LoginActivity) getActivity()).displayCommonDialog(null,
                        application.languageParser.getText("E00009"), null);
                }
            } else if (placementPosition.getSelectedItemPosition() == 0) {
                if (getActivity() != null) {
                    ((LoginActivity) getActivity()).displayCommonDialog(null,
                        application.languageParser.getText("E00016"), null);
                }
            } else if (pinCode.getText().toString().trim().equals("")) {
                if (getActivity() != null) {
                    ((LoginActivity) getActivity()).displayCommonDialog(null,
                        application.languageParser.getText("E00010"), null);
                }
            } else {
                // Without a connection, only the E00093 message is shown and isProcessing stays
                // false, so Next can be tried again.
                if (networkConnection.checkConnection()) {
                    if (getActivity() != null) {
                        ((LoginActivity) getActivity()).displayLoadingDialog();
                        // Set before the request so that a second Next does nothing until
                        // handleWebserviceCallBack clears the flag.
                        isProcessing = true;

                        // Fresh objects are made each time. A level left on its prompt keeps the
                        // defaults of a new instance rather than values from an earlier
                        // submission.
                        countryVerified = new Country();
                        stateVerified = new State();
                        cityVerified = new City();
                        countyVerified = new County();

                        String dateOfBirth = "";

                        // Converts day/month/year text to year-month-day; for example,
                        // "07/03/1990" becomes "1990-03-07". An empty field sends an empty string.
                        if (!dob.getText().toString().equals("")) {
                            String[] dobStr = dob.getText().toString().split("/");
                            dateOfBirth = dobStr[2] + "-" + dobStr[1] + "-" + dobStr[0];
                        }

                        // Each level copies its name and ID from entry position - 1 of its list.
                        // The country also copies its display label, which the callback passes on
                        // in the bundle.
                        if (country.getSelectedItemPosition() != 0) {
                            countryVerified.setName(
                                countryList.get(country.getSelectedItemPosition() - 1).getName());
                            countryVerified.setDisplay(
                                countryList.get(country.getSelectedItemPosition() - 1).getDisplay());
                            countryVerified.setID(
                                countryList.get(country.getSelectedItemPosition() - 1).getID());
                        }
                        if (state.getSelectedItemPosition() != 0) {
                            stateVerified.setName(
                                stateList.get(state.getSelectedItemPosition() - 1).getName());
                            stateVerified.setID(
                                stateList.get(state.getSelectedItemPosition() - 1).getID());
                        }
                        if (city.getSelectedItemPosition() != 0) {
                            cityVerified.setName(
                                cityList.get(city.getSelectedItemPosition() - 1).getName());
                            cityVerified.setID(
                                cityList.get(city.getSelectedItemPosition() - 1).getID());
                        }
                        if (county.getSelectedItemPosition() != 0) {
                            countyVerified.setName(
                                countyList.get(county.getSelectedItemPosition() - 1).getName());
                            countyVerified.setID(
                                countyList.get(county.getSelectedItemPosition() - 1).getID());
                        }

                        // fields and values pair up by index, 25 entries each. An entry added to
                        // one array must go at the same index in the other.
                        String[] fields = {"fullname", "username", "password",
                                           "confirmPassword", "transactionPassword",
                                           "confirmTransactionPassword", "nric", "dateOfBirth",
                                           "countryID", "country", "stateID", "state",
                                           "cityID", "city", "countyID", "county",
                                           "address", "postcode", "phone", "email",
                                           "sponsorUsername", "placementUsername",
                                           "placementPosition", "registerMethod", "pinCode"
                                          };
                        // placementPosition sends the selected index, which is 1 or 2 after
                        // validation. registerMethod is always "pin".
                        String[] values = {fullName.getText().toString(),
                                           username.getText().toString(),
                                           password.getText().toString(),
                                           retypePassword.getText().toString(),
                                           transactionPassword.getText().toString(),
                                           retypeTransactionPassword.getText().toString(),
                                           nric.getText().toString(),
                                           dateOfBirth,
                                           String.valueOf(countryVerified.getID()),
                                           countryVerified.getName(),
                                           String.valueOf(stateVerified.getID()),
                                           stateVerified.getName(),
                                           String.valueOf(cityVerified.getID()),
                                           cityVerified.getName(),
                                           String.valueOf(countyVerified.getID()),
                                           countyVerified.getName(),
                                           address.getText().toString(),
                                           postcode.getText().toString(),
                                           mobileNumber.getText().toString(),
                                           emailAddress.getText().toString(),
                                           sponsorUsername.getText().toString(),
                                           placementUsername.getText().toString(),
                                           String.valueOf(placementPosition.
                                               getSelectedItemPosition()), "pin",
                                           pinCode.getText().toString()
                                          };
                        ((LoginActivity) getActivity()).
                              callWebservice("memberRegistrationVerification",
                              fields, values, null);
                    }
                } else {
                    if (getActivity() != null) {
                        ((LoginActivity) getActivity()).displayCommonDialog(null,
                            application.languageParser.getText("E00093"), null);
                    }
                }
            }
        }
    }
}
