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
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Wallet;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;

/**
 * Fragment - Wallet Purchase Credits BTC Confirmation View
 */
public class WalletPurchaseCreditsBTCConfirmationFragment extends Fragment
{
    /**
     * Used to log text messages.
     */
    private String tag = getClass().getSimpleName();

    /**
     * Used to store application class.
     */
    private ZalteNoApplication application;

    /**
     * Used to check network connection.
     */
    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    /**
     * Used to control webservice call, if true mean the previous webservice haven't complete.
     */
    public boolean isProcessing = false;

    /**
     * Used to control webservice/page callback function, if true means the next page is clicked.
     */
    public boolean isNextPageClicked = false;

    /**
     * Used to store bundle data that pass from previous form.
     */
    private Bundle bundle;

    /**
     * Used to store layout item, balance item.
     */
    private TextView balance;

    /**
     * Used to store layout item, purchase amount item.
     */
    private TextView purchaseAmount;

    /**
     * Used to store layout item, btc price item.
     */
    private TextView btcPrice;

    /**
     * Used to store layout item, payment BTC item.
     */
    private TextView paymentBTC;

    /**
     * Used to store layout item, bitcoin address item.
     */
    private TextView bitcoinAddress;

    /**
     * Used to store layout item, QR code item.
     */
    private ImageView qrCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(tag, "onCreateView()");
        // Assigned here because onViewCreated and onCreateOptionsMenu read languageParser through
        // it, and both run after this.
        application = (ZalteNoApplication) getActivity().getApplication();
        // Without this, onCreateOptionsMenu is not called and the confirm item never appears.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_wallet_purchase_credits_btc_confirmation, container, false);
        // Same name the purchase screen passes to callFragment to open this page.
        application.setCurrentViewFragment("Wallet Purchase Credits BTC Confirmation");
        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M01275"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        ((TextView) view.findViewById(R.id.tv_balance)).setText(application.languageParser.getText("M00186"));
        ((TextView) view.findViewById(R.id.tv_purchase_amount)).setText(application.languageParser.getText("M01277"));
        ((TextView) view.findViewById(R.id.tv_btc_price)).setText(application.languageParser.getText("M01278"));
        ((TextView) view.findViewById(R.id.tv_payment_btc)).setText(application.languageParser.getText("M01279"));
        ((TextView) view.findViewById(R.id.tv_bitcoin_address)).setText(application.languageParser.getText("M01285"));
        ((TextView) view.findViewById(R.id.tv_qr_code)).setText(application.languageParser.getText("M01286"));
        ((TextView) view.findViewById(R.id.tv_notice_1)).setText("** " + application.languageParser.getText("M01280"));
        ((TextView) view.findViewById(R.id.tv_notice_2)).setText("** " + application.languageParser.getText("M01281"));

        balance = (TextView) view.findViewById(R.id.balance);
        purchaseAmount = (TextView) view.findViewById(R.id.purchase_amount);
        btcPrice = (TextView) view.findViewById(R.id.btc_price);
        paymentBTC = (TextView) view.findViewById(R.id.payment_btc);
        bitcoinAddress = (TextView) view.findViewById(R.id.bitcoin_address);
        qrCode = (ImageView) view.findViewById(R.id.qr_code);

        // Expects the arguments to hold a Wallet under "wallet" and the strings "amount",
        // "btcPrice" and "paymentBTC", as put there by WalletPurchaseCreditsBTCFragment.
        bundle = getArguments();
        balance.setText("$ " + General.numberFormat(((Wallet) bundle.getSerializable("wallet")).getBalance(), true, 2));
        // These three values are shown exactly as the previous screen formatted them; nothing is
        // recomputed here.
        purchaseAmount.setText(bundle.getString("amount"));
        btcPrice.setText(bundle.getString("btcPrice"));
        paymentBTC.setText(bundle.getString("paymentBTC"));
        // The address and QR image come from fixed resources, not from the bundle, so they are the
        // same for every purchase.
        bitcoinAddress.setText(getResources().getString(R.string.bitcoin_address));
        qrCode.setImageResource(R.drawable.bitcoin_address_qr);
        // Reset each time the view is built, so returning to this page allows confirming again.
        isProcessing = false;
        isNextPageClicked = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        Log.i(tag, "onCreateOptionsMenu()");

        inflater.inflate(R.menu.fragment_wallet_purchase_credits_btc_confirmation, menu);

        MenuItem menuItemConfirm = menu.findItem(R.id.confirm);
        menuItemConfirm.setTitle(application.languageParser.getText("M00192"));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.i(tag, "onOptionsItemSelected()");

        switch (item.getItemId())
        {
            case R.id.confirm:
                confirmPurchaseCredits();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handle webservice responses from http thread.
     *
     * @param command       webservice command.
     * @param curlResponse  response from webservice.
     * @param bd            extra bundle data of the call.
     */
    public void handleWebserviceCallBack(String command, CurlResponse curlResponse, Bundle bd)
    {
        switch (command)
        {
            // The same bundle is handed on to the listing page. The activity check covers a
            // response arriving after the fragment was detached.
            case "purchaseCreditBTC":
                if (getActivity() != null)
                {
                    ((MainActivity) getActivity()).callFragment("Wallet Purchase Credits BTC Listing", bundle);
                }
                break;
        }

        // Cleared for every command, not only purchaseCreditBTC, so the confirm action is usable
        // again once any response returns.
        isProcessing = false;

        if (getActivity() != null)
        {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
    }

    /**
     * Confirm purchase credit BTC.
     */
    public void confirmPurchaseCredits()
    {
        // The isProcessing flag stops a second purchase request while the first is still pending.
        // With no activity, there is nothing to send the call through.
        if (getActivity() != null && !isProcessing)
        {
            isProcessing = true;
            // Parallel arrays matched by index: creditType gets the wallet name and amount gets
            // the entered amount string.
            String[] fieldName = new String[]{"creditType", "amount"};
            String[] fieldValue = new String[]{((Wallet) bundle.getSerializable("wallet")).getName(), bundle.getString("amount")};
            ((MainActivity) getActivity()).callWebservice("purchaseCreditBTC", fieldName, fieldValue, null);
        }
    }
}
