/*
 * Lists payment gateway records, one adapter_wallet_payment_gateways row each, recycled through a
 * ViewHolder held in the row's tag. New rows get their amount and status labels translated. Every
 * bind writes the username, the currency and its rate, the amount and converted amount with a "$ "
 * prefix, the creation date and time, and the status string. A divider separates rows, with none
 * after the last.
 */
package com.zalteno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.model.PaymentGateway;
import com.zalteno.util.DateTimeFormatting;
import com.zalteno.util.General;

import java.util.ArrayList;

/**
 * generate gateway payment record list
 * 
 * 
 *
 */
public class WalletPaymentGatewayAdapter extends BaseAdapter {
	String tag = getClass().getSimpleName();
	private String sectionName = "";

	/**
	 * Used by reference; it must not be null, because getCount calls size on it.
	 */
	private ArrayList<PaymentGateway> paymentGatewayItems;
	private ZalteNoApplication application;

	public WalletPaymentGatewayAdapter(ArrayList<PaymentGateway> paymentGatewayItems) {
		this.paymentGatewayItems = paymentGatewayItems;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// Read on every call because new rows need application.languageParser for their labels.
		this.application = (ZalteNoApplication) parent.getContext().getApplicationContext();
		LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;
		if (convertView == null) {
			// Lookups and translation happen only when inflating; later binds reuse the cached
			// views.
			convertView = mInflater.inflate(R.layout.adapter_wallet_payment_gateways, null);

			holder = new ViewHolder();

			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.currency = (TextView) convertView.findViewById(R.id.currency);
			holder.currencyRate = (TextView) convertView.findViewById(R.id.currency_rate);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			holder.convertedAmount = (TextView) convertView.findViewById(R.id.converted_amount);
			holder.createdOn = (TextView) convertView.findViewById(R.id.createdOn);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.divider = convertView.findViewById(R.id.divider);

			/* translation */
			((TextView) convertView.findViewById(R.id.tv_amount)).setText(application.languageParser.getText("M00337")); // amount
			((TextView) convertView.findViewById(R.id.tv_status)).setText(application.languageParser.getText("M00447")); // status

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PaymentGateway paymentGateway = (PaymentGateway) getItem(position);

		holder.username.setText(paymentGateway.getUsername());
		holder.currency.setText(paymentGateway.getCurrency());
		// The rate and both amounts are objects unboxed with doubleValue(), so each must be
		// non-null or the bind throws NullPointerException. All three pass 2 to numberFormat,
		// as the other lists do.
		holder.currencyRate.setText(General.numberFormat(paymentGateway.getCurrencyRate().doubleValue(), true, 2));
		holder.amount.setText("$ " + General.numberFormat(paymentGateway.getAmount().doubleValue(), true, 2));
		holder.convertedAmount.setText("$ " + General.numberFormat(paymentGateway.getConvertedAmount().doubleValue(), true, 2));
		// Formatted with time as well as date, and passed as is, with no dash shown for zero.
		holder.createdOn.setText(DateTimeFormatting.timestampToDateTime(paymentGateway.getCreatedOn()));
		// The status string is shown as received, without translation.
		holder.status.setText(paymentGateway.getStatus());

		// Set in both branches because a row can be reused at another position; with 4 records,
		// only position 3 hides it.
		if (position == getCount() - 1) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView username;
		TextView currency;
		TextView currencyRate;
		TextView amount;
		TextView convertedAmount;
		TextView createdOn;
		TextView status;
		View divider;
	}

	public int getCount() {
		return paymentGatewayItems.size();
	}

	public Object getItem(int position) {
		return paymentGatewayItems.get(position);
	}

	/**
	 * First index of an equal record, which matches the position when no earlier record is equal.
	 */
	public long getItemId(int position) {
		return paymentGatewayItems.indexOf(getItem(position));
	}
}
