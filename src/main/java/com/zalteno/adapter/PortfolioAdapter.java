/*
 * Binds a list of Portfolio records to rows of an AdapterView such as a ListView, one inflated
 * adapter_portfolio row per record, and reuses rows through a ViewHolder stored in each row's tag.
 * getView sets the translated labels once for each new row. On every bind it writes the record's
 * dates, package fields and bitcoin figures, decides whether the manage block shows, and attaches
 * click handlers that pass the record to an OnViewPortfolioListener. That listener is set through
 * setOnViewPortfolioListener and must be in place before any withdrawal or convert tap, because
 * the handlers call it without a null check.
 */
package com.zalteno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * generate my portfolio list
 * 
 * 
 */
public class PortfolioAdapter extends BaseAdapter {
	String tag = getClass().getSimpleName();
	private String sectionName = "";

	/**
	 * The adapter keeps the caller's list itself, so changes to it show on the next bind. The list
	 * must not be null, because getCount calls size on it.
	 */
	private ArrayList<Portfolio> portfolioItems;
	private ZalteNoApplication application;

	/**
	 * Receives withdrawal and convert taps; it stays null until setOnViewPortfolioListener is
	 * called.
	 */
	private OnViewPortfolioListener onViewPortfolioListener;

	public PortfolioAdapter(ArrayList<Portfolio> portfolioItems) {
		this.portfolioItems = portfolioItems;
	}

	/**
	 * The list calls this for each visible position. convertView is null when no recycled row is
	 * available; otherwise it is a row built earlier by this method, with its ViewHolder in the
	 * tag.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Fetched on every call because the translation step reads its languageParser, and parent
		// is the only Context available here.
		this.application = (ZalteNoApplication) parent.getContext().getApplicationContext();
		LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;
		if (convertView == null) {
			// Labels are translated only when a row is first inflated; a recycled row keeps the
			// text it was given then.
			convertView = mInflater.inflate(R.layout.adapter_portfolio, null);

			/* translation */
			((TextView) convertView.findViewById(R.id.tvEntryDate)).setText(application.languageParser.getText("M00331"));// use for portfolio entry date
			((TextView) convertView.findViewById(R.id.tvAmount)).setText(application.languageParser.getText("M00311"));// amount
			((TextView) convertView.findViewById(R.id.tvExpiredDate)).setText(application.languageParser.getText("M00740"));// expired date
			((TextView) convertView.findViewById(R.id.tv_package_name)).setText(application.languageParser.getText("M01170")); // package name
			((TextView) convertView.findViewById(R.id.tv_bonus_value)).setText(application.languageParser.getText("M00336")); // bonus value
			((TextView) convertView.findViewById(R.id.tv_bitcoin_rate)).setText(application.languageParser.getText("M01281")); // bitcoin rate
			((TextView) convertView.findViewById(R.id.tv_bitcoin_own)).setText(application.languageParser.getText("M01255")); // bitcoin you own
			((TextView) convertView.findViewById(R.id.tv_deduct_cap)).setText(application.languageParser.getText("M01373")); // deduct cap
			((TextView) convertView.findViewById(R.id.tv_bitcoin_balance)).setText(application.languageParser.getText("M01376")); // bitcoin balance
			((TextView) convertView.findViewById(R.id.tv_bitcoin_candy_balance)).setText(application.languageParser.getText("M01411")); // bitcoin candy balance
			((TextView) convertView.findViewById(R.id.tv_withdrawal)).setText(application.languageParser.getText("M01292")); // withdrawal button
			((TextView) convertView.findViewById(R.id.tv_convert_credits)).setText(application.languageParser.getText("M01276")); // convert credits

			// Caches each value view so later binds of this row skip findViewById.
			holder = new ViewHolder();
			holder.portfolioEntryDate = (TextView) convertView.findViewById(R.id.portfolioEntryDate);
			holder.portfolioAmount = (TextView) convertView.findViewById(R.id.portfolioAmount);
			holder.portfolioExpiredDate = (TextView) convertView.findViewById(R.id.portfolioExpiredDate);
			holder.packageName = (TextView) convertView.findViewById(R.id.packageName);
			holder.bonusValue = (TextView) convertView.findViewById(R.id.bonusValue);
			holder.bitcoinRate = (TextView) convertView.findViewById(R.id.bitcoinRate);
			holder.bitcoinOwn = (TextView) convertView.findViewById(R.id.bitcoinOwn);
			holder.deductCap = (TextView) convertView.findViewById(R.id.deductCap);
			holder.bitcoinBalance = (TextView) convertView.findViewById(R.id.bitcoinBalance);
			holder.bitcoinCandyBalance = (TextView) convertView.findViewById(R.id.bitcoinCandyBalance);

			holder.divider = convertView.findViewById(R.id.divider);
			holder.divider2 = convertView.findViewById(R.id.divider2);

			holder.managePortfolioLayout = (LinearLayout) convertView.findViewById(R.id.manage_portfolio_layout);
			holder.withdrawalLayout = (LinearLayout) convertView.findViewById(R.id.withdrawal_layout);
			holder.convertCreditsLayout = (LinearLayout) convertView.findViewById(R.id.convert_credits_layout);

