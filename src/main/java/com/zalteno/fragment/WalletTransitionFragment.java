/*
 * Wallet menu screen. It shows the balance of the wallet passed in the arguments and a row for
 * each action the wallet allows. Every row except transaction history starts hidden. The user's
 * blocked rights are then applied to the wallet's flags, and the flags decide which rows reappear.
 * The wallets named "bitcoinCash" and "bitcoinCandy" get extra overrides after that. Each visible
 * row opens another fragment by name through MainActivity, passing the unchanged argument bundle.
 * isNextPageClicked allows only one navigation until onViewCreated or handleWebserviceCallBack
 * resets it.
 */
package com.zalteno.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Wallet;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;


/**
 * A simple {@link Fragment} subclass.
 */
public class WalletTransitionFragment extends Fragment {
    private ZalteNoApplication application;
    private String tag = this.getClass().getSimpleName();
    /**
     * Its transferable, withdrawable and showWithdrawalListing flags are changed on this object
     * during onViewCreated, so the row checks below see those changes.
     */
    private Wallet wallet;
    /**
     * Passed unchanged to whichever fragment a row opens.
     */
    private Bundle bundle;
    private NetworkConnection networkConnection = NetworkConnection.getInstance();
    public boolean isProcessing = false;
    /**
     * Set by the first row tap, so fast repeated taps open only one fragment.
     */
    public boolean isNextPageClicked = false;

    public WalletTransitionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");
        application = (ZalteNoApplication) getActivity().getApplication();
        setHasOptionsMenu(true);

