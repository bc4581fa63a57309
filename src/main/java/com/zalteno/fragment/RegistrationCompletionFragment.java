/*
 * Shows a read-only summary of a just-completed member registration, filled from the fragment's
 * argument Bundle. onCreateView inflates the layout, caches the application object and
 * reconfigures the host MainActivity's action bar. onViewCreated then sets localized labels
 * through the application's languageParser and copies bundle values into the value fields. It also
 * builds a multi-line wallet balance text, hides several rows and wires the login button to open
 * the Dashboard fragment. onViewCreated and handleWebserviceCallBack both end by clearing
 * isProcessing and dismissing the activity's loading dialog.
 */
package com.zalteno.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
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
import com.zalteno.activity.MainActivity;
import com.zalteno.model.Country;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.PackageDB;
import com.zalteno.model.Wallet;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;

import java.util.ArrayList;

public class RegistrationCompletionFragment extends Fragment {
    /**
     * Log tag taken from the runtime class's simple name, so subclasses would log under their own
     * name.
     */
    private String tag = this.getClass().getSimpleName();
    private ZalteNoApplication application;
    private Bundle bundle;
    private NetworkConnection networkConnection = NetworkConnection.getInstance();
    /**
     * Public so other code can read or set it; within this class it is only ever reset to false,
     * after the view is filled or a web service reply is handled.
     */
    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");
        View v;

        // Cached here because onViewCreated, which the fragment lifecycle calls after this method,
        // reads languageParser from this field.
        application = (ZalteNoApplication) getActivity().getApplication();
        // Without this flag the menu callbacks onCreateOptionsMenu and onOptionsItemSelected would
        // not be called for this fragment.
        setHasOptionsMenu(true);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here too would add it twice.
        v = inflater.inflate(R.layout.fragment_public_registration_confirmation, container, false);

