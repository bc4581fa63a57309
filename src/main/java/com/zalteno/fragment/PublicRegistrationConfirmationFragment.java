/*
 * Shows a read-only summary of registration details passed in as fragment arguments, then sends
 * them to the "memberRegistrationConfirmation" webservice through the host activity when the
 * confirm menu item is chosen. When handleWebserviceCallBack receives status "ok", it adds
 * response values to the same bundle and opens the "Public Registration Completion" screen; any
 * other status pops the back stack. The host is cast to MainActivity when "activityName" is
 * "Diagram Registration" or "Pin Registration", and to LoginActivity otherwise, and each step
 * repeats that check. onViewCreated must run before confirmRegistration or the callback, because
 * both read the views and copied values it sets up.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.LoginActivity;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.Country;
import com.zalteno.model.CurlResponse;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;

import java.util.Map;

public class PublicRegistrationConfirmationFragment extends Fragment {

    /**
     * Application
     */
    private ZalteNoApplication application;

    /**
     * Log tag, the runtime simple class name.
     */
    private String tag = getClass().getSimpleName();
    private NetworkConnection networkConnection = NetworkConnection.getInstance();
    /**
     * Set true just before the request is sent and reset by the callback and by onViewCreated;
     * while it is true, further confirm taps send nothing.
     */
    public boolean isProcessing = false;
    /**
     * Set true only after a successful confirmation and reset in onViewCreated.
     */
    public boolean isNextPageClicked = false;
    private TextView fullName, username, nric, dob, country, state, city, county, address, postcode, mobileNumber, emailAddress, sponsorID, sponsorName, sponsorUsername, placementMemberID, placementName, placementUsername, placementPosition, packageName, bonusValue, registerationMessage,loginBtn;
    private TextView pincode;
    /**
     * The fragment's arguments; the callback writes extra keys into this same object and hands it
     * to the next fragment.
     */
    private Bundle bundle;
    /**
     * Copied from the arguments and never displayed; they are sent unchanged with the confirmation
     * request.
     */
    private String password, retypePassword,transactionPassword,retypeTransactionPassword,registerMethod;
    /**
     * Every one of these sections is hidden in onViewCreated and never shown again here.
     */
    private LinearLayout memberLayout, stateLayout, cityLayout, countyLayout, paymentLayout,balanceLayout;

    /**
     * Read with Bundle.getLong, so a missing key gives 0, which is then sent as "0".
     */
    private long countryID,stateID,cityID,countyID;

    public PublicRegistrationConfirmationFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Captured at attach because onCreateView reads "activityName" from it; arguments must
        // therefore be set before the fragment is attached, or onCreateView throws a
        // NullPointerException.
        bundle = this.getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");

        // Application
        application = (ZalteNoApplication) getActivity().getApplication();

        // Tell Android to include the menu options for this fragment
        setHasOptionsMenu(true);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_public_registration_confirmation, container, false);
        application.setCurrentViewFragment("Public Registration Verification");


        // "activityName" must be present, since equals is called on its value. The MainActivity
        // branch also hides dbLogo; both branches invalidate the options menu so it is rebuilt
        // with this fragment's confirm item.
        if (bundle.getString("activityName").equals("Diagram Registration") || bundle.getString("activityName").equals("Pin Registration")) {
            ((MainActivity) getActivity()).getSupportActionBar().show();
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00046"));
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
            ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
            ((MainActivity) getActivity()).invalidateOptionsMenu();
        }else{
            ((LoginActivity) getActivity()).getSupportActionBar().show();
            ((LoginActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00046"));
            ((LoginActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((LoginActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
            ((LoginActivity) getActivity()).invalidateOptionsMenu();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(tag, "onViewCreated()");

        // Caption views get translated labels from languageParser; tvText is reused for each one
        // because only the text needs setting.
        TextView tvText = (TextView) view.findViewById(R.id.tv_full_name);
        tvText.setText(application.languageParser.getText("M00127"));

        tvText = (TextView) view.findViewById(R.id.tv_username);
        tvText.setText(application.languageParser.getText("M00128"));

        tvText = (TextView) view.findViewById(R.id.tv_nric);
        tvText.setText(application.languageParser.getText("M00613"));

        tvText = (TextView) view.findViewById(R.id.tv_dob);
        tvText.setText(application.languageParser.getText("M00135"));

        tvText = (TextView) view.findViewById(R.id.tv_country);
        tvText.setText(application.languageParser.getText("M00136"));

        tvText = (TextView) view.findViewById(R.id.tv_state);
        tvText.setText(application.languageParser.getText("M00138"));

        tvText = (TextView) view.findViewById(R.id.tv_city);
        tvText.setText(application.languageParser.getText("M00139"));

        tvText = (TextView) view.findViewById(R.id.tv_county);
        tvText.setText(application.languageParser.getText("M00140"));

        tvText = (TextView) view.findViewById(R.id.tv_address);
        tvText.setText(application.languageParser.getText("M00300"));

        tvText = (TextView) view.findViewById(R.id.tv_postcode);
        tvText.setText(application.languageParser.getText("M00141"));

        tvText = (TextView) view.findViewById(R.id.tv_mobile_number);
        tvText.setText(application.languageParser.getText("M00142"));

        tvText = (TextView) view.findViewById(R.id.tv_email_address);
        tvText.setText(application.languageParser.getText("M00143"));

        tvText = (TextView) view.findViewById(R.id.tv_sponsor_name);
        tvText.setText(application.languageParser.getText("M00163"));

        tvText = (TextView) view.findViewById(R.id.tv_sponsor_username);
        tvText.setText(application.languageParser.getText("M00144"));

        tvText = (TextView) view.findViewById(R.id.tv_sponsor_id);
        tvText.setText(application.languageParser.getText("M00164"));

        tvText = (TextView) view.findViewById(R.id.tv_placement_name);
        tvText.setText(application.languageParser.getText("M00757"));

        tvText = (TextView) view.findViewById(R.id.tv_placement_username);
        tvText.setText(application.languageParser.getText("M00145"));

        tvText = (TextView) view.findViewById(R.id.tv_placement_id);
        tvText.setText(application.languageParser.getText("M00758"));

        tvText = (TextView) view.findViewById(R.id.tv_placement_position);
        tvText.setText(application.languageParser.getText("M00269"));

        tvText = (TextView) view.findViewById(R.id.tv_package);
        tvText.setText(application.languageParser.getText("M00279"));

        tvText = (TextView) view.findViewById(R.id.tv_bonus_value);
        tvText.setText(application.languageParser.getText("M00336"));

        tvText = (TextView) view.findViewById(R.id.tv_pincode);
        tvText.setText(application.languageParser.getText("M00098"));

        // Value views are kept in fields because confirmRegistration and the callback read their
        // text back rather than the arguments.
        fullName = (TextView) view.findViewById(R.id.full_name);
        username = (TextView) view.findViewById(R.id.username);
        nric = (TextView) view.findViewById(R.id.nric);
        dob = (TextView) view.findViewById(R.id.dob);
        country = (TextView) view.findViewById(R.id.country);
        state = (TextView) view.findViewById(R.id.state);
        city = (TextView) view.findViewById(R.id.city);
        county = (TextView) view.findViewById(R.id.county);
        address = (TextView) view.findViewById(R.id.address);
        postcode = (TextView) view.findViewById(R.id.postcode);
        mobileNumber = (TextView) view.findViewById(R.id.mobile_number);
        emailAddress = (TextView) view.findViewById(R.id.email_address);
        pincode = (TextView) view.findViewById(R.id.pincode);
        sponsorID = (TextView) view.findViewById(R.id.sponsor_id);
        sponsorName = (TextView) view.findViewById(R.id.sponsor_name);
        sponsorUsername = (TextView) view.findViewById(R.id.sponsor_username);
        placementMemberID = (TextView) view.findViewById(R.id.placement_id);
        placementName = (TextView) view.findViewById(R.id.placement_name);
        placementUsername = (TextView) view.findViewById(R.id.placement_username);
        placementPosition = (TextView) view.findViewById(R.id.placement_position);
        packageName = (TextView) view.findViewById(R.id.package_name);
        bonusValue = (TextView) view.findViewById(R.id.bonus_value);
        registerationMessage = (TextView) view.findViewById(R.id.registeration_message);
        loginBtn = (TextView) view.findViewById(R.id.loginBtn);
        memberLayout = (LinearLayout) view.findViewById(R.id.member_layout);
        stateLayout = (LinearLayout) view.findViewById(R.id.state_layout);
        cityLayout = (LinearLayout) view.findViewById(R.id.city_layout);
        countyLayout = (LinearLayout) view.findViewById(R.id.county_layout);
        paymentLayout = (LinearLayout) view.findViewById(R.id.payment_layout);
        balanceLayout = (LinearLayout) view.findViewById(R.id.balance_layout);
                
        // Re-reads the same arguments object captured in onAttach.
        bundle = this.getArguments();

        // With no arguments the value views keep their layout text and the passwords, IDs and
        // registerMethod stay null or 0.
        if(bundle != null){
            fullName.setText(bundle.getString("fullname"));
            username.setText(bundle.getString("username"));
            nric.setText(bundle.getString("nric"));
            dob.setText(bundle.getString("dateOfBirth"));
            // "country" must hold a serializable Country; its display text is shown here, while
            // the request later sends its name.
            country.setText(((Country)bundle.getSerializable("country")).getDisplay());
            // State, city and county are set only when present, so absent ones keep whatever text
            // the layout gives them.
            if(bundle.getString("state") != null){
                state.setText(bundle.getString("state"));
            }
            if(bundle.getString("city") != null){
                city.setText(bundle.getString("city"));
            }
            if(bundle.getString("county") != null){
                county.setText(bundle.getString("county"));
            }
            address.setText(bundle.getString("address"));
            postcode.setText(bundle.getString("postcode"));
            mobileNumber.setText(bundle.getString("phone"));
            emailAddress.setText(bundle.getString("email"));
            sponsorID.setText(bundle.getString("sponsorMemberID"));
            sponsorName.setText(bundle.getString("sponsorName"));
            sponsorUsername.setText(bundle.getString("sponsorUsername"));
            placementMemberID.setText(bundle.getString("placementMemberID"));
            placementName.setText(bundle.getString("placementName"));
            placementUsername.setText(bundle.getString("placementUsername"));
            placementPosition.setText(bundle.getString("placementPosition"));
            pincode.setText(bundle.getString("pinCode"));
            packageName.setText(bundle.getString("package"));
            // The raw value must parse with Double.valueOf; a missing or non-numeric value throws
            // here. The formatted text is what the callback later reads back.
            bonusValue.setText(General.numberFormat(Double.valueOf(bundle.getString("bonusValue")),true,0));
            password = bundle.getString("password");
            retypePassword = bundle.getString("confirmPassword");
            transactionPassword = bundle.getString("transactionPassword");
            retypeTransactionPassword = bundle.getString("confirmTransactionPassword");
            // Absent IDs become 0 because getLong defaults to 0.
            countryID = bundle.getLong("countryID");
            stateID = bundle.getLong("stateID");
            cityID = bundle.getLong("cityID");
            countyID = bundle.getLong("countyID");
            registerMethod = bundle.getString("registerMethod");
        }

        // These sections are hidden on every view creation, so state, city and county values
        // filled above stay invisible but are still sent with the request.
        stateLayout.setVisibility(View.GONE);
        cityLayout.setVisibility(View.GONE);
        countyLayout.setVisibility(View.GONE);
        memberLayout.setVisibility(View.GONE);
        registerationMessage.setVisibility(View.GONE);
        paymentLayout.setVisibility(View.GONE);
        balanceLayout.setVisibility(View.GONE);
        loginBtn.setVisibility(View.GONE);

        // Reset so a recreated view accepts a new confirm tap even if an earlier request was in
        // flight.
        isProcessing = false;
        isNextPageClicked = false;
    }

    /**
     * Dispatches on the request key; only "memberRegistrationConfirmation" is handled, and any
     * other key falls straight to the shared cleanup at the end. curlResponse must be non-null
     * because its data is read before the switch.
     */
    public void handleWebserviceCallBack(String key, CurlResponse curlResponse, Bundle extras) {

        Map<String, Object> responseData = curlResponse.getData();

        switch(key) {
            case "memberRegistrationConfirmation":

                // Any status other than "ok" returns to the previous screen instead of moving
                // forward.
                if(curlResponse.getStatus().equals("ok")) {
                    // The response can arrive after the fragment has been detached; with no
                    // activity there is nothing to navigate, so the bundle is left untouched.
                    if (getActivity() != null){
                        isNextPageClicked = true;
                        // Overwrites the argument values with the displayed text, so state, city
                        // and county now hold the TextView text even when they were absent
                        // originally.
                        bundle.putString("fullname",fullName.getText().toString());
                        bundle.putString("username",username.getText().toString());
                        bundle.putString("nric",nric.getText().toString());
                        bundle.putString("dateOfBirth",dob.getText().toString());
                        bundle.putString("state",state.getText().toString());
                        bundle.putString("city",city.getText().toString());
                        bundle.putString("county",county.getText().toString());
                        bundle.putString("address",address.getText().toString());
                        bundle.putString("postcode",postcode.getText().toString());
                        bundle.putString("phone",mobileNumber.getText().toString());
                        bundle.putString("email",emailAddress.getText().toString());
                        bundle.putString("sponsorUsername",sponsorUsername.getText().toString());
                        bundle.putString("placementUsername",placementUsername.getText().toString());
                        bundle.putString("placementPosition",placementPosition.getText().toString());
                        bundle.putString("pinCode",pincode.getText().toString());
                        bundle.putString("sponsorMemberID",sponsorID.getText().toString());
                        bundle.putString("sponsorName",sponsorName.getText().toString());
                        bundle.putString("placementMemberID",placementMemberID.getText().toString());
                        bundle.putString("placementName",placementName.getText().toString());
                        // Commas are stripped from the formatted display text, so "1,500" is
                        // forwarded as "1500".
                        bundle.putString("bonusValue",bonusValue.getText().toString().replace(",",""));
                        Log.v(String.valueOf(responseData.get("package")),"debugHere");
                        Log.v("memberID",String.valueOf(responseData.get("memberID")));
                        // These values come from the response; String.valueOf turns a missing key
                        // into the text "null" rather than leaving the entry out.
                        bundle.putString("package",String.valueOf(responseData.get("package")));
                        bundle.putString("memberID",String.valueOf(responseData.get("memberID")));
                        bundle.putString("credit",String.valueOf(responseData.get("credit")));
                        bundle.putString("type",String.valueOf(responseData.get("type")));
                        bundle.putString("notificationCount",String.valueOf(responseData.get("notificationCount")));

                        // The next screen is opened through the same host type that sent the
                        // request, passing the enriched bundle.
                        if (bundle.getString("activityName").equals("Diagram Registration") || bundle.getString("activityName").equals("Pin Registration")) {
                            MainActivity activity = (MainActivity) getActivity();
                            activity.callFragment("Public Registration Completion",bundle);
                        }else{
                            LoginActivity activity = (LoginActivity) getActivity();
                            activity.callFragment("Public Registration Completion",bundle);
                        }
                    }
                }else{
                    if (getActivity() != null){
                        // Pops this fragment off the back stack, so the previous screen is shown
                        // again.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }


                break;
        }

        // Runs for every key and both outcomes, so a later confirm can send again and the host's
        // loading dialog is always dismissed while an activity is attached.
        isProcessing = false;

        if(getActivity() != null){
            if (bundle.getString("activityName").equals("Diagram Registration") || bundle.getString("activityName").equals("Pin Registration")) {
                ((MainActivity) getActivity()).dismissLoadingDialog();
            }else{
                ((LoginActivity) getActivity()).dismissLoadingDialog();
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");

        // The confirm item's title is replaced with translated text so it matches the current
        // language.
        inflater.inflate(R.menu.fragment_public_registration_confirmation, menu);

        MenuItem confirm = menu.findItem(R.id.confirm);
        confirm.setTitle(application.languageParser.getText("M00165"));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");

        boolean result;

        // Only the confirm item is consumed here; every other item, including the home-as-up
        // arrow, goes to the default handling.
        switch (item.getItemId()) {

            case R.id.confirm:

                confirmRegistration();

                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Sends the displayed values once per tap; nothing happens without an activity or while a
     * previous request is still pending.
     */
    public void confirmRegistration() {
        if(getActivity() != null){

            if (!isProcessing){
                isProcessing = true;

                // The displayed position text is mapped back to a number: 1 if it equals the
                // M00147 translation, 2 if it equals M00148, otherwise 0. For example, text
                // matching M00148 sends "2".
                int placementLocation = 0;
                if(placementPosition.getText().toString().equals(application.languageParser.getText("M00147"))){
                    placementLocation = 1;
                }else{
                    if(placementPosition.getText().toString().equals(application.languageParser.getText("M00148"))){
                        placementLocation = 2;
                    }
                }

                String dobString = "";

                // "dateOfBirth" must be non-null and, when not empty, split into at least three
                // parts on "/", or this throws. "25/12/1990" becomes "1990-12-25"; an empty date
                // is sent as "".
                if(!bundle.getString("dateOfBirth").isEmpty()) {
                    String[] date = bundle.getString("dateOfBirth").split("/");

                    dobString = date[2] + "-" + date[1] + "-" + date[0];
                }

                // keys and values are paired by position, 25 entries each; any added field must go
                // at the same index in both arrays.
                String[] keys = new String[]{"fullname", "username", "password", "confirmPassword", "transactionPassword",
                        "confirmTransactionPassword", "nric", "dateOfBirth", "countryID", "country", "stateID", "state", "cityID", "city",
                        "countyID", "county", "address", "postcode", "phone", "email", "sponsorUsername", "placementUsername",
                        "placementPosition", "registerMethod", "pinCode"};

                // Country is sent by Country.getName, unlike the display text shown on screen, and
                // the IDs are sent as decimal strings.
                String[] values = new String[]{fullName.getText().toString(), username.getText().toString(), password, retypePassword,transactionPassword,retypeTransactionPassword,
                        nric.getText().toString(), dobString, String.valueOf(countryID), ((Country)bundle.getSerializable("country")).getName(), String.valueOf(stateID), state.getText().toString(), String.valueOf(cityID), city.getText().toString(),
                        String.valueOf(countyID), county.getText().toString(), address.getText().toString(), postcode.getText().toString(), mobileNumber.getText().toString(),
                        emailAddress.getText().toString(), sponsorUsername.getText().toString(), placementUsername.getText().toString(),
                        String.valueOf(placementLocation), registerMethod, pincode.getText().toString()};

                // The request goes through the host activity with null extras; isProcessing stays
                // true until handleWebserviceCallBack resets it.
                if (bundle.getString("activityName").equals("Diagram Registration") || bundle.getString("activityName").equals("Pin Registration")) {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.callWebservice("memberRegistrationConfirmation", keys, values, null);
                }else{
                    LoginActivity activity = (LoginActivity) getActivity();
                    activity.callWebservice("memberRegistrationConfirmation", keys, values, null);
                }



            }
        }
    }
}
