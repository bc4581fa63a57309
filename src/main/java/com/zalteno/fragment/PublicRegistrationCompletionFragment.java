/*
 * Shows the summary page after a member registration completes: labels come from languageParser
 * text keys and values come from the fragment's argument bundle. The "activityName" argument
 * chooses the host. "Diagram Registration" and "Pin Registration" run inside MainActivity, and any
 * other value runs inside LoginActivity. That same test drives the action-bar setup, the button
 * label, where the button navigates and which host's loading dialog is dismissed. onCreateView
 * must run first because it sets application and bundle, which onViewCreated and
 * handleWebserviceCallBack read without null checks.
 */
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

public class PublicRegistrationCompletionFragment extends Fragment {

    /**
     * Simple class name, used as the tag on every log line in this class.
     */
    private String tag = this.getClass().getSimpleName();
    private NetworkConnection networkConnection = NetworkConnection.getInstance();
    private ZalteNoApplication application;
    private Bundle bundle;
    /**
     * Public so other code can read or set it; this class only ever sets it to false, in
     * onViewCreated and in handleWebserviceCallBack.
     */
    public boolean isProcessing = false;
    /**
     * Guards the button so it navigates at most once: it is set true just before callFragment,
     * which makes later clicks no-ops until onViewCreated resets it for a new view.
     */
    public boolean isNextPageClicked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");
        // getActivity() is expected to be non-null while the view is being created, and the
        // application must be a ZalteNoApplication.
        application = (ZalteNoApplication)getActivity().getApplication();
        // The arguments must be present and carry "activityName", because later code calls equals
        // on that value directly; a missing key gives a null string and a NullPointerException.
        bundle = this.getArguments();

