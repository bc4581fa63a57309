/*
 * Backs a list of portfolios with rows showing a package name, entry date, reference number, type,
 * price, expiry date and a localized status, plus a button to view the certificate. A fresh row is
 * inflated and labelled once, its child views cached in a ViewHolder kept as the view's tag, and
 * every call rebinds the Portfolio at that position. Clicking the button sends the certificate
 * number, package display name and formatted entry date to the listener set through
 * setOnViewCertificateListener. Items are read directly from the list handed to the constructor.
 */
package com.zalteno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.model.Portfolio;
import com.zalteno.util.DateTimeFormatting;
import com.zalteno.util.General;

import java.util.ArrayList;

public class CertificateAdapter extends BaseAdapter{

    String tag = this.getClass().getSimpleName();

    private ZalteNoApplication application;
    private String sectionName = "";

    private ArrayList<Portfolio> portfolioItems;
    /**
     * Null until setOnViewCertificateListener runs; the button's click handler calls it directly.
     */
    private OnViewCertificateListener onViewCertificateListener;

    public interface OnViewCertificateListener {
        /**
         * date is the entry timestamp formatted by DateTimeFormatting.timestampToDate, not the
         * expiry date.
         */
        void onViewCertificateClicked(String certificateNo, String packageName, String date);
    }

    /**
     * Holds the row's child views so recycled rows avoid repeated findViewById calls.
     */
    private class ViewHolder {
        TextView portfolioPackage, portfolioEntryDate, portfolioReferenceNo, portfolioType, portfolioAmount, portfolioExpiredDate, portfolioStatus, viewCertificateBtn;
        LinearLayout viewCertificateBtnLayout;
        View divider;
    }

    public CertificateAdapter(ArrayList<Portfolio> portfolioItems) {
        this.portfolioItems = portfolioItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Refreshed from the parent on each call because the labels and status text come from the
        // application's languageParser.
        this.application = (ZalteNoApplication) parent.getContext().getApplicationContext();
        LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        // Labels do not depend on the portfolio, so they are set only when a row is first
        // inflated; recycled rows keep them.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.adapter_certificate, null);

            ((TextView)convertView.findViewById(R.id.tvEntryDate)).setText(application.languageParser.getText("M00604"));
            ((TextView)convertView.findViewById(R.id.tvReferenceNo)).setText(application.languageParser.getText("M00605"));
            ((TextView)convertView.findViewById(R.id.tvType)).setText(application.languageParser.getText("M00609"));
            ((TextView)convertView.findViewById(R.id.tvAmount)).setText(application.languageParser.getText("M00608"));
            ((TextView)convertView.findViewById(R.id.tvExpiredDate)).setText(application.languageParser.getText("M01302"));
            ((TextView)convertView.findViewById(R.id.tvStatus)).setText(application.languageParser.getText("M01303"));
            ((TextView)convertView.findViewById(R.id.viewCertificateBtn)).setText(application.languageParser.getText("M00744"));

            holder = new ViewHolder();
            holder.portfolioPackage = convertView.findViewById(R.id.portfolioPackage);
            holder.portfolioEntryDate = convertView.findViewById(R.id.portfolioEntryDate);
            holder.portfolioReferenceNo = convertView.findViewById(R.id.portfolioReferenceNo);
            holder.portfolioType = convertView.findViewById(R.id.portfolioType);
            holder.portfolioAmount = convertView.findViewById(R.id.portfolioAmount);
            holder.portfolioExpiredDate = convertView.findViewById(R.id.portfolioExpiredDate);
            holder.portfolioStatus = convertView.findViewById(R.id.portfolioStatus);
            holder.viewCertificateBtnLayout = convertView.findViewById(R.id.viewCertificateBtnLayout);
            holder.viewCertificateBtn = convertView.findViewById(R.id.viewCertificateBtn);
            holder.divider = convertView.findViewById(R.id.divider);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Portfolio portfolio = (Portfolio) getItem(position);

        // An empty display name is shown as "-" so the cell never reads blank.
        holder.portfolioPackage.setText(!portfolio.packageObj.getDisplay().equals("") ? portfolio.packageObj.getDisplay() : "-");

        // Only a positive timestamp is formatted; zero or negative values show "-". The entry date
        // shows date and time, while the expiry below shows the date only.
        if (portfolio.getTimestamp() > 0)
            holder.portfolioEntryDate.setText(DateTimeFormatting.timestampToDateTime(portfolio.getTimestamp()));
        else
            holder.portfolioEntryDate.setText("-");

        holder.portfolioReferenceNo.setText(portfolio.getReferenceNum());
        holder.portfolioType.setText(portfolio.getSubject());
        // The amount shown is the package's price, read from packageObj rather than from the
        // portfolio itself.
        holder.portfolioAmount.setText(General.numberFormat(portfolio.packageObj.getPrice(), true, 2));

        if (portfolio.getEndDate() > 0)
            holder.portfolioExpiredDate.setText(DateTimeFormatting.timestampToDate(portfolio.getEndDate()));
        else
            holder.portfolioExpiredDate.setText("-");


        // String switch: only "Active", "Redeemed" and "Expired" map to localized text, matched
        // exactly; any other status shows "-".
        switch (portfolio.getPortfolioStatus()) {
            case "Active":
                holder.portfolioStatus.setText(application.languageParser.getText("M01261"));
                break;
            case "Redeemed":
                holder.portfolioStatus.setText(application.languageParser.getText("M01188"));
                break;
            case "Expired":
                holder.portfolioStatus.setText(application.languageParser.getText("M01264"));
                break;
            default:
                holder.portfolioStatus.setText("-");
                break;
        }

        // Rebound on every call so a recycled row's button reports the portfolio it now shows; the
        // raw package display is passed even when it is empty, unlike the "-" fallback in the cell
        // above.
        holder.viewCertificateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewCertificateListener.onViewCertificateClicked(portfolio.getCertificateNo(), portfolio.packageObj.getDisplay(), DateTimeFormatting.timestampToDate(portfolio.getTimestamp()));
            }
        });

        // Hides the divider under the last row only, e.g. position 4 of 5; the else branch
        // restores it on recycled rows.
        if(position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return portfolioItems.size();
    }

    @Override
    public Object getItem(int position) {
        return portfolioItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Gives the index of the first equal element, which matches the position when the list
        // holds no equal portfolios.
        return portfolioItems.indexOf(getItem(position));
    }

    public void setOnViewCertificateListener(OnViewCertificateListener listener){
        this.onViewCertificateListener = listener;
    }

}
