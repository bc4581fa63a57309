/*
 * Runs a member registration form: it fills a country, state, city and county cascade from web
 * service lookups, checks the inputs, and sends them for server verification before opening the
 * next registration screen. Requests go out through MainActivity.callWebservice, and replies come
 * back into handleWebserviceCallBack under the same command name, which updates the matching lists
 * or continues the flow. The fragment's argument bundle serves as shared state: it carries a
 * preset sponsor, upline and position in, the package list out to package selection, and every
 * verified form value on to the payment or verification screen. Spinner lists always keep a
 * placeholder at index 0, so spinner position p maps to entity index p - 1. The isProcessing flag
 * blocks a second register call while a request is pending, and is cleared by every reply.
 */
package com.zalteno.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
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

public class DiagramRegistrationFragment extends Fragment {

    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private String tag = getClass().getSimpleName();

    private ZalteNoApplication application;
    /**
     * Used only by register(), which checks the connection before sending the verification
     * request.
     */
    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    /**
     * Entity lists filled from web service replies; each one lines up with its name list, with
     * entity i shown at spinner position i + 1.
     */
    private ArrayList<Country> countryList = new ArrayList<>();
    private ArrayList<State> stateList = new ArrayList<>();
    private ArrayList<City> cityList = new ArrayList<>();
    private ArrayList<County> countyList = new ArrayList<>();
    private ArrayList<PackageDB> packageList = new ArrayList<>();

    /**
     * Backing lists of the spinner adapters. They are cleared and refilled in place and then
     * notifyDataSetChanged is called, so each adapter can stay bound to the same list object.
     */
    private ArrayList<String> stateNameList = new ArrayList<>();
    private ArrayList<String> cityNameList = new ArrayList<>();
    private ArrayList<String> countyNameList = new ArrayList<>();
    private ArrayList<String> countryNameList = new ArrayList<>();

    /**
     * Fixed options: index 0 is the placeholder and indexes 1 and 2 are the positions that a
     * preset "left" or "right" value selects. register() sends the selected index, not the text.
     */
    private ArrayList<String> placementPositionList = new ArrayList<>();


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
    private TextView packageSelection;
    private LinearLayout packageSelectionLayout;

    private LinearLayout stateLayout;
    private LinearLayout cityLayout;
    private LinearLayout countyLayout;

    private String webservicesAPI;
    private ArrayAdapter<String> countryArrayAdapter;
    private ArrayAdapter<String> stateArrayAdapter;
    private ArrayAdapter<String> cityArrayAdapter;
    private ArrayAdapter<String> countyArrayAdapter;

    /**
     * Copies of the chosen location entities, built in register() just before the request. The
     * verification reply reads them, so that reply relies on register() having run first.
     */
    private Country countryVerified;
    private State stateVerified;
    private City cityVerified;
    private County countyVerified;

    /**
     * Replaced by getArguments() in onViewCreated, so everything written later (package list, form
     * values) goes into the fragment's own argument bundle and travels to the next screen.
     */
    private Bundle bundle = new Bundle();

    /**
     * Package chosen on the package selection screen, set through updatePackage. Its ID is sent as
     * packageID, and it is forwarded in the bundle.
     */
    private PackageDB packageObj;
    private String pinCodeValue;
    private LinearLayout pincodeLayout;

    /**
     * Either "package" or "pin", set by register(). The verification reply uses it to pick the
     * next fragment and to decide whether to overwrite the bundle's "package" entry.
     */
    private String registerMethod;

    /**
     * True from the moment a request goes out until handleWebserviceCallBack finishes, which stops
     * register() from sending twice.
     */
    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;

