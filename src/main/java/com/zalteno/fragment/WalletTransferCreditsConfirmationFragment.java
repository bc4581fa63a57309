/*
 * Shows the details of a pending credit transfer from the arguments bundle and, when the confirm
 * menu item is chosen, sends a transferCredit request through MainActivity. The reply arrives in
 * handleWebserviceCallBack. If the reply's credit type matches the wallet, it copies the new
 * balance into the wallet, then opens the completion screen with the same bundle. isProcessing is
 * set when the request goes out and cleared in onViewCreated and by any reply, so the confirm item
 * sends one request at a time.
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

import java.util.ArrayList;
import java.util.Map;

public class WalletTransferCreditsConfirmationFragment extends Fragment {

    private ZalteNoApplication application;
    private String tag = getClass().getSimpleName();
    private NetworkConnection networkConnection = NetworkConnection.getInstance();
    /**
     * The arguments bundle itself, not a copy; the reply handler writes the updated wallet into it
     * before passing it on.
     */
    private Bundle bundle;
    private Wallet wallet;
    /**
     * receiverUsername and remark are read back from these views when the request is built.
     */
    private TextView receiverName, receiverMemberID, receiverUsername, transferAmount, remark;
    /**
     * Set by transferConfirmation and cleared by any reply, so a second confirm tap while a
     * request is pending does nothing.
     */
    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;

    /* Basic Fragment Lifecycle Methods */
    public WalletTransferCreditsConfirmationFragment() {
        /* Empty Constructor */
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(tag, "onCreateView()");
        application = (ZalteNoApplication) getActivity().getApplication();
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wallet_transfer_credits_confirmation, container, false);
        application.setCurrentViewFragment("Wallet Transfer Credits Confirmation");
        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00027"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return view;
    }
    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {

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

        /* Transfer detail views */
        receiverName = (TextView) view.findViewById(R.id.receiver_name);
        receiverMemberID = (TextView) view.findViewById(R.id.receiver_member_id);
        receiverUsername = (TextView) view.findViewById(R.id.receiver_username);
        transferAmount = (TextView) view.findViewById(R.id.transfer_amount);
        remark = (TextView) view.findViewById(R.id.remark);

        bundle = getArguments();
        wallet = (Wallet) bundle.getSerializable("wallet");

        receiverName.setText(bundle.getString("receiverName"));
        receiverMemberID.setText(bundle.getString("receiverMemberID"));
        receiverUsername.setText(bundle.getString("receiverUsername"));
        // transferAmount must be a numeric string: null or non-numeric text makes
        // Double.parseDouble throw here. The raw string, not this formatted text, is what gets
        // sent.
        transferAmount.setText("$ "+ General.numberFormat(Double.parseDouble(bundle.getString("transferAmount")), true, 2));
        remark.setText(bundle.getString("remark"));

        // Reset on every view creation so the confirm item works again when the view is rebuilt.
        isProcessing = false;
        isNextPageClicked = false;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");
        inflater.inflate(R.menu.fragment_wallet_transfer_credits_confirmation, menu);
        MenuItem confirm = menu.findItem(R.id.confirm);
        // The menu title is looked up by message key.
        confirm.setTitle(application.languageParser.getText("M00094"));
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");
        switch (item.getItemId()) {
            case R.id.confirm:
                transferConfirmation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /* Custom Methods */
    public void handleWebserviceCallBack(String tag, CurlResponse data, Bundle extras) {
        Map<String, Object> networkResponse = data.getData();
        switch (tag) {
            case "transferCredit" :
                // When "credit" is missing or an empty string, nothing happens here: the screen
                // stays, and only the flag and the dialog are reset below.
                if(networkResponse.get("credit") != null && !networkResponse.get("credit").equals("") ){
                    // The first element of "credit" holds creditType and balance; the balance is
                    // copied only when creditType equals this wallet's name. A missing balance
                    // becomes the text "null" and makes parseDouble throw.
                    if(wallet.getName().equals(String.valueOf(((Map<String,Object>)((ArrayList<Object>) networkResponse.get("credit")).get(0)).get("creditType")))){
                        wallet.setBalance(Double.parseDouble(String.valueOf(((Map<String,Object>)((ArrayList<Object>) networkResponse.get("credit")).get(0)).get("balance"))));
                    }
                    // Stored back in the bundle so the completion screen reads the updated
                    // balance.
                    bundle.putSerializable("wallet",wallet);
                    ((MainActivity) getActivity()).callFragment("Wallet Transfer Credits Completion", bundle);
                }
                break;
        }
        isProcessing = false;
        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
    }

    public void transferConfirmation() {
        // Needs no pending request, a wallet, and an attached activity.
        if(!isProcessing && wallet != null && getActivity() != null) {
            isProcessing = true;
            ((MainActivity) getActivity()).displayLoadingDialog();
            String[] fields = {"creditType","targetUsername","transferAmount","transferRemark","transactionPassword","transferType"};
            // Values line up with fields by index: username and remark come from the views as
            // displayed, amount and transactionPassword from the arguments, and transferType is
            // fixed to "confirmation".
            String[] values = {wallet.getName(),receiverUsername.getText().toString(),bundle.getString("transferAmount"),remark.getText().toString(),bundle.getString("transactionPassword"),"confirmation"};
            ((MainActivity)getActivity()).callWebservice("transferCredit", fields, values, null);
        }
    }
}