        // Records which screen is showing on the shared application object, followed by action bar
        // changes on the host activity: title from message M00046, logo hidden, no up arrow,
        // custom view.
        application.setCurrentViewFragment("Registration Completion");
        ((MainActivity)getActivity()).getSupportActionBar().show();
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00046"));
        ((MainActivity)getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity)getActivity()).invalidateOptionsMenu();
        ((MainActivity)getActivity()).getSupportActionBar().setCustomView(((MainActivity)getActivity()).getLayoutInflater().inflate(R.layout.activity_main, null), new ActionBar.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // The returned view is handed back to onViewCreated, where all field population happens.
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        Log.d(tag, "onViewCreated()");

        // Every label on this screen is a message code looked up in languageParser, so the text
        // follows the app's current language rather than the layout's defaults.
        TextView registerationMessage = (TextView)v.findViewById(R.id.registeration_message);
        registerationMessage.setText(application.languageParser.getText("M00166"));

        TextView tvMemberID = (TextView)v.findViewById(R.id.tv_member_id);
        TextView tvFullName = (TextView)v.findViewById(R.id.tv_full_name);
        TextView tvUsername = (TextView)v.findViewById(R.id.tv_username);
        TextView tvNric = (TextView)v.findViewById(R.id.tv_nric);
        TextView tvDob = (TextView)v.findViewById(R.id.tv_dob);
        TextView tvCountry = (TextView)v.findViewById(R.id.tv_country);
        TextView tvState = (TextView)v.findViewById(R.id.tv_state);
        TextView tvCity = (TextView)v.findViewById(R.id.tv_city);
        TextView tvCounty = (TextView)v.findViewById(R.id.tv_county);
        TextView tvAddress = (TextView)v.findViewById(R.id.tv_address);
        TextView tvPostcode = (TextView)v.findViewById(R.id.tv_postcode);
        TextView tvMobileNumber = (TextView)v.findViewById(R.id.tv_mobile_number);
        TextView tvEmailAddress = (TextView)v.findViewById(R.id.tv_email_address);
        TextView tvSponsorName = (TextView)v.findViewById(R.id.tv_sponsor_name);
        TextView tvSponsorUsername = (TextView)v.findViewById(R.id.tv_sponsor_username);
        TextView tvSponsorID = (TextView)v.findViewById(R.id.tv_sponsor_id);
        TextView tvPlacementName= (TextView)v.findViewById(R.id.tv_placement_name);
        TextView tvPlacementUsername = (TextView)v.findViewById(R.id.tv_placement_username);
        TextView tvPlacementID = (TextView)v.findViewById(R.id.tv_placement_id);
        TextView tvPlacementPosition= (TextView)v.findViewById(R.id.tv_placement_position);
        TextView tvPackage = (TextView)v.findViewById(R.id.tv_package);
        TextView tvBonusValue = (TextView)v.findViewById(R.id.tv_bonus_value);
        TextView tvPayment = (TextView)v.findViewById(R.id.tv_payment);
        TextView tvBalance = (TextView)v.findViewById(R.id.tv_balance);
        TextView loginBtn = (TextView)v.findViewById(R.id.loginBtn);

        // Label views get their captions; the matching value views are found and filled further
        // down.
        tvMemberID.setText(application.languageParser.getText("M00620"));
        tvFullName.setText(application.languageParser.getText("M00127"));
        tvUsername.setText(application.languageParser.getText("M00128"));
        tvNric.setText(application.languageParser.getText("M00613"));
        tvDob.setText(application.languageParser.getText("M00135"));
        tvCountry.setText(application.languageParser.getText("M00136"));
        tvState.setText(application.languageParser.getText("M00138"));
        tvCity.setText(application.languageParser.getText("M00139"));
        tvCounty.setText(application.languageParser.getText("M00140"));
        tvAddress.setText(application.languageParser.getText("M00300"));
        tvPostcode.setText(application.languageParser.getText("M00141"));
        tvMobileNumber.setText(application.languageParser.getText("M00142"));
        tvEmailAddress.setText(application.languageParser.getText("M00143"));
        tvSponsorName.setText(application.languageParser.getText("M00163"));
        tvSponsorUsername.setText(application.languageParser.getText("M00144"));
        tvSponsorID.setText(application.languageParser.getText("M00164"));
        tvPlacementName.setText(application.languageParser.getText("M00757"));
        tvPlacementUsername.setText(application.languageParser.getText("M00145"));
        tvPlacementID.setText(application.languageParser.getText("M00758"));
        tvPlacementPosition.setText(application.languageParser.getText("M00269"));
        tvPackage.setText(application.languageParser.getText("M00279"));
        tvBonusValue.setText(application.languageParser.getText("M00336"));
        tvPayment.setText(application.languageParser.getText("M00559"));
        tvBalance.setText(application.languageParser.getText("M00678"));
        loginBtn.setText(application.languageParser.getText("M00075"));

        // Value views, filled from the bundle when arguments are present; if they are absent, they
        // keep whatever the layout defines.
        TextView memberID = (TextView)v.findViewById(R.id.member_id);
        TextView fullName = (TextView)v.findViewById(R.id.full_name);
        TextView username = (TextView)v.findViewById(R.id.username);
        TextView nric = (TextView)v.findViewById(R.id.nric);
        TextView dob = (TextView)v.findViewById(R.id.dob);
        TextView country = (TextView)v.findViewById(R.id.country);
        TextView state = (TextView)v.findViewById(R.id.state);
        TextView city = (TextView)v.findViewById(R.id.city);
        TextView county = (TextView)v.findViewById(R.id.county);
        TextView address = (TextView)v.findViewById(R.id.address);
        TextView postcode = (TextView)v.findViewById(R.id.postcode);
        TextView mobileNumber = (TextView)v.findViewById(R.id.mobile_number);
        TextView emailAddress = (TextView)v.findViewById(R.id.email_address);
        TextView pincode = (TextView)v.findViewById(R.id.pincode);
        TextView sponsorID = (TextView)v.findViewById(R.id.sponsor_id);
        TextView sponsorName = (TextView)v.findViewById(R.id.sponsor_name);
        TextView sponsorUsername = (TextView)v.findViewById(R.id.sponsor_username);
        TextView placementMemberID = (TextView)v.findViewById(R.id.placement_id);
        TextView placementName = (TextView)v.findViewById(R.id.placement_name);
        TextView placementUsername = (TextView)v.findViewById(R.id.placement_username);
        TextView placementPosition = (TextView)v.findViewById(R.id.placement_position);
        TextView packageName = (TextView)v.findViewById(R.id.package_name);
        TextView bonusValue = (TextView)v.findViewById(R.id.bonus_value);
        TextView payment = (TextView)v.findViewById(R.id.payment);
        // Both the payment value and its label are hidden, so the caption set on tvPayment earlier
        // never shows.
        payment.setVisibility(View.GONE);
        TextView tvpayment = (TextView)v.findViewById(R.id.tv_payment);
        tvpayment.setVisibility(View.GONE);
        TextView balance = (TextView)v.findViewById(R.id.balance);

        // Same view as loginBtn above; the click listener is attached to this reference.
        final TextView loginFrame = (TextView)v.findViewById(R.id.loginBtn);

        LinearLayout stateLayout = (LinearLayout) v.findViewById(R.id.state_layout);
        LinearLayout cityLayout = (LinearLayout) v.findViewById(R.id.city_layout);
        LinearLayout countyLayout = (LinearLayout) v.findViewById(R.id.county_layout);
        LinearLayout pincodeLayout = (LinearLayout) v.findViewById(R.id.pincode_layout);
        // Arguments come from whoever created this fragment; when they are null, only the labels
        // appear and the balance text stays as laid out.
        bundle = this.getArguments();
        if(bundle != null) {
            // Both "package" and "country" must be present whenever a bundle is given, because
            // getDisplay is called on each without a null check.
            PackageDB object = (PackageDB) bundle.getSerializable("package");
            memberID.setText(bundle.getString("memberID"));
            fullName.setText(bundle.getString("fullname"));
            username.setText(bundle.getString("username"));
            nric.setText(bundle.getString("nric"));
            dob.setText(bundle.getString("dateOfBirth"));
            country.setText(((Country)bundle.getSerializable("country")).getDisplay());
            // State, city and county are copied only when present, though their rows are hidden
            // below in every case.
            if(bundle.getString("state") != null) state.setText(bundle.getString("state"));
            if(bundle.getString("city") != null) city.setText(bundle.getString("city"));
            if(bundle.getString("county") != null) county.setText(bundle.getString("county"));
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
            packageName.setText(object.getDisplay());
            bonusValue.setText(bundle.getString("bonusValue"));

            // Each wallet adds a newline, then its credit display and formatted balance, so the
            // text always starts with a line break; for wallets A and B it reads "\nA ($ a)\nB ($
            // b)". A null or empty list leaves an empty string.
            ArrayList<Wallet> walletList = (ArrayList<Wallet>) bundle.getSerializable("creditWallet");
            String balanceString = "";
            if(walletList != null) {
                for (Wallet e : walletList) {
                    balanceString += "\n";
                    // The balance is passed through General.numberFormat with arguments true and 2
                    // before being wrapped in the "($ ...)" text.
                    balanceString += e.getCreditDisplay() + " ($ " + String.valueOf(General.numberFormat(e.getBalance(), true, 2)) + ")";
                }
            }
            balance.setText(balanceString);
        }

        // These rows are hidden whether or not the bundle supplied values for them, so the values
        // set above are not shown.
        stateLayout.setVisibility(View.GONE);
        cityLayout.setVisibility(View.GONE);
        countyLayout.setVisibility(View.GONE);
        pincodeLayout.setVisibility(View.GONE);

        // Tapping the login button swaps the host activity to the Dashboard fragment with no
        // arguments.
        loginFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click can arrive after the fragment has been detached, when getActivity
                // returns null and the cast would fail.
                if(getActivity() != null){
                    ((MainActivity)getActivity()).callFragment("Dashboard", null);
                }
            }
        });

        // The host's loading dialog is closed only once the summary has been filled in, so the
        // user does not see a half-populated screen.
        if(getActivity() != null) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }

        // Marks the fragment as idle again, after the summary has been filled.
        isProcessing = false;
    }

    /**
     * Only logs and defers to the default behaviour; no items are added to the menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only logs and defers to the default behaviour, so no item is handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reply handler for web service calls. The switch has no cases, so for any command it only
     * resets isProcessing and closes the loading dialog. curlResponse must be non-null for
     * getData, and command must be non-null because switching on a null String throws.
     */
    public void handleWebserviceCallBack(String command, CurlResponse curlResponse, Bundle extras) {
        java.util.Map<String, Object> data = curlResponse.getData();
        switch (command) {
        }
        // Reset before the dialog is dismissed, so the fragment counts as idle even when it is no
        // longer attached.
        isProcessing = false;
        // Guards against the reply arriving after the fragment has left its activity.
        if(getActivity() != null){
            ((MainActivity)getActivity()).dismissLoadingDialog();
        }
    }
}