    /**
     * Inflates the layout and sets up the shared toolbar. Finding views and wiring them up happen
     * later, in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");

        // Provides languageParser, which supplies every label, hint and error text on this screen
        // by key.
        application = (ZalteNoApplication) getActivity().getApplication();


        // Without this call, onCreateOptionsMenu is never invoked and the Next item that triggers
        // register() would not appear.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_public_registration, container, false);

        // Uses the same label that the package selection click later stores as "prevFragment".
        application.setCurrentViewFragment("Diagram Registration");
        // Show the toolbar and change its title
        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00046"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE); //Set the logo invisible

        // Show the previous page arrow on the action bar
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        // The view is returned bare; onViewCreated fills in its texts and listeners.
        return view;
    }

    /**
     * Binds views, restores the lists and selections kept in fields, applies presets from the
     * arguments, wires the listeners, and requests the initial country and package data.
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
        ((TextView) view.findViewById(R.id.tv_pincode)).setText(application.languageParser.getText("M00170") + "*");
        ((TextView) view.findViewById(R.id.pin_code)).setHint(application.languageParser.getText("M00170"));

        // Form views are looked up again on every view creation, because the fields outlive the
        // view when the fragment is re-shown.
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


        // Containers for the optional location levels. They stay hidden until a lookup returns at
        // least one entry.
        stateLayout = (LinearLayout) view.findViewById(R.id.stateLayout);
        cityLayout = (LinearLayout) view.findViewById(R.id.cityLayout);
        countyLayout = (LinearLayout) view.findViewById(R.id.countyLayout);

        packageSelectionLayout = (LinearLayout) view.findViewById(R.id.package_selection_layout);
        // From here on, bundle is the arguments object itself, so the puts made by the click
        // handlers and callbacks modify it directly.
        bundle = getArguments();

        // Lower levels start hidden even when their lists still hold entries from an earlier view.
        // The country spinner's selection callback resets them again in any case.
        stateLayout.setVisibility(View.GONE);
        cityLayout.setVisibility(View.GONE);
        countyLayout.setVisibility(View.GONE);

        // The placeholder is added only when a list is empty. Because these lists are fields, a
        // re-created view keeps the entries loaded before, and the placeholder is not duplicated.
        if (countryNameList.isEmpty()) {
            countryNameList.add(application.languageParser.getText("M00065"));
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

        // Non-null when a package was chosen through updatePackage before this view was built. The
        // work is posted to a later main-thread message, so it runs after the rest of this setup.
        // The pin is cleared first: clearing does not trigger the watcher's reset, and the label
        // then shows the package, which leaves the pin and the package mutually exclusive.
        if(packageObj!=null){
            Handler h = new Handler();
            h.post(new Runnable() {
                @Override
                public void run() {
                    pinCode.setText("");
                    packageSelection.setText(packageObj.getDisplay());
                }
            });
        }

        // Each adapter wraps the name list field itself, so later notifyDataSetChanged calls show
        // the refilled entries.
        countryArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, countryNameList);
        countryArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        country.setAdapter(countryArrayAdapter);


        stateArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, stateNameList);
        stateArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        state.setAdapter(stateArrayAdapter);

        cityArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, cityNameList);
        cityArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        city.setAdapter(cityArrayAdapter);

        countyArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, countyNameList);
        countyArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        county.setAdapter(countyArrayAdapter);

        // Each choice asks for the level below (position p is list entry p - 1) and hides and
        // resets the levels below until their lookup returns entries.
        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so choosing it (including the spinner's first
                // selection callback at layout time) sends no request but still resets the levels
                // below. The getActivity check skips the request if the fragment is no longer
                // attached.
                if (position > 0 && getActivity() != null) {
                    String[] fields = new String[]{"countryID"};
                    String[] values = new String[]{String.valueOf(countryList.get(position - 1).getID())};
                    ((MainActivity) getActivity()).callWebservice("getCountryState", fields, values, null);
                }
                stateLayout.setVisibility(View.GONE);
                cityLayout.setVisibility(View.GONE);
                countyLayout.setVisibility(View.GONE);
                // Putting lower spinners back to position 0 makes register() treat those levels as
                // unchosen. Until a new lookup replies, their lists still hold the previous
                // parent's entries, which is why the lists stay hidden.
                state.setSelection(0);
                city.setSelection(0);
                county.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Same pattern one level down: a real state triggers a city lookup, and city and county
        // are hidden and reset.
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0 && getActivity() != null) {
                    String[] fields = new String[]{"stateID"};
                    String[] values = new String[]{String.valueOf(stateList.get(position - 1).getID())};
                    ((MainActivity) getActivity()).callWebservice("getStateCity", fields, values, null);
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

        // The lowest request level: a real city asks for counties, and only the county level is
        // reset.
        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0 && getActivity() != null) {
                    String[] fields = new String[]{"cityID"};
                    String[] values = new String[]{String.valueOf(cityList.get(position - 1).getID())};
                    ((MainActivity) getActivity()).callWebservice("getCityCounty", fields, values, null);
                }
                countyLayout.setVisibility(View.GONE);
                county.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Filled once per fragment instance; re-created views reuse the same three entries.
        if (placementPositionList.isEmpty()) {
            placementPositionList.add(application.languageParser.getText("M00804"));
            placementPositionList.add(application.languageParser.getText("M00147"));
            placementPositionList.add(application.languageParser.getText("M00148"));
        }

        ArrayAdapter<String> placementPositionAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, placementPositionList);
        placementPositionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        placementPosition.setAdapter(placementPositionAdapter);

        // A non-empty sponsor passed in the arguments is shown and locked, so the value from the
        // calling screen cannot be edited.
        if (!bundle.getString("sponsorUsername", "").equals("") && bundle.getString("sponsorUsername") != null) {
            sponsorUsername.setEnabled(false);
            sponsorUsername.setText(bundle.getString("sponsorUsername"));
        }

        // "left" selects position 1 and "right" selects position 2. Any non-empty value disables
        // the spinner. A value other than those two leaves it at position 0, which register()
        // rejects with E00016.
        if (!bundle.getString("developmentPosition", "").equals("") && bundle.getString("developmentPosition") != null) {
            placementPosition.setEnabled(false);
            if (bundle.getString("developmentPosition").equals("left")) {
                placementPosition.setSelection(1);
            } else if (bundle.getString("developmentPosition").equals("right")) {
                placementPosition.setSelection(2);
            }
        }

        // A preset upline fills in and locks the placement username the same way the sponsor is
        // handled.
        if (!bundle.getString("uplineUsername", "").equals("") && bundle.getString("uplineUsername") != null) {
            placementUsername.setEnabled(false);
            placementUsername.setText(bundle.getString("uplineUsername"));
        }

        // Loads the country list and the package list. The request carries no fields, and its
        // reply clears isProcessing.
        isProcessing = false;
        if (!isProcessing) {
            ((MainActivity) getActivity()).displayLoadingDialog();

            isProcessing = true;

            String[] fields = {};
            String[] values = {};
            ((MainActivity) getActivity()).callWebservice("getRegistrationData", fields, values, null);
        }

        // The date field is read and written as day/month/year. For example, "05/03/1990" sets the
        // calendar to 1990, month index 2, day 5, because Calendar months are zero-based. An empty
        // field opens the picker at the current date.
        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance(TimeZone.getDefault());

                if (!dob.getText().toString().equals("")) {
                    String[] dobStr = dob.getText().toString().split("/");
                    cal.set(Integer.valueOf(dobStr[2]), Integer.valueOf(dobStr[1]) - 1, Integer.valueOf(dobStr[0]));
                }

                if (getActivity() != null) {
                    ((MainActivity) getActivity()).displayDatePickerDialog(cal);
                }
            }
        });



        // Typing any pin puts the package label back to its placeholder text, so register() sees a
        // pin and no package. packageObj itself is not cleared, so its ID is still sent as
        // packageID.
        pinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0){
                    packageSelection.setText(application.languageParser.getText("M00431"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });



        // Hands the loaded package list to the package selection screen through the argument
        // bundle. "prevFragment" names this screen for that side.
        packageSelectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    bundle.putSerializable("packageList", packageList);
                    bundle.putString("prevFragment", "Diagram Registration");
                    ((MainActivity) getActivity()).callFragment("Package Selection", bundle);
                }
            }
        });


        // Installs keyboard hiding on every non-EditText view in the tree before the first focus
        // change below.
        setupUI(view);

        // Focus is placed on the first field and the keyboard is closed at once, so the form opens
        // without the keyboard covering it.
        fullName.requestFocus();
        hideSoftKeyboard();

        ((MainActivity) getActivity()).dismissLoadingDialog();
    }

    /**
     * Inflates the menu that holds the Next item and gives it its localized title.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");

        inflater.inflate(R.menu.fragment_diagram_registration, menu);
        MenuItem next = menu.findItem(R.id.next);
        next.setTitle(application.languageParser.getText("M00151"));
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Next starts register() and consumes the event. Other items, such as the home arrow shown in
     * onCreateView, go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");

        boolean retValue;

        switch (item.getItemId()) {
            case R.id.next:
                register();

                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    /**
     * Walks the view tree depth-first. Each non-EditText view gets a touch listener that hides the
     * keyboard and returns false, so the touch still reaches the view's normal handling. EditTexts
     * are excluded so that tapping a field can still open the keyboard.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    return false;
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
     * With a focused view, hides the keyboard and drops focus. With none, hides the keyboard using
     * the window's token.
     */
    public void hideSoftKeyboard() {
        View view = getActivity().getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (view != null) {
            // HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        } else {
            // Falls back to the decor view's window token so the call still names this window when
            // no view has focus.
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Each list in a reply sits under its key as an ArrayList whose first element is a map from
     * entry keys to entity maps. Entries are added in that map's key order. For example, a
     * "country" value of [{k1: {...}, k2: {...}}] gives countryList [c1, c2] and countryNameList
     * [placeholder, c1, c2].
     */
    @SuppressWarnings("unchecked")
    public void handleWebserviceCallBack(String command, CurlResponse curlResponse, Bundle extras) {
        Map<String, Object> data = curlResponse.getData();
        String key;

        switch (command) {
            case "getRegistrationData":
                Log.d(tag, "getRegistrationData");

                // The countries are rebuilt from scratch, so a repeated initial load replaces the
                // old entries instead of appending to them.
                countryList.clear();
                countryNameList.clear();
                countryNameList.add(application.languageParser.getText("M00065"));
                if (data.get("country") != null) {
                    for (Object obj : ((Map<String, Object>) ((ArrayList<Object>) data.get("country")).get(0)).keySet()) {
                        key = (String) obj;

                        Country country = ProcessData.processCountryData(((Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) data.get("country")).get(0)).get(key)));

                        countryList.add(country);

                        countryNameList.add(country.getDisplay());
                    }
                }
                // The country spinner shows the country display text, while the lower levels show
                // names.
                countryArrayAdapter.notifyDataSetChanged();

                // Packages have no spinner here; they are only stored for the package selection
                // screen.
                packageList.clear();
                if (data.get("package") != null) {
                    for (Object obj : ((Map<String, Object>) ((ArrayList<Object>) data.get("package")).get(0)).keySet()) {
                        key = (String) obj;

                        PackageDB packageDB = ProcessData.processPackageData(((Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) data.get("package")).get(0)).get(key)));

                        packageList.add(packageDB);
                    }
                }

