/*
 * Shows the re-entry details for a final check and sends the confirmation request. onViewCreated
 * reads the package, credit wallets and credit amounts from the arguments bundle, fills in the
 * summary and chooses which rows to show. The confirm menu item then calls reentryConfirmation,
 * which sends a PIN request or a package request depending on whether the arguments carry a
 * pincode. When the memberReEntryConfirmation reply arrives, handleWebserviceCallBack passes the
 * same arguments bundle on to Reentry Completion, which rebuilds the summary from it. isProcessing
 * blocks a second confirmation until a reply has been handled.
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
import java.util.Arrays;
import java.util.LinkedHashMap;

public class ReentryConfirmationFragment extends Fragment {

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
     * Keys are credit types and values are amounts as strings; they are shown in the summary and
     * sent as indexed credit pairs, in the map's insertion order.
     */
    private LinkedHashMap<String, String> creditMap;
    /**
     * Kept in a field because reentryConfirmation reads its ID after the view has been set up.
     */
    private PackageDB packageObj;

    //View
    private TextView bonusValue;
    private TextView packageName;
    private TextView pincode;
    private TextView tvpincode;
    private TextView payment;

    //LinearLayout
    private LinearLayout paymentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");

        application = (ZalteNoApplication) getActivity().getApplication();

        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_reentry_confirmation, container, false);
        application.setCurrentViewFragment("Reentry Confirmation");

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
        ((TextView) view.findViewById(R.id.tv_pincode)).setText(application.languageParser.getText("M00098"));
        ((TextView) view.findViewById(R.id.tv_package)).setText(application.languageParser.getText("M00149"));
        ((TextView) view.findViewById(R.id.tv_bonus_value)).setText(application.languageParser.getText("M00150"));
        ((TextView) view.findViewById(R.id.tv_payment)).setText(application.languageParser.getText("M00559"));

        pincode = (TextView) view.findViewById(R.id.pincode);
        tvpincode = (TextView) view.findViewById(R.id.tv_pincode);
        packageName = (TextView) view.findViewById(R.id.package_name);
        bonusValue = (TextView) view.findViewById(R.id.bonus_value);
        paymentLayout = (LinearLayout) view.findViewById(R.id.payment_layout);
        payment = (TextView) view.findViewById(R.id.payment);

        // "package" must be in the arguments; "creditWallet" and "creditUsed" come only with the
        // package route (the PIN route has neither).
        bundle = getArguments();
        packageObj = (PackageDB) bundle.getSerializable("package");
        creditList = (ArrayList<Wallet>) bundle.getSerializable("creditWallet");
        creditMap = (LinkedHashMap<String, String>) bundle.getSerializable("creditUsed");

        // Uses the same pairing by position as the completion screen: the i-th creditMap key goes
        // with the i-th creditList wallet, so creditList must hold at least as many entries as
        // creditMap.
        int i = 0;
        String paymentString = "";
        Log.i("debug123",(creditList + "##\n##"+ creditMap));
        if (creditMap != null) for (String key : creditMap.keySet()) {

            if (i != 0) paymentString += "\n";
            if (creditMap.containsKey(creditList.get(i).getCreditType())) {
                paymentString += creditList.get(i).getWalletDisplay() + ":" + "$ " + General.numberFormat(Double.parseDouble(creditMap.get(key)), true, 2);
            }

            i++;
        }
        payment.setText(paymentString);

        // The rows are chosen by whether creditUsed is present, while reentryConfirmation chooses
        // the request by whether pincode is present, so the arguments are expected to carry
        // exactly one of the two.
        if (bundle.getSerializable("creditUsed") != null) {
            tvpincode.setVisibility(View.GONE);
            pincode.setVisibility(View.GONE);
            paymentLayout.setVisibility(View.VISIBLE);
        } else {
            // This TextView is later read back as the PIN that is sent, so it must hold the
            // pincode from the arguments.
            pincode.setText(bundle.getString("pincode"));
            tvpincode.setVisibility(View.VISIBLE);
            pincode.setVisibility(View.VISIBLE);
            paymentLayout.setVisibility(View.GONE);
        }
        packageName.setText(packageObj.getDisplay());
        bonusValue.setText(String.valueOf(General.numberFormat(packageObj.getBonusValue(), true, 0)));

        //Set Initial Flow
        isProcessing = false;
        // Both flags start false for each new view, which lets the first confirm tap through.
        isNextPageClicked = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");
        inflater.inflate(R.menu.fragment_reentry_confirmation, menu);

        MenuItem confirm = menu.findItem(R.id.confirm);
        // The confirm item reuses text M00151, the same text as the next item on the package
        // screen.
        confirm.setTitle(application.languageParser.getText("M00151"));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");
        switch (item.getItemId()) {
            case R.id.confirm:
                // Reports the item as handled, so it is not passed on to the activity.
                reentryConfirmation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void handleWebserviceCallBack(String command, CurlResponse curlResponse, Bundle extras) {
        switch (command) {
            // Passes the arguments bundle on unchanged, so Reentry Completion gets the same
            // package, pincode and credit entries shown here.
            case "memberReEntryConfirmation" :
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).callFragment("Reentry Completion", bundle);
                }
                break;
        }

        // Cleared after every reply, which lets the confirm item send again.
        isProcessing = false;
        if (getActivity() != null)
            ((MainActivity) getActivity()).dismissLoadingDialog();
    }

    public void reentryConfirmation() {
        // The isProcessing check ignores taps while a request is out; the flag is set before the
        // request is made.
        if (getActivity() != null && !isProcessing) {
            isProcessing = true;
            ((MainActivity) getActivity()).displayLoadingDialog();
            // PIN route: only the method and the PIN code are sent.
            if (bundle.getString("pincode") != null) {
                String[] fields = {"reEntryMethod", "pinCode"};
                String[] values = {"pin", pincode.getText().toString()};
                ((MainActivity) getActivity()).callWebservice("memberReEntryConfirmation", fields, values, null);
            } else {
                // Package route: step 2 follows the step 1 verification sent from the package
                // screen, and the transaction password comes from the arguments under
                // userTransactionPassword; creditMap must not be null here.
                String[] fields = {"reEntryMethod", "packageID", "transactionPassword", "step"};
                String[] values = {"package", String.valueOf(packageObj.getID()), bundle.getString("userTransactionPassword"), "2"};
                ArrayList<String> fieldsArrList = new ArrayList<>(Arrays.asList(fields));
                ArrayList<String> valuesArrList = new ArrayList<>(Arrays.asList(values));
                int i = 0;
                // Each creditMap entry adds one type field and one amount field, indexed in
                // insertion order, and the two lists stay aligned by position; for {X=20, Y=5} the
                // request gains credit[0][creditType]=X, credit[0][amount]=20,
                // credit[1][creditType]=Y and credit[1][amount]=5.
                for (String key : creditMap.keySet()) {
                    fieldsArrList.add("credit[" + i + "][creditType]");
                    valuesArrList.add(key);
                    fieldsArrList.add("credit[" + i + "][amount]");
                    valuesArrList.add(creditMap.get(key));
                    i++;
                }
                // Converted back to arrays because callWebservice takes String[] for both fields
                // and values.
                fields = fieldsArrList.toArray(new String[fieldsArrList.size()]);
                values = valuesArrList.toArray(new String[valuesArrList.size()]);
                ((MainActivity) getActivity()).callWebservice("memberReEntryConfirmation", fields, values, null);
            }
        }
    }
}
