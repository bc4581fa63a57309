/*
 * Shows a read-only summary of a PIN transfer and submits it once the user enters a transaction
 * password. onCreateView sets up the action bar and must run first, because it stores the
 * application object that later steps use for all text lookups. onViewCreated then fills the
 * labels from the fragment arguments and keeps the receiver strings and the "pinCodeData" list of
 * Pin objects in fields. Tapping the confirm menu item runs pinTransferConfirmation, which sends a
 * "transferPinConfirmation" request. handleWebserviceCallBack, keyed by that same name, then opens
 * the completion page with the same arguments, and isProcessing spans request and callback so
 * repeated taps send one request.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Pin;
import com.zalteno.util.DateTimeFormatting;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;

import java.util.ArrayList;

public class PinTransferConfirmationFragment extends Fragment {

    /**
     * Set in onCreateView and used afterwards for every localized text lookup, so the other
     * methods rely on onCreateView having run first.
     */
    private ZalteNoApplication application;
    private String tag = getClass().getSimpleName();    //PinTransferConfirmationFragment
    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    /**
     * The fragment arguments, kept so the receiver username can be sent with the request and the
     * whole bundle handed on unchanged to the completion page.
     */
    private Bundle bundle;
    private EditText transactionPassword;
    /**
     * Pins to transfer, read from the arguments under "pinCodeData"; their order sets both the
     * displayed order and the index in each request field name.
     */
    private ArrayList<Pin> pinItems;

    /**
     * True from the moment a request is sent until its callback runs; while true,
     * pinTransferConfirmation sends nothing.
     */
    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");
        // Inflate the layout for this fragment
        application = (ZalteNoApplication) getActivity().getApplication();
        setHasOptionsMenu(true);
        View fragmentView = inflater.inflate(R.layout.fragment_pin_transfer_confirmation, container, false);

        // Records the visible screen under a fixed name on the application object.
        application.setCurrentViewFragment("Pin Transfer Confirmation");

        ((MainActivity)getActivity()).getSupportActionBar().show();
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M01257"));
        ((MainActivity)getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity)getActivity()).invalidateOptionsMenu();


        return fragmentView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        ((TextView) view.findViewById(R.id.tv_transfer_to)).setText(application.languageParser.getText("M01131"));
        ((TextView) view.findViewById(R.id.tv_full_name)).setText(application.languageParser.getText("M01149"));
        ((TextView) view.findViewById(R.id.tv_email_address)).setText(application.languageParser.getText("M01150"));
        ((TextView) view.findViewById(R.id.tv_mobile_number)).setText(application.languageParser.getText("M01151"));

        ((TextView) view.findViewById(R.id.tv_pincode)).setText(application.languageParser.getText("M00233"));
        ((TextView) view.findViewById(R.id.tv_purchased_date)).setText(application.languageParser.getText("M01155"));
        ((TextView) view.findViewById(R.id.tv_package_name)).setText(application.languageParser.getText("M01156"));
        ((TextView) view.findViewById(R.id.tv_total_cost)).setText(application.languageParser.getText("M01158"));

        ((TextView)view.findViewById(R.id.tv_transaction_password)).setText(application.languageParser.getText("M01159"));
        ((EditText)view.findViewById(R.id.transaction_password)).setHint(application.languageParser.getText("M01159"));

        TextView transferTo = (TextView) view.findViewById(R.id.transfer_to);
        TextView fullName = (TextView) view.findViewById(R.id.full_name);
        TextView emailAddress = (TextView) view.findViewById(R.id.email_address);
        TextView mobileNumber = (TextView) view.findViewById(R.id.mobile_number);
        TextView pinCode = (TextView) view.findViewById(R.id.pincode);
        TextView purchasedDate = (TextView) view.findViewById(R.id.purchased_date);
        TextView packageName = (TextView) view.findViewById(R.id.package_name);
        TextView totalCost = (TextView) view.findViewById(R.id.total_cost);

        transactionPassword = (EditText) view.findViewById(R.id.transaction_password);

        // The arguments must include a "pinCodeData" list, since its size is read directly below
        // without a null check.
        bundle = getArguments();
        pinItems = (ArrayList<Pin>) bundle.getSerializable("pinCodeData");

        transferTo.setText(bundle.getString("receiverUsername"));
        fullName.setText(bundle.getString("receiverName"));
        emailAddress.setText(bundle.getString("receiverEmail"));
        mobileNumber.setText(bundle.getString("receiverPhone"));

        String pinCodeStr = "";
        String buyOnStr = "";
        String packageNameStr = "";
        double totalPrice = 0;

        // Builds three parallel comma-separated lists and a sum in one pass; with pins coded "A1"
        // and "B2" priced 10.0 and 5.5, the code line reads "A1, B2" and the total is 15.5 before
        // formatting.
        for(int i = 0; i < pinItems.size(); i++) {

            // The separator goes before every item except the first, so no trailing comma appears,
            // and an empty list leaves all three strings empty and the total at 0.
            if(i > 0) {
                pinCodeStr += ", ";
                buyOnStr += ", ";
                packageNameStr += ", ";
            }

            pinCodeStr += pinItems.get(i).getCode();
            // Each purchase timestamp is converted to a date string separately, so dates line up
            // position by position with the codes.
            buyOnStr += DateTimeFormatting.timestampToDate(pinItems.get(i).getBuyOn());
            packageNameStr += pinItems.get(i).getPackageDisplay();

            totalPrice += pinItems.get(i).getPrice();
        }

        pinCode.setText(pinCodeStr);
        purchasedDate.setText(buyOnStr);
        packageName.setText(packageNameStr);
        // The summed price is formatted with two decimal places by General.numberFormat.
        totalCost.setText(General.numberFormat(totalPrice, true, 2));

        // Flags are cleared whenever the view is rebuilt, so returning to this screen allows a
        // fresh submission.
        isProcessing = false;
        isNextPageClicked = false;

        // Applied to the root so the keyboard-hiding touch listener reaches every descendant view.
        setupUI(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        Log.i(tag, "onCreateOptionsMenu()");
        inflater.inflate(R.menu.fragment_pin_transfer_confirmation, menu);
        MenuItem confirm = menu.findItem(R.id.confirm);
        confirm.setTitle(application.languageParser.getText("M00151"));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");
        boolean boolHandle;
        // Handle item selection
        switch (item.getItemId()) {
            // The confirm item only triggers the request; password validation and the
            // duplicate-tap guard live in pinTransferConfirmation.
            case R.id.confirm:
                pinTransferConfirmation();
                boolHandle = true;
                break;
            default:
                boolHandle = super.onOptionsItemSelected(item);
                break;
        }

        return boolHandle;
    }

    /**
     * Setup the soft keyboard to auto hide when user touch somewhere outside of EditText
     * @param view
     */
    public void setupUI(View view) {
        // EditText views get no listener, so touching an input keeps the keyboard while touching
        // anything else hides it.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // still receive their own clicks.
                    return false;
                }
            });
        }

        // Recurses through every child, so the whole tree below the given view is covered by one
        // call.
        if(view instanceof ViewGroup) {
            for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++){
                View innerView = ((ViewGroup)view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Hide the keyboard above the fragment
     */
    public void hideSoftKeyboard() {

        View view = getActivity().getCurrentFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // If nothing has focus there is no view token to hide from, so the window's token is used
        // instead.
        if(view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        } else {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Webservice call back function
     * @param webVar
     * @param curlResponse
     * @param errorResponse
     */
    public void handleWebserviceCallBack(String webVar, CurlResponse curlResponse, Bundle errorResponse) {

        // Only "transferPinConfirmation" leads to another page; the flag reset and dialog
        // dismissal below run for any name.
        switch(webVar) {
            case "transferPinConfirmation":

                // The activity may already be detached when the reply arrives, so navigation is
                // skipped in that case.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).callFragment("Pin Transfer Completion", bundle);
                }
                break;
        }

        // Cleared after every callback so the user can submit again.
        isProcessing = false;

        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
    }

    /**
     * Webservice Call Method
     */
    public void pinTransferConfirmation() {

        // The keyboard is hidden on every tap, even when the request is then skipped.
        hideSoftKeyboard();

        if (getActivity() != null && isProcessing == false) {
            // A password that is empty after trimming shows an error dialog and sends nothing; a
            // non-empty one is sent untrimmed, exactly as typed.
            if (transactionPassword.getText().toString().trim().equals("")) {
                ((MainActivity)getActivity()).displayCommonDialog(null, application.languageParser.getText("E00005"), null);
            }
            else {
                // Set before the loading dialog and request so a second tap arriving before the
                // callback is ignored.
                isProcessing = true;

                ((MainActivity) getActivity()).displayLoadingDialog();

                //Retrieve the latest value from each input
                ArrayList<String> fieldsArrList = new ArrayList<>();
                ArrayList<String> valuesArrList = new ArrayList<>();

                String fields[];
                String values[];

                // Each pin adds two indexed fields; for two pins the names are pinCode[0],
                // pinCodeID[0], pinCode[1], pinCodeID[1], followed by receiverUsername and
                // transactionPassword.
                for (int i = 0; i < pinItems.size(); i++) {
                    fieldsArrList.add("pinCode[" + i + "]");
                    valuesArrList.add(pinItems.get(i).getCode());

                    fieldsArrList.add("pinCodeID[" + i + "]");
                    valuesArrList.add(String.valueOf(pinItems.get(i).getID()));
                }

                fieldsArrList.add("receiverUsername");
                valuesArrList.add(bundle.getString("receiverUsername"));

                fieldsArrList.add("transactionPassword");
                valuesArrList.add(transactionPassword.getText().toString());

                // Names and values are added in lockstep, so index k of fields always pairs with
                // index k of values.
                fields = fieldsArrList.toArray(new String[fieldsArrList.size()]);
                values = valuesArrList.toArray(new String[valuesArrList.size()]);

                ((MainActivity) getActivity()).callWebservice("transferPinConfirmation", fields, values, null);
            }
        }
    }

}
