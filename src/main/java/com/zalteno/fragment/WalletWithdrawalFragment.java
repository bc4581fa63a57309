/*
 * Builds a withdrawal form for the one wallet passed in the fragment arguments, sends the entries
 * for server verification, and passes the results on to a confirmation screen. onViewCreated binds
 * the views, sets localized labels and fires startup requests through MainActivity.callWebservice.
 * Their replies come back through handleWebserviceCallBack, which fills the bank spinner, the
 * bitcoin address and the admin charge percentage. The amount watcher recomputes the charge and
 * the received amount from that percentage. withdraw checks the inputs and sends
 * adminWithdrawalVerification, and that reply copies form and server data into the shared
 * arguments bundle before the confirmation fragment opens.
 */
package com.zalteno.fragment;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.BankAccount;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Wallet;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class WalletWithdrawalFragment extends Fragment {

    /**
     * Log tag for every Log call here, taken from the runtime class's simple name.
     */
    private String tag = getClass().getSimpleName();

    private ZalteNoApplication application;
    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    private TextView display, balance, country, tvcountry, tvbank, accountNo, accountHolderName, bitcoinAddress, province, branch, adminCharges, receivedAmount;
    private Spinner bank;

    private EditText bitcoinAddressInput;
    private EditText withdrawAmount, transactionPassword;

    private RadioButton radioBank, radioBitcoinAddress;
    private LinearLayout bankDetailsLayout, radioButtonLayout, bankAccountDetailsLayout, bitcoinAddressInputLayout, bitcoinAddressLayout;

    private ArrayAdapter<String> bankArrayAdapter;
    /**
     * Backing list of the spinner adapter. Index 0 always holds either the select prompt or a
     * no-banks message, so spinner position p matches bankAccountList index p - 1.
     */
    private ArrayList<String> bankAccountNameList = new ArrayList<>();
    private ArrayList<BankAccount> bankAccountList = new ArrayList<>();
    /**
     * Last account picked at a spinner position above 0. withdraw reads it for bank requests, and
     * picking the prompt again does not reset it.
     */
    private BankAccount bankAccount;

    private Wallet wallet;
    /**
     * The fragment arguments. They are read for the wallet and portfolioID, then filled with form
     * and server data and handed on to the confirmation page.
     */
    private Bundle bundle;

    /**
     * Set while a request is in flight so withdraw ignores further taps. Every callback reply
     * clears it, and so does the end of onViewCreated.
     */
    public boolean isProcessing = false;
    /**
     * Keeps repeated verification replies from opening the confirmation page more than once. It is
     * reset each time the view is built.
     */
    public boolean isNextPageClicked = false;

    /**
     * Percent value from getAdminCharges, for example 2.5 meaning 2.5 percent. It stays 0 until
     * that reply arrives, and while it is 0 the charge is 0.
     */
    double adminChargePercentage;
    /**
     * Holds "bank" or "bitcoinAddress" as set by the radio buttons. It stays null until one of
     * them is clicked.
     */
    String withdrawalType;

    /**
     * Inflates the layout and sets up MainActivity's action bar with a back arrow and a localized
     * title. The casts require the host activity to be MainActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");

        /* SETUP APPLICATION */
        application = (ZalteNoApplication) getActivity().getApplication();

        // Needed so that onCreateOptionsMenu is called and the Next item appears.
        // invalidateOptionsMenu below makes the activity rebuild the menu.
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wallet_withdrawal, container, false);

        /* SET TITLE BAR */
        application.setCurrentViewFragment("Wallet Withdrawal");

        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00029"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return view;
    }

    /**
     * Binds the views, loads data for the spinner and charges, and wires the radio, text and
     * spinner listeners. It must run after onCreateView has set application.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        /* SET TEXT */
        ((TextView) view.findViewById(R.id.tv_withdrawal_amount)).setText(application.languageParser.getText("M00205") + "*");
        ((EditText) view.findViewById(R.id.withdrawal_amount)).setHint(application.languageParser.getText("M00205"));
        ((TextView) view.findViewById(R.id.tv_country)).setText(application.languageParser.getText("M00206"));
        ((TextView) view.findViewById(R.id.tv_bank)).setText(application.languageParser.getText("M00207") + "*");
        ((TextView) view.findViewById(R.id.tv_account_number)).setText(application.languageParser.getText("M00208"));
        ((TextView) view.findViewById(R.id.tv_account_holder_name)).setText(application.languageParser.getText("M00209"));
        ((TextView) view.findViewById(R.id.tv_province)).setText(application.languageParser.getText("M00624"));
        ((TextView) view.findViewById(R.id.tv_branch)).setText(application.languageParser.getText("M00735"));
        ((TextView) view.findViewById(R.id.tv_bitcoin_address)).setText(application.languageParser.getText("M01294") + "*");
        ((TextView) view.findViewById(R.id.tv_transaction_password)).setText(application.languageParser.getText("M00074") + "*");
        ((TextView) view.findViewById(R.id.transaction_password)).setHint(application.languageParser.getText("M00074"));
        ((TextView) view.findViewById(R.id.tv_admin_charges)).setText(application.languageParser.getText("M00827"));
        ((TextView) view.findViewById(R.id.tv_received_amount)).setText(application.languageParser.getText("M00587"));
        ((TextView) view.findViewById(R.id.tv_bitcoin_address_input)).setText(application.languageParser.getText("M01294") + "*");

        /* SET INSTANCE VARIABLE */
        balance = (TextView) view.findViewById(R.id.balance);
        display = (TextView) view.findViewById(R.id.display);
        withdrawAmount = (EditText) view.findViewById(R.id.withdrawal_amount);
        country = (TextView) view.findViewById(R.id.country);
        tvcountry = (TextView) view.findViewById(R.id.tv_country);

        tvbank = (TextView) view.findViewById(R.id.tv_bank);
        bank = (Spinner) view.findViewById(R.id.bank);
        radioButtonLayout = (LinearLayout) view.findViewById(R.id.radio_button_layout);
        radioBank = (RadioButton) view.findViewById(R.id.radio_bank);
        radioBitcoinAddress = (RadioButton) view.findViewById(R.id.radio_bitcoin_address);
        bankDetailsLayout = (LinearLayout) view.findViewById(R.id.bank_details_layout);
        bankAccountDetailsLayout = (LinearLayout) view.findViewById(R.id.bank_account_details_layout);
        accountNo = (TextView) view.findViewById(R.id.account_number);
        accountHolderName = (TextView) view.findViewById(R.id.account_holder_name);
        province = (TextView) view.findViewById(R.id.province);
        branch = (TextView) view.findViewById(R.id.branch);
        bitcoinAddressLayout = (LinearLayout) view.findViewById(R.id.bitcoin_address_layout);
        bitcoinAddress = (TextView) view.findViewById(R.id.bitcoin_address);

        bitcoinAddressInputLayout = (LinearLayout) view.findViewById(R.id.bitcoin_address_input_layout);
        bitcoinAddressInput = (EditText) view.findViewById(R.id.bitcoin_address_input);

        transactionPassword = (EditText) view.findViewById(R.id.transaction_password);
        adminCharges = (TextView) view.findViewById(R.id.admin_charges);
        receivedAmount = (TextView) view.findViewById(R.id.received_amount);

        /* GET ALL THE PASSING DATA */
        bundle = getArguments();

        /* SET UP UI ACCORDING TO WALLET TYPE */
        wallet = (Wallet) bundle.getSerializable("wallet");

        // The arguments must carry a Wallet under "wallet". For these two wallet types a notice
        // dialog opens each time the view is built.
        if(wallet.getName().equals("bitcoinCash") || wallet.getName().equals("cashCredit")) {
            ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("M01412"), null);
        }

        // Balance is shown with two decimals through General.numberFormat, after a dollar sign and
        // a space.
        balance.setText("$ " + General.numberFormat(((Wallet) bundle.getSerializable("wallet")).getBalance(), true, 2));
        // A space goes between the wallet name and the label only when the language is english.
        display.setText(wallet.getWalletDisplay() + (application.getLanguage().equals("english") ? " " : "") + application.languageParser.getText("M00080"));
        country.setText(application.profile.getCountryDisplay());

        /* SET RADIO BUTTON TEXT */
        radioBank.setText(application.languageParser.getText("M00207"));
        radioBitcoinAddress.setText(application.languageParser.getText("M01363"));

        /* BUILD BANK DROPDOWN */
        bankArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_search, bankAccountNameList);
        // The adapter wraps bankAccountNameList itself, so the callback's clear and add calls
        // appear once notifyDataSetChanged runs.
        bankArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_search);
        bank.setAdapter(bankArrayAdapter);

        // The bank list field outlives the view. The three startup requests are sent only while it
        // is empty, so a rebuilt view reuses the cached banks and adminChargePercentage. A
        // bitcoinCash wallet still asks for its address again, since the new view starts empty.
        if(!isProcessing && bankAccountList.size() == 0 && getActivity() != null) {
            // Call webservice
            isProcessing = true;

            ((MainActivity) getActivity()).displayLoadingDialog();

            // Asks for the banks of the member's profile country. The reply fills the spinner
            // through the adminSearchCountry case.
            String[] parameter1 = {"country", "getBank"};
            String[] data1 = {String.valueOf(application.profile.country.getID()), String.valueOf(1)};

            ((MainActivity) getActivity()).callWebservice("adminSearchCountry", parameter1, data1, null);

            // Asks for the active bitcoinCashAddress attachment. Its "info" value becomes the
            // read-only address shown for bitcoinCash wallets.
            String[] parameter2 = {"status", "type"};
            String[] data2 = {"Active", "bitcoinCashAddress"};

            ((MainActivity) getActivity()).callWebservice("getWithdrawalAttachment", parameter2, data2, null);

            // Asks for the withdrawal charge of this wallet's credit type. The reply sets
            // adminChargePercentage.
            String[] parameter3 = {"creditType","functionType"};
            String[] data3 = {wallet.getName(), "withdrawal"};

            ((MainActivity) getActivity()).callWebservice("getAdminCharges", parameter3, data3, null);
        } else if(wallet.getName().equals("bitcoinCash") && getActivity() != null) {
            ((MainActivity) getActivity()).displayLoadingDialog();

            String[] parameter2 = {"status", "type"};
            String[] data2 = {"Active", "bitcoinCashAddress"};

            ((MainActivity) getActivity()).callWebservice("getWithdrawalAttachment", parameter2, data2, null);
        }

        // Account and address panels stay hidden until the spinner picks an entry. With a cached
        // list, the selection listener sets them.
        if(bankAccountList.size() == 0) {
            bankAccountDetailsLayout.setVisibility(View.GONE);
            bitcoinAddressLayout.setVisibility(View.GONE);
        }

        // A bitcoinCash wallet gets no bank or radio choice and only the server-supplied address.
        // Every other wallet gets the two radio buttons, which toggle the bank panel and the
        // address input.
        if(wallet.getName().equals("bitcoinCash")) {
            bankDetailsLayout.setVisibility(View.GONE);
            bitcoinAddressLayout.setVisibility(View.VISIBLE);
            bitcoinAddressInputLayout.setVisibility(View.GONE);
        } else {
            radioButtonLayout.setVisibility(View.VISIBLE);

            // Choosing bank shows the spinner panel and hides the typed address input. withdraw
            // then requires a spinner entry above 0.
            radioBank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    withdrawalType = "bank";

                    bankDetailsLayout.setVisibility(View.VISIBLE);
                    bitcoinAddressInputLayout.setVisibility(View.GONE);
                }
            });

            // Choosing bitcoin address hides the bank panel. withdraw then sends the typed address
            // rather than bank data.
            radioBitcoinAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    withdrawalType = "bitcoinAddress";

                    bankDetailsLayout.setVisibility(View.GONE);
                    bitcoinAddressInputLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        /* LISTEN FOR TEXT CHANGE */
        withdrawAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Turns the percent into a fraction, for example 2.5 into 0.025.
                double adminChargesPecentage = (adminChargePercentage / 100);

                // Calculate admin charges
                if(!withdrawAmount.getText().toString().isEmpty()) {
                    double adminChargesValue;

                    // IF AMOUNT * PERCENTAGE < 0.01, SET IT TO 0
                    if(Double.parseDouble(withdrawAmount.getText().toString()) * adminChargesPecentage < 0.01) {
                        adminChargesValue = 0;
                    } else {
                        adminChargesValue = Double.parseDouble(withdrawAmount.getText().toString()) * adminChargesPecentage;
                    }

                    // "##.##" keeps at most two decimals, so 2.456 shows as "2.46" and 0 as "0".
                    // Locale.US forces a '.' separator, which lets the verification case parse
                    // these texts back with Double.parseDouble.
                    adminCharges.setText(new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US)).format(adminChargesValue));

                    // Calculate received amount
                    double receivedAmountValue = (Double.parseDouble(withdrawAmount.getText().toString()) - adminChargesValue);

                    receivedAmount.setText(new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US)).format(receivedAmountValue));
                } else {
                    // With an empty amount, both outputs show "0".
                    adminCharges.setText("0");
                    receivedAmount.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // When bankAccount is selected, show that bank account details
        bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt or no-banks entry and matches no account.
                if(position > 0) {
                    // Bank ID 9999 shows the bitcoin address layout box instead of account details
                    if (bankAccountList.get(position - 1).getBankID() == 9999) {
                        bankAccountDetailsLayout.setVisibility(View.GONE);
                        accountNo.setText("");
                        accountHolderName.setText("");
                        province.setText("");
                        branch.setText("");

                        bitcoinAddressLayout.setVisibility(View.VISIBLE);
                        bitcoinAddress.setText("");
                    } else {
                        bankAccountDetailsLayout.setVisibility(View.VISIBLE);
                        accountNo.setText(String.valueOf(bankAccountList.get(position - 1).getAccountNo()));
                        accountHolderName.setText(String.valueOf(bankAccountList.get(position - 1).getAccountHolder()));
                        province.setText(String.valueOf(bankAccountList.get(position - 1).getProvince()));
                        branch.setText(String.valueOf(bankAccountList.get(position - 1).getBranch()));

                        bitcoinAddressLayout.setVisibility(View.GONE);
                        bitcoinAddress.setText("");
                    }

                    // Kept for withdraw, which builds the bank request from this account's
                    // country, bank, number, holder and swift code.
                    bankAccount = bankAccountList.get(position - 1);
                } else {
                    // With the prompt selected, the details are cleared and hidden.
                    bankAccountDetailsLayout.setVisibility(View.GONE);
                    accountNo.setText("");
                    accountHolderName.setText("");
                    province.setText("");
                    branch.setText("");

                    bitcoinAddressLayout.setVisibility(View.GONE);
                    bitcoinAddress.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Clearing the flag here lets withdraw run while the startup requests are still
        // outstanding.
        isProcessing = false;
        isNextPageClicked = false;

        /* SETUP UI TO DISMISS KEYBOARD */
        setupUI(view);
    }

    /**
     * Adds the Next item with its localized title.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");

        inflater.inflate(R.menu.fragment_wallet_withdrawal, menu);

        MenuItem next = menu.findItem(R.id.next);
        next.setTitle(application.languageParser.getText("M00151"));

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Next starts withdraw, and every other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");

        switch (item.getItemId()) {
            case R.id.next:
                withdraw();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Set up OnTouchListener to hide keyboard when user clicks other part of screen
    public void setupUI(View view) {
        // Every view except an EditText gets a touch listener that hides the keyboard. Returning
        // false lets the touch go on to the view's normal handling, and leaving out EditTexts lets
        // a tap on a field keep the keyboard.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();

                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion
        if (view instanceof ViewGroup) {
            // The recursion reaches every descendant of the view passed in, which in this code is
            // the fragment's root view.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * Requires an attached activity, because getActivity is used without a null check.
     */
    public void hideSoftKeyboard() {
        View view = getActivity().getCurrentFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

        // With a focused view, the keyboard is hidden through its window token and focus is
        // cleared. With no focus, the window's decor view token is used instead.
        if(view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        } else {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * MainActivity hands each reply here by function name. After the matching case, or none,
     * isProcessing is cleared and the loading dialog is dismissed if an activity is attached.
     */
    @SuppressWarnings("unchecked")
    public void handleWebserviceCallBack(String functionName, CurlResponse responseObj, Bundle extras) {
        Map<String, Object> data = responseObj.getData();

        switch(functionName) {
            case "adminSearchCountry":
                // Get bank data and build spinner
                if(data.get("item") != null && !data.get("item").equals("")) {
                    // Both lists are cleared first so a repeated reply does not add entries twice.
                    // The prompt is then put back at index 0 to keep the p - 1 offset.
                    bankAccountNameList.clear();
                    bankAccountList.clear();

                    bankAccountNameList.add(application.languageParser.getText("M00626"));

                    // "item" is used as a list of maps, and each map becomes a BankAccount through
                    // ProcessData.
                    int totalBankAccount = ((ArrayList) data.get("item")).size();

                    if(totalBankAccount != 0) {
                        for (int i = 0; i < totalBankAccount; i++) {
                            BankAccount bankAccount = ProcessData.processBankAccountData((Map) ((ArrayList) data.get("item")).get(i));

                            // The shown bank name is replaced by the localized text for the
                            // account's language code.
                            bankAccount.setBankName(this.application.languageParser.getText(bankAccount.getLanguageCode()));

                            bankAccountNameList.add(bankAccount.getBankName());
                            bankAccountList.add(bankAccount);
                        }
                    } else {
                        // An empty or missing list leaves only the no-banks message. Only position
                        // 0 then exists, and bankAccountList stays empty.
                        bankAccountNameList.clear();
                        bankAccountNameList.add(application.languageParser.getText("M00713"));
                    }
                } else {
                    bankAccountNameList.clear();
                    bankAccountNameList.add(application.languageParser.getText("M00713"));
                }

                bankArrayAdapter.notifyDataSetChanged();
                break;

            case "adminWithdrawalVerification":
                // Only the first verification reply per view opens the next page.
                if (getActivity() != null && !isNextPageClicked) {

                    isNextPageClicked = true;

                    // Save member wallet balance
                    ((Wallet) bundle.getSerializable("wallet")).setBalance(Double.parseDouble(((Map) ((ArrayList) data.get("credit")).get(0)).get("balance").toString()));

                    bundle.putString("memberID", data.get("memberID").toString());
                    bundle.putString("name", data.get("name").toString());
                    bundle.putString("username", data.get("username").toString());

                    // The amount is passed on exactly as typed.
                    bundle.putString("amount", withdrawAmount.getText().toString());

                    bundle.putString("country", data.get("country").toString());

                    // The route is chosen from the server's creditType. Non-bitcoinCash credits
                    // send either the typed address or the selected account, while bitcoinCash
                    // sends the server address.
                    if (!((Map) ((ArrayList) data.get("credit")).get(0)).get("creditType").toString().equals("bitcoinCash")) {
                        if (withdrawalType != "bank") {
                            bundle.putString("bitcoinAddress", bitcoinAddressInput.getText().toString());
                        } else {
                            bundle.putSerializable("bankAccount", bankAccountList.get(bank.getSelectedItemPosition() - 1));
                        }
                    } else {
                        bundle.putString("bitcoinAddress", bitcoinAddress.getText().toString());
                    }

                    bundle.putString("transactionPassword", transactionPassword.getText().toString());

                    bundle.putString("creditType", wallet.getName());
                    bundle.putLong("portfolioID", bundle.getLong("portfolioID"));

                    // These parse the texts set by the amount watcher, which are Locale.US
                    // formatted. withdraw requires a non-empty amount, so the watcher has replaced
                    // any text that ended in a percent sign.
                    bundle.putDouble("adminCharges", Double.parseDouble(adminCharges.getText().toString()));
                    bundle.putDouble("receivedAmount", Double.parseDouble(receivedAmount.getText().toString()));

                    ((MainActivity) getActivity()).callFragment("Wallet Withdrawal Confirmation", bundle);
                }
                break;

            case "getWithdrawalAttachment":
                // An empty or missing "info" leaves the address text unchanged.
                if (data.get("info") != null && !data.get("info").equals("")) {
                    bitcoinAddress.setText(data.get("info").toString());
                }
                break;

            case "getAdminCharges":
                if (data.get("adminChargePercent") != null && !data.get("adminChargePercent").equals("")) {
                    // Stores the percent and briefly shows it, for example "2.5%", in the charge
                    // field.
                    adminChargePercentage = Double.parseDouble(data.get("adminChargePercent").toString());

                    adminCharges.setText(String.valueOf(adminChargePercentage) + "%");

                    // Setting the same text again fires onTextChanged, so an amount typed before
                    // this reply is repriced with the new percentage. setSelection then moves the
                    // cursor back to the end.
                    if(!withdrawAmount.getText().toString().isEmpty()) {
                        withdrawAmount.setText(withdrawAmount.getText().toString());
                        withdrawAmount.setSelection(withdrawAmount.getText().length());
                    }
                }
                break;
        }

        // Runs for every function name, including ones no case matches.
        isProcessing = false;

        if(getActivity() != null) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
    }

    /**
     * Checks in order the bank pick, the amount and the password, shows the first failing message,
     * and otherwise sends the verification request. It does nothing while isProcessing is set or
     * with no activity attached.
     */
    public void withdraw() {
        hideSoftKeyboard();

        if(!isProcessing && getActivity() != null) {
            // The bank check applies only to non-bitcoinCash wallets with the bank radio chosen
            // and the prompt still selected.
            if(!wallet.getName().equals("bitcoinCash") && withdrawalType == "bank" && bank.getSelectedItemPosition() == 0) {
                ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("M00626"), null);
            } else if(withdrawAmount.getText().toString().equals("")) {
                ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00081"), null);
            } else if(transactionPassword.getText().toString().trim().equals("")) {
                ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00005"), null);
            } else {
                // Set before the request and cleared by whichever callback reply comes first.
                isProcessing = true;

                ((MainActivity) getActivity()).displayLoadingDialog();

                if(!wallet.getName().equals("bitcoinCash")) {
                    // When withdrawalType is not "bank", including when no radio was clicked and
                    // it is null, the typed-address request is sent.
                    if(withdrawalType == "bank") {
                        // Bank request fields come from the selected account, with number fields
                        // turned into strings.
                        String[] parameter = {"creditType", "amount", "countryID", "bankID", "bankAccountNo", "bankAccountName", "bankCode", "transactionPassword"};
                        String[] data = {((Wallet) bundle.getSerializable("wallet")).getName(), withdrawAmount.getText().toString(), String.valueOf(bankAccount.getCountryID()), String.valueOf(bankAccount.getBankID()), String.valueOf(bankAccount.getAccountNo()), bankAccount.getAccountHolder(), bankAccount.getSwiftCode(), transactionPassword.getText().toString()};

                        ((MainActivity) getActivity()).callWebservice("adminWithdrawalVerification", parameter, data, null);
                    } else {
                        String[] parameter = {"creditType", "amount", "bitcoinAddress", "transactionPassword"};
                        String[] data = {((Wallet) bundle.getSerializable("wallet")).getName(), withdrawAmount.getText().toString(), bitcoinAddressInput.getText().toString(), transactionPassword.getText().toString()};

                        ((MainActivity) getActivity()).callWebservice("adminWithdrawalVerification", parameter, data, null);
                    }
                } else {
                    // bitcoinCash sends the server address and the portfolioID from the arguments.
                    // Bundle.getLong returns 0 when that key is absent.
                    String[] parameter = {"creditType", "amount", "bitcoinCashAddress", "transactionPassword", "portfolioID"};
                    String[] data = {((Wallet) bundle.getSerializable("wallet")).getName(), withdrawAmount.getText().toString(), bitcoinAddress.getText().toString(), transactionPassword.getText().toString(), String.valueOf(bundle.getLong("portfolioID"))};

                    ((MainActivity) getActivity()).callWebservice("adminWithdrawalVerification", parameter, data, null);
                }
            }
        }
    }
}