			holder.withdrawalLayout = (LinearLayout) convertView.findViewById(R.id.withdrawal_layout);

			// Hidden only here, at inflation, and no later line shows it again, so the withdrawal
			// block stays gone on every row even though a click listener is attached to it on each
			// bind.
			holder.withdrawalLayout.setVisibility(View.GONE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getItem returns Object, hence the cast; position must be within 0 to getCount() - 1, or
		// ArrayList.get throws.
		final Portfolio portfolio = (Portfolio) getItem(position);

		// A timestamp that is not positive is shown as a dash instead of being formatted; for
		// example, 0 gives "-".
		if (portfolio.getTimestamp() > 0) {
			holder.portfolioEntryDate.setText(DateTimeFormatting.timestampToDateTime(portfolio.getTimestamp()));
		} else {
			holder.portfolioEntryDate.setText("-");
		}
		holder.portfolioAmount.setText(General.numberFormat(portfolio.packageObj.getPrice(), true, 2));
		holder.packageName.setText(portfolio.packageObj.getDisplay());
		holder.bonusValue.setText(String.valueOf(portfolio.packageObj.getBonusValue()));
		holder.bitcoinRate.setText(String.valueOf(portfolio.getbitCoinRate()));
		holder.bitcoinOwn.setText(String.valueOf(portfolio.getpackageTotalBitcoinCash()));
		holder.deductCap.setText(String.valueOf(portfolio.getdeductMaxCap()));
		holder.bitcoinBalance.setText(String.valueOf(portfolio.getbitCoinCashBalance()));
		holder.bitcoinCandyBalance.setText(String.valueOf(portfolio.getbitCoinCandyReceived()));
		if (portfolio.getEndDate() > 0) {
			holder.portfolioExpiredDate.setText(DateTimeFormatting.timestampToDate(portfolio.getEndDate()));
		} else {
			holder.portfolioExpiredDate.setText("-");
		}
		// Double.compare orders -0.0 below 0.0 and NaN above every number. A balance of 0.0 or
		// -0.0 gives retval <= 0 and hides the block, 0.5 gives 1 and shows it, and NaN also shows
		// it.
		double valueCompare = 0.0;
		int retval = Double.compare(portfolio.getbitCoinCashBalance(), valueCompare);

		// The manage block needs both the record's own flag and a positive balance. Every path
		// sets visibility explicitly, so a recycled row never keeps the previous record's state.
		if (portfolio.isShowAbleManage()) {
			if (retval <= 0) {
				holder.managePortfolioLayout.setVisibility(View.GONE);
			} else {
				holder.managePortfolioLayout.setVisibility(View.VISIBLE);
			}
		} else {
			holder.managePortfolioLayout.setVisibility(View.GONE);
		}

		// Listeners are replaced on every bind, so a recycled row reports the portfolio it now
		// shows, captured through the final local.
		holder.withdrawalLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onViewPortfolioListener.onViewPortfolioClicked("withdrawal", "bitcoinCash", portfolio.getID(), portfolio.getbitCoinCashBalance(), DateTimeFormatting.timestampToDate(portfolio.getTimestamp()));

			};
		});

		// Same payload as withdrawal except for the action "convert"; the wallet type is always
		// "bitcoinCash" here.
		holder.convertCreditsLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onViewPortfolioListener.onViewPortfolioClicked("convert", "bitcoinCash", portfolio.getID(), portfolio.getbitCoinCashBalance(), DateTimeFormatting.timestampToDate(portfolio.getTimestamp()));

			};
		});

		// The last row swaps divider for divider2: with 3 items, position 2 gets divider2 and
		// positions 0 and 1 get divider. Both views are set in each branch because rows are reused
		// across positions.
		if (position == getCount() - 1) {
			holder.divider.setVisibility(View.GONE);
			holder.divider2.setVisibility(View.VISIBLE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
			holder.divider2.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView portfolioEntryDate;
		TextView portfolioAmount;
		TextView portfolioExpiredDate;
		TextView packageName;
		TextView bonusValue;
		TextView bitcoinRate;
		TextView bitcoinOwn;
		TextView deductCap;
		TextView bitcoinBalance;
		TextView bitcoinCandyBalance;
		View divider;
		View divider2;
		LinearLayout managePortfolioLayout;
		LinearLayout withdrawalLayout;
		LinearLayout convertCreditsLayout;
	}

	public int getCount() {
		return portfolioItems.size();
	}

	public Object getItem(int position) {
		return portfolioItems.get(position);
	}

	/**
	 * indexOf finds the first element equal to this item. The result is the position itself unless
	 * an earlier element is equal, in which case both positions share the earlier index.
	 */
	public long getItemId(int position) {
		return portfolioItems.indexOf(getItem(position));
	}

	public void setOnViewPortfolioListener(OnViewPortfolioListener onViewPortfolioListener) {
		this.onViewPortfolioListener = onViewPortfolioListener;
	}

	/**
	 * Row action callback: from this adapter, action is "withdrawal" or "convert" and walletType
	 * is "bitcoinCash", while the id, balance and entry date come from the tapped portfolio.
	 */
	public interface OnViewPortfolioListener {
		public void onViewPortfolioClicked(String action, String walletType, long portfolioId, Double balance, String date);
	}

}
