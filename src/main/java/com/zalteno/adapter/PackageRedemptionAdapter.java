/*
 * Shows a list of PackageRedemption records as Android list rows, each a set of labelled fields
 * with money values, a date, bank details and a localized status. getView builds a row once and
 * fills its fixed labels from the application's languageParser. It keeps the row's views in a
 * ViewHolder stored as the view's tag, then on each call binds the item at the given position into
 * those cached views. Only rows whose status is exactly "Waiting Approval" show a cancel button. A
 * click passes the item's ID to the listener registered through setOnCancelRedemptionListener, so
 * that listener has to be set before rows can be tapped.
 */
package com.zalteno.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.model.PackageRedemption;
import com.zalteno.util.DateTimeFormatting;
import com.zalteno.util.General;

import java.util.ArrayList;

public class PackageRedemptionAdapter extends BaseAdapter {
	/**
	 * Log tag for the per-row log call in getView, taken from the runtime class's simple name.
	 */
	String tag = getClass().getSimpleName();
	private ArrayList<PackageRedemption> packageRedemptionItems;

	private String sectionName = "";
	private ZalteNoApplication application;
	
	private OnCancelRedemptionListener onCancelRedemptionListener;

	public PackageRedemptionAdapter(ArrayList<PackageRedemption> packageRedemptionItems) {
		this.packageRedemptionItems = packageRedemptionItems;
	}

