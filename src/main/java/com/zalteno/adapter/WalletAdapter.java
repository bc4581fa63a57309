/*
 * Shows one row per Wallet with its display name and a balance formatted through
 * General.numberFormat with 2. Rows are inflated from adapter_wallet, and their views are cached
 * in a ViewHolder kept in the tag. The sub-label is translated only when a row is first created.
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
import com.zalteno.model.Wallet;
import com.zalteno.util.General;

import java.util.ArrayList;

public class WalletAdapter extends BaseAdapter {
	String tag = getClass().getSimpleName();
	private String sectionName = "";

	private ArrayList<Wallet> walletItems;
	private ZalteNoApplication application;

	public WalletAdapter(ArrayList<Wallet> walletItems) {
		this.walletItems = walletItems;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// Needed on every call because a new row's translated sub-label reads
		// application.languageParser.
		this.application = (ZalteNoApplication) parent.getContext().getApplicationContext();
		LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Fetched before the recycle check; position must be in range, or ArrayList.get throws.
		Wallet wallet = (Wallet) getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_wallet, null);

			holder = new ViewHolder();

			holder.walletBackground = (LinearLayout) convertView.findViewById(R.id.wallet_background);
			holder.display = (TextView) convertView.findViewById(R.id.wallet_label);
			holder.balance = (TextView) convertView.findViewById(R.id.wallet_amount);

			/* translation */
			((TextView) convertView.findViewById(R.id.wallet_sub_label)).setText(application.languageParser.getText("M00729")); // available balance

			// The holder rides on the row, so a recycled convertView brings its cached views back
			// through getTag.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.display.setText(wallet.getWalletDisplay());
		holder.balance.setText(General.numberFormat(wallet.getBalance(), true, 2));

		return convertView;
	}

	private class ViewHolder {
		LinearLayout walletBackground;
		TextView display;
		TextView balance;
	}

	public int getCount() {
		return walletItems.size();
	}

	public Object getItem(int position) {
		return walletItems.get(position);
	}

	/**
	 * Gives the first index of an equal wallet, so equal entries share an id.
	 */
	public long getItemId(int position) {
		return walletItems.indexOf(getItem(position));
	}
}
