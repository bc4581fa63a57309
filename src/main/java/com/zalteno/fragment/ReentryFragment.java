/*
 * Shows a PIN code entry screen for re-entry and checks the code with the server before moving on.
 * Tapping the Next menu item hides the keyboard and sends a "memberReEntryVerification" request
 * with method "pin", step "1" and the typed PIN through MainActivity, and shows a loading dialog.
 * The isProcessing flag blocks further sends until handleWebserviceCallBack receives the reply.
 * When the reply carries packageData, the callback turns its first entry into a PackageDB, stores
 * it with the PIN in a bundle and opens the "Reentry Confirmation" fragment. The flag is cleared
 * and the dialog dismissed whether or not that happens.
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
import android.widget.EditText;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.PackageDB;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;

public class ReentryFragment extends Fragment {
    /**
     * Set in onCreateView; onViewCreated and the menu callbacks read it, so they depend on
     * onCreateView having run first, which the fragment lifecycle provides.
     */
    private ZalteNoApplication application;
    private String tag = getClass().getSimpleName();
    private NetworkConnection networkConnection = NetworkConnection.getInstance();
    private EditText pincode;
    private Bundle bundle;
    private PackageDB packageObj;

    /**
     * Send lock: verifyPinCode sets it to true when a request goes out and
     * handleWebserviceCallBack clears it. While it is true, further taps on Next send nothing.
     */
    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");
        // languageParser supplies every visible string on this screen, looked up by message code.
        application = (ZalteNoApplication) getActivity().getApplication();

        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_reentry,
                container, false);

        application.setCurrentViewFragment("Reentry");
        ((MainActivity)getActivity()).getSupportActionBar().show();
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00041"));
        ((MainActivity)getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity)getActivity()).invalidateOptionsMenu();

        return view;
    }

    @Override
    public void onViewCreated(View view , Bundle savedInstanceState) {
        ((TextView)view.findViewById(R.id.tv_pincode)).setText(application.languageParser.getText("M00098"));
        ((TextView)view.findViewById(R.id.pincode)).setHint(application.languageParser.getText("M00098"));

        // A fresh empty bundle for each created view; it is filled only when verification returns
        // package data, then handed to the confirmation page.
        bundle = new Bundle();

        pincode = (EditText) view.findViewById(R.id.pincode);

        // Reset so that a recreated view starts unlocked even if an earlier request never got a
        // reply.
        isProcessing = false;
        isNextPageClicked = false;

        setupUI(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");

        inflater.inflate(R.menu.fragment_reentry, menu);

        MenuItem next = menu.findItem(R.id.next);
        next.setTitle(application.languageParser.getText("M00151"));

        super.onCreateOptionsMenu(menu, inflater);
    }

    //三個點處理
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");
        boolean result;

        // Next runs the PIN check; any other item, such as the home arrow, falls through to the
        // default handling.
        switch (item.getItemId()) {
            case R.id.next:
                verifyPinCode();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Walks the view tree depth-first, containers included. Each view except text fields gets a
     * touch listener that hides the keyboard and returns false, so the touch still reaches the
     * view's own handling. Text fields are skipped so that tapping them can still bring the
     * keyboard up.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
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

    //hide keyboard
    public void hideSoftKeyboard() {
        // Assumes the fragment is attached; getActivity() is dereferenced without a check.
        View view = getActivity().getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view the window token of the activity's decor view is used to hide the
        // keyboard instead.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        } else {
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //接Pincode驗證回報
    public void handleWebserviceCallBack(String command, CurlResponse curlResponse, Bundle extras) {
        // The reply's payload map; only the "packageData" entry is read here.
        Map<String, Object> data = curlResponse.getData();

        switch(command) {
            case "memberReEntryVerification":
                // Without packageData the user stays on this page. Only element 0 of the list is
                // used, and it is expected to be a map that ProcessData can turn into a package.
                if (data.get("packageData") != null) {
                    packageObj = ProcessData.processPackageData((Map)((ArrayList<Object>) data.get("packageData")).get(0));
                    bundle.putSerializable("package", packageObj);
                    // The PIN is read from the field again when the reply arrives, so the
                    // confirmation page gets whatever the field holds at that moment.
                    bundle.putString("pincode", pincode.getText().toString());

                    // jump to Reentry Confirmation page
                    ((MainActivity)getActivity()).callFragment("Reentry Confirmation", bundle);
                }
                break;
        }

        // Cleared for every command, matched or not, so the Next button works again after any
        // reply.
        isProcessing = false;

        //dismiss the loading dialog
        if(getActivity() != null){
            ((MainActivity)getActivity()).dismissLoadingDialog();
        }
    }

    //確認 PIN code 是否正確
    public void verifyPinCode() {
        hideSoftKeyboard();

        if (getActivity() != null && !isProcessing) {
            isProcessing = true;

            ((MainActivity)getActivity()).displayLoadingDialog();

            // parameters and values are parallel arrays: each name pairs with the value at the
            // same index.
            String[] parameters = {
                    "reEntryMethod",
                    "step",
                    "pinCode"
            };

            String[] values = {
                    "pin",
                    "1",
                    pincode.getText().toString()
            };
            ((MainActivity)getActivity()).callWebservice("memberReEntryVerification", parameters, values, null);
        }
    }

}
