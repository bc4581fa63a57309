/*
 * Shows the result of a finished re-entry using the arguments bundle passed on by the confirmation
 * screen: the package display, its bonus value, any PIN code and a payment summary built from the
 * credit entries. Two buttons lead away from the screen, one to start another re-entry and one to
 * the dashboard, both through MainActivity.callFragment with null arguments. The screen sends no
 * requests of its own. Its callback only clears isProcessing and the loading dialog, and
 * onViewCreated also dismisses that dialog once the view is filled in.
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
import com.zalteno.activity.MainActivity;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.PackageDB;
import com.zalteno.model.Wallet;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ReentryCompletionFragment extends Fragment {

    private ZalteNoApplication application;
    private String tag = getClass().getSimpleName();
    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    //Flow Controll
    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;

    //Bundle
    private Bundle bundle;

    //Object
    private ArrayList<Wallet> creditList;
    /**
     * Maps credit type to amount, both as strings, in insertion order; each amount is parsed with
     * Double.parseDouble for display, so it must be a valid number.
     */
    private LinkedHashMap<String, String> creditMap;

    //LinearLayout
    private LinearLayout paymentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");

        application = (ZalteNoApplication) getActivity().getApplication();

        // onCreateOptionsMenu inflates nothing, so this gives the action bar no items here, and
        // the code below also turns off the Up arrow, unlike the earlier re-entry screens.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_reentry_completion, container, false);
        application.setCurrentViewFragment("Reentry Completion");

        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00041"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.success_message)).setText(application.languageParser.getText("M00095"));
        ((TextView) view.findViewById(R.id.tv_pincode)).setText(application.languageParser.getText("M00098"));
        ((TextView) view.findViewById(R.id.tv_package)).setText(application.languageParser.getText("M00149"));
        ((TextView) view.findViewById(R.id.tv_bonus_value)).setText(application.languageParser.getText("M00150"));
        ((TextView) view.findViewById(R.id.new_reentry)).setText(application.languageParser.getText("M00097"));
        ((TextView) view.findViewById(R.id.back_to_dashboard)).setText(application.languageParser.getText("M00918"));

        TextView tvpincode = (TextView) view.findViewById(R.id.tv_pincode);
        TextView pincode = (TextView) view.findViewById(R.id.pincode);
        TextView packageName = (TextView) view.findViewById(R.id.package_name);
        TextView bonusValue = (TextView) view.findViewById(R.id.bonus_value);
        TextView newReentry = (TextView) view.findViewById(R.id.new_reentry);
        TextView backToDashboard = (TextView) view.findViewById(R.id.back_to_dashboard);
        TextView payment = (TextView) view.findViewById(R.id.payment);
        paymentLayout = (LinearLayout) view.findViewById(R.id.payment_layout);

        // "package" must be in the arguments; "creditWallet" and "creditUsed" come only with the
        // package route (the PIN route has neither).
        bundle = getArguments();
        PackageDB packageObj = (PackageDB) bundle.getSerializable("package");
        creditList = (ArrayList<Wallet>) bundle.getSerializable("creditWallet");
        creditMap = (LinkedHashMap<String, String>) bundle.getSerializable("creditUsed");

        // Pairs the i-th key of creditMap with the i-th wallet of creditList by position, so both
        // must be in the same order and creditList needs at least as many entries as creditMap. A
        // line is written only if that wallet's credit type is some key of creditMap, and its
        // amount comes from the current key; for example, creditMap {A=10, B=5} with wallets of
        // type A then B shown as Cash and Bonus gives "Cash:$ " plus 10 formatted, a newline, then
        // "Bonus:$ " plus 5 formatted.
        int i = 0;
        String paymentString = "";
        Log.i("debug123",(creditList + "##\n##"+ creditMap));
        if (creditMap != null) for (String key : creditMap.keySet()) {

            // The newline is added before every entry after the first, even when that entry is
            // then skipped, so a skipped wallet leaves a blank line.
            if (i != 0) paymentString += "\n";
            if (creditMap.containsKey(creditList.get(i).getCreditType())) {
                paymentString += creditList.get(i).getWalletDisplay() + ":" + "$ " + General.numberFormat(Double.parseDouble(creditMap.get(key)), true, 2);
            }

            i++;
        }

        payment.setText(paymentString);

        // The PIN row and its label are shown only when the arguments carry a pincode string.
        if (bundle.getString("pincode") != null) {
            pincode.setVisibility(View.VISIBLE);
            tvpincode.setVisibility(View.VISIBLE);
            pincode.setText(bundle.getString("pincode"));
        } else {
            pincode.setVisibility(View.GONE);
            tvpincode.setVisibility(View.GONE);
        }
        packageName.setText(packageObj.getDisplay());
        // Uses the same formatter as the payment lines, but with 0 as the last argument where
        // those use 2.
        bonusValue.setText(String.valueOf(General.numberFormat(packageObj.getBonusValue(), true, 0)));

        newReentry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // Both buttons set the flag before navigating, and the next screen receives
                    // null arguments.
                    isNextPageClicked = true;
                    ((MainActivity) getActivity()).callFragment("Reentry", null);
                }
            }
        });

        backToDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    isNextPageClicked = true;
                    ((MainActivity) getActivity()).callFragment("Dashboard", null);
                }
            }
        });

        //Set Initial Flow
        isProcessing = false;
        // The flags are reset after the listeners are attached, which is safe because clicks can
        // only come later; the loading dialog is then closed once the screen is filled in.
        isNextPageClicked = false;

        ((MainActivity) getActivity()).dismissLoadingDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * No command is handled here; any reply only clears the flag and dismisses the dialog, and
     * getActivity() is checked because the fragment may no longer be attached.
     */
    public void handleWebserviceCallBack(String command, CurlResponse curlResponse, Bundle extras) {
        switch (command) {

        }

        isProcessing = false;
        if (getActivity() != null)
            ((MainActivity) getActivity()).dismissLoadingDialog();
    }
}
