/*
 * Shows the result of a finished credit transfer: the receiver details, amount and remark from the
 * arguments bundle, plus the chosen wallet and its balance. Two text views act as buttons, one
 * reopening the transfer screen with the same bundle and one going to the dashboard, and
 * isNextPageClicked stops repeated taps from starting a second navigation. No request is sent from
 * this screen; onViewCreated and handleWebserviceCallBack only reset flags and close the loading
 * dialog.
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
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Wallet;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;

public class WalletTransferCreditsCompletionFragment extends Fragment {

    private ZalteNoApplication application;
    /**
     * Log tag taken from the runtime class name.
     */
    private String tag = getClass().getSimpleName();
    private NetworkConnection networkConnection = NetworkConnection.getInstance();
    /**
     * Filled in onViewCreated; makeNewTransfer and backToDashboard are the same views whose labels
     * are set there, looked up again so click listeners can be attached.
     */
    private TextView balance, display, receiverName, receiverMemberID, receiverUsername,
            transferAmount, remark , makeNewTransfer, backToDashboard;
    private Bundle bundle;
    private Wallet wallet;
    public boolean isProcessing = false;
    /**
     * Set by the first tap on either button and cleared in onViewCreated, so only one navigation
     * starts per view.
     */
    public boolean isNextPageClicked = false;

    /* Basic Fragment Lifecycle Methods */
    public WalletTransferCreditsCompletionFragment() {
        /* Empty Constructor */
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(tag, "onCreateView()");
        application = (ZalteNoApplication) getActivity().getApplication();
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wallet_transfer_credits_completion, container, false);
        application.setCurrentViewFragment("Wallet Transfer Credits Completion");
        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00027"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return view;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {

        TextView messageTv = (TextView) view.findViewById(R.id.message);
        // Every label text comes from languageParser by message key.
        messageTv.setText(application.languageParser.getText("M00194"));

        TextView tvReceiverName = (TextView) view.findViewById(R.id.tv_receiver_name);
        tvReceiverName.setText(application.languageParser.getText("M00190"));

        TextView tvReceiverUsername = (TextView) view.findViewById(R.id.tv_receiver_username);
        tvReceiverUsername.setText(application.languageParser.getText("M00187"));

        TextView tvReceiverMemberId = (TextView) view.findViewById(R.id.tv_receiver_member_id);
        tvReceiverMemberId.setText(application.languageParser.getText("M00191"));

        TextView tvTransferAmount = (TextView) view.findViewById(R.id.tv_transfer_amount);
        tvTransferAmount.setText(application.languageParser.getText("M00188"));

        TextView tvRemark = (TextView) view.findViewById(R.id.tv_remark);
        tvRemark.setText(application.languageParser.getText("M00348"));

        TextView makeNewTransferTv = (TextView) view.findViewById(R.id.make_new_transfer);
        makeNewTransferTv.setText(application.languageParser.getText("M00196"));

        TextView backToDashboardTv = (TextView) view.findViewById(R.id.back_to_dashboard);
        backToDashboardTv.setText(application.languageParser.getText("M00918"));

        /* Transfer detail views */
        balance = (TextView) view.findViewById(R.id.balance);
        display = (TextView) view.findViewById(R.id.wallet_display);
        receiverName = (TextView) view.findViewById(R.id.receiver_name);
        receiverMemberID = (TextView) view.findViewById(R.id.receiver_member_id);
        receiverUsername = (TextView) view.findViewById(R.id.receiver_username);
        transferAmount = (TextView) view.findViewById(R.id.transfer_amount);
        remark = (TextView) view.findViewById(R.id.remark);
        makeNewTransfer = (TextView) view.findViewById(R.id.make_new_transfer);
        backToDashboard = (TextView) view.findViewById(R.id.back_to_dashboard);

        bundle = getArguments();
        // The arguments must hold the Wallet under "wallet" and the transfer fields as strings;
        // the confirmation screen puts its updated wallet into its bundle and hands that bundle to
        // callFragment for this screen.
        wallet = (Wallet) bundle.getSerializable("wallet");

        receiverName.setText(bundle.getString("receiverName"));
        receiverMemberID.setText(bundle.getString("receiverMemberID"));
        receiverUsername.setText(bundle.getString("receiverUsername"));
        // transferAmount must be a numeric string, because null or non-numeric text makes
        // Double.parseDouble throw before the view is finished; the amount always gets a "$ "
        // prefix, whatever the wallet.
        transferAmount.setText("$ "+ General.numberFormat(Double.parseDouble(bundle.getString("transferAmount")), true, 2));
        remark.setText(bundle.getString("remark"));

        //to get chosen wallet's balance
        display.setText(wallet.getWalletDisplay()+" Balance");
        balance.setText("$ "+ General.numberFormat(wallet.getBalance(), true, 2));

        balance.setText("$ "+ General.numberFormat(wallet.getBalance(), true, 2));
        display.setText(wallet.getWalletDisplay());

        makeNewTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                if (!isNextPageClicked && getActivity() != null) {
                    // Passes the incoming bundle on unchanged, so the transfer screen receives the
                    // same wallet and transfer fields shown here.
                    isNextPageClicked = true;
                    ((MainActivity) getActivity()).callFragment("Wallet Transfer Credits", bundle);
                }
            }
        });

        backToDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                if (!isNextPageClicked && getActivity() != null) {
                    isNextPageClicked = true;
                    Log.d("entered","dashboard");
                    ((MainActivity) getActivity()).callFragment("Dashboard", null);
                }
            }
        });

        // Reset on every view creation so the buttons work again when the view is rebuilt; the
        // loading dialog is also closed in case it is still showing when this screen appears.
        isProcessing = false;
        isNextPageClicked = false;
        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");
        return super.onOptionsItemSelected(item);
    }

    /* Custom Methods */
    public void handleWebserviceCallBack(String tag, CurlResponse data, Bundle bundle) {
        // No service tags are handled, so any reply only clears isProcessing and closes the
        // loading dialog.
        switch (tag) {

        }
        isProcessing = false;
        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
    }

}