        // Makes the framework call onCreateOptionsMenu and onOptionsItemSelected below, which only
        // log and defer to Fragment.
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_public_registration_confirmation, container, false);

        // Records on the application object which page is on screen, under the label "Public
        // Registration Completion".
        application.setCurrentViewFragment("Public Registration Completion");

        // The cast has to match the host: any activityName other than these two is cast to
        // LoginActivity, so such a fragment hosted in MainActivity would throw ClassCastException.
        // Only the MainActivity branch hides dbLogo; both branches set the M00046 title and keep
        // home-as-up disabled.
        if (bundle.getString("activityName").equals("Diagram Registration") || bundle.getString("activityName").equals("Pin Registration")) {
            ((MainActivity) getActivity()).getSupportActionBar().show();
            ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00046"));
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
            ((MainActivity) getActivity()).invalidateOptionsMenu();
        } else {
            ((LoginActivity) getActivity()).getSupportActionBar().show();

            ((LoginActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00046"));
            ((LoginActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ((LoginActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
            ((LoginActivity) getActivity()).invalidateOptionsMenu();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so application and bundle are already set. The message line
        // substitutes the username argument for "%%username%%" in the M01260 text and then appends
        // M00166 on a new line.
        Log.d(tag, "onViewCreated()");

        ((TextView) view.findViewById(R.id.registeration_message)).setText(application.languageParser.getText("M01260").replace("%%username%%", bundle.getString("username")) + "\n" + application.languageParser.getText("M00166"));
        ((TextView) view.findViewById(R.id.tv_member_id)).setText(application.languageParser.getText("M00620"));
        ((TextView) view.findViewById(R.id.tv_full_name)).setText(application.languageParser.getText("M00127"));
        ((TextView) view.findViewById(R.id.tv_username)).setText(application.languageParser.getText("M00128"));
        ((TextView) view.findViewById(R.id.tv_nric)).setText(application.languageParser.getText("M00613"));
        ((TextView) view.findViewById(R.id.tv_dob)).setText(application.languageParser.getText("M00135"));
        ((TextView) view.findViewById(R.id.tv_country)).setText(application.languageParser.getText("M00136"));
        ((TextView) view.findViewById(R.id.tv_state)).setText(application.languageParser.getText("M00138"));
        ((TextView) view.findViewById(R.id.tv_city)).setText(application.languageParser.getText("M00139"));
        ((TextView) view.findViewById(R.id.tv_county)).setText(application.languageParser.getText("M00140"));
        ((TextView) view.findViewById(R.id.tv_address)).setText(application.languageParser.getText("M00300"));
        ((TextView) view.findViewById(R.id.tv_postcode)).setText(application.languageParser.getText("M00141"));
        ((TextView) view.findViewById(R.id.tv_mobile_number)).setText(application.languageParser.getText("M00142"));
        ((TextView) view.findViewById(R.id.tv_email_address)).setText(application.languageParser.getText("M00143"));
        ((TextView) view.findViewById(R.id.tv_sponsor_name)).setText(application.languageParser.getText("M00163"));
        ((TextView) view.findViewById(R.id.tv_sponsor_username)).setText(application.languageParser.getText("M00144"));
        ((TextView) view.findViewById(R.id.tv_sponsor_id)).setText(application.languageParser.getText("M00164"));
        ((TextView) view.findViewById(R.id.tv_placement_name)).setText(application.languageParser.getText("M00757"));
        ((TextView) view.findViewById(R.id.tv_placement_username)).setText(application.languageParser.getText("M00145"));
        ((TextView) view.findViewById(R.id.tv_placement_id)).setText(application.languageParser.getText("M00758"));
        ((TextView) view.findViewById(R.id.tv_placement_position)).setText(application.languageParser.getText("M00269"));
        ((TextView) view.findViewById(R.id.tv_package)).setText(application.languageParser.getText("M00279"));
        ((TextView) view.findViewById(R.id.tv_bonus_value)).setText(application.languageParser.getText("M00336"));
        ((TextView) view.findViewById(R.id.tv_pincode)).setText(application.languageParser.getText("M00098"));
        // Only "Diagram Registration" gets the M00717 label; every other activityName, "Pin
        // Registration" included, gets M00287.
        if (bundle.getString("activityName").equals("Diagram Registration"))
            ((TextView) view.findViewById(R.id.loginBtn)).setText(application.languageParser.getText("M00717"));
        else
            ((TextView)view.findViewById(R.id.loginBtn)).setText(application.languageParser.getText("M00287"));

        // text views
        TextView memberID = (TextView)view.findViewById(R.id.member_id);
        TextView fullName = (TextView)view.findViewById(R.id.full_name);
        TextView username = (TextView)view.findViewById(R.id.username);
        TextView nric = (TextView)view.findViewById(R.id.nric);
        TextView dob = (TextView)view.findViewById(R.id.dob);
        TextView country = (TextView)view.findViewById(R.id.country);
        TextView state = (TextView)view.findViewById(R.id.state);
        TextView city = (TextView)view.findViewById(R.id.city);
        TextView county = (TextView)view.findViewById(R.id.county);
        TextView address = (TextView)view.findViewById(R.id.address);
        TextView postcode = (TextView)view.findViewById(R.id.postcode);
        TextView mobileNumber = (TextView)view.findViewById(R.id.mobile_number);
        TextView emailAddress = (TextView)view.findViewById(R.id.email_address);
        TextView pincode = (TextView)view.findViewById(R.id.pincode);
        TextView sponsorID = (TextView)view.findViewById(R.id.sponsor_id);
        TextView sponsorName = (TextView)view.findViewById(R.id.sponsor_name);
        TextView sponsorUsername = (TextView)view.findViewById(R.id.sponsor_username);
        TextView placementMemberID = (TextView)view.findViewById(R.id.placement_id);
        TextView placementName = (TextView)view.findViewById(R.id.placement_name);
        TextView placementUsername = (TextView)view.findViewById(R.id.placement_username);
        TextView placementPosition = (TextView)view.findViewById(R.id.placement_position);
        TextView packageName = (TextView)view.findViewById(R.id.package_name);
        TextView bonusValue = (TextView)view.findViewById(R.id.bonus_value);
        TextView loginBtn = (TextView)view.findViewById(R.id.loginBtn);

        // layouts
        LinearLayout stateLayout = (LinearLayout)view.findViewById(R.id.state_layout);
        LinearLayout cityLayout = (LinearLayout)view.findViewById(R.id.city_layout);
        LinearLayout countyLayout = (LinearLayout)view.findViewById(R.id.county_layout);
        LinearLayout paymentLayout = (LinearLayout)view.findViewById(R.id.payment_layout);
        LinearLayout balanceLayout = (LinearLayout)view.findViewById(R.id.balance_layout);

        // Each value comes from a string argument; Bundle.getString returns null for a missing
        // key, and TextView.setText(null) shows an empty field rather than failing.
        if (bundle != null) {
            memberID.setText(bundle.getString("memberID"));
            fullName.setText(bundle.getString("fullname"));
            username.setText(bundle.getString("username"));
            nric.setText(bundle.getString("nric"));
            dob.setText(bundle.getString("dateOfBirth"));
            // The "country" argument must be a serialized Country: it is cast unchecked and its
            // getDisplay text is shown, so a wrong type or a missing value throws here.
            country.setText(((Country)bundle.getSerializable("country")).getDisplay());

            // State, city and county are only written when present, and their rows are hidden
            // further down whether or not they were set.
            if (bundle.getString("state") != null) {
                state.setText(bundle.getString("state"));
            }

            if (bundle.getString("city") != null) {
                city.setText(bundle.getString("city"));
            }

            if (bundle.getString("county") != null) {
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
            // The bonus value arrives as a string and is parsed with Double.valueOf before
            // formatting; for example "1500" becomes 1500.0, while a null or non-numeric string
            // throws NullPointerException or NumberFormatException.
            bonusValue.setText(General.numberFormat(Double.valueOf(bundle.getString("bonusValue")), true, 0));
        }

        // These layouts are not shown on this page
        stateLayout.setVisibility(View.GONE);
        // The city and county rows are hidden along with the state row, and the payment and
        // balance rows are never shown on this page.
        cityLayout.setVisibility(View.GONE);
        countyLayout.setVisibility(View.GONE);
        paymentLayout.setVisibility(View.GONE);
        balanceLayout.setVisibility(View.GONE);

        // Only the Pin Registration flow relabels back_to_dashboard with M01224; other flows keep
        // the layout's own text.
        if (bundle.getString("activityName").equals("Pin Registration")) {

            ((TextView)view.findViewById(R.id.back_to_dashboard)).setText(application.languageParser.getText("M01224"));
        }

        // Click routing by activityName: "Diagram Registration" and "Pin Registration" call
        // MainActivity.callFragment("Dashboard"), and anything else calls
        // LoginActivity.callFragment("Login"). Each path sets isNextPageClicked first so that
        // double taps are ignored.
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isNextPageClicked) {
                    // This first block covers Diagram Registration and the LoginActivity flows,
                    // and the second covers Pin Registration. The two conditions exclude each
                    // other, so one click starts at most one navigation.
                    if (getActivity() != null && !bundle.getString("activityName").equals("Pin Registration")) {
                        if (bundle.getString("activityName").equals("Diagram Registration")) {
                            // Redirect to dashboard
                            isNextPageClicked = true;
                            ((MainActivity)getActivity()).callFragment("Dashboard", null);
                        } else {
                            // Go to Login page
                            isNextPageClicked = true;
                            ((LoginActivity) getActivity()).callFragment("Login", null);
                        }
                    }

                    // getActivity() is checked again because a detached fragment returns null, and
                    // the cast below would then throw.
                    if (getActivity() != null) {
                        if (bundle.getString("activityName").equals("Pin Registration")) {

                            isNextPageClicked = true;
                            ((MainActivity) getActivity()).callFragment("Dashboard", null);

                        }

                    }

                }

            }

        });

        // Only MainActivity hosts have their loading dialog dismissed when the view is ready; a
        // LoginActivity host's dialog is dismissed only by handleWebserviceCallBack.
        if (getActivity() != null) {
            if (bundle.getString("activityName").equals("Diagram Registration")) {
                ((MainActivity)getActivity()).dismissLoadingDialog();
            }
            else if(bundle.getString("activityName").equals("Pin Registration"))
            {
                ((MainActivity)getActivity()).dismissLoadingDialog();
            }
        }
        // Both flags reset on each view creation, so a recreated view starts idle and its button
        // can navigate again.
        isProcessing = false;
        isNextPageClicked = false;
    }

    /**
     * No menu items are added here; the call only logs and keeps Fragment's default behaviour.
     */
    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * No item is handled here, so the result is whatever Fragment returns by default.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");
        return super.onOptionsItemSelected(item);
    }

    /**
     * No command has a case, so every callback only clears isProcessing and dismisses the host's
     * loading dialog. The host is chosen from activityName, the same way as in onCreateView.
     */
    public void handleWebserviceCallBack(String command, CurlResponse curlResponse, Bundle extras){
        // With only a default branch, the command value and curlResponse have no effect on what
        // follows.
        switch(command){
            default:
                break;
        }
        isProcessing = false;
        if (getActivity() != null) {
            if (bundle.getString("activityName").equals("Diagram Registration")) {
                ((MainActivity)getActivity()).dismissLoadingDialog();
            }
            else if(bundle.getString("activityName").equals("Pin Registration"))
            {
                ((MainActivity)getActivity()).dismissLoadingDialog();
            }
            else {
                ((LoginActivity) getActivity()).dismissLoadingDialog();
            }
        }
    }
}
