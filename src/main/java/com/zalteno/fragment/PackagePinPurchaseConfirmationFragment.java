/*
 * Shows the packages from the previous step that have a nonzero quantity, each in its own inflated
 * row, together with the grand total. When the confirm menu item is tapped, it posts a purchase
 * confirmation that carries the transaction password, each credit used and each package line. All
 * input comes from the fragment arguments: "packageList", "creditUsed", "grandTotal" and
 * "transactionPassword". When the reply to "memberPurchasePinConfirmation" arrives in
 * handleWebserviceCallBack, the parsed pin purchases are added to that same arguments bundle. A
 * status of "ok" then opens the completion screen with it. The isProcessing flag spans the time
 * from sending the request to handling its reply, so a repeated confirm tap sends nothing.
 */
package com.zalteno.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.zalteno.model.PackageDB;
import com.zalteno.model.PinPurchase;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class PackagePinPurchaseConfirmationFragment extends Fragment {
    private String tag = this.getClass().getSimpleName();
    private ZalteNoApplication application;
    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    private Bundle bundle;
    private ArrayList<PackageDB> packageList;
    private LinkedHashMap<String, String> creditMap;

    private TextView grand_total;
    private LinearLayout completionLayout;
    private LinearLayout packageLayout;

    /**
     * Set true in confirmation before the request and cleared at the end of
     * handleWebserviceCallBack, so confirm taps while a request is pending are ignored.
     */
    public boolean isProcessing = false;
    /**
     * Becomes true only when an "ok" reply opens the completion screen, and is cleared again
     * whenever the view is rebuilt.
     */
    public boolean isNextPageClicked = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");
        application = (ZalteNoApplication) getActivity().getApplication();
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_package_pin_purchase_confirmation, container, false);
        application.setCurrentViewFragment("Package Pin Purchase Confirmation");

        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00044"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return rootView;
    }

    /**
     * Has the same signature as Fragment.onViewCreated, so it overrides it and runs after
     * onCreateView; application is already set by then.
     */
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView tv_package = (TextView)view.findViewById(R.id.tv_package);
        tv_package.setText(application.languageParser.getText("M00335"));

        TextView tv_grand_total = (TextView)view.findViewById(R.id.tv_grand_total);
        tv_grand_total.setText(application.languageParser.getText("M00491"));

        grand_total = (TextView) view.findViewById(R.id.grand_total);

        completionLayout = (LinearLayout) view.findViewById(R.id.completion_layout);
        packageLayout = (LinearLayout) view.findViewById(R.id.package_pin_purchase_confirmation_layout);

        // The heading whose text was just set is looked up again as a plain View and hidden.
        View ll_package = view.findViewById(R.id.tv_package);
        ll_package.setVisibility(View.GONE);

        completionLayout.setVisibility(View.GONE);

        bundle = getArguments();
        // The list may hold packages with quantity 0; the loop below skips them, so only chosen
        // packages get a row.
        packageList = (ArrayList<PackageDB>) bundle.getSerializable("packageList");
        // Keys are credit types and values are amounts; LinkedHashMap iteration order decides the
        // credit indices built in confirmation.
        creditMap = (LinkedHashMap<String, String>) bundle.getSerializable("creditUsed");

        if (bundle != null) {
            for (PackageDB packageObj : packageList) {
                if (packageObj.getQuantity() != 0) {
                    // Inflated without a parent and then appended to packageLayout, so rows appear
                    // in list order.
                    View packageView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_package_pin_purchase_confirmation, null, false);

                    TextView tv_bonus_value = (TextView)packageView.findViewById(R.id.tv_bonus_value);
                    tv_bonus_value.setText(application.languageParser.getText("M00308") + ": $ ");

                    TextView tv_package_price = (TextView)packageView.findViewById(R.id.tv_package_price);
                    tv_package_price.setText(application.languageParser.getText("M01176") + ": $ ");

                    TextView tv_quantity = (TextView)packageView.findViewById(R.id.tv_quantity);
                    tv_quantity.setText(application.languageParser.getText("M00310") + ": ");

                    TextView tv_total_price = (TextView)packageView.findViewById(R.id.tv_total_price);
                    tv_total_price.setText(application.languageParser.getText("M00311") + ": $ ");

                    LinearLayout pin_code = (LinearLayout) packageView.findViewById(R.id.pin_code_section);
                    pin_code.setVisibility(View.GONE);

                    TextView package_display = (TextView) packageView.findViewById(R.id.package_display);
                    TextView bonus_value = (TextView) packageView.findViewById(R.id.bonus_value);
                    TextView package_price = (TextView) packageView.findViewById(R.id.package_price);
                    TextView quantity = (TextView) packageView.findViewById(R.id.quantity);
                    TextView total_price = (TextView) packageView.findViewById(R.id.total_price);

                    package_display.setText(String.valueOf(packageObj.getDisplay()));
                    bonus_value.setText(String.valueOf(General.numberFormat(packageObj.getBonusValue(), true, 0)));
                    package_price.setText(String.valueOf(General.numberFormat(packageObj.getPrice(), true, 2)));
                    quantity.setText(String.valueOf(packageObj.getQuantity()));
                    // The line total is computed here from unit price times quantity (for example
                    // 50.0 × 3 = 150.0), not taken from the server.
                    total_price.setText(String.valueOf(General.numberFormat(packageObj.getPrice()*packageObj.getQuantity(), true, 2)));

                    packageLayout.addView(packageView);
                }
            }

            // The grand total is the "grandTotal" string from the bundle, not a sum of the rows;
            // Double.parseDouble throws NumberFormatException if that string is not numeric.
            grand_total.setText("$ " + General.numberFormat(Double.parseDouble(bundle.getString("grandTotal")), true, 2));
        }

        // Resetting on every view creation re-enables confirm when the user comes back to this
        // screen.
        isProcessing = false;
        isNextPageClicked = false;

        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");
        inflater.inflate(R.menu.fragment_package_pin_purchase_confirmation, menu);

        // Only the title is set here; the tap is routed to confirmation by onOptionsItemSelected.
        MenuItem next = menu.findItem(R.id.confirm);
        next.setTitle(application.languageParser.getText("M00165"));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");

        switch (item.getItemId()) {
            case R.id.confirm:
                confirmation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The command string picks the branch; any other command only clears isProcessing and
     * dismisses the loading dialog.
     */
    public  void  handleWebserviceCallBack(String command, CurlResponse curlResponse, Bundle options) {
        Map<String, Object> data = curlResponse.getData();

        switch(command) {
            default:
                break;
            case "memberPurchasePinConfirmation":
                Log.d(tag, "memberPurchasePinConfirmation");
                Log.d(tag, "data = " + data);

                ArrayList<PinPurchase> pinPurchaseArrayList = new ArrayList<>();
                // The reply is expected as a list whose first element is a map, where each value
                // is a map describing one purchased pin; an empty string means there is nothing to
                // parse.
                if (data.get("purchasePackage") != null && !data.get("purchasePackage").equals("")) {
                    // If that first map has no keys, pinPurchaseArrayList stays empty but is still
                    // stored below.
                    int totalPurchasePackage = ((Map)((ArrayList) data.get("purchasePackage")).get(0)).keySet().size();
                    if (totalPurchasePackage != 0) {
                        Map<String, Object> purchasePackageData = ((Map)((ArrayList) data.get("purchasePackage")).get(0));

                        for (String key : purchasePackageData.keySet()) {
                            PinPurchase pinPurchase =  ProcessData.processPinPurchaseData(((Map) ((Map)((ArrayList) data.get("purchasePackage")).get(0)).get(key)));
                            pinPurchaseArrayList.add(pinPurchase);
                        }
                    }
                }

                // The bundle is the fragment's own arguments object, so the completion screen gets
                // packageList, creditUsed and grandTotal along with purchasePackage.
                bundle.putSerializable("purchasePackage", pinPurchaseArrayList);
                // Only status "ok" navigates; on any other status the screen stays and the dialog
                // is dismissed below.
                if (curlResponse.getStatus().equals("ok")) {
                    isNextPageClicked = true;
                    ((MainActivity) getActivity()).callFragment("Package Pin Purchase Completion", bundle);
                }
                break;
        }

        isProcessing = false;

        if(getActivity() != null) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
    }

    /**
     * Builds two parallel lists in which field k pairs with value k, then sends them as arrays to
     * callWebservice.
     */
    public void confirmation() {
        if (getActivity() != null && !isProcessing) {
            isProcessing = true;

            String[] fields = {"transactionPassword"};
            String[] values = {bundle.getString("transactionPassword")};

            ArrayList<String> fieldsArrList = new ArrayList<>(Arrays.asList(fields));
            ArrayList<String> valuesArrList = new ArrayList<>(Arrays.asList(values));

            int i = 0;
            // Credit entries are numbered 0, 1, 2, … with no gaps. The amount is the text typed
            // on the payment screen, sent as typed.
            for (String key : creditMap.keySet()) {
                // For example, {A=10, B=5} yields credit[0][creditType]=A, credit[0][amount]=10,
                // credit[1][creditType]=B, credit[1][amount]=5.
                fieldsArrList.add("credit[" + i + "][creditType]");
                valuesArrList.add(key);
                fieldsArrList.add("credit[" + i + "][amount]");
                valuesArrList.add(creditMap.get(key));
                i++;
            }

            // This reads the same "packageList" entry as the field packageList, taken again from
            // the bundle.
            ArrayList<PackageDB> packagePinItems = (ArrayList<PackageDB>) bundle.getSerializable("packageList");
            // Here the index is the package's position in the full list, so skipped packages leave
            // gaps: quantities [0, 2, 1] produce purchasePackage[1] and purchasePackage[2] only.
            for (i=0; i<packagePinItems.size(); i++) {
                if (packagePinItems.get(i).getQuantity() != 0) {
                    fieldsArrList.add("purchasePackage[" + i + "][packageID]");
                    valuesArrList.add(String.valueOf(packagePinItems.get(i).getID()));

                    fieldsArrList.add("purchasePackage[" + i + "][packageName]");
                    valuesArrList.add(String.valueOf(packagePinItems.get(i).getName()));

                    fieldsArrList.add("purchasePackage[" + i + "][packageBV]");
                    valuesArrList.add(String.valueOf(packagePinItems.get(i).getBonusValue()));

                    fieldsArrList.add("purchasePackage[" + i + "][unitPrice]");
                    valuesArrList.add(String.valueOf(packagePinItems.get(i).getPrice()));

                    fieldsArrList.add("purchasePackage[" + i + "][amount]");
                    valuesArrList.add(String.valueOf(packagePinItems.get(i).getQuantity()));

                    fieldsArrList.add("purchasePackage[" + i + "][totalPrice]");
                    // The product is a double turned into a string, so a price of 25.5 with
                    // quantity 2 is sent as "51.0".
                    valuesArrList.add(String.valueOf(packagePinItems.get(i).getPrice()*packagePinItems.get(i).getQuantity()));
                }
            }

            fields = fieldsArrList.toArray(new String[fieldsArrList.size()]);
            values = valuesArrList.toArray(new String[valuesArrList.size()]);

            ((MainActivity) getActivity()).callWebservice("memberPurchasePinConfirmation", fields, values, null);
        }
    }
}
