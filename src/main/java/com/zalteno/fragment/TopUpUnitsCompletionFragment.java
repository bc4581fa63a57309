/*
 * Shows the result screen after a unit top-up, using the same layout as the confirmation screen
 * with its message and "new top-up" link visible. Member ID and name come from the application
 * profile, and unit tier and price from the application. The grand total and one row per wallet
 * come from the arguments bundle, under the keys the confirmation screen reads and passes on to
 * callFragment. The link navigates back to "Top Up Units", and isNextPageClicked guards it against
 * double taps. The options menu adds no items, and the reply handler matches no command.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Wallet;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class TopUpUnitsCompletionFragment extends Fragment{
    private String tag=this.getClass().getSimpleName();
    private ZalteNoApplication application;
    private NetworkConnection networkConnection=NetworkConnection.getInstance();
    public boolean isProcessing=false;
    public boolean isNextPageClicked=false;
    private Bundle bundle;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.d(tag,"onCreateView()");
        this.application=(ZalteNoApplication)getActivity().getApplication();
        this.setHasOptionsMenu(true);
        // The confirmation layout is reused; the confirmation screen hides the message and link
        // that this screen keeps visible.
        View view=inflater.inflate(R.layout.fragment_topup_units_confirmation,container,false);
        application.setCurrentViewFragment("Top Up Units Completion");
        ((MainActivity)getActivity()).getSupportActionBar().show();
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00533"));
        ((MainActivity)getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity)getActivity()).invalidateOptionsMenu();
        return view;
    }

    public void onViewCreated(View view,Bundle savedInstanceState){
        ((TextView)view.findViewById(R.id.message)).setText(application.languageParser.getText("M00567"));
        ((TextView)view.findViewById(R.id.tv_member_id)).setText(application.languageParser.getText("M00016"));
        ((TextView)view.findViewById(R.id.tv_full_name)).setText(application.languageParser.getText("M00062"));
        ((TextView)view.findViewById(R.id.tv_unit_tier)).setText(application.languageParser.getText("M00568"));
        ((TextView)view.findViewById(R.id.tv_unit_price)).setText(application.languageParser.getText("M00569"));
        ((TextView)view.findViewById(R.id.tv_total_price)).setText(application.languageParser.getText("M00599"));
        ((TextView)view.findViewById(R.id.make_new_topup)).setText(application.languageParser.getText("M00767"));

        LinearLayout walletLayout=(LinearLayout)view.findViewById(R.id.wallets_layout);
        TextView message=(TextView)view.findViewById(R.id.message);
        TextView memberID=(TextView)view.findViewById(R.id.member_id);
        TextView fullName=(TextView)view.findViewById(R.id.full_name);
        TextView unitTier=(TextView)view.findViewById(R.id.unit_tier);
        TextView unitPrice=(TextView)view.findViewById(R.id.unit_price);
        TextView totalPrice=(TextView)view.findViewById(R.id.total_price);
        TextView makeNewTopup=(TextView)view.findViewById(R.id.make_new_topup);
        bundle=this.getArguments();
        // These four fields are filled whether or not arguments exist, while the confirmation
        // screen fills them only inside its bundle check.
        memberID.setText(application.profile.getMemberID());
        fullName.setText(application.profile.getName());
        unitTier.setText(application.getUnitTier());
        unitPrice.setText(General.numberFormat(application.getUnitPrice(),true,2));
        if(bundle!=null) {
            ArrayList<Wallet> creditList=(ArrayList<Wallet>)bundle.getSerializable("creditWalletList");
            LinkedHashMap<String,String> creditMap=(LinkedHashMap<String,String>)bundle.getSerializable("creditUsed");
            // Thousands separators are stripped before parsing, so "1,234.50" becomes 1234.5.
            // grandTotal must be present whenever arguments exist, because its value is used
            // without a null check.
            String grandTotalConvert= bundle.getString("grandTotal").replace(",", "");
            Double grandTotal= Double.parseDouble(grandTotalConvert);
            totalPrice.setText("$ "+General.numberFormat(grandTotal,true,2));

            // creditMap is dereferenced inside the loop without a check, so "creditUsed" must be
            // present whenever "creditWalletList" is.
            if(creditList!=null){
                for(Wallet wallet:creditList){
                    // The row is inflated with no parent and attached explicitly by addView below,
                    // so rows keep the list's order.
                    View wallet_view=LayoutInflater.from(getActivity()).inflate(R.layout.layout_topup_wallet,null,false);
                    ((TextView)wallet_view.findViewById(R.id.tv_paid_amount)).setText(application.languageParser.getText("M00768"));
                    ((TextView)wallet_view.findViewById(R.id.tv_balance)).setText(application.languageParser.getText("M00678"));
                    TextView walletDisplay=(TextView)wallet_view.findViewById(R.id.wallet_display);
                    TextView paidAmount=(TextView)wallet_view.findViewById(R.id.paid_amount);
                    TextView balance=(TextView)wallet_view.findViewById(R.id.balance);
                    // Only wallets with an entry in creditMap get their name and paid amount; any
                    // other wallet's row shows only its balance. Each amount must parse as a
                    // double, which is why the confirmation screen writes "0" in place of empty
                    // amounts.
                    if(creditMap.containsKey(wallet.getCreditType())){
                        walletDisplay.setText(wallet.getWalletDisplay().toUpperCase());
                        paidAmount.setText(General.numberFormat(Double.parseDouble(creditMap.get(wallet.getCreditType())),true,2));
                        ((TextView)wallet_view.findViewById(R.id.tv_paid_amount)).setText(application.languageParser.getText("M00768"));
                    }
                    // The balance is shown for every wallet with a "$ " prefix, while the paid
                    // amount above has no prefix on this screen.
                    balance.setText("$ "+General.numberFormat(wallet.getBalance(),true,2));
                    walletLayout.addView(wallet_view);
                }
            }
        }
        // isNextPageClicked is set before navigating, so a second tap is ignored; it is reset only
        // when the view is created again.
        makeNewTopup.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if(!isNextPageClicked&&getActivity()!=null){
                    isNextPageClicked=true;
                    ((MainActivity)getActivity()).callFragment("Top Up Units",null);
                }
            }
        });
        isProcessing=false;
        isNextPageClicked=false;
        // Closes the activity's loading dialog once the screen is built.
        if(this.getActivity()!=null){
            ((MainActivity)getActivity()).dismissLoadingDialog();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
        Log.i(tag,"onCreateOptionsMenu()");
        // No menu is inflated, so this screen shows no items of its own.
        super.onCreateOptionsMenu(menu,inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item){
        Log.i(tag,"onOptionsItemSelected()");
        return super.onOptionsItemSelected(item);
    }

    /**
     * The switch has no cases, so every reply only clears isProcessing and closes the loading
     * dialog.
     */
    public void handleWebserviceCallBack(String command,CurlResponse curlResponse,Bundle extras){
        switch(command){

        }
        isProcessing=false;
        if(this.getActivity()!=null){
            ((MainActivity)getActivity()).dismissLoadingDialog();
        }
    }
}
