/*
 * First screen of a unit top-up. It shows the member's name, unit tier and unit price, and keeps a
 * live total of the typed unit count times the unit price. When the next menu item is pressed, it
 * sends a step 1 "memberTopUpUnitVerification" request through MainActivity.callWebservice. The
 * reply arrives in handleWebserviceCallBack, which turns the response's credit wallets into a list
 * and opens "Top Up Units Payment" with that list, the unit count and the displayed total.
 * isProcessing blocks a second request while one is pending, and the loading dialog shown on send
 * is dismissed in the callback.
 */
package com.zalteno.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.zalteno.model.Wallet;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;

public class TopUpUnitsFragment extends Fragment{

    private String tag = getClass().getSimpleName();
    private ZalteNoApplication application;
    /**
     * Carries data to the payment screen; created anew in onViewCreated and filled only in
     * handleWebserviceCallBack just before it is passed to callFragment.
     */
    private Bundle bundle;
    private TextView fullName, unitTier, unitPrice, total;
    private EditText amount;

    // Singleton Network Connection object
    private NetworkConnection networkConnection = NetworkConnection.getInstance();
    /**
     * True from the moment topupPayment sends a request until handleWebserviceCallBack runs or the
     * blank-input check fails; while true, further next presses do nothing.
     */
    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");

        View view;

        // Set here first because onViewCreated, onCreateOptionsMenu and the callback all read this
        // field, and they run after onCreateView.
        application = (ZalteNoApplication) getActivity().getApplication();

        // Without this call, onCreateOptionsMenu is not invoked for this fragment and the next
        // item never appears.
        setHasOptionsMenu(true);

        view = inflater.inflate(R.layout.fragment_topup_units, parent, false);

        application.setCurrentViewFragment("Top Up Units");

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

        // text
        TextView txtFullName = (TextView) view.findViewById(R.id.tv_full_name);
        txtFullName.setText(application.languageParser.getText("M00062"));

        TextView txtUnitTier = (TextView) view.findViewById(R.id.tv_unit_tier);
        txtUnitTier.setText(application.languageParser.getText("M00568"));

        TextView txtHeader = (TextView) view.findViewById(R.id.tv_topup_units);
        txtHeader.setText(application.languageParser.getText("M00550"));

        TextView txtAmountTopUp = (TextView) view.findViewById(R.id.tv_amount_topup);
        txtAmountTopUp.setText(application.languageParser.getText("M00552"));

        TextView txtAmountHint = (TextView) view.findViewById(R.id.amount);
        txtAmountHint.setHint(application.languageParser.getText("M00759"));

        TextView txtNotePrice = (TextView) view.findViewById(R.id.tv_note_price);
        txtNotePrice.setText(application.languageParser.getText("M00553"));

        TextView txtTotal = (TextView) view.findViewById(R.id.tv_total);
        txtTotal.setText(application.languageParser.getText("M00554"));

        // textview
        fullName = (TextView)view.findViewById(R.id.full_name);
        unitTier = (TextView)view.findViewById(R.id.unit_tier);
        amount = (EditText)view.findViewById(R.id.amount);
        unitPrice = (TextView) view.findViewById(R.id.unit_price);
        total = (TextView)view.findViewById(R.id.total);

        bundle = new Bundle();

        fullName.setText(application.profile.getName());
        // Tier and price are read from values held on the application object, not fetched by this
        // screen; the price goes through the same formatting call as the total below.
        unitTier.setText(String.valueOf(application.getUnitTier()));
        unitPrice.setText(String.valueOf(General.numberFormat(application.getUnitPrice(),true, 2)));

