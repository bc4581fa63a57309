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
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Wallet;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;

import java.util.Map;

/**
 * Fragment - Wallet Purchase Credits BTC View
 */
public class WalletPurchaseCreditsBTCFragment extends Fragment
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
     * Used to store wallet class.
     */
    private Wallet wallet;

    /**
     * Used to store layout item, balance item.
     */
    private TextView balance;

    /**
     * Used to store layout item, display item.
     */
    private TextView display;

    /**
     * Used to store layout item, purchase amount item.
     */
    private EditText purchaseAmount;

    /**
     * Used to store layout item, btc price item.
     */
    private TextView btcPrice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(tag, "onCreateView()");
        application = (ZalteNoApplication) getActivity().getApplication();
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_wallet_purchase_credits_btc, container, false);
        application.setCurrentViewFragment("Wallet Purchase Credits BTC");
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
        ((TextView) view.findViewById(R.id.tv_purchase_amount)).setText(application.languageParser.getText("M01277") + "*");
        ((EditText) view.findViewById(R.id.purchase_amount)).setHint(application.languageParser.getText("M01277"));
        ((TextView) view.findViewById(R.id.tv_btc_price)).setText(application.languageParser.getText("M01278"));

        balance = (TextView) view.findViewById(R.id.balance);
        display = (TextView) view.findViewById(R.id.display);
        purchaseAmount = (EditText) view.findViewById(R.id.purchase_amount);
        btcPrice = (TextView) view.findViewById(R.id.btc_price);

        bundle = getArguments();
        wallet = (Wallet) bundle.getSerializable("wallet");
        balance.setText("$ " + General.numberFormat(((Wallet) bundle.getSerializable("wallet")).getBalance(), true, 2));
        // The space between the wallet display and the label is added only when the language is
        // "english".
        display.setText(wallet.getWalletDisplay() + ((application.getLanguage().equals("english")) ? " " : "") + application.languageParser.getText("M00080"));

        // Cleared first so a rebuilt view starts clean. The price is fetched only while its field is
        // empty; the result is written back in handleWebserviceCallBack.
        isProcessing = false;
        if (!isProcessing && btcPrice.getText().toString().equals("") && getActivity() != null)
        {
            isProcessing = true;

            ((MainActivity) getActivity()).displayLoadingDialog();
            // Parallel arrays matched by index. The clientBalance call is sent with getBTCPrice
            // set to "1", and its response is read for "btcPrice".
            String[] fieldName = new String[]{"creditType", "getBTCPrice"};
            String[] fieldValue = new String[]{((Wallet) bundle.getSerializable("wallet")).getName(),"1"};
            ((MainActivity) getActivity()).callWebservice("clientBalance", fieldName, fieldValue, null);
        }

        isNextPageClicked = false;

        // Called on the root so every non-EditText view in the tree gets the keyboard-hiding touch
        // listener.
        setupUI(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        Log.i(tag, "onCreateOptionsMenu()");

        inflater.inflate(R.menu.fragment_wallet_purchase_credits_btc, menu);

        MenuItem menuItemNext = menu.findItem(R.id.next);
        menuItemNext.setTitle(application.languageParser.getText("M00151"));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.i(tag, "onOptionsItemSelected()");

        switch (item.getItemId())
        {
            case R.id.next:
                purchaseCreditsBTC();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Set up UI touch listener, hide virtual keyboard when touching anything but an EditText.
     *
     * @param view view item.
     */
    public void setupUI(View view)
    {
        //hide keyboard when tap on except EditText
        if (!(view instanceof EditText))
        {
            view.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    hideSoftKeyboard();
                    // Returning false leaves the touch unconsumed, so clicks and scrolling on the
                    // view still work.
                    return false;
                }
            });
        }

        //if a layout container, iterate over children and seek view input view.
        if (view instanceof ViewGroup)
        {
            // Recurses into every child. Containers get the listener as well, while EditText
            // leaves are skipped by the check above.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Hide virtual keyboard.
     */
    public void hideSoftKeyboard()
    {
        // This is null when nothing has focus, which selects the else branch below.
        View view = getActivity().getCurrentFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (view != null)
        {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Clearing focus leaves no EditText selected after the keyboard closes.
            view.clearFocus();
        }
        else
        {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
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
        Map<String, Object> response = curlResponse.getData();

        switch (command)
        {
            case "clientBalance":
                // Expects "btcPrice" in the response as a value whose toString parses as a double.
                // A missing key or non-numeric text throws here.
                btcPrice.setText(General.numberFormat(Double.valueOf(response.get("btcPrice").toString()), false, 2));
                break;
        }

        isProcessing = false;

        if (getActivity() != null)
        {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
    }

    /**
     * Purchase Credit BTC.
     */
    public void purchaseCreditsBTC()
    {
        // The keyboard is closed before validation, so the error dialog or the next page is not
        // covered by it.
        hideSoftKeyboard();
        // The isNextPageClicked flag stops the confirmation page from being opened twice;
        // onViewCreated resets it on return.
        if (!isNextPageClicked && getActivity() != null)
        {
            // Only empty input is rejected here. The amount must also parse with Double.valueOf,
            // or the paymentBTC line throws.
            if (purchaseAmount.getText().toString().equals(""))
            {
                ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00081"), null);
            }
            else
            {
                isNextPageClicked = true;
                // Writes into the arguments bundle itself, which is then passed on. The
                // confirmation page reads these keys.
                bundle.putString("amount", purchaseAmount.getText().toString());
                bundle.putString("btcPrice", btcPrice.getText().toString());
                // paymentBTC is the amount divided by the shown price. For example, "100" /
                // "4000.00" gives 0.025. The price must have loaded before Next; an empty field
                // does not parse.
                bundle.putString("paymentBTC", General.numberFormat(Double.valueOf(purchaseAmount.getText().toString()) / Double.valueOf(btcPrice.getText().toString()), false, 3));
                ((MainActivity) getActivity()).callFragment("Wallet Purchase Credits BTC Confirmation", bundle);
            }
        }
    }
}
