/*
 * Lets a member pick a package for re-entry and checks it with the server before moving on to
 * payment. When the view is created it requests registration data, and handleWebserviceCallBack
 * turns the reply into packageList, which the selection row hands to the Package Selection screen.
 * The chosen package comes back through updatePackage into packageObj. The next menu item runs
 * reentry, which sends a verification request for packageObj; the matching callback stores the
 * returned package and credit wallets in the bundle field and opens Reentry Payment with it.
 * isProcessing is set while a request is out and is cleared by the callback, which also dismisses
 * the loading dialog.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.PackageDB;
import com.zalteno.model.Wallet;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;

public class ReentryByPackageFragment extends Fragment {

    private ZalteNoApplication application;
    private String tag = getClass().getSimpleName();
    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    //Flow Control
    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;

    //Bundle
    private Bundle bundle;

    //View
    private TextView packageSelection;

    //LinearLayout
    private LinearLayout packageSelectionLayout;

    //ArrayList
    private ArrayList<PackageDB> packageList = new ArrayList<>();

    //Object
    private PackageDB packageObj;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");

        application = (ZalteNoApplication) getActivity().getApplication();

        // Needed so that onCreateOptionsMenu runs and the next item appears in the action bar.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_reentry_by_package, container, false);
        // The same screen name is passed as prevFragment when the package selection screen is
        // opened below.
        application.setCurrentViewFragment("Reentry By Package");

        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00041"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.tv_package)).setText(application.languageParser.getText("M01055")+"*");
        ((TextView) view.findViewById(R.id.package_selection)).setText(application.languageParser.getText("M00431"));

        // A fresh bundle is made each time the view is built; the verification callback fills it
        // and hands it to Reentry Payment, so it must exist before any reply arrives.
        bundle = new Bundle();

        packageSelection = (TextView) view.findViewById(R.id.package_selection);
        packageSelectionLayout = (LinearLayout) view.findViewById(R.id.package_selection_layout);

        //Set Initial Flow
        isProcessing = false;
        isNextPageClicked = false;

        //Retrieve registration data (package list)
        if (!isProcessing) {
            ((MainActivity) getActivity()).displayLoadingDialog();
            // The flag was just reset, so this request runs on every view creation; the callback
            // clears the flag and dismisses the dialog shown above.
            isProcessing = true;
            // The registration request carries no fields.
            String[] fields = {};
            String[] values = {};
            ((MainActivity) getActivity()).callWebservice("getRegistrationData", fields, values, null);
        }

        // packageObj lives as long as the fragment instance, so a package chosen earlier through
        // updatePackage is shown again instead of the M00431 prompt.
        if (packageObj != null) {
            packageSelection.setText(packageObj.getDisplay());
        }

        packageSelectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                if (getActivity() != null) {
                    Bundle bundle = new Bundle();
                    // Passes the current packageList, which stays empty until the registration
                    // reply has been handled.
                    bundle.putSerializable("packageList", packageList);
                    bundle.putString("prevFragment", "Reentry By Package");
                    ((MainActivity) getActivity()).callFragment("Package Selection", bundle);
                }
            }
        });

        // Runs after the listeners above are set, so a touch anywhere outside a text box closes
        // the keyboard.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");
        switch (item.getItemId()) {
            case R.id.next:
                reentry();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Walks the view tree depth first, so every non-EditText view at any depth gets the listener;
     * onTouch returns false, so the touch still reaches the view's own handling and clicks keep
     * working.
     */
    public void setupUI(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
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
     * If a view has focus, the keyboard is hidden and focus is cleared. Otherwise the keyboard is
     * hidden through the window's decor view.
     */
    public void hideSoftKeyboard() {
        // Requires the fragment to be attached, because getActivity() is used here without a null
        // check.
        View view = getActivity().getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        } else {
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Handles the server reply for each command; a command not listed below only clears
     * isProcessing and dismisses the loading dialog.
     */
    public void handleWebserviceCallBack(String command, CurlResponse curlResponse, Bundle extras) {
        Map<String, Object> data = curlResponse.getData();
        switch (command) {
            case "getRegistrationData" :
                Log.d(tag, "getRegistrationData");
                // Cleared first, so a repeated reply replaces the list instead of adding
                // duplicates to it.
                packageList.clear();

                //Get Package Data
                if (data.get("package") != null) {
                    // The package element is a list whose first item maps keys to package maps;
                    // each value becomes one PackageDB, added in the map's iteration order, and
                    // the keys are dropped.
                    for (String key : ((Map<String, Object>) ((ArrayList) data.get("package")).get(0)).keySet()) {
                        PackageDB packageDB = ProcessData.processPackageData((Map<String, Object>) ((Map<String, Object>) ((ArrayList) data.get("package")).get(0)).get(key));
                        packageList.add(packageDB);
                    }
                }
                break;
            case "memberReEntryVerification" :
                // Without packageData nothing is stored and no navigation happens, but the flag
                // and dialog are still cleared below.
                if (data.get("packageData") != null) {
                    packageObj = ProcessData.processPackageData((Map<String, Object>) ((ArrayList) data.get("packageData")).get(0));
                    // The server's package replaces the one the user picked, so Reentry Payment
                    // receives the returned version.
                    bundle.putSerializable("package", packageObj);

                    ArrayList<Wallet> creditList = new ArrayList<>();
                    // A missing credit entry, or one whose string form is empty, leaves creditList
                    // empty, but the list is still put into the bundle, so the payment screen gets
                    // a creditWallet list in either case.
                    if (data.get("credit") != null && !data.get("credit").toString().equals("")) {
                        for (String key : ((Map<String, Object>) ((ArrayList) data.get("credit")).get(0)).keySet()) {
                            Wallet wallet = ProcessData.processWalletData((Map<String, Object>) ((Map<String, Object>) ((ArrayList) data.get("credit")).get(0)).get(key));
                            creditList.add(wallet);
                        }
                    }

                    bundle.putSerializable("creditWallet", creditList);
                    ((MainActivity) getActivity()).callFragment("Reentry Payment", bundle);
                }
                break;
        }

        // Runs for every command, including unhandled ones, so the flag and dialog are reset
        // whatever the reply was.
        isProcessing = false;
        if (getActivity() != null)
            ((MainActivity) getActivity()).dismissLoadingDialog();
    }

    /**
     * Expects a bundle holding a PackageDB under "package"; if the key is absent, packageObj
     * becomes null and reentry will stop at its null check.
     */
    public void updatePackage(Bundle bundle) {
        packageObj = (PackageDB) bundle.getSerializable("package");
    }

    public void reentry() {
        hideSoftKeyboard();
        // With no selection, shows message M00788 and sends nothing.
        if (packageObj == null) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("M00788"), null);
            }
            return;
        }

        // When offline or detached, nothing is sent and no loading dialog is shown.
        if (networkConnection.checkConnection() && getActivity() != null) {
            ((MainActivity) getActivity()).displayLoadingDialog();
            isProcessing = true;
            // Step 1 of the package route, with the quantity fixed at one; the confirmation screen
            // later sends step 2 with the same packageID.
            String[] fields = {"reEntryMethod", "step", "packageQuantity", "packageID"};
            String[] values = {"package", "1", "1", packageObj != null ? String.valueOf(packageObj.getID()) : ""};
            ((MainActivity) getActivity()).callWebservice("memberReEntryVerification", fields, values, null);
        }
    }
}