    @SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {	
    	// The constructor takes no Context, so the application is fetched from the parent on every
    	// call; both the one-time label setup and the per-item status text need its
    	// languageParser.
    	application = (ZalteNoApplication) viewGroup.getContext().getApplicationContext();
		
    	LayoutInflater mInflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
    	
		ViewHolder viewHolder = null;
    	
    	// A null view means the list has no row to recycle, so the layout is inflated and its
    	// fixed captions are localized only here; recycled rows keep the captions they already
    	// have.
    	if(view == null) { 
    		view = mInflater.inflate(R.layout.adapter_package_redemption, null);

    		((TextView) view.findViewById(R.id.tv_date)).setText(application.languageParser.getText("M00475"));
            ((TextView) view.findViewById(R.id.tv_redemption_amount)).setText(application.languageParser.getText("M01143"));
            ((TextView) view.findViewById(R.id.tv_admin_charges)).setText(application.languageParser.getText("M00586"));
            ((TextView) view.findViewById(R.id.tv_country)).setText(application.languageParser.getText("M00206"));
            ((TextView) view.findViewById(R.id.tv_exchange_rate)).setText(application.languageParser.getText("M01197"));
            ((TextView) view.findViewById(R.id.tv_actual_amount)).setText(application.languageParser.getText("M01198"));
			((TextView) view.findViewById(R.id.tv_account_holder_name)).setText(application.languageParser.getText("M00209"));
			((TextView) view.findViewById(R.id.tv_bank)).setText(application.languageParser.getText("M00207"));
			((TextView) view.findViewById(R.id.tv_province)).setText(application.languageParser.getText("M00734"));
			((TextView) view.findViewById(R.id.tv_branch)).setText(application.languageParser.getText("M00735"));
			((TextView) view.findViewById(R.id.tv_account_number)).setText(application.languageParser.getText("M01199"));
			((TextView) view.findViewById(R.id.tv_status)).setText(application.languageParser.getText("M00200"));
			((TextView) view.findViewById(R.id.tv_remark)).setText(application.languageParser.getText("M01200"));

    		viewHolder = new ViewHolder();
    		
    		viewHolder.amount = (TextView) view.findViewById(R.id.amount_receivable);
    		viewHolder.date = (TextView) view.findViewById(R.id.date);
    		viewHolder.redemptionAmount = (TextView) view.findViewById(R.id.redemption_amount);
    		viewHolder.adminCharges = (TextView) view.findViewById(R.id.admin_charges);
    		viewHolder.country = (TextView) view.findViewById(R.id.country);
    		viewHolder.exchangeRate = (TextView) view.findViewById(R.id.exchange_rate);
    		viewHolder.actualAmount = (TextView) view.findViewById(R.id.actual_amount);
    		viewHolder.accountHolderName = (TextView) view.findViewById(R.id.account_holder_name);
    		viewHolder.bank = (TextView) view.findViewById(R.id.bank);
    		viewHolder.province = (TextView) view.findViewById(R.id.province);
    		viewHolder.branch = (TextView) view.findViewById(R.id.branch);
    		viewHolder.accountNo = (TextView) view.findViewById(R.id.account_number);
    		viewHolder.status = (TextView) view.findViewById(R.id.status);
			viewHolder.remark = (TextView) view.findViewById(R.id.remark);

			viewHolder.cancelBtnLayout = (LinearLayout) view.findViewById(R.id.cancelBtnLayout);
			viewHolder.cancelBtn = (TextView) view.findViewById(R.id.cancelBtn);

			viewHolder.divider = view.findViewById(R.id.divider);

    		// Storing the holder as the tag lets recycled rows skip every findViewById lookup in
    		// the else branch below.
    		view.setTag(viewHolder);
    	}
    	else {
    		viewHolder = (ViewHolder) view.getTag();
    	}

		// getItem returns Object, so the item is cast back; position must be within
		// 0..getCount()-1, or the list's get throws.
		final PackageRedemption packageRedemption = (PackageRedemption) getItem(position);
		// Logs the item's toString each time a row is bound, which includes every time it scrolls
		// back into view.
		Log.i(tag, packageRedemption.toString());

		// Money fields get a "$ " prefix and pass true and 2 to General.numberFormat; the exchange
		// rate below passes false instead and gets no prefix.
		viewHolder.amount.setText("$ " + General.numberFormat(packageRedemption.getReceivableAmount(), true, 2));
		viewHolder.date.setText(DateTimeFormatting.timestampToDateTime(packageRedemption.getCreatedOn()));
		viewHolder.redemptionAmount.setText("$ " + General.numberFormat(packageRedemption.getAmount(), true, 2));
		viewHolder.adminCharges.setText("$ " + General.numberFormat(packageRedemption.getAdminFee(), true, 2));
		viewHolder.country.setText(packageRedemption.getCountryName());
		viewHolder.exchangeRate.setText(General.numberFormat(packageRedemption.getCurrencyRate(), false, 2));
		viewHolder.actualAmount.setText("$ " + General.numberFormat(packageRedemption.getActualAmount(), true, 2));
		viewHolder.accountHolderName.setText(packageRedemption.getAccountHolder());
		viewHolder.bank.setText(packageRedemption.getBankName());
		viewHolder.province.setText(packageRedemption.getProvince());
		viewHolder.branch.setText(packageRedemption.getBranch());
		// String.valueOf turns the account number into text; if the getter returns an int, passing
		// it bare would select setText's resource-ID overload.
		viewHolder.accountNo.setText(String.valueOf(packageRedemption.getAccountNo()));

		// Matching is exact and case-sensitive against these five strings, and any other value
		// shows "-"; a null status would make the switch throw NullPointerException.
		switch(packageRedemption.getStatus()) {
			case "Waiting Approval":
				viewHolder.status.setText(application.languageParser.getText("M00448"));
				break;
			case "Pending":
				viewHolder.status.setText(application.languageParser.getText("M00449"));
				break;
			case "Approved":
				viewHolder.status.setText(application.languageParser.getText("M00450"));
				break;
			case "Reject":
				viewHolder.status.setText(application.languageParser.getText("M00451"));
				break;
			case "Cancel":
				viewHolder.status.setText(application.languageParser.getText("M00452"));
				break;
			default:
				viewHolder.status.setText("-");
				break;
		}

		viewHolder.cancelBtn.setText(application.languageParser.getText("M00481"));

		// The visibility is set on every bind in both directions, because a recycled row may come
		// from an item whose button was visible.
		viewHolder.cancelBtnLayout.setVisibility(packageRedemption.getStatus().equals("Waiting Approval") ? View.VISIBLE : View.GONE);
		// A new listener replaces the old one on each bind and captures this item, so a recycled
		// view cancels the item it currently shows, not the one it was first built for.
		viewHolder.cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends the item's ID through the listener stored by
				// setOnCancelRedemptionListener.
				onCancelRedemptionListener.onCancelRedemptionClicked(packageRedemption.getID());
			}
		});


		// last item, hide the divider
		if (position == getCount()-1) {
			viewHolder.divider.setVisibility(View.GONE);
		}
		else {
			// Rows other than the last must turn the divider back on, since a recycled view may
			// have been the last row and still have it hidden.
			viewHolder.divider.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public int getCount() {
		// Reads the list passed to the constructor directly, so changes the caller makes to that
		// list appear once the adapter is told the data changed.
		return this.packageRedemptionItems.size();
	}

	@Override
	public Object getItem(int position) {
		return this.packageRedemptionItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf matches by equals and returns the first hit, so with distinct items the ID
		// equals the position; if items at 0 and 2 are equal, position 2 also gets ID 0.
		return this.packageRedemptionItems.indexOf(this.getItem(position));
	}

	public void setOnCancelRedemptionListener(OnCancelRedemptionListener onCancelRedemptionListener) {
		this.onCancelRedemptionListener = onCancelRedemptionListener;
	}

	/**
	 * Callback the host implements to act on a cancel request; it receives the redemption ID as a
	 * long.
	 */
	public interface OnCancelRedemptionListener {
		void onCancelRedemptionClicked(long redemptionId);
	}

    /**
     * Caches one inflated row's view references so binding does not search the view tree again.
     */
    private class ViewHolder {
    	TextView date;
		TextView bitcoinAddress;
		TextView amount;
		TextView redemptionAmount;
		TextView adminCharges;
		TextView country;
		TextView exchangeRate;
		TextView actualAmount;
		TextView accountHolderName;
		TextView bank;
		TextView province;
		TextView branch;
		TextView accountNo;
		TextView status;
		TextView remark;

		LinearLayout cancelBtnLayout;
		TextView cancelBtn;

		View divider;
    }

}