        // Read here, not in onViewCreated, because the action bar title below needs the wallet's
        // display name.
        bundle = getArguments();
        wallet = (Wallet) bundle.getSerializable("wallet");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wallet_transition, container, false);

        application.setCurrentViewFragment("Wallet Transition");

        ((MainActivity)getActivity()).getSupportActionBar().show();
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(wallet.getWalletDisplay());
        ((MainActivity)getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity)getActivity()).invalidateOptionsMenu(); // force onCreateOptionsMenu() to be called

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.tv_transaction_history)).setText(application.languageParser.getText("M00026"));
        ((TextView) view.findViewById(R.id.tv_transfer_credits)).setText(application.languageParser.getText("M00027"));
        ((TextView) view.findViewById(R.id.tv_withdrawal)).setText(application.languageParser.getText("M00029"));
        ((TextView) view.findViewById(R.id.tv_withdrawal_listing)).setText(application.languageParser.getText("M00698")); //withdrawal listing
        ((TextView) view.findViewById(R.id.tv_convert_credits)).setText(application.languageParser.getText("M00215"));
        ((TextView) view.findViewById(R.id.tv_topup_listing)).setText(application.languageParser.getText("M00781"));
        ((TextView) view.findViewById(R.id.tv_purchase_credits_btc)).setText(application.languageParser.getText("M01275"));
        ((TextView) view.findViewById(R.id.tv_purchase_credits_btc_listing)).setText(application.languageParser.getText("M01276"));

        TextView balance = (TextView) view.findViewById(R.id.balance);
        TextView display = (TextView) view.findViewById(R.id.display);
        LinearLayout transactionHistory = (LinearLayout) view.findViewById(R.id.transaction_history_layout);
        LinearLayout transferCredit = (LinearLayout) view.findViewById(R.id.transfer_credits_layout);
        LinearLayout withdrawal = (LinearLayout) view.findViewById(R.id.withdrawal_layout);
        LinearLayout withdrawalListing = (LinearLayout) view.findViewById(R.id.withdrawal_listing_layout); //withdrawal listing
        LinearLayout convertCredit = (LinearLayout) view.findViewById(R.id.convert_credits_layout);
        LinearLayout topupListing = (LinearLayout) view.findViewById(R.id.payment_gateway_layout);
        LinearLayout purchaseCreditsBTC = (LinearLayout) view.findViewById(R.id.purchase_credits_btc_layout);
        LinearLayout purchaseCreditsBTCListing = (LinearLayout) view.findViewById(R.id.purchase_credits_btc_listing_layout);
        LinearLayout managePortfolioLayout = (LinearLayout) view.findViewById(R.id.manage_portfolio_layout);

        // These two wallet names show the balance without the "$ " prefix; every other wallet gets
        // it, for example "$ " followed by the formatted value.
        if(wallet.getName().equals("bitcoinCash") || wallet.getName().equals("bitcoinCandy")) {
            balance.setText(General.numberFormat(wallet.getBalance(), true, 2));
        } else {
            balance.setText("$ " + General.numberFormat(wallet.getBalance(), true, 2));
        }
        // A space is inserted before the label only for the "english" language.
        display.setText(wallet.getWalletDisplay() + (application.getLanguage().equals("english") ? " " : "") + application.languageParser.getText("M00678"));

        /* Rights Checking - Start */
        transferCredit.setVisibility(View.GONE);
        // This starts the row-visibility rules. The rows are hidden first, and the later checks
        // mostly turn rows back on. The two special wallets then hide some rows again, so a row
        // appears only when a rule enables it and no later rule hides it.
        withdrawal.setVisibility(View.GONE);
        withdrawalListing.setVisibility(View.GONE); //withdrawal listing
        convertCredit.setVisibility(View.GONE);
        topupListing.setVisibility(View.GONE);
        purchaseCreditsBTC.setVisibility(View.GONE);
        purchaseCreditsBTCListing.setVisibility(View.GONE);
        managePortfolioLayout.setVisibility(View.GONE);

        // Each entry is split on spaces. Its first token is matched against the wallet name, and
        // the second token selects the right to remove. For example, "xyz Transfer" clears
        // transferable on the wallet named "xyz". Second tokens other than "Transfer" and
        // "Withdrawal" are ignored, and a matching entry needs at least two tokens.
        for(String item : application.userBlockedRightsList) {
            String[] itemArr = item.split(" ");
            if(itemArr[0].equals(wallet.getName())) {
                switch(itemArr[1]) {
                    case "Transfer":
                        wallet.setTransferable(false);
                        break;
                    case "Withdrawal":
                        wallet.setWithdrawable(false);
                        break;
                }
            }
        }

        //bitcoinCash should not have any withdrawal listing
        if(wallet.getName().equals("bitcoinCash")) {
            // Clears the flag on the wallet itself, so the withdrawal listing check below keeps
            // that row hidden for this wallet.
            wallet.setShowWithdrawalListing(false);
        }

        // The flags checked from here on already include the blocked-rights changes made above.
        if (wallet.isTransferable()) {
            transferCredit.setVisibility(View.VISIBLE);
        }

        //some wallets may not have convertTo
        if (wallet.getConvertTo() != null && !wallet.getConvertTo().equals("")) {
            ((TextView) view.findViewById(R.id.tv_convert_credits)).append(" " + wallet.getConvertToDisplay());
            // Shown only when convertTo is non-null and non-empty; the label above gets the
            // target's display name appended.
            convertCredit.setVisibility(View.VISIBLE);
        }

        if (wallet.isWithdrawable()) {
            withdrawal.setVisibility(View.VISIBLE);
        }
        if (wallet.isShowWithdrawalListing()) {
            withdrawalListing.setVisibility(View.VISIBLE);
        }
        if (wallet.isShowTopupListing()) {
            topupListing.setVisibility(View.VISIBLE);
        }
        if (wallet.isTopUpByBTC()) {
            purchaseCreditsBTC.setVisibility(View.VISIBLE);
        }
        if (wallet.isTopUpByBTCListing()) {
            purchaseCreditsBTCListing.setVisibility(View.VISIBLE);
        }

        //BCH not withdrawable and convertible
        if(wallet.getName().equals("bitcoinCash")) {
            ((TextView) view.findViewById(R.id.tv_manage_portfolio)).setText(application.languageParser.getText("M01372"));
            // These lines come after the flag checks, so withdrawal and convert stay hidden for
            // this wallet whatever its flags say.
            managePortfolioLayout.setVisibility(View.VISIBLE);
            withdrawal.setVisibility(View.GONE);
            convertCredit.setVisibility(View.GONE);
        }

        //BCC not withdrawable and convertible
        if(wallet.getName().equals("bitcoinCandy")) {
            ((TextView) view.findViewById(R.id.tv_manage_portfolio)).setText(application.languageParser.getText("M01413"));
            // Same override as for bitcoinCash; here the withdrawal listing row keeps its
            // flag-based visibility but gets a different label.
            managePortfolioLayout.setVisibility(View.VISIBLE);
            withdrawal.setVisibility(View.GONE);
            convertCredit.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.tv_withdrawal_listing)).setText(application.languageParser.getText("M01293")); //withdrawal listing
        }
        /* Rights Checking - End */

        transactionHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before navigating, so a second tap is ignored; the activity
                // check skips navigation if the fragment has been detached. Every row below uses
                // the same guard.
                if(!isNextPageClicked && getActivity() != null) {
                    isNextPageClicked = true;
                    ((MainActivity) getActivity()).callFragment("Wallet Transaction History", bundle);
                }
            }
        });

        // Only reachable when the row was made visible, that is, when the wallet is transferable.
        transferCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isNextPageClicked && getActivity() != null) {
                    isNextPageClicked = true;
                    ((MainActivity) getActivity()).callFragment("Wallet Transfer Credits", bundle);
                }
            }
        });

        withdrawal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isNextPageClicked && getActivity() != null) {
                    isNextPageClicked = true;
                    ((MainActivity) getActivity()).callFragment("Wallet Withdrawal", bundle);
                }
            }
        });

        withdrawalListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isNextPageClicked && getActivity() != null) {
                    isNextPageClicked = true;
                    ((MainActivity) getActivity()).callFragment("Wallet Withdrawal Listing", bundle);
                }
            }
        });

        convertCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isNextPageClicked && getActivity() != null) {
                    isNextPageClicked = true;
                    ((MainActivity) getActivity()).callFragment("Wallet Convert Credits", bundle);
                }
            }
        });

        topupListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isNextPageClicked && getActivity() != null) {
                    isNextPageClicked = true;
                    ((MainActivity) getActivity()).callFragment("Wallet Payment Gateway", bundle);
                }
            }
        });

        purchaseCreditsBTC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isNextPageClicked && getActivity() != null) {
                    isNextPageClicked = true;
                    ((MainActivity) getActivity()).callFragment("Wallet Purchase Credits BTC", bundle);
                }
            }
        });

        purchaseCreditsBTCListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isNextPageClicked && getActivity() != null) {
                    isNextPageClicked = true;
                    ((MainActivity) getActivity()).callFragment("Wallet Purchase Credits BTC Listing", bundle);
                }
            }
        });

        // Only visible for the two special wallets, each with its own label.
        managePortfolioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isNextPageClicked && getActivity() != null) {
                    isNextPageClicked = true;
                    ((MainActivity) getActivity()).callFragment("Portfolio", bundle);
                }
            }
        });

        // Reset after the listeners are attached, so returning to this screen allows navigation
        // again; MainActivity's loading dialog is then closed.
        isProcessing = false;
        isNextPageClicked = false;

        ((MainActivity)getActivity()).dismissLoadingDialog();
    }

    /**
     * No identifier is handled; any callback only clears both flags and closes the loading dialog
     * when the fragment is still attached.
     */
    public void handleWebserviceCallBack(String identifier, CurlResponse curlResponse, Bundle extras) {
        switch(identifier) {
            default:
                break;
        }

        isProcessing = false;
        isNextPageClicked = false;
        if(getActivity() != null) {
            ((MainActivity)getActivity()).dismissLoadingDialog();
        }
    }

}
