/*
 * Second screen of a unit top-up. From the arguments left by the units screen, it shows the grand
 * total and builds one payment row per credit wallet, each with the wallet's balance and an amount
 * box. creditMap ties each credit type to its amount box. verifyPayment reads those boxes and the
 * transaction password to send step 2 of "memberTopUpUnitVerification". When
 * handleWebserviceCallBack gets status "ok", it adds the wallet list, amounts and password to the
 * same arguments bundle and opens "Top Up Units Confirmation".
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
import com.zalteno.model.Wallet;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class TopUpUnitsPaymentFragment extends Fragment{

    private String tag = getClass().getSimpleName();
    private ZalteNoApplication application;
    private Bundle bundle;
    private LinearLayout creditLayout, transactionPasswordLayout;
    private EditText transactionPassword;
    private TextView tvGrandTotal, tvTransactionPassword;
    /**
     * Maps each credit type to its amount box in wallet-list order. It is created only when null,
     * so it outlives a rebuilt view and lets typed amounts survive a return to this screen.
     */
    private LinkedHashMap<String,EditText> creditMap;
    private ArrayList<Wallet> creditList;
    /**
     * Parsed from the "grandTotal" argument and used only for display.
     */
    private double grandTotal;

    // Singleton Network Connection object
    private NetworkConnection networkConnection = NetworkConnection.getInstance();
    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");

        View view;

        application = (ZalteNoApplication) getActivity().getApplication();

        setHasOptionsMenu(true);

        view = inflater.inflate(R.layout.fragment_topup_units_payment, parent, false);

        application.setCurrentViewFragment("Top Up Units Payment");

        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00533"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){

        TextView txtGrandTotal = (TextView) view.findViewById(R.id.tv_grand_total);
        txtGrandTotal.setText(application.languageParser.getText("M00491"));

        TextView txtTransactionPassword = (TextView) view.findViewById(R.id.tv_transaction_password);
        txtTransactionPassword.setText(application.languageParser.getText("M00931"));

        creditLayout = (LinearLayout)view.findViewById(R.id.credit_container);
        transactionPasswordLayout = (LinearLayout)view.findViewById(R.id.transaction_password_layout);
        transactionPassword = (EditText)view.findViewById(R.id.transaction_password);
        tvGrandTotal = (TextView)view.findViewById(R.id.grand_total);

        creditList = new ArrayList<Wallet>();
        if(creditMap == null)
            creditMap = new LinkedHashMap<String, EditText>();

        // The arguments bundle itself is kept. verifyPayment reads topUpUnit and grandTotal from
        // it, and the callback adds entries to it before handing it to the confirmation screen.
        bundle = getArguments();
        if(bundle != null){
            // A missing "creditWalletList" leaves creditList null, which the loop below checks
            // for; "grandTotal" must be present, since replace is called on it without a check.
            creditList = (ArrayList<Wallet>) bundle.getSerializable("creditWalletList");
            String grandTotalConvert = bundle.getString("grandTotal");
            // Commas are removed because the total arrives as formatted text: "1,234.50" becomes
            // 1234.5, which is then formatted again and shown after a "$ " prefix.
            grandTotalConvert = grandTotalConvert.replace(",","");
            grandTotal = Double.parseDouble(grandTotalConvert);
            tvGrandTotal.setText("$ "+General.numberFormat(grandTotal,true, 2));
        }

        if(creditList != null){
            for (Wallet wallet : creditList) {
                // Each wallet gets its own inflated copy of the payment row layout, added to
                // credit_container in list order.
                final View paymentLayout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_registration_payment, null, false);

                TextView txtCredit = (TextView) paymentLayout.findViewById(R.id.tv_amount_to_pay);
                txtCredit.setText(application.languageParser.getText("M00153"));

                TextView txtCreditHint = (TextView) paymentLayout.findViewById(R.id.amount);
                txtCreditHint.setHint(application.languageParser.getText("M00759"));

                TextView balance = (TextView) paymentLayout.findViewById(R.id.balance);
                EditText etAmount = (EditText) paymentLayout.findViewById(R.id.amount);
                TextView details = (TextView) paymentLayout.findViewById(R.id.detail);
                LinearLayout detailsLayout = (LinearLayout) paymentLayout.findViewById(R.id.details_layout);

                // The block holding the min and max credit text is hidden, though its text is
                // still filled in below.
                detailsLayout.setVisibility(View.GONE);

                // Shows the wallet's display name in capitals followed by its balance in brackets,
                // formatted with 0 as the last numberFormat argument.
                balance.setText(wallet.getCreditDisplay().toUpperCase() + " ($ " + General.numberFormat(wallet.getBalance(), true, 0) + ")");
                details.setText("*" + application.languageParser.getText("M00155") + ": " + General.numberFormat(wallet.getMinCredit(), true, 0) + ", " + application.languageParser.getText("M00156") + ": " + General.numberFormat(wallet.getMaxCredit(), true, 0));

                // On a rebuilt view, the old EditText in creditMap still holds what the user
                // typed, so its text is copied into the new box before the map entry is replaced.
                if (creditMap.containsKey(wallet.getCreditType()))
                    etAmount.setText(creditMap.get(wallet.getCreditType()).getText().toString());

                creditMap.put(wallet.getCreditType(), etAmount);

                creditLayout.addView(paymentLayout);
            }
        }

        // Reset on every rebuild so a request marked pending from an earlier view does not lock
        // the next button.
        isProcessing = false;
        isNextPageClicked = false;

        setupUI(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");

        // toolbar object
        inflater.inflate(R.menu.fragment_topup_units_payment, menu);

        // set title of next button
        MenuItem itemNext = menu.findItem(R.id.next);
        itemNext.setTitle(application.languageParser.getText("M00151"));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");

        boolean processed;

        switch(item.getItemId()) {
            case R.id.next:
                verifyPayment();
                processed = true;
                break;
            default:
                processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }

    /**
     * Gives every non-EditText view in the tree a listener that hides the keyboard on touch
     * without consuming the event, recursing through ViewGroups.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    public void hideSoftKeyboard() {
        View view = getActivity().getCurrentFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        }
        else {
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Receives the reply to verifyPayment's request. The bundle is filled before the status is
     * checked, so it holds the password and amounts even when the status is not "ok". Navigation
     * happens only for "ok" with an attached fragment, and every call clears isProcessing and
     * dismisses the loading dialog.
     */
    public void handleWebserviceCallBack(String function, CurlResponse response, Bundle extras) {
        switch (function) {
            case "memberTopUpUnitVerification":
                bundle.putSerializable("creditWalletList", creditList);
                // The amounts come from General.amounts over creditMap, read at callback time, so
                // any blank box already shows the 0 written by verifyPayment.
                bundle.putSerializable("creditUsed", General.amounts(creditMap));
                bundle.putString("transactionPassword",transactionPassword.getText().toString());

                if(response.getStatus().equals("ok") && getActivity() != null){
                    // The only place this flag becomes true, set just before moving to the
                    // confirmation screen.
                    isNextPageClicked = true;
                    ((MainActivity)getActivity()).callFragment("Top Up Units Confirmation",bundle);
                }
                break;
            default:
                break;
        }

        isProcessing = false;

        if(getActivity() != null)
            ((MainActivity)getActivity()).dismissLoadingDialog();
    }


    /**
     * Sends step 2 with topUpUnit and grandTotal from the arguments bundle, the typed transaction
     * password, and one indexed pair per credit type. The keyboard is hidden first, and nothing is
     * sent when the fragment is detached or a request is pending.
     */
    public void verifyPayment(){
        hideSoftKeyboard();

        String [] fieldName,value;

        if(getActivity() != null && !isProcessing) {
            isProcessing = true;
            fieldName = new String[]{"step","topUpUnit","totalPrice","transactionPassword"};
            value = new String[]{"2",bundle.getString("topUpUnit"),bundle.getString("grandTotal"),transactionPassword.getText().toString()};
            ArrayList<String> fieldsArrList = new ArrayList<String>(Arrays.asList(fieldName));
            ArrayList<String> valuesArrList = new ArrayList<String>(Arrays.asList(value));
            // With two wallets, this adds credit[0][creditType], credit[0][amount],
            // credit[1][creditType] and credit[1][amount]. The index follows creditMap order,
            // which is wallet-list order.
            int i = 0;

            for (String key : creditMap.keySet()) {
                fieldsArrList.add("credit[" + i + "][creditType]");
                valuesArrList.add(key);
                fieldsArrList.add("credit[" + i + "][amount]");
                // A blank box is set to "0" on screen before sending, so the request never carries
                // an empty amount.
                if (creditMap.get(key).getText().toString().equals(""))
                    creditMap.get(key).setText("0");
                valuesArrList.add(creditMap.get(key).getText().toString());
                i++;
            }

            // Converted back to arrays because callWebservice takes String arrays matched by
            // position.
            fieldName = fieldsArrList.toArray(new String[fieldsArrList.size()]);
            value = valuesArrList.toArray(new String[valuesArrList.size()]);

            ((MainActivity)getActivity()).callWebservice("memberTopUpUnitVerification",fieldName,value, null);
        }
    }
}