                // Runs again after the data arrives, so the focus and keyboard state from
                // onViewCreated are restored.
                fullName.requestFocus();
                hideSoftKeyboard();

                ((MainActivity) getActivity()).dismissLoadingDialog();

                break;
            // Besides null, a value whose text is empty means there are no states, so only the
            // placeholder is kept.
            case "getCountryState":
                Log.d(tag, "getCountryState");

                stateList.clear();
                stateNameList.clear();
                stateNameList.add(application.languageParser.getText("M00349"));

                if (data.get("state") != null && !data.get("state").toString().equals("")) {
                    for (Object obj : ((Map<String, Object>) ((ArrayList<Object>) data.get("state")).get(0)).keySet()) {
                        key = (String) obj;

                        State state = ProcessData.processStateData(((Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) data.get("state")).get(0)).get(key)));

                        stateList.add(state);

                        stateNameList.add(state.getName());
                    }
                }

                stateArrayAdapter.notifyDataSetChanged();

                // More than one entry means at least one real state, so a country without states
                // keeps the state level hidden.
                if (stateNameList.size() > 1) {
                    stateLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Fills cities the same way. It relies on the state listener having hidden the city
            // and county levels before the request.
            case "getStateCity":
                Log.d(tag, "getStateCity");

                cityList.clear();
                cityNameList.clear();
                cityNameList.add(application.languageParser.getText("M00350"));
                if (data.get("city") != null && !data.get("city").toString().equals("")) {
                    for (Object obj : ((Map<String, Object>) ((ArrayList<Object>) data.get("city")).get(0)).keySet()) {
                        key = (String) obj;

                        City city = ProcessData.processCityData(((Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) data.get("city")).get(0)).get(key)));

                        cityList.add(city);

                        cityNameList.add(city.getName());
                    }
                }
                cityArrayAdapter.notifyDataSetChanged();

                if (cityNameList.size() > 1) {
                    cityLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Fills counties. This is the last level, so no further request follows a county
            // choice.
            case "getCityCounty":
                Log.d(tag, "getCityCounty");

                countyList.clear();
                countyNameList.clear();
                countyNameList.add(application.languageParser.getText("M00351"));
                if (data.get("county") != null && !data.get("county").toString().equals("")) {
                    for (Object obj : ((Map<String, Object>) ((ArrayList<Object>) data.get("county")).get(0)).keySet()) {
                        key = (String) obj;

                        County county = ProcessData.processCountyData(((Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) data.get("county")).get(0)).get(key)));

                        countyList.add(county);

                        countyNameList.add(county.getName());
                    }
                }
                countyArrayAdapter.notifyDataSetChanged();

                if (countyNameList.size() > 1) {
                    countyLayout.setVisibility(View.VISIBLE);
                }
                break;
            // The pin and package verification commands share one handler. A status other than
            // "ok" only falls through to the flag reset at the end.
            case "memberRegistrationVerification":
            case "memberRegistrationMemberVerification":
                Log.d(tag, "memberRegistrationMemberVerification");

                // On success, every form value goes into the shared bundle under the key names the
                // next screen reads.
                if (curlResponse.getStatus().equals("ok")) {
                    bundle.putString("activityName", "Diagram Registration");
                    bundle.putString("fullname", fullName.getText().toString());
                    bundle.putString("username", username.getText().toString());
                    bundle.putString("password", password.getText().toString());
                    bundle.putString("confirmPassword", retypePassword.getText().toString());
                    bundle.putString("transactionPassword", transactionPassword.getText().toString());
                    bundle.putString("confirmTransactionPassword", retypeTransactionPassword.getText().toString());
                    bundle.putString("nric", nric.getText().toString());
                    bundle.putString("dateOfBirth", dob.getText().toString());
                    // countryVerified and the other location copies were built by register() for
                    // this request. Levels left at the placeholder keep their default ID and name.
                    bundle.putLong("countryID", countryVerified.getID());


                    // The country is stored whole as a Serializable; the other levels are split
                    // into separate ID and name entries.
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
                    // Here the position is stored as the item text, while the request sent its
                    // index.
                    bundle.putString("placementPosition", String.valueOf(placementPosition.getSelectedItem()));
                    bundle.putString("registerMethod", registerMethod);
                    bundle.putSerializable("package", packageObj);
                    bundle.putString("pinCode", pinCode.getText().toString());

                    // String.valueOf turns a missing key into the text "null" rather than leaving
                    // the entry out.
                    bundle.putString("notificationCount", String.valueOf(data.get("notificationCount")));
                    bundle.putString("sponsorMemberID", String.valueOf(data.get("sponsorMemberID")));
                    bundle.putString("sponsorName", String.valueOf(data.get("sponsorName")));
                    bundle.putString("placementMemberID", String.valueOf(data.get("placementMemberID")));
                    bundle.putString("placementName", String.valueOf(data.get("placementName")));
                    //use only in pin
                    if (registerMethod.equals("pin")) {
                        // For pin registration, this replaces the PackageDB stored under "package"
                        // above with the server's package text, or "-" when the reply has none.
                        bundle.putString("package", String.valueOf(data.get("package") != null ? data.get("package") : "-"));
                    }

                    bundle.putString("bonusValue", String.valueOf(data.get("bonusAmount")));

                    // Credit wallets come in the same list-of-one-map shape as the location lists.
                    // An absent or empty value gives an empty list, which is still stored.
                    ArrayList<Wallet> creditList = new ArrayList<>();

                    if (data.get("credit") != null && !data.get("credit").toString().equals("")) {
                        for (Object obj : ((Map<String, Object>) ((ArrayList<Object>) data.get("credit")).get(0)).keySet()) {
                            key = (String) obj;

                            Wallet wallet = ProcessData.processWalletData(((Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) data.get("credit")).get(0)).get(key)));

                            creditList.add(wallet);
                        }
                    }
                    // The next screen follows registerMethod: "package" opens Registration Payment
                    // and "pin" opens Public Registration Verification.
                    bundle.putSerializable("creditWallet", creditList);


                    if (registerMethod.equals("package")) {
                        ((MainActivity) getActivity()).callFragment("Registration Payment", bundle);
                    } else if (registerMethod.equals("pin")) {
                        ((MainActivity) getActivity()).callFragment("Public Registration Verification", bundle);
                    }
                }
                break;
            default:
                break;
        }
        // Runs for every command, including unknown ones, so any reply unblocks register() and
        // closes the loading dialog.
        isProcessing = false;
        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
    }

    /**
     * Only stores the package. The label is updated on the next onViewCreated through the posted
     * runnable.
     */
    public void updatePackage(Bundle bundle) {
        packageObj = (PackageDB) bundle.getSerializable("package");
    }

    /**
     * Null becomes empty text, which register() and the date click handler treat as having no
     * date.
     */
    public void updateDateOfBirth(String selectedDateOfBirth) {
        if (selectedDateOfBirth == null) {
            selectedDateOfBirth = "";
        }

        dob.setText(selectedDateOfBirth);
    }

    /**
     * Checks the required fields in a fixed order and shows the error for the first one that
     * fails. Date of birth, address, postcode and the lower location levels are optional. Only
     * when every check passes, and no request is pending, is a verification request sent.
     */
    public void register() {
        hideSoftKeyboard();


        if (!isProcessing) {
            // Text-field checks trim, so input made only of spaces counts as empty.
            if (fullName.getText().toString().trim().equals("")) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00059"), null);
                }
            } else if (username.getText().toString().trim().equals("")) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00163"), null);
                }
            } else if (password.getText().toString().trim().equals("")) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00095"), null);
                }
            } else if (retypePassword.getText().toString().trim().equals("")) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00004"), null);
                }
            } else if (transactionPassword.getText().toString().trim().equals("")) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00005"), null);
                }
            } else if (retypeTransactionPassword.getText().toString().trim().equals("")) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00006"), null);
                }
            } else if (country.getSelectedItemPosition() == 0) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00007"), null);
                }
            } else if (sponsorUsername.getText().toString().trim().equals("")) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00008"), null);
                }
            } else if (placementUsername.getText().toString().trim().equals("")) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00009"), null);
                }
            } else if (placementPosition.getSelectedItemPosition() == 0) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00016"), null);
                }
            } else if (pinCode.getText().toString().equals("") && packageSelection.getText().toString().equals(application.languageParser.getText("M00431"))) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00170") + "\n"
                            + application.languageParser.getText("M00788"), null);
                }
            } else {
                // With no connection, the request is not sent and isProcessing stays false, so the
                // user can try again.
                if (networkConnection.checkConnection()) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).displayLoadingDialog();

                        // Set before the request is sent; it is cleared only in
                        // handleWebserviceCallBack.
                        isProcessing = true;

                        // New objects are made on every attempt, so a level now back at
                        // placeholder does not keep an entity chosen earlier.
                        countryVerified = new Country();
                        stateVerified = new State();
                        cityVerified = new City();
                        countyVerified = new County();

                        String dateOfBirth = "";

                        // Converts day/month/year to year-month-day: "05/03/1990" becomes
                        // "1990-03-05". An empty field sends an empty string.
                        if (!dob.getText().toString().equals("")) {
                            String[] dobStr = dob.getText().toString().split("/");
                            dateOfBirth = dobStr[2] + "-" + dobStr[1] + "-" + dobStr[0];
                        }

                        // The placeholder offset again: spinner position 3 reads countryList entry
                        // 2.
                        if (country.getSelectedItemPosition() != 0) {
                            countryVerified.setName(countryList.get(country.getSelectedItemPosition() - 1).getName());
                            countryVerified.setDisplay(countryList.get(country.getSelectedItemPosition() - 1).getDisplay());
                            countryVerified.setID(countryList.get(country.getSelectedItemPosition() - 1).getID());
                        }

                        if (state.getSelectedItemPosition() != 0) {
                            stateVerified.setName(stateList.get(state.getSelectedItemPosition() - 1).getName());
                            stateVerified.setID(stateList.get(state.getSelectedItemPosition() - 1).getID());
                        }

                        if (city.getSelectedItemPosition() != 0) {
                            cityVerified.setName(cityList.get(city.getSelectedItemPosition() - 1).getName());
                            cityVerified.setID(cityList.get(city.getSelectedItemPosition() - 1).getID());
                        }

                        if (county.getSelectedItemPosition() != 0) {
                            countyVerified.setName(countyList.get(county.getSelectedItemPosition() - 1).getName());
                            countyVerified.setID(countyList.get(county.getSelectedItemPosition() - 1).getID());
                        }


                        // Package registration is the default; any pin text switches both the
                        // method and the verification command.
                        registerMethod = "package"; //register by package
                        webservicesAPI = "memberRegistrationMemberVerification";

                        if (!pinCode.getText().toString().equals("")) //if key in pin code
                        {
                            Log.i("pinCode => ", "123");
                            registerMethod = "pin";
                            webservicesAPI = "memberRegistrationVerification";
                        }


                        // Field names and values are matched by index, so both arrays must keep
                        // the same order and length (27 each). "step" is always "1".
                        String[] fields = {"fullname", "username", "password", "confirmPassword", "transactionPassword",
                                "confirmTransactionPassword", "nric", "dateOfBirth", "countryID", "country", "stateID", "state", "cityID", "city", "countyID", "county", "address",
                                "postcode", "phone", "email", "sponsorUsername", "placementUsername", "placementPosition", "registerMethod", "step", "packageID", "pinCode"};

                        // placementPosition is sent as its index, 1 or 2, because position 0 was
                        // rejected above.
                        String[] values = {fullName.getText().toString(), username.getText().toString(), password.getText().toString(), retypePassword.getText().toString(),
                                transactionPassword.getText().toString(), retypeTransactionPassword.getText().toString(), nric.getText().toString(), dateOfBirth, String.valueOf(countryVerified.getID()), countryVerified.getName(),
                                String.valueOf(stateVerified.getID()), stateVerified.getName(), String.valueOf(cityVerified.getID()), cityVerified.getName(), String.valueOf(countyVerified.getID()), countyVerified.getName(), address.getText().toString(),
                                postcode.getText().toString(), mobileNumber.getText().toString(), emailAddress.getText().toString(), sponsorUsername.getText().toString(), placementUsername.getText().toString(),
                                String.valueOf(placementPosition.getSelectedItemPosition()), registerMethod, "1", packageObj != null ? String.valueOf(packageObj.getID()) : "", pinCode.getText().toString()}; //empty package ID when no package is selected

                        ((MainActivity) getActivity()).callWebservice(webservicesAPI, fields, values, null);
                    }
                } else {
                    // Reports the missing connection through the shared dialog with error E00093.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00093"), null);
                    }
                }
            }
        }
    }
}
