/*
 * Builds the summary screen shown after a package pin purchase, using only values passed in the
 * fragment arguments. Nothing is fetched from the network. onViewCreated reads "packageList",
 * "creditUsed", "creditWalletList", "purchasePackage" and "grandTotal". It adds one row per
 * package with a non-zero quantity, listing the pin codes issued for it, then the grand total,
 * then one row per wallet used with the amount paid from it. Two buttons navigate through
 * MainActivity.callFragment to a new purchase or to the dashboard, and the setup ends by
 * dismissing the activity's loading dialog. handleWebserviceCallBack matches no actions; it only
 * clears isProcessing and dismisses that dialog.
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
import com.zalteno.model.PinPurchase;
import com.zalteno.model.Wallet;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PackagePinPurchaseCompletionFragment extends Fragment {

    private String tag = getClass().getSimpleName();
    private ZalteNoApplication application;
    private NetworkConnection networkConnection = NetworkConnection.getInstance();
    /**
     * Holds the fragment arguments, read at the start of onViewCreated.
     */
    private Bundle bundle;

    // General
    public boolean isProcessing = false;
    /**
     * Checked by both buttons before navigating, and reset at the end of onViewCreated.
     */
    public boolean isNextPageClicked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");

        application = (ZalteNoApplication) getActivity().getApplication();

        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_package_pin_purchase_confirmation, container, false);

        // Records this screen's name on the application object, the same way the other fragments
        // register themselves.
        application.setCurrentViewFragment("Package Pin Purchase Completion");

        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00044"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){

        // Language
        ((TextView) view.findViewById(R.id.tv_package)).setText(application.languageParser.getText("M00335"));
        ((TextView) view.findViewById(R.id.tv_grand_total)).setText(application.languageParser.getText("M00491"));
        ((TextView) view.findViewById(R.id.tv_payment)).setText(application.languageParser.getText("M00119"));
        ((TextView) view.findViewById(R.id.tv_total_paid)).setText(application.languageParser.getText("M00763"));

        ((TextView) view.findViewById(R.id.make_new_purchase)).setText(application.languageParser.getText("M00305"));
        ((TextView) view.findViewById(R.id.back_to_dashboard)).setText(application.languageParser.getText("M00918"));

        // UI
        TextView grandTotal = (TextView) view.findViewById(R.id.grand_total);
        TextView totalUserPayment = (TextView) view.findViewById(R.id.total_user_payment);
        TextView makeNewPurchase = (TextView) view.findViewById(R.id.make_new_purchase);
        TextView backToDashboard = (TextView) view.findViewById(R.id.back_to_dashboard);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.completion_layout);
        LinearLayout packageLayout = (LinearLayout) view.findViewById(R.id.package_pin_purchase_confirmation_layout);
        LinearLayout walletsLayout = (LinearLayout) view.findViewById(R.id.wallets_layout);

        bundle = getArguments();
        // The casts require the caller to have stored these exact collection types under these
        // keys; any other type throws ClassCastException here.
        ArrayList<PackageDB> packageList = (ArrayList<PackageDB>) bundle.getSerializable("packageList");
        // Maps each wallet key to the amount entered for it, as text. It is parsed below.
        LinkedHashMap<String, String> creditMap = (LinkedHashMap<String, String>) bundle.getSerializable("creditUsed");
        // Read by position in the wallet loop below, so its order must match the insertion order
        // of the creditUsed map.
        ArrayList<Wallet> creditList = (ArrayList<Wallet>) bundle.getSerializable("creditWalletList");
        ArrayList<PinPurchase> pinPurchaseArrayList = (ArrayList<PinPurchase>) bundle.getSerializable("purchasePackage");

        if (bundle != null) {

            for (PackageDB packageObj : packageList){

                // Packages with quantity 0 were not bought and get no row.
                if (packageObj.getQuantity() != 0) {
                    // Inflated without a parent and attached to packageLayout once filled in.
                    View packageView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_package_pin_purchase_confirmation, null ,false);

                    ((TextView) packageView.findViewById(R.id.tv_bonus_value)).setText(application.languageParser.getText("M00308") + ": $ ");
                    ((TextView) packageView.findViewById(R.id.tv_package_price)).setText(application.languageParser.getText("M01176") + ": $ ");
                    ((TextView) packageView.findViewById(R.id.tv_quantity)).setText(application.languageParser.getText("M00310") + ": ");
                    ((TextView) packageView.findViewById(R.id.tv_total_price)).setText(application.languageParser.getText("M00311") + ": $ ");
                    ((TextView) packageView.findViewById(R.id.tv_pin_code)).setText(application.languageParser.getText("M00321") + ": ");

                    TextView packageDisplay = (TextView) packageView.findViewById(R.id.package_display);
                    TextView bonusValue = (TextView) packageView.findViewById(R.id.bonus_value);
                    TextView packagePrice = (TextView) packageView.findViewById(R.id.package_price);
                    TextView quantity = (TextView) packageView.findViewById(R.id.quantity);
                    TextView totalPrice = (TextView) packageView.findViewById(R.id.total_price);
                    TextView pinCode = (TextView) packageView.findViewById(R.id.pin_code);

                    packageDisplay.setText(String.valueOf(packageObj.getDisplay()));
                    bonusValue.setText(String.valueOf(General.numberFormat(packageObj.getBonusValue(), true, 0)));
                    packagePrice.setText(String.valueOf(General.numberFormat(packageObj.getPrice(), true, 2)));
                    quantity.setText(String.valueOf(packageObj.getQuantity()));
                    // The row total is price times quantity, e.g. a price of 50 and a quantity of
                    // 3 give 150 before formatting.
                    totalPrice.setText(String.valueOf(General.numberFormat(((packageObj.getPrice()) * packageObj.getQuantity()), true, 2)));

                    String pinCodeString = "";

                    // An empty purchase list hides the pin-code section for every package row.
                    if (pinPurchaseArrayList.size() > 0){

                        try {
                            for (int i = 0; i < pinPurchaseArrayList.size(); i++){

                                // Takes the first PinPurchase whose package id matches and stops
                                // there. If none matches, pinCodeString stays empty and the
                                // section stays visible with no text.
                                if(pinPurchaseArrayList.get(i).getPackageID() == packageObj.getID()){

                                    ArrayList<String> pinCodeList = pinPurchaseArrayList.get(i).getPinCode();

                                    for (int j = 0; j < pinCodeList.size(); j++){

                                        // Joins the codes with ", ", e.g. codes X, Y and Z become
                                        // "X, Y, Z"; the separator is skipped before the first
                                        // code only.
                                        if (!pinCodeString.equals("")){
                                            pinCodeString += ", ";
                                        }

                                        pinCodeString += pinCodeList.get(j);
                                    }
                                    break;
                                }
                            }

                        } catch(Exception e){
                            // Any exception during the lookup hides this row's pin section; codes
                            // gathered before the failure are still set as text below.
                            e.printStackTrace();

                            LinearLayout pinCodeSection = (LinearLayout) packageView.findViewById(R.id.pin_code_section);
                            pinCodeSection.setVisibility(View.GONE);
                        }
                    } else {

                        LinearLayout pinCodeSection = (LinearLayout) packageView.findViewById(R.id.pin_code_section);
                        pinCodeSection.setVisibility(View.GONE);
                    }

                    pinCode.setText(pinCodeString);

                    packageLayout.addView(packageView);
                }
            }

            // "grandTotal" arrives as text and is parsed here; a missing or non-numeric value
            // makes Double.parseDouble throw.
            grandTotal.setText("$ " + General.numberFormat(Double.parseDouble(bundle.getString("grandTotal")), true, 2));

            // Pairs the n-th key of creditMap with creditList.get(n); LinkedHashMap keeps
            // insertion order, so the rows line up only if the caller filled both in the same
            // order, and more keys than wallets throws IndexOutOfBoundsException.
            int indexing = 0;

            for(String wallet : creditMap.keySet()){
                View walletView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_package_pin_purchase_wallet, null, false);

                TextView walletDisplay = (TextView) walletView.findViewById(R.id.wallet_display);
                TextView userWalletPayment = (TextView) walletView.findViewById(R.id.user_input_payment);

                walletDisplay.setText(String.valueOf(creditList.get(indexing).getWalletDisplay()));
                // The wallet amount is stored as text, e.g. "12.5", and is parsed before
                // formatting with a leading "$ ".
                userWalletPayment.setText("$ " + General.numberFormat(Double.parseDouble(creditMap.get(wallet)), true, 2));

                walletsLayout.addView(walletView);

                indexing++;
            }

            // The total paid shows the grand total again rather than a sum of the wallet amounts.
            totalUserPayment.setText("$ "+ General.numberFormat(Double.parseDouble(bundle.getString("grandTotal")), true, 2));
        }

        // Opens a fresh purchase screen with no arguments, so no earlier selection is carried
        // over.
        makeNewPurchase.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                if (!isNextPageClicked && getActivity() != null){

                    ((MainActivity) getActivity()).callFragment("Package Pin Purchase", null);

                }
            }
        });

        backToDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isNextPageClicked && getActivity() != null){

                    ((MainActivity) getActivity()).callFragment("Dashboard", null);
                    Log.d("entered", "dashboard");
                }
            }
        });

        // Reset value
        isProcessing = false;
        // Cleared so the buttons respond whenever this view is shown again.
        isNextPageClicked = false;

        // Closes the loading dialog the activity showed while this screen was being prepared,
        // unless the fragment is already detached.
        if (getActivity() != null){
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        Log.i(tag, "onCreateOptionsMenu()");
        super.onCreateOptionsMenu(menu, inflater);
    }

    // Handle item selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        Log.i(tag, "onOptionsItemSelected()");
        return super.onOptionsItemSelected(item);
    }

    // Web Service handler
    public void handleWebserviceCallBack(String action, CurlResponse data, Bundle bundle){

        // No web-service actions are handled here, so every callback falls through to the reset
        // below.
        switch (action){

        }

        // Cleared for every callback, whatever the action name.
        isProcessing = false;

        if (getActivity() != null)
            ((MainActivity) getActivity()).dismissLoadingDialog();
    }
}
