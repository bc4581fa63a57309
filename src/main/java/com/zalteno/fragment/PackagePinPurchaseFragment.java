/*
 * Runs the first step of a package pin purchase. It loads the available packages through
 * "getRegisterPackage" into a ListView whose adapter shares the packagePinItems list. The user
 * types quantities into the rows. On next, the visible rows' quantities are copied back into the
 * list, and every package with a nonzero quantity is sent with step 1 to
 * "memberPurchasePinVerification". The reply's credit wallets, the full package list and the total
 * cost are put into a fresh bundle, and the payment screen opens. Touching anything other than an
 * EditText hides the soft keyboard.
 */
package com.zalteno.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.adapter.PackagePinAdapter;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.PackageDB;
import com.zalteno.model.Wallet;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class PackagePinPurchaseFragment extends Fragment {
    private String tag = this.getClass().getSimpleName();
    private ZalteNoApplication application;
    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    /**
     * Recreated in every onViewCreated; it is filled only by the verification reply and then
     * handed to the payment screen.
     */
    private Bundle bundle;

    private ListView listView;
    private PackagePinAdapter packagePinAdapter;

    /**
     * The same instance is given to the adapter, so items appended by the callback show up after
     * notifyDataSetChanged. The list lives as long as this fragment object, not just its view.
     */
    private ArrayList<PackageDB> packagePinItems = new ArrayList<>();

    /**
     * Set while a request is pending so next taps do nothing, and cleared when any reply is
     * handled.
     */
    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");
        application = (ZalteNoApplication) getActivity().getApplication();
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_package_pin_purchase, container, false);
        application.setCurrentViewFragment("Package Pin Purchase");

        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00044"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return rootView;
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(tag, "onViewCreated()");
        // With ADJUST_PAN the window pans to keep the focused field visible instead of resizing
        // when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        bundle = new Bundle();

        listView = (ListView) view.findViewById(R.id.package_pin_purchase_list);
        packagePinAdapter = new PackagePinAdapter(packagePinItems);
        listView.setAdapter(packagePinAdapter);

        // The fetch happens only while the list is empty, so a rebuilt view reuses packages
        // already loaded instead of appending a second copy.
        if (!isProcessing && packagePinItems.isEmpty() && getActivity() != null) {
            isProcessing = true;
            ((MainActivity) getActivity()).displayLoadingDialog();
            String[] fields = {""};
            String[] values = {""};
            ((MainActivity) getActivity()).callWebservice("getRegisterPackage", fields, values, null);
        }

        // Both flags are cleared on every view creation, including right after the fetch above has
        // been started.
        isProcessing = false;
        isNextPageClicked = false;

        setupUI(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");
        inflater.inflate(R.menu.fragment_package_pin_purchase, menu);

        MenuItem next = menu.findItem(R.id.next);
        next.setTitle(application.languageParser.getText("M00317"));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");

        switch (item.getItemId()) {
            case R.id.next:
                packagePinPayment();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Walks the view tree depth-first. Each non-EditText view gets a listener that hides the
     * keyboard. The listener returns false, so the view's own touch handling still runs.
     */
    public void setupUI(View view) {

        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch (View v, MotionEvent event) {
                    hideSoftKeyboard();
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    public void hideSoftKeyboard() {
        View view = getActivity().getCurrentFocus();
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Without a focused view the window's decor view supplies the token instead.
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Clearing focus stops the field from keeping focus after the keyboard closes.
            view.clearFocus();
        } else {
            inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public  void  handleWebserviceCallBack(String command, CurlResponse curlResponse, Bundle options) {
        Map<String, Object> data = curlResponse.getData();

        switch(command) {
            default:
                break;
            case "getRegisterPackage":
                // "package" is a list of maps, each turned into a PackageDB and appended in server
                // order.
                if (data.get("package") != null && !data.get("package").equals("")) {
                    int totalPackage = ((ArrayList) data.get("package")).size();
                    if (totalPackage != 0) {
                        for (int i=0; i<totalPackage; i++) {
                            PackageDB packageObj = ProcessData.processPackageData((Map) ((ArrayList) data.get("package")).get(i));
                            packagePinItems.add(packageObj);
                        }

                        packagePinAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case "memberPurchasePinVerification":
                ArrayList<Wallet> creditWalletList = new ArrayList<>();
                // "credit" follows the same shape as elsewhere: the first list element is a map
                // whose values each describe one wallet.
                if (data.get("credit") != null && !data.get("credit").equals("")) {
                    int totalCredit = ((Map)((ArrayList) data.get("credit")).get(0)).keySet().size();
                    if (totalCredit != 0) {
                        Map<String, Object> creditWalletData = ((Map)((ArrayList) data.get("credit")).get(0));
                        for (String key : creditWalletData.keySet()) {
                            Wallet wallet =  ProcessData.processWalletData(((Map) ((Map)((ArrayList) data.get("credit")).get(0)).get(key)));
                            creditWalletList.add(wallet);
                        }
                    }
                }

                bundle.putSerializable("creditWalletList", creditWalletList);
                // This is the full list, including zero-quantity packages, with quantities as set
                // by packagePinPayment; the confirmation screen skips the zero ones.
                bundle.putSerializable("packageList", packagePinItems);

                // The total is stored as text; the confirmation screen parses it back with
                // Double.parseDouble.
                bundle.putString("grandTotal", String.valueOf(data.get("totalCost")));

                ((MainActivity) getActivity()).callFragment("Package Pin Purchase Payment", bundle);
                break;
        }

        isProcessing = false;
        isNextPageClicked = false;

        if(getActivity() != null) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
    }

    /**
     * Copies the typed quantities into the list and sums them. A total of zero shows a message
     * dialog; otherwise the verification request is sent.
     */
    public void packagePinPayment() {
        hideSoftKeyboard();

        if (!isProcessing && !packagePinItems.isEmpty()) {
            int totalQuantity = 0;

            // Child i of the list is the row for package firstVisible + i, because getChildAt
            // only returns rows currently on screen. Other packages keep their stored quantity.
            int firstVisible = listView.getFirstVisiblePosition();
            for  (int i=0; i<listView.getChildCount(); i++) {
                EditText etQuantity = (EditText) listView.getChildAt(i).findViewById(R.id.quantity);
                int quantity = 0;

                // An empty field counts as 0; any other non-integer text makes Integer.parseInt
                // throw NumberFormatException.
                if (etQuantity.getText().toString() != null && !etQuantity.getText().toString().equals("")) {
                    quantity = Integer.parseInt(etQuantity.getText().toString());
                }
                packagePinItems.get(firstVisible + i).setQuantity(quantity);
            }

            // The sum covers every package, so quantities kept for rows now off screen still
            // count.
            for (int i=0; i<packagePinItems.size(); i++) {
                totalQuantity += packagePinItems.get(i).getQuantity();
            }

            if (totalQuantity == 0) {
                ((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("M00788"), null);
            } else {
                if (getActivity() != null) {
                    isProcessing = true;
                    ((MainActivity) getActivity()).displayLoadingDialog();
                    // "step" with value "1" goes first, ahead of the package fields.
                    String[] fields = {"step"};
                    String[] values = {"1"};

                    ArrayList<String> fieldsArrList = new ArrayList<>(Arrays.asList(fields));
                    ArrayList<String> valuesArrList = new ArrayList<>(Arrays.asList(values));

                    for (int i=0; i<packagePinItems.size(); i++) {
                        if (packagePinItems.get(i).getQuantity() != 0) {
                            // The index is the position in the full list, the same scheme the
                            // confirmation request uses, so both requests name a package by the
                            // same index.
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
                            valuesArrList.add(String.valueOf(packagePinItems.get(i).getPrice()*packagePinItems.get(i).getQuantity()));
                        }
                    }

                    // The lists are converted back to arrays because callWebservice takes String
                    // arrays.
                    fields = fieldsArrList.toArray(new String[fieldsArrList.size()]);
                    values = valuesArrList.toArray(new String[valuesArrList.size()]);

                    ((MainActivity) getActivity()).callWebservice("memberPurchasePinVerification", fields, values, null);
                }
            }
        }
    }
}
