/*
 * Collects the receiver username for a PIN transfer and asks the server to verify it before moving
 * on to confirmation. onCreateView stores the application object and sets up the action bar;
 * onViewCreated reads the "pinCode" string list from the arguments and shows it joined by commas.
 * The next menu item calls verifyReceiverUsername, which sends a "transferPin" request.
 * handleWebserviceCallBack then turns the reply's receiver record and pin records into a new
 * bundle and opens the confirmation page with it. The isProcessing flag spans request and callback
 * so only one request is outstanding at a time.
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
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class PinTransferVerificationFragment extends Fragment {

    private ZalteNoApplication application;
    private String tag = getClass().getSimpleName();    //PinTransferVerificationFragment
    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    /**
     * Holds the incoming arguments at first, then is replaced by the bundle built from the server
     * reply before that bundle is passed on.
     */
    private Bundle bundle;
    /**
     * Input for the receiver username; its text is read only when the request is built.
     */
    private EditText receiverUsername;

    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;

    /**
     * PIN codes from the arguments; their order fixes both the display order and the index in each
     * pinCode[i] field.
     */
    private ArrayList<String> pinCodeArr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");
        // Inflate the layout for this fragment
        application = (ZalteNoApplication) getActivity().getApplication();
        setHasOptionsMenu(true);
        View fragmentView = inflater.inflate(R.layout.fragment_pin_transfer_verification, container, false);

        application.setCurrentViewFragment("Pin Transfer Verification");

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

        ((TextView)view.findViewById(R.id.tv_pincode)).setText(application.languageParser.getText("M00233"));
        ((TextView)view.findViewById(R.id.tv_receiver_username)).setText(application.languageParser.getText("M01132"));
        ((EditText)view.findViewById(R.id.receiver_username)).setHint(application.languageParser.getText("M01132"));

        bundle = getArguments();
        // The arguments must carry a "pinCode" list, since its size is read without a null check.
        pinCodeArr = bundle.getStringArrayList("pinCode");

        TextView pincode = (TextView)view.findViewById(R.id.pincode);
        receiverUsername = (EditText)view.findViewById(R.id.receiver_username);

        String pinCodeStr = "";

        // Joined with ", " between items only; ["A1", "B2"] displays as "A1, B2" and an empty list
        // as an empty line.
        for(int i = 0; i < pinCodeArr.size(); i++) {
            if(i > 0) {
                pinCodeStr += ", ";
            }

            pinCodeStr += pinCodeArr.get(i);
        }

        pincode.setText(pinCodeStr);

        // Reset on every view creation so coming back from the confirmation page allows a new
        // verification.
        isProcessing = false;
        isNextPageClicked = false;

        setupUI(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        Log.i(tag, "onCreateOptionsMenu()");
        inflater.inflate(R.menu.fragment_pin_transfer_verification, menu);
        MenuItem next = menu.findItem(R.id.next);
        next.setTitle(application.languageParser.getText("M00151"));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");
        boolean boolHandle;
        // Handle item selection
        switch (item.getItemId()) {
            // The next item only starts verification; the duplicate-tap guard is inside
            // verifyReceiverUsername.
            case R.id.next:

                verifyReceiverUsername();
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
        // Inputs are skipped so tapping them keeps the keyboard, while touching any other view
        // hides it.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Not consuming the touch lets each view still react to its own clicks.
                    return false;
                }
            });
        }

        // Recursion covers the full view tree beneath the given view.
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

        // Needs an attached activity. With no focused view, the keyboard is hidden from the window.
        View view = getActivity().getCurrentFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        } else {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * This function indicates that a webservice call is completed.
     * After completed, the data is then manipulated and display back on the UI
     *
     * @param curlResponse
     */
    public void handleWebserviceCallBack(String webVar, CurlResponse curlResponse, Bundle errorResponse) {

        // Read before the switch, so a response object is expected for every callback name.
        Map<String, Object> returnData = curlResponse.getData();

        switch(webVar) {
            case "transferPin":

                // Navigation happens only when both sections are present; otherwise the method
                // falls through to clearing the flag and dismissing the dialog.
                if(returnData.get("receiverData") != null && returnData.get("pinCode") != null) {
                    // Put in the return value
                    Map <String, Object> receiverData = (Map<String, Object>) ((ArrayList<Object>) returnData.get("receiverData")).get(0);
                    // A fresh bundle replaces the arguments; the confirmation page reads
                    // receiverUsername, receiverName, receiverEmail, receiverPhone and pinCodeData
                    // from it.
                    bundle = new Bundle();
                    bundle.putString("receiverID", receiverData.get("ID").toString());
                    bundle.putString("receiverUsername", receiverData.get("username").toString());
                    bundle.putString("receiverMemberID", receiverData.get("memberID").toString());
                    bundle.putString("receiverName", receiverData.get("name").toString());
                    bundle.putString("receiverEmail", receiverData.get("email").toString());
                    bundle.putString("receiverPhone", receiverData.get("phone").toString());

                    // The pin section is a list whose first element is a map with one entry per
                    // pin, so its key count is the number of pins.
                    int totalPin = ((Map<String, Object>) ((ArrayList<Object>) returnData.get("pinCode")).get(0)).keySet().size();

                    ArrayList<Pin> pinItems = new ArrayList<>();

                    if (totalPin != 0) {

                        Set<String> pinKeySet = ((Map<String, Object>) ((ArrayList<Object>) returnData.get("pinCode")).get(0)).keySet();

                        // Each map value is one pin record parsed by ProcessData.processPinData;
                        // the resulting list follows the key set's iteration order.
                        for (String keyData : pinKeySet) {
                            Map<String, Object> pinCode = (Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) returnData.get("pinCode")).get(0)).get(keyData);

                            Pin pinItem = ProcessData.processPinData(pinCode);

                            pinItems.add(pinItem);
                        }
                    }

                    // Stored as Serializable under "pinCodeData", the key the confirmation
                    // fragment reads.
                    bundle.putSerializable("pinCodeData", pinItems);

                    isNextPageClicked = true;

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).callFragment("Pin Transfer Confirmation", bundle);
                    }
                }

                break;
        }

        // Cleared after every callback, whether or not navigation happened, so the user can try
        // again.
        isProcessing = false;

        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
    }

    /**
     * Webservice call method to verify the receiver username
     */
    public void verifyReceiverUsername() {

        hideSoftKeyboard();

        // While a request is outstanding, further taps do nothing beyond hiding the keyboard.
        if (getActivity() != null && isProcessing == false) {

            isProcessing = true;

            ((MainActivity) getActivity()).displayLoadingDialog();

            //Retrieve the latest value from each input
            ArrayList<String> fieldsArrList = new ArrayList<>();
            ArrayList<String> valuesArrList = new ArrayList<>();

            String fields[];
            String values[];

            // For two pins the fields are pinCode[0], pinCode[1] and then receiverUsername, with
            // values added in the same order.
            for(int i = 0; i < pinCodeArr.size(); i++) {
                fieldsArrList.add("pinCode[" + i + "]");
                valuesArrList.add(pinCodeArr.get(i));
            }

            fieldsArrList.add("receiverUsername");
            // The username is sent as typed, with no trimming or empty check.
            valuesArrList.add(receiverUsername.getText().toString());

            fields = fieldsArrList.toArray(new String[fieldsArrList.size()]);
            values = valuesArrList.toArray(new String[valuesArrList.size()]);

            ((MainActivity) getActivity()).callWebservice("transferPin", fields, values, null);
        }
    }

}
