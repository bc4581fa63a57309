/*
 * Shows a review screen before a unit top-up is submitted. It reuses the completion layout with
 * the message and "new top-up" link hidden, and each wallet row shows only the amount taken from
 * that wallet. Its arguments carry creditWalletList, creditUsed (credit type to amount string),
 * grandTotal, topUpUnit and transactionPassword. The Next menu item runs confirmation(), which
 * sends "memberTopUpUnitConfirmation" with the top-up fields plus indexed credit entries.
 * handleWebserviceCallBack copies the returned balances onto matching wallets and, on status "ok",
 * opens the completion screen with the same bundle. isProcessing blocks a second submission until
 * the reply handler clears it.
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
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class TopUpUnitsConfirmationFragment extends Fragment{
    private String tag=this.getClass().getSimpleName();
    private ZalteNoApplication application;
    private NetworkConnection networkConnection=NetworkConnection.getInstance();
    public boolean isProcessing=false;
    public boolean isNextPageClicked=false;
    private Bundle bundle;

    private LinearLayout walletLayout;
    private TextView message;
    private TextView memberID;
    private TextView fullName;
    private TextView unitTier;
    private TextView unitPrice;
    private TextView totalPrice;
    private TextView makeNewTopup;

    /**
     * Both are read from the arguments and stay null without them. They are changed later:
     * balances in handleWebserviceCallBack, and empty amounts set to "0" in confirmation().
     */
    private ArrayList<Wallet> creditList;
    private LinkedHashMap<String,String> creditMap;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.d(tag,"onCreateView()");
        this.application=(ZalteNoApplication)getActivity().getApplication();
        this.setHasOptionsMenu(true);
        View view=inflater.inflate(R.layout.fragment_topup_units_confirmation,container,false);
        application.setCurrentViewFragment("Top Up Units Confirmation");
        ((MainActivity)getActivity()).getSupportActionBar().show();
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00533"));
        ((MainActivity)getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity)getActivity()).invalidateOptionsMenu();
        return view;
    }

    public void onViewCreated(View view,Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.tv_member_id)).setText(application.languageParser.getText("M00016"));
        ((TextView) view.findViewById(R.id.tv_full_name)).setText(application.languageParser.getText("M00062"));
        ((TextView) view.findViewById(R.id.tv_unit_tier)).setText(application.languageParser.getText("M00568"));
        ((TextView) view.findViewById(R.id.tv_unit_price)).setText(application.languageParser.getText("M00569"));
        ((TextView) view.findViewById(R.id.tv_total_price)).setText(application.languageParser.getText("M00599"));

        walletLayout=(LinearLayout)view.findViewById(R.id.wallets_layout);
        message=(TextView)view.findViewById(R.id.message);
        memberID=(TextView)view.findViewById(R.id.member_id);
        fullName=(TextView)view.findViewById(R.id.full_name);
        unitTier=(TextView)view.findViewById(R.id.unit_tier);
        unitPrice=(TextView)view.findViewById(R.id.unit_price);
        totalPrice=(TextView)view.findViewById(R.id.total_price);
        makeNewTopup=(TextView)view.findViewById(R.id.make_new_topup);
        bundle=this.getArguments();
        // These two views are only meant for the completion screen that shares this layout.
        message.setVisibility(View.GONE);
        makeNewTopup.setVisibility(View.GONE);

        if(bundle!=null){
            creditList=(ArrayList<Wallet>)bundle.getSerializable("creditWalletList");
            creditMap=(LinkedHashMap<String,String>)bundle.getSerializable("creditUsed");
            // Commas are removed before parsing, so "2,500.00" becomes 2500.0; grandTotal must be
            // present whenever arguments exist.
            String grandTotalConvert= bundle.getString("grandTotal").replace(",", "");
            Double grandTotal= Double.parseDouble(grandTotalConvert);

            memberID.setText(application.profile.getMemberID());
            fullName.setText(application.profile.getName());
            unitTier.setText(application.getUnitTier());
            unitPrice.setText(General.numberFormat(application.getUnitPrice(),true,2));
            totalPrice.setText("$ "+General.numberFormat(grandTotal,true,2));
        }

        // This check sits outside the bundle block, but creditList is only assigned inside it, so
        // without arguments no rows are added.
        if(creditList!=null) {
            for (Wallet wallet : creditList) {
                View wallet_view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_topup_wallet, null, false);
                TextView walletDisplay = (TextView) wallet_view.findViewById(R.id.wallet_display);
                TextView paidAmount = (TextView) wallet_view.findViewById(R.id.paid_amount);
                LinearLayout balanceLayout = (LinearLayout) wallet_view.findViewById(R.id.balance_layout);
                View balanceDivider = wallet_view.findViewById(R.id.balance_divider);
                // Balance row and divider are hidden, so each row shows only the wallet name and
                // the paid amount.
                balanceLayout.setVisibility(View.GONE);
                balanceDivider.setVisibility(View.GONE);
                // A wallet with no entry in creditMap still adds a row, but with its name and
                // amount left unset.
                if (creditMap.containsKey(wallet.getCreditType())) {
                    walletDisplay.setText(wallet.getWalletDisplay().toUpperCase());
                    paidAmount.setText("$ " + General.numberFormat(Double.parseDouble(creditMap.get(wallet.getCreditType())), true, 2));
                    ((TextView) wallet_view.findViewById(R.id.tv_paid_amount)).setText(application.languageParser.getText("M00768"));
                }
                walletLayout.addView(wallet_view);
            }
        }
        isProcessing=false;
        isNextPageClicked=false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
        Log.i(tag,"onCreateOptionsMenu()");
        inflater.inflate(R.menu.fragment_topup_units_confirmation,menu);
        MenuItem next=menu.findItem(R.id.next);
        // The Next item's title is replaced with a localized label; selecting it runs
        // confirmation().
        next.setTitle(application.languageParser.getText("M00151"));
        super.onCreateOptionsMenu(menu,inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item){
        Log.i(tag,"onOptionsItemSelected()");
        switch(item.getItemId()){
            case R.id.next:
                confirmation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * "credit" is expected as a list whose first element maps keys to wallet maps. Each wallet map
     * is converted by ProcessData.processWalletData, and its balance is copied onto the first
     * wallet in creditList with the same credit type. Returned wallets with no match are ignored.
     * creditList must be non-null when such data arrives.
     */
    public void handleWebserviceCallBack(String command,CurlResponse curlResponse,Bundle extras){
        Map<String,Object> data=curlResponse.getData();
        switch(command){
            case "memberTopUpUnitConfirmation":
                if(data.get("credit")!=null&&!data.get("credit").equals("")){
                    int totalCredit=((Map<String,Object>)((ArrayList<Object>)data.get("credit")).get(0)).keySet().size();
                    if(totalCredit!=0){
                        for(String key:((Map<String,Object>)((ArrayList<Object>)data.get("credit")).get(0)).keySet()){
                            Wallet updatedWallet=ProcessData.processWalletData((Map<String,Object>)((Map<String,Object>)((ArrayList<Object>)data.get("credit")).get(0)).get(key));
                            for(Wallet wallet:creditList){
                                if(wallet.getCreditType().equals(updatedWallet.getCreditType())){
                                    wallet.setBalance(updatedWallet.getBalance());
                                    break;
                                }
                            }
                        }
                    }
                }

                // Balances above are updated whatever the status is, but navigation happens only
                // for "ok". The bundle passed on holds the same creditMap, whose empty amounts
                // confirmation() has already replaced with "0".
                if(curlResponse.getStatus().equals("ok")&&this.getActivity()!=null){
                    isNextPageClicked=true;
                    ((MainActivity)getActivity()).callFragment("Top Up Units Completion",bundle);
                }
                break;
        }
        // Cleared for every command, so after a non-"ok" status the user can press Next again.
        isProcessing=false;
        if(this.getActivity()!=null){
            ((MainActivity)getActivity()).dismissLoadingDialog();
        }
    }

    /**
     * Builds parallel field and value lists: three fixed top-up fields, then two entries per
     * creditMap key in insertion order. For example {"A":"10","B":""} adds
     * credit[0][creditType]=A, credit[0][amount]=10, credit[1][creditType]=B, credit[1][amount]=0.
     * grandTotal is sent as the raw string, commas included. bundle and creditMap must be
     * non-null.
     */
    public void confirmation(){
        // Only the reply handler clears this flag, so every call after the first is ignored until
        // a reply arrives.
        if(isProcessing) return;
        isProcessing=true;
        String[] fields={"topUpUnit", "totalPrice", "transactionPassword"};
        String[] values={bundle.getString("topUpUnit"), bundle.getString("grandTotal"), bundle.getString("transactionPassword")};
        // Growable lists are used because the number of credit entries depends on creditMap.
        ArrayList<String> fieldsArrList= new ArrayList<String>(Arrays.asList(fields));
        ArrayList<String> valuesArrList= new ArrayList<String>(Arrays.asList(values));
        int i=0;
        for (String key:creditMap.keySet()) {
            fieldsArrList.add("credit["+i+"][creditType]");
            valuesArrList.add(key);
            fieldsArrList.add("credit["+i+"][amount]");
            // Empty amounts are written back into the map as "0", not just sent as "0", so
            // the completion screen can parse them.
            if(creditMap.get(key).equals("")){
                creditMap.put(key, "0");
            }
            valuesArrList.add(creditMap.get(key));
            i++;
        }
        // Converted back to arrays for callWebservice; both have length 3 + 2n for n credit types.
        String[] fields1 = fieldsArrList.toArray(new String[fieldsArrList.size()]);
        String[] values1 = valuesArrList.toArray(new String[valuesArrList.size()]);
        ((MainActivity)getActivity()).callWebservice("memberTopUpUnitConfirmation",fields1,values1,null);
    }

}