        amount.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Recomputes the total after each edit: 10 units at a unit price of 2.5 gives 25.0,
            // which is passed through General.numberFormat with 2 as its last argument into total.
            // Empty or non-numeric text makes parseDouble throw, the exception is dropped, and
            // total keeps its previous text.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (amount!=null && !amount.equals("")) {
                        Double totalAmount;
                        totalAmount = Double.parseDouble(amount.getText().toString()) * (application.getUnitPrice());
                        total.setText(String.valueOf(General.numberFormat(totalAmount, true, 2)));
                    }
                }catch (Exception ex){
                }
            }
        });

        // Both flags are reset whenever the view is rebuilt, so a request still marked pending
        // from an earlier view does not lock the next button.
        isProcessing = false;
        isNextPageClicked = false;

        setupUI(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");

        // toolbar object
        inflater.inflate(R.menu.fragment_topup_units, menu);

        // set title of next button
        MenuItem itemNext = menu.findItem(R.id.next);
        itemNext.setTitle(application.languageParser.getText("M00151"));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");

        boolean processed;

        // Only the next item is handled here and reported as consumed; any other item is left to
        // the superclass.
        switch(item.getItemId()) {
            case R.id.next:
                topupPayment();

                processed = true;
                break;
            default:
                processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }

    /**
     * Walks the view tree depth first. Each view that is not an EditText gets a touch listener
     * that hides the keyboard, and each ViewGroup's children are visited in turn, so tapping
     * anywhere outside a text box closes the keyboard.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Returning false leaves the touch unconsumed, so buttons and scrolling still
                    // receive it after the keyboard is hidden.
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

    /**
     * With a focused view, its window token is used to hide the keyboard and focus is dropped.
     * With none, the decor view's window token is used instead.
     */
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
     * Receives the reply to the request sent by topupPayment. Only "memberTopUpUnitVerification"
     * is acted on, but every call clears isProcessing and dismisses the loading dialog.
     */
    public void handleWebserviceCallBack(String function, CurlResponse response, Bundle extras) {
        Map<String, Object> data = response.getData();

        switch (function) {
            case "memberTopUpUnitVerification":
                int totalCredit;
                ArrayList<Wallet> creditWalletList = new ArrayList<Wallet>();
                Wallet wallet;

                // "credit" is read as a list whose first element is a map, and each value in that
                // map is one wallet's data. A first element with two keys yields two Wallet
                // objects, in the map's iteration order. A missing or empty-string credit leaves
                // the list empty, and that empty list is still passed on.
                if (data.get("credit")!=null && !data.get("credit").equals("")){
                    totalCredit = ((Map<String,Object>)((ArrayList<Object>)data.get("credit")).get(0)).keySet().size();
                    if (totalCredit != 0) {
                        for (String key : ((Map<String,Object>)((ArrayList<Object>)data.get("credit")).get(0)).keySet()) {
                            wallet = ProcessData.processWalletData((Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) data.get("credit")).get(0)).get(key));
                            creditWalletList.add(wallet);
                        }
                    }
                }

                bundle.putSerializable("creditWalletList", creditWalletList);
                // The unit count is taken from the response rather than the input box, so the
                // response must carry "topUpUnit"; a missing key throws on toString.
                bundle.putString("topUpUnit",data.get("topUpUnit").toString());
                // The grand total is the formatted text shown on screen, so it may contain
                // separators; the payment screen strips commas before parsing it.
                bundle.putString("grandTotal",total.getText().toString());

                ((MainActivity)getActivity()).callFragment("Top Up Units Payment",bundle);
                break;
            default:
                break;
        }

        // Cleared after navigation and for unmatched function names too, so the next button works
        // again if this screen is shown again.
        isProcessing = false;

        if(getActivity() != null)
            ((MainActivity)getActivity()).dismissLoadingDialog();
    }


    /**
     * Sends step 1 of the verification with the raw unit text and the displayed total text. The
     * keyboard is hidden first, and nothing is sent when the fragment is detached or a request is
     * already pending.
     */
    public void topupPayment(){
        String [] fieldName, value;

        hideSoftKeyboard();
        if(getActivity() != null && !isProcessing){
            isProcessing = true;
            ((MainActivity) getActivity()).displayLoadingDialog();

            // Blank or whitespace-only input is rejected before any request: the flag and the
            // dialog are undone, and the message looked up under E00138 is shown.
            if(amount.getText().toString() == null || amount.getText().toString().trim().equals("")){
                isProcessing = false;
                ((MainActivity) getActivity()).dismissLoadingDialog();
                ((MainActivity)getActivity()).displayCommonDialog(null,application.languageParser.getText("E00138"),null);
            }else{
                // Field names and values are matched by position, so both arrays must keep the
                // same order.
                fieldName = new String[] {"topUpUnit","step","totalPrice"};
                value = new String[] {amount.getText().toString(),"1",total.getText().toString()};
                ((MainActivity)getActivity()).callWebservice("memberTopUpUnitVerification", fieldName, value, null);
            }
        }
    }

}
