/*
 * Collects a receiver username, amount, optional remark and transaction password for the wallet
 * passed in the fragment arguments, then sends a "transferCredit" request with transfer type
 * "verification" through MainActivity. The reply comes back through handleWebserviceCallBack. If
 * the reply has credit data, that method refreshes the wallet balance when the credit type
 * matches. It then copies the receiver details and the entered fields into the same argument
 * bundle and opens the confirmation fragment. The isProcessing flag blocks a second request until
 * the callback runs. onViewCreated must run before transferCredits, because it assigns the wallet
 * and the input fields that transferCredits reads.
 */
package com.zalteno.fragment;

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
import com.zalteno.model.Wallet;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;

import java.util.ArrayList;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class WalletTransferCreditsFragment extends Fragment {
    /**
     * Set in onCreateView and used afterwards for localized text, the language check and recording
     * the current screen name.
     */
    private ZalteNoApplication application;
    private String tag = this.getClass().getSimpleName();
    private TextView balance;
    private TextView display;
    private EditText username;
    private EditText transferAmount;
    private EditText remark;
    private EditText transactionPassword;
    /**
     * Read from the "wallet" argument; its name is sent as the credit type, and its balance may be
     * overwritten from the server reply.
     */
    private Wallet wallet;
    /**
     * The fragment's own argument bundle; handleWebserviceCallBack adds receiver and form values
     * to it and hands it to the confirmation fragment.
     */
    private Bundle bundle;
    private NetworkConnection networkConnection = NetworkConnection.getInstance();
    /**
     * True from the moment a request is sent until handleWebserviceCallBack runs; while true,
     * transferCredits does nothing.
     */
    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;

    public WalletTransferCreditsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");
        // Needs the fragment to be attached, and the host must be MainActivity for the action bar
        // casts below.
        application = (ZalteNoApplication) getActivity().getApplication();
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wallet_transfer_credits, container, false);

        application.setCurrentViewFragment("Wallet Transfer Credits");

        ((MainActivity)getActivity()).getSupportActionBar().show();
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00027"));
        ((MainActivity)getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity)getActivity()).invalidateOptionsMenu(); // force onCreateOptionsMenu() to be called

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.tv_receiver_username)).setText(application.languageParser.getText("M00187"));
        ((EditText) view.findViewById(R.id.username)).setHint(application.languageParser.getText("M00371"));
        ((TextView) view.findViewById(R.id.tv_transfer_amount)).setText(application.languageParser.getText("M00188"));
        ((EditText) view.findViewById(R.id.transfer_amount)).setHint(application.languageParser.getText("M00304"));
        ((TextView) view.findViewById(R.id.tv_remark)).setText(application.languageParser.getText("M00348"));
        ((EditText) view.findViewById(R.id.remark)).setHint(application.languageParser.getText("M00348"));
        ((TextView) view.findViewById(R.id.tv_transaction_password)).setText(application.languageParser.getText("M00074"));
        ((EditText) view.findViewById(R.id.transaction_password)).setHint(application.languageParser.getText("M00074"));

        balance = (TextView) view.findViewById(R.id.balance);
        display = (TextView) view.findViewById(R.id.display);
        username = (EditText) view.findViewById(R.id.username);
        transferAmount = (EditText) view.findViewById(R.id.transfer_amount);
        remark = (EditText) view.findViewById(R.id.remark);
        transactionPassword = (EditText) view.findViewById(R.id.transaction_password);

        bundle = getArguments();
        // Precondition: the arguments must hold a Wallet under "wallet", because both the bundle
        // and the wallet are dereferenced without a null check.
        wallet = (Wallet) bundle.getSerializable("wallet");

        balance.setText("$ " + General.numberFormat(wallet.getBalance(), true, 2));
        // A space separates the wallet display name from the label only when the language is
        // "english"; for other languages the two strings are joined directly.
        display.setText(wallet.getWalletDisplay() + (application.getLanguage().equals("english") ? " " : "") + application.languageParser.getText("M00080"));

        // Reset on every view creation, so a flag left set on an earlier visit to this screen
        // cannot block the form.
        isProcessing = false;
        isNextPageClicked = false;

        // Starts at the root, so every non-text view in the layout dismisses the keyboard when
        // touched.
        setupUI(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");
        inflater.inflate(R.menu.fragment_wallet_transfer_credits, menu);

        MenuItem next = menu.findItem(R.id.next);
        // The inflated "next" item gets a localized title before super runs.
        next.setTitle(application.languageParser.getText("M00151"));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");
        boolean result = true;
        switch (item.getItemId()) {
            // The "next" action is the only submit path; every other item, such as home/up, falls
            // through to the superclass.
            case R.id.next:
                transferCredits();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Recursively walks the view tree. Each view that is not an EditText gets a listener that
     * returns false, so the touch still reaches the view's normal click or scroll handling.
     * EditTexts are skipped so that tapping a field does not close the keyboard it opens.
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

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    public void hideSoftKeyboard() {
        View view = getActivity().getCurrentFocus();
        // Requires an attached activity; both callers, transferCredits and the touch listeners,
        // run while the fragment is shown.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        // With no focused view the fallback hides the soft input using the window's decor view
        // token instead.
        if(view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Clearing focus after hiding the keyboard removes the cursor from the field that had
            // it.
            view.clearFocus();
        }
        else {
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Only "transferCredit" is acted on. For any identifier, isProcessing is cleared afterwards
     * and the loading dialog is closed if the fragment is still attached.
     */
    public void handleWebserviceCallBack(String identifier, CurlResponse curlResponse, Bundle extras) {
        Map<String, Object> curlResponseData = curlResponse.getData();
        switch(identifier) {
            case "transferCredit":
                // Navigation happens only when "credit" is present and not an empty string;
                // otherwise the user stays on the form and only the flag reset below runs.
                if(curlResponseData.get("credit") != null && !curlResponseData.get("credit").equals("")) {
                    // The first credit entry's creditType is compared as text with the wallet
                    // name; on a match its balance is parsed as a double, so "125.5" becomes
                    // 125.5.
                    if(wallet.getName().equals(String.valueOf(((Map) ((ArrayList) curlResponseData.get("credit")).get(0)).get("creditType")))) {
                        wallet.setBalance(Double.parseDouble(String.valueOf(((Map) ((ArrayList) curlResponseData.get("credit")).get(0)).get("balance"))));
                    }

                    // Stored again so the confirmation screen receives the wallet with any
                    // refreshed balance.
                    bundle.putSerializable("wallet", wallet);
                    // Receiver details come from the first targetData entry; String.valueOf turns
                    // a missing key into the text "null".
                    bundle.putString("receiverID", String.valueOf(((Map) ((ArrayList) curlResponseData.get("targetData")).get(0)).get("ID")));
                    bundle.putString("receiverMemberID", String.valueOf(((Map) ((ArrayList) curlResponseData.get("targetData")).get(0)).get("memberID")));
                    bundle.putString("receiverName", String.valueOf(((Map) ((ArrayList) curlResponseData.get("targetData")).get(0)).get("name")));
                    bundle.putString("receiverUsername", String.valueOf(((Map) ((ArrayList) curlResponseData.get("targetData")).get(0)).get("username")));
                    // The form values are passed on as typed, without trimming, for the
                    // confirmation step to resend.
                    bundle.putString("transferAmount", transferAmount.getText().toString());
                    bundle.putString("remark", remark.getText().toString());
                    bundle.putString("transactionPassword", transactionPassword.getText().toString());
                    ((MainActivity) getActivity()).callFragment("Wallet Transfer Credits Confirmation", bundle);
                }
                break;

            default:
                break;
        }

        isProcessing = false;
        if(getActivity() != null) {
            ((MainActivity)getActivity()).dismissLoadingDialog();
        }
    }

    /**
     * Hides the keyboard first, then validates the form and sends the verification request.
     */
    public void transferCredits() {
        hideSoftKeyboard();
        Log.d(tag, "transferCredits");
        // A tap while a request is pending, or before the wallet is loaded, is ignored.
        if(!isProcessing && wallet != null) {
            // The checks run in the order username, amount, password, and only the first empty one
            // (after trimming) is reported; the remark is optional.
            if(username.getText().toString().trim().equals("")) {
                ((MainActivity)getActivity()).displayCommonDialog(null, application.languageParser.getText("E00052"), null);
            } else if (transferAmount.getText().toString().trim().equals("")) {
                ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("M00803"), null);
            } else if (transactionPassword.getText().toString().trim().equals("")) {
                ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00005"), null);
            } else {
                if (getActivity() != null) {
                    // Set before the request is issued, so a repeated tap cannot start a second
                    // request.
                    isProcessing = true;
                    ((MainActivity) getActivity()).displayLoadingDialog();
                    // The two arrays are paired by index: creditType gets the wallet name, and so
                    // on, up to transferType, which gets "verification".
                    String[] paramName = {"creditType", "targetUsername", "transferAmount", "transferRemark", "transactionPassword", "transferType"};
                    String[] paramValue = {wallet.getName(), username.getText().toString(), transferAmount.getText().toString(), remark.getText().toString(), transactionPassword.getText().toString(), "verification"};
                    ((MainActivity) getActivity()).callWebservice("transferCredit", paramName, paramValue, null);
                }
            }
        }
    }

}
