/*
 * Shows one invoice. onViewCreated sets the labels, picks a logo by language and, if no detail
 * items are held yet, asks MainActivity to call getInvoiceDetails with the invoiceID from the
 * fragment arguments. handleWebserviceCallBack then reads three parts of the response.
 * invoiceDetails fills the item list and up to four label/value pairs of TextViews, invoiceData
 * fills the invoice number, date and total, and invoicePayment fills the payment list. Both
 * ListViews are given explicit heights computed from their entry counts.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.adapter.InvoiceDetailsAdapter;
import com.zalteno.adapter.InvoicePaymentAdapter;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Invoice;
import com.zalteno.model.InvoiceDetail;
import com.zalteno.util.DateTimeFormatting;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class InvoiceDetailsFragment extends Fragment {

    private String tag = this.getClass().getSimpleName();
    private ZalteNoApplication application;
    private NetworkConnection networkConnection = NetworkConnection.getInstance();
    private InvoiceDetailsAdapter invoiceDetailsAdapter;
    private InvoicePaymentAdapter invoicePaymentAdapter;
    /**
     * Items from invoiceDetails, behind invoiceDetailsAdapter. This list is never cleared, so if
     * it still holds items when the view is recreated, the request is skipped.
     */
    private ArrayList<InvoiceDetail> invoiceDetailsItems = new ArrayList<>();
    /**
     * Items from invoicePayment, behind invoicePaymentAdapter. It is cleared before each request.
     */
    private ArrayList<InvoiceDetail> invoiceDetailsItems2 = new ArrayList<>();
    /**
     * Eight TextViews in label, value order for four pairs. The callback fills them by index, so
     * the order of the add calls below matters.
     */
    private ArrayList<TextView> pinList = new ArrayList<TextView>();
    /**
     * Set from invoiceData. Only the last entry parsed is kept and displayed.
     */
    private Invoice invoice;
    private InvoiceDetail invoiceDetail;
    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;
    private TextView invoiceTV;
    private TextView invoiceNo;
    private TextView invoiceDate;
    private TextView total;
    private TextView totalPrice;
    private TextView remark;
    private TextView pinCode1;
    private TextView pinCode2;
    private TextView pinCode3;
    private TextView pinCode4;
    private TextView payment;
    private TextView pinCodeList1;
    private TextView pinCodeList2;
    private TextView pinCodeList3;
    private TextView pinCodeList4;
    private ImageView logo;
    private Bundle bundle;
    /**
     * Entry count of whichever response part was read most recently. It is reused in each block
     * and multiplied into the list heights.
     */
    private int totalInvoiceDetail;
    private ListView invoiceDetailsList;
    private ListView invoicePaymentList;
    /**
     * Layout params of the two lists, kept so the callback can change their heights and reapply
     * them.
     */
    private ViewGroup.LayoutParams listProperty;
    private ViewGroup.LayoutParams paymentListProperty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");

        application = (ZalteNoApplication) getActivity().getApplication();
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_invoice_details, container, false);
        application.setCurrentViewFragment("Invoice Details");
        bundle = getArguments();


        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00296"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        ((TextView)view.findViewById(R.id.invoice)).setText(application.languageParser.getText("M00047"));
        ((TextView)view.findViewById(R.id.total)).setText(application.languageParser.getText("M00161"));
        ((TextView)view.findViewById(R.id.remark)).setText(application.languageParser.getText("M00348"));
        ((TextView)view.findViewById(R.id.items)).setText(application.languageParser.getText("M01025"));
        ((TextView)view.findViewById(R.id.amount)).setText(application.languageParser.getText("M00474"));
        ((TextView)view.findViewById(R.id.payment)).setText(application.languageParser.getText("M00093"));

        invoiceTV = (TextView) view.findViewById(R.id.invoice);
        invoiceNo = (TextView) view.findViewById(R.id.invoiceNo);
        logo = (ImageView) view.findViewById(R.id.logo);
        invoiceDate = (TextView) view.findViewById(R.id.invoiceDate);
        total = (TextView) view.findViewById(R.id.total);
        totalPrice = (TextView) view.findViewById(R.id.total_price);
        remark = (TextView) view.findViewById(R.id.remark);
        pinCode1 = (TextView) view.findViewById(R.id.pin_code1);
        pinCodeList1 = (TextView) view.findViewById(R.id.pin_code1_list);
        pinCode2 = (TextView) view.findViewById(R.id.pin_code2);
        pinCodeList2 = (TextView) view.findViewById(R.id.pin_code2_list);
        pinCode3 = (TextView) view.findViewById(R.id.pin_code3);
        pinCodeList3 = (TextView) view.findViewById(R.id.pin_code3_list);
        pinCode4 = (TextView) view.findViewById(R.id.pin_code4);
        pinCodeList4 = (TextView) view.findViewById(R.id.pin_code4_list);

        // The fragment and this list can outlive its view, so clearing first keeps exactly eight
        // entries that point at the current view's TextViews instead of appending more.
        pinList.clear();
        pinList.add(pinCode1);
        pinList.add(pinCodeList1);
        pinList.add(pinCode2);
        pinList.add(pinCodeList2);
        pinList.add(pinCode3);
        pinList.add(pinCodeList3);
        pinList.add(pinCode4);
        pinList.add(pinCodeList4);
        invoiceDetailsList = (ListView) view.findViewById(R.id.invoice_details_list);
        invoicePaymentList = (ListView) view.findViewById(R.id.invoice_payment_list);
        listProperty = invoiceDetailsList.getLayoutParams();
        paymentListProperty = invoicePaymentList.getLayoutParams();


        // Any language other than the two Chinese variants gets the English logo.
        if(!application.getLanguage().equals("chineseSimplified") && !application.getLanguage().equals("chineseTraditional"))
            logo.setImageResource(R.drawable.invoice_logo_en);
        else
            logo.setImageResource(R.drawable.invoice_logo_cn);

        bundle = getArguments();
        invoiceDetailsAdapter = new InvoiceDetailsAdapter(invoiceDetailsItems);
        invoicePaymentAdapter = new InvoicePaymentAdapter(invoiceDetailsItems2);
        invoiceDetailsList.setAdapter(invoiceDetailsAdapter);
        invoicePaymentList.setAdapter(invoicePaymentAdapter);

        // Forced to false here, so whether a request is sent depends only on invoiceDetailsItems
        // being empty and the fragment being attached.
        isProcessing = false;

        if (!isProcessing && invoiceDetailsItems.isEmpty() && null != getActivity()) {
            // Payments are cleared and the adapter notified before the request, so the new
            // response does not add to old payment rows.
            invoiceDetailsItems2.clear();
            invoicePaymentAdapter.notifyDataSetChanged();
            isProcessing = true;
            ((MainActivity) getActivity()).displayLoadingDialog();
            String[] k = {"invoiceID"};
            // Bundle.getLong returns 0 when the arguments hold no invoiceID, so the request is
            // then sent with 0.
            String[] v = {String.valueOf(bundle.getLong("invoiceID"))};
            ((MainActivity) getActivity()).callWebservice("getInvoiceDetails", k, v, null);
        }
        isNextPageClicked = false;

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

    @SuppressWarnings("unchecked")
    public void handleWebserviceCallBack(String function, CurlResponse curlResponse, Bundle data) {
        Map<String, Object> response = curlResponse.getData();

        switch (function) {
            case "getInvoiceDetails":
                Log.d(tag, "getInvoiceDetails");
                int count = 0;
                if (null != response.get("invoiceDetails") && !response.get("invoiceDetails").equals("")) {
                    // "invoiceDetails" holds a list whose first element is a map with one entry
                    // per item. An empty-string value means no items.
                    totalInvoiceDetail = ((Map) ((ArrayList) response.get("invoiceDetails")).get(0)).keySet().size();
                    if (totalInvoiceDetail != 0) {
                        for (String key : (Set<String>) ((Map) ((ArrayList) response.get("invoiceDetails")).get(0)).keySet()) {
                            InvoiceDetail invoiceDetail = ProcessData.processInvoiceList((Map) ((Map) ((ArrayList) response.get("invoiceDetails")).get(0)).get(key));
                            invoiceDetailsItems.add(invoiceDetail);
                            // count moves on by two only for items with data, filling the next
                            // label/value pair. An item without data writes "-" into the current
                            // slot and does not move on, so a later item with data overwrites that
                            // slot. The eight slots hold at most four items with data; further
                            // items get no slot.
                            if (count < pinList.size() && invoiceDetail.getData() != null && !invoiceDetail.getData().equals("")) {
                                {
                                    pinList.get(count).setVisibility(View.VISIBLE);
                                    pinList.get(count).setText(invoiceDetail.getProductDisplay());
                                    count++;
                                    pinList.get(count).setVisibility(View.VISIBLE);
                                    pinList.get(count).setText(invoiceDetail.getData());
                                    count++;
                                }
                            } else if (count < pinList.size()) {
                                pinList.get(count).setVisibility(View.VISIBLE);
                                pinList.get(count).setText("-");
                            }
                        }
                        invoiceDetailsAdapter.notifyDataSetChanged();
                        // Moves the list selection to the last item. With 0 items the loop is
                        // skipped, so this call is never reached with -1.
                        invoiceDetailsList.setSelection(invoiceDetailsAdapter.getCount() - 1);
                    }
                    // Height is entry count times 185, for example 3 items give 555 pixels. This
                    // runs even when the count is 0, which gives the list a height of 0.
                    listProperty.height = (totalInvoiceDetail * 185);
                    invoiceDetailsList.setLayoutParams(listProperty);
                }

                if (null != response.get("invoiceData") && !response.get("invoiceData").equals("")) {
                    // totalInvoiceDetail is overwritten here, but the details list height above
                    // has already been applied.
                    totalInvoiceDetail = ((Map) ((ArrayList) response.get("invoiceData")).get(0)).keySet().size();
                    if (totalInvoiceDetail != 0) {
                        for (String key : (Set<String>) ((Map) ((ArrayList) response.get("invoiceData")).get(0)).keySet()) {
                            // Each iteration replaces invoice, so with several entries only the
                            // last one in key iteration order is shown.
                            invoice = ProcessData.processInvoiceData((Map) ((Map) ((ArrayList) response.get("invoiceData")).get(0)).get(key));
                        }
                        invoiceNo.setText(Long.toString(invoice.getInvoiceNo()));
                        // createdOn must be a numeric string, because Long.parseLong throws
                        // NumberFormatException otherwise.
                        invoiceDate.setText(DateTimeFormatting.timestampToDate(Long.parseLong(invoice.getCreatedOn())));
                        totalPrice.setText(General.numberFormat(invoice.getTotalAmount(), true, 2));
                    }
                }

                if (null != response.get("invoicePayment") && !response.get("invoicePayment").equals("")) {
                    totalInvoiceDetail = ((Map) ((ArrayList) response.get("invoicePayment")).get(0)).keySet().size();
                    if (totalInvoiceDetail != 0) {
                        for (String key : (Set<String>) ((Map) ((ArrayList) response.get("invoicePayment")).get(0)).keySet()) {
                            InvoiceDetail invoiceDetail = ProcessData.processInvoiceList((Map) ((Map) ((ArrayList) response.get("invoicePayment")).get(0)).get(key));
                            invoiceDetailsItems2.add(invoiceDetail);
                        }
                        invoicePaymentAdapter.notifyDataSetChanged();
                        invoicePaymentList.setSelection(invoicePaymentAdapter.getCount() - 1);
                        // Height is payment count times 150, for example 2 payments give 300
                        // pixels. Unlike the details list, the height is left unchanged when there
                        // are no payments.
                        paymentListProperty.height = (totalInvoiceDetail * 150);
                        invoicePaymentList.setLayoutParams(paymentListProperty);
                    }
                }
                break;
        }
        // Reached for any function name. The loading dialog is dismissed only while the fragment
        // is still attached to MainActivity.
        isProcessing = false;
        if (null != getActivity()) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
    }

}
