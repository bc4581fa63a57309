/*
 * Second step of a package pin purchase. It shows the grand total passed in the arguments, builds
 * one amount-entry row per credit wallet and collects a transaction password. When the Next menu
 * item is chosen, verifyPayment checks each wallet amount against that wallet's minimum and
 * maximum, then sends step 2 of memberPurchasePinVerification through MainActivity with the credit
 * split and every package whose quantity is nonzero. The activity passes the reply to
 * handleWebserviceCallBack, which writes the lists, amounts and password into the same arguments
 * bundle and opens the confirmation screen only when the status is ok. isProcessing blocks a
 * second submission until a validation failure or the callback clears it.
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

public class PackagePinPurchasePaymentFragment extends Fragment {

    private String tag = this.getClass().getSimpleName();
    private ZalteNoApplication application;
    private EditText transactionPassword;
    private Bundle bundle;
    /**
     * Wallets received from the previous screen, in the same order as the rows built from them, so
     * an index into this list matches the position of a key in creditMap.
     */
    private ArrayList<Wallet> creditList;
    /**
     * Maps each wallet's credit type to the amount field in its row; LinkedHashMap keeps insertion
     * order, which verifyPayment relies on to pair each key with creditList by a running index.
     */
    private LinkedHashMap<String, EditText> creditMap;
    private LinearLayout creditLayout;
    private TextView grand_total;

    private ArrayList<PackageDB> packageList;
    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    /**
     * Set while a verification request is being prepared or is in flight, so taps on Next during
     * that time do nothing; cleared on every early return and in the callback.
     */
    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;

    public PackagePinPurchasePaymentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");

        // The application is captured here rather than in onViewCreated because onViewCreated, the
        // menu callbacks and verifyPayment all read languageParser from it, and onCreateView runs
        // first.
        application = (ZalteNoApplication) getActivity().getApplication();
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_package_pin_purchase_payment, container, false);
        application.setCurrentViewFragment("Package Pin Purchase Payment");

        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00044"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        // Stays 0.0 when there are no arguments, and in that case the grand total label keeps its
        // layout text.
        Double grandTotal = 0.0;
        ((TextView) view.findViewById(R.id.tv_grand_total)).setText(application.languageParser.getText("M00491"));
        ((TextView)view.findViewById(R.id.tv_transaction_password)).setText(application.languageParser.getText("M00074"));
        ((TextView)view.findViewById(R.id.transaction_password)).setHint(application.languageParser.getText("M00074"));

        creditLayout = (LinearLayout) view.findViewById(R.id.credit_container);
        grand_total = (TextView)view.findViewById(R.id.grand_total);
        transactionPassword = (EditText) view.findViewById(R.id.transaction_password);


        creditList = new ArrayList<Wallet>();
        creditMap = new LinkedHashMap<String, EditText>();
        packageList = new ArrayList<PackageDB>();
        // The arguments bundle is kept in a field because handleWebserviceCallBack later writes
        // the confirmation data into this same object and passes it on.
        bundle = getArguments();
        if(bundle != null){
            packageList = (ArrayList) bundle.getSerializable("packageList");
            creditList = (ArrayList<Wallet>) bundle.getSerializable("creditWalletList");
            // grandTotal must be a numeric string; Double.parseDouble throws NullPointerException
            // if the key is missing and NumberFormatException if the text is not a number.
            grandTotal = Double.parseDouble(bundle.getString("grandTotal"));

            grand_total.setText("$ " + General.numberFormat(grandTotal,true, 2));
        }

        if (creditList != null) {
            for (Wallet wallet : creditList) {
                View paymentLayout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_registration_payment, null, false);
                ((TextView) paymentLayout.findViewById(R.id.tv_amount_to_pay)).setText(application.languageParser.getText("M00084"));
                ((TextView) paymentLayout.findViewById(R.id.amount)).setHint(application.languageParser.getText("M00759"));
                TextView balance = (TextView) paymentLayout.findViewById(R.id.balance);
                EditText etAmount = (EditText) paymentLayout.findViewById(R.id.amount);
                TextView details = (TextView) paymentLayout.findViewById(R.id.detail);
                TextView detail2 = (TextView)paymentLayout.findViewById(R.id.detail2);
                EditText detail3   = (EditText) paymentLayout.findViewById((R.id.detail3));
                LinearLayout detailsLayout = (LinearLayout) paymentLayout.findViewById(R.id.details_layout);

                // The extra detail fields in the shared payment row layout are hidden; each row
                // here shows only the balance, the min/max hint and the amount box.
                detailsLayout.setVisibility(View.GONE);

                balance.setText(wallet.getWalletDisplay() + " ($ "+ General.numberFormat(wallet.getBalance(),true,2) + ")");

                details.setText("*"+application.languageParser.getText("M00082") +": "+General.numberFormat(wallet.getMinCredit(),true,2)+", "+application.languageParser.getText("M00156") +": "+General.numberFormat(wallet.getMaxCredit(),true,2));


                // Only the EditText is kept per wallet; its text is read back in verifyPayment,
                // and a later wallet with the same credit type would replace the earlier entry.
                creditMap.put(wallet.getCreditType(), etAmount);


                creditLayout.addView(paymentLayout);
            }
        }

        // Both flags are reset each time the view is rebuilt, so returning to this screen allows
        // Next to be used again.
        isProcessing = false;
        isNextPageClicked = false;
        // Must run after the wallet rows are added, because setupUI walks the view tree as it
        // exists at this moment and attaches listeners only to the views already present.
        setupUI(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Log.i(tag, "onCreateOptionsMenu()");
        menuInflater.inflate(R.menu.fragment_package_pin_purchase_payment, menu);
        MenuItem next = menu.findItem(R.id.next);
        next.setTitle(application.languageParser.getText("M00151"));
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");

        boolean returnValue;

        switch (item.getItemId()) {


            // Next starts validation and the request; the event is consumed whether or not
            // validation passes.
            case R.id.next:
                verifyPayment();

                returnValue = true;
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    /**
     * Recursively attaches a keyboard-hiding touch listener to every view in the tree except
     * EditTexts, so tapping outside a text box dismisses the keyboard while tapping a text box
     * still opens it.
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Returning false leaves the touch unconsumed, so the view's own click and
                    // scroll handling still run after the keyboard is hidden.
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
     * Hides the keyboard using the focused view's window token and clears that focus; when nothing
     * has focus, the decor view's token is used instead.
     */
    public void hideSoftKeyboard() {
        View focusedView = getActivity().getCurrentFocus();
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focusedView != null) {
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            focusedView.clearFocus();
        } else {
            inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Called with the reply to memberPurchasePinVerification. The confirmation data is written to
     * the bundle before the status is checked, but the confirmation screen opens only on ok. The
     * flags and loading dialog are cleared for every service name and status.
     */
    public void handleWebserviceCallBack(String webserviceName, CurlResponse response, Bundle extras) {
        switch (webserviceName) {

            case "memberPurchasePinVerification":

                Log.d(tag, "memberPurchasePinVerification");
                bundle.putSerializable("creditWalletList", creditList);
                bundle.putSerializable("packageList", packageList);
                // Stores the amounts taken from the wallet fields, which verifyPayment has already
                // filled with "0" where they were empty.
                bundle.putSerializable("creditUsed", General.amounts(creditMap));
                bundle.putString("transactionPassword", transactionPassword.getText().toString());
                // Matches the pinType sent in the request, so the confirmation screen receives the
                // same value.
                bundle.putString("pinType", "normal");

                if (response.getStatus().equals("ok")) {
                    ((MainActivity) getActivity()).callFragment("Package Pin Purchase Confirmation", bundle);

                }
                break;

        }

        isProcessing = false;
        isNextPageClicked = false;
        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
    }

    /**
     * Validates every wallet amount and the transaction password, then builds parallel field and
     * value arrays for step 2 of the verification request. Each failed check clears isProcessing
     * and shows a dialog, so the user can correct the entry and tap Next again.
     */
    public void verifyPayment() {
        hideSoftKeyboard();
        if (getActivity() != null && !isProcessing) {
            isProcessing = true;
            String webserviceName = "memberPurchasePinVerification";
            double totalAmount = 0.0;
            String[] fields;
            String[] value;
            int i = 0;
            // i counts wallets in creditMap's insertion order, so creditList.get(i) is the wallet
            // whose limits apply to the current key.
            for (String key : creditMap.keySet()) {
                // An empty field counts as zero, so it passes the number check and is then tested
                // against the wallet's minimum like any typed value.
                if (creditMap.get(key).getText().toString().equals("")) {
                    creditMap.get(key).setText("0");
                }
                if (!General.isNumber(creditMap.get(key).getText().toString())) {
                    isProcessing = false;
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00038").replace("%%min%%",General.numberFormat(creditList.get(i).getMinCredit(),true,2)).replace("%%wallet%%",creditList.get(i).getCreditDisplay()), null);
                    return;
                }
                // Example: with a maximum of 500 and an entry of 600, the check fails and E00037
                // is shown with the maximum and wallet name put into its placeholders; an entry
                // equal to a limit is accepted because both comparisons are strict.
                if(Double.parseDouble(creditMap.get(key).getText().toString()) > creditList.get(i).getMaxCredit())
                {
                    isProcessing = false;
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00037").replace("%%max%%",General.numberFormat(creditList.get(i).getMaxCredit(),true,2)).replace("%%wallet%%",creditList.get(i).getCreditDisplay()), null);
                    return;
                }
                else if(Double.parseDouble(creditMap.get(key).getText().toString()) < creditList.get(i).getMinCredit())
                {
                    isProcessing = false;
                    ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00038").replace("%%min%%",General.numberFormat(creditList.get(i).getMinCredit(),true,2)).replace("%%wallet%%",creditList.get(i).getCreditDisplay()), null);
                    return;
                }
                totalAmount = totalAmount + (Double.parseDouble(creditMap.get(key).getText().toString()));
                i++;
            }

            // The password is checked only after every wallet amount passes, and a password made
            // only of spaces is treated as empty.
            if (transactionPassword.getText().toString().trim().equals("")) {
                isProcessing = false;
                ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00005"), null);
            } else {

                // Field names and values are kept as two parallel lists; each add to one list is
                // paired with an add to the other at the same position.
                String[] staticValue = {"step", "transactionPassword", "pinType"};

                String[] staticText = {"2", transactionPassword.getText().toString(),"normal"};

                ArrayList<String> fieldsArrList = new ArrayList<String>(Arrays.asList(staticValue));
                ArrayList<String> valuesArrList = new ArrayList<String>(Arrays.asList(staticText));

                i = 0;

                // Index i advances for every wallet, so each credit entry keeps its wallet's
                // position, e.g. credit[0] and credit[1] for two wallets.
                for (String key : creditMap.keySet()) {
                    if (!creditMap.get(key).getText().toString().equals("")) {
                        fieldsArrList.add("credit[" + i + "][creditType]");
                        valuesArrList.add(key);

                        fieldsArrList.add("credit[" + i + "][amount]");
                        valuesArrList.add(creditMap.get(key).getText().toString());
                    }
                    i++;
                }

                // Reads the package list from the bundle again rather than from packageList, so
                // the request uses the list as passed in the arguments.
                ArrayList<PackageDB> packagePinItems = (ArrayList) bundle.getSerializable("packageList");

                for(i = 0; i < packagePinItems.size(); i++) {

                    // Packages with quantity 0 are skipped but i still advances, so indices can
                    // skip, e.g. items 0 and 2 are sent as purchasePackage[0] and
                    // purchasePackage[2] when item 1 has quantity 0.
                    if(packagePinItems.get(i).getQuantity() != 0) {

                        fieldsArrList.add("purchasePackage[" + i + "][packageID]");
                        valuesArrList.add(String.valueOf(packagePinItems.get(i).getID()));

                        fieldsArrList.add("purchasePackage[" + i + "][packageName]");
                        valuesArrList.add(String.valueOf(packagePinItems.get(i).getName()));

                        fieldsArrList.add("purchasePackage[" + i + "][packageBV]");
                        valuesArrList.add(String.valueOf(packagePinItems.get(i).getBonusValue()));

                        fieldsArrList.add("purchasePackage[" + i + "][unitPrice]");
                        valuesArrList.add(String.valueOf(packagePinItems.get(i).getPrice()));

                        fieldsArrList.add("purchasePackage[" + i + "][amount]");
                        valuesArrList.add(String.valueOf(packagePinItems.get(i).getQuantity()));

                        fieldsArrList.add("purchasePackage[" + i + "][grandTotal]");
                        // The line total is unit price times quantity, e.g. price 100 with
                        // quantity 3 sends 300.
                        valuesArrList.add(String.valueOf(packagePinItems.get(i).getPrice() * packagePinItems.get(i).getQuantity()));

                    }

                }

                // The lists are turned into arrays of equal length, which callWebservice receives
                // as field names and matching values.
                fields = fieldsArrList.toArray(new String[fieldsArrList.size()]);
                value = valuesArrList.toArray(new String[valuesArrList.size()]);

                ((MainActivity) getActivity()).callWebservice(webserviceName, fields, value, null);
            }
        }
    }
}
