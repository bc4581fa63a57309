/*
 * Runs the payment step of re-entry. It takes the chosen package and a list of credit wallets from
 * the fragment arguments and shows the package price as the grand total. It adds one amount row
 * per wallet, showing the wallet's balance and its min and max limits, and records each row's
 * amount field in creditMap under its credit type. On Next, verifyPayment checks each amount and
 * the transaction password, then sends "memberReEntryVerification" with method "package", step
 * "2", the package ID, the password and indexed credit type and amount pairs.
 * handleWebserviceCallBack fills blank amounts with "0", adds the wallets, the amounts and the
 * password to the bundle, and opens "Reentry Confirmation" only when the reply status is "ok".
 * isProcessing blocks repeated sends in between.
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
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class ReentryPaymentFragment extends Fragment {
    private ZalteNoApplication application;
    private String tag = getClass().getSimpleName();
    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    /**
     * Container that receives one inflated amount row per wallet.
     */
    private LinearLayout creditLayout;
    private EditText transactionPassword;
    private TextView grand_total;

    private Bundle bundle;
    private PackageDB packageObj;
    /**
     * Wallets in the order their rows were built. verifyPayment matches each creditMap key to a
     * wallet by position, using a running counter.
     */
    private ArrayList<Wallet> creditList;
    /**
     * Maps credit type to that wallet's amount field. LinkedHashMap returns keys in the order they
     * were first added, which keeps the keys in step with creditList while rows are built.
     */
    private LinkedHashMap<String, EditText> creditMap;

    /**
     * Set only after validation passes and just before the request goes out, then cleared in
     * handleWebserviceCallBack.
     */
    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");
        application = (ZalteNoApplication) getActivity().getApplication();

        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_reentry_payment,
                container, false);

        application.setCurrentViewFragment("Reentry Payment");
        ((MainActivity)getActivity()).getSupportActionBar().show();
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00046"));
        ((MainActivity)getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity)getActivity()).invalidateOptionsMenu();

        return view;
    }

    @Override
    public void onViewCreated(View view , Bundle savedInstanceState) {
        ((TextView)view.findViewById(R.id.tv_grand_total)).setText(application.languageParser.getText("M00491"));
        ((TextView)view.findViewById(R.id.tv_transaction_password)).setText(application.languageParser.getText("M00306"));
        ((TextView)view.findViewById(R.id.transaction_password)).setHint(application.languageParser.getText("M00306"));

        creditLayout = (LinearLayout) view.findViewById(R.id.credit_container);
        grand_total = (TextView) view.findViewById(R.id.grand_total);
        transactionPassword = (EditText) view.findViewById(R.id.transaction_password);

        // Empty defaults; the argument lookups below can still replace creditList with null, which
        // the loop guards against.
        creditList = new ArrayList<>();
        creditMap = new LinkedHashMap<>();
        // The arguments bundle is reused as the outgoing bundle, so entries from the previous
        // step, such as "package", travel on to the confirmation page.
        bundle = getArguments();

        if(bundle != null) {
            packageObj = (PackageDB) bundle.getSerializable("package");
            creditList = (ArrayList<Wallet>) bundle.getSerializable("creditWallet");
        }

        // Requires a package in the arguments; packageObj is dereferenced here without a check.
        grand_total.setText("$ " + General.numberFormat(packageObj.getPrice(), true, 0));

        if (creditList != null) {
            for (Wallet credit : creditList) {
                // Each row is inflated without a parent and then attached to creditLayout below.
                View cr = LayoutInflater.from(getActivity()).inflate(R.layout.layout_registration_payment, null, false);
                ((TextView) cr.findViewById(R.id.tv_amount_to_pay)).setText(application.languageParser.getText("M00084"));
                ((TextView) cr.findViewById(R.id.amount)).setHint(application.languageParser.getText("M00759"));

                TextView balance = (TextView) cr.findViewById(R.id.balance);
                EditText etAmount = (EditText) cr.findViewById(R.id.amount);
                TextView details = (TextView) cr.findViewById(R.id.detail);
                LinearLayout detailsLayout = (LinearLayout) cr.findViewById(R.id.details_layout);

                // The details section is hidden, but its min/max text is still filled in below.
                detailsLayout.setVisibility(View.GONE);
                balance.setText(credit.getWalletDisplay() + " ($ " + General.numberFormat(credit.getBalance(), true, 0) + ")");
                details.setText("*" + application.languageParser.getText("M00155") + ": " + General.numberFormat(credit.getMinCredit(), true, 0) + ", " + application.languageParser.getText("M00156") + ": " + General.numberFormat(credit.getMaxCredit(), true, 0));

                // The row's amount field is keyed by credit type; verifyPayment and the callback
                // read amounts back through this map.
                creditMap.put(credit.getCreditType(), etAmount);
                creditLayout.addView(cr);
            }
        }

        isProcessing = false;
        isNextPageClicked = false;

        setupUI(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");
        // Uses the registration payment menu, which must contain an item with id next for the
        // lookup below.
        inflater.inflate(R.menu.fragment_registration_payment, menu);

        MenuItem next = menu.findItem(R.id.next);
        next.setTitle(application.languageParser.getText("M00151"));

        super.onCreateOptionsMenu(menu, inflater);
    }

    //三個點處理
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");
        boolean result;

        switch (item.getItemId()) {
            case R.id.next:
                verifyPayment();

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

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
        View view = getActivity().getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        } else {
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    //接繳費驗證回報
    public void handleWebserviceCallBack(String command, CurlResponse curlResponse, Bundle extras) {
        switch (command) {
            case "memberReEntryVerification":
                Log.d(tag, "memberReEntryVerification");
                // Blank amount fields are set to "0" so that General.amounts reads a number from
                // every field.
                for (String key : creditMap.keySet()) {
                    if (creditMap.get(key).getText().toString().equals("")) {
                        creditMap.get(key).setText("0");
                    }
                }
                // The wallet list, the amounts and the password are added before the status check,
                // so they land in the arguments bundle even when the reply is not "ok".
                bundle.putSerializable("creditWallet", creditList);
                bundle.putSerializable("creditUsed", General.amounts(creditMap));
                bundle.putString("userTransactionPassword", transactionPassword.getText().toString());

                // jump to Reentry Confirmation page
                if (curlResponse.getStatus().equals("ok")) {
                    ((MainActivity) getActivity()).callFragment("Reentry Confirmation", bundle);
                }
                break;
        }

        // Cleared for every command so that Next works again after any reply.
        isProcessing = false;

        //dismiss the loading dialog
        if(getActivity() != null){
            ((MainActivity)getActivity()).dismissLoadingDialog();
        }
    }

    //繳費
    public void verifyPayment() {
        hideSoftKeyboard();

        if (getActivity() != null && !isProcessing) {

            //check each credit amount against its wallet's min and max credit
            double amountUsed = 0.00;
            int counter = 0;
            // Checks run for each field in this order: not a number, above max, below min. The
            // first failure shows a dialog and returns before anything is sent, and isProcessing
            // stays false. Example for a wallet with min 10 and max 100: a blank field becomes "0"
            // and fails the min check with E00038, "150" fails with E00037, and "abc" fails the
            // number check with the min message.
            for (String key : creditMap.keySet()) {
                if (creditMap.get(key).getText().toString().equals("")) {
                    creditMap.get(key).setText("0");
                }

                // Non-numeric input gets the minimum-credit message, with %%min%% and %%wallet%%
                // replaced by the wallet's limit and display name.
                if (!General.isNumber(creditMap.get(key).getText().toString())) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00038").replace("%%min%%", General.numberFormat(creditList.get(counter).getMinCredit(), true, 2)).replace("%%wallet%%", creditList.get(counter).getWalletDisplay()), null);
                    return;
                }

                if (Double.parseDouble(creditMap.get(key).getText().toString()) > creditList.get(counter).getMaxCredit()) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00037").replace("%%max%%", General.numberFormat(creditList.get(counter).getMaxCredit(), true, 2)).replace("%%wallet%%", creditList.get(counter).getWalletDisplay()), null);
                    return;
                }

                if (Double.parseDouble(creditMap.get(key).getText().toString()) < creditList.get(counter).getMinCredit()) {
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00038").replace("%%min%%", General.numberFormat(creditList.get(counter).getMinCredit(), true, 2)).replace("%%wallet%%", creditList.get(counter).getWalletDisplay()), null);
                    return;
                }

                amountUsed += Double.parseDouble(creditMap.get(key).getText().toString());
                counter++;
            }

            // A password of only spaces counts as empty; when it passes, the untrimmed text is
            // what gets sent.
            if (transactionPassword.getText().toString().trim().equals("")) {
                ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00005"), null);
                return;
            }

            String[] parameters = {
                    "reEntryMethod",
                    "step",
                    "packageID",
                    "transactionPassword"
            };

            String[] values = {
                    "package",
                    "2",
                    String.valueOf(packageObj.getID()),
                    transactionPassword.getText().toString()
            };

            // The fixed fields are copied into growable lists so the credit pairs can be appended
            // to them.
            ArrayList<String> arrParameters = new ArrayList<>(Arrays.asList(parameters));
            ArrayList<String> arrValues = new ArrayList<>(Arrays.asList(values));
            int i = 0;
            // Adds two name/value pairs per credit type, indexed from 0 in map order. With types A
            // and B holding "50" and "0", it appends credit[0][creditType]=A,
            // credit[0][amount]=50, credit[1][creditType]=B and credit[1][amount]=0.
            for (String key : creditMap.keySet()) {
                arrParameters.add("credit[" + i + "][creditType]");
                arrValues.add(key);

                arrParameters.add("credit[" + i + "][amount]");
                arrValues.add(creditMap.get(key).getText().toString());
                i++;
            }
            String[] arrParameters1 = arrParameters.toArray(new String[arrParameters.size()]);
            String[] arrValues1 = arrValues.toArray(new String[arrValues.size()]);

            // The lock is set only here, after all checks pass, so a rejected form never blocks
            // the next attempt.
            isProcessing = true;
            ((MainActivity) getActivity()).callWebservice("memberReEntryVerification", arrParameters1, arrValues1, null);
        }
    }
}
