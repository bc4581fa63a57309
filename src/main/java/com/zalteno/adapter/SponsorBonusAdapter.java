/*
 * Shows sponsor bonus records as rows, each an inflated adapter_sponsor_bonus layout whose value
 * views are cached in a ViewHolder kept in the row's tag. getView translates the fixed labels once
 * when a row is inflated. On every bind it writes the bonus amount with a "$ " prefix, the
 * creation date, the source member's username, name and package, and the percentage. Only the last
 * position hides the divider under its row.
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
import com.zalteno.model.Bonus;
import com.zalteno.util.DateTimeFormatting;
import com.zalteno.util.General;

import java.util.ArrayList;

/**
 * generate sponsor bonus list.
 * 
 * 
 */
public class SponsorBonusAdapter extends BaseAdapter {
	String tag = getClass().getSimpleName();
	private String sectionName = "";

	/**
	 * Kept by reference. getCount and getItem read it directly, so it must not be null, and a
	 * position out of range throws from ArrayList.get.
	 */
	private ArrayList<Bonus> referralItems;
	private ZalteNoApplication application;

	public SponsorBonusAdapter(ArrayList<Bonus> referralItems) {
		this.referralItems = referralItems;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// Needed before inflation because the translation block reads application.languageParser.
		this.application = (ZalteNoApplication) parent.getContext().getApplicationContext();
		LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;
		if (convertView == null) {
			// View lookups and translations happen only here; a recycled row keeps its label text
			// and reuses the cached views.
			convertView = mInflater.inflate(R.layout.adapter_sponsor_bonus, null);

			holder = new ViewHolder();

			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.fromUsername = (TextView) convertView.findViewById(R.id.from_username);
			holder.fromName = (TextView) convertView.findViewById(R.id.from_name);
			holder.fromPackageName = (TextView) convertView.findViewById(R.id.from_package_name);
			holder.percentages = (TextView) convertView.findViewById(R.id.percentages);
			holder.divider = convertView.findViewById(R.id.divider);

			/* translation */
			((TextView) convertView.findViewById(R.id.tv_date)).setText(application.languageParser.getText("M00222"));
			((TextView) convertView.findViewById(R.id.tv_member_username)).setText(application.languageParser.getText("M00381"));
			((TextView) convertView.findViewById(R.id.tv_member_name)).setText(application.languageParser.getText("M00384"));
			((TextView) convertView.findViewById(R.id.tv_package)).setText(application.languageParser.getText("M00385"));
			((TextView) convertView.findViewById(R.id.tv_percentages)).setText(application.languageParser.getText("M00819"));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Bonus bonus = (Bonus) getItem(position);

		// Amount and percentage both go through General.numberFormat with 2, but only the amount
		// gets the "$ " prefix.
		holder.amount.setText("$ " + General.numberFormat(bonus.getAmount(), true, 2));
		// createdOn is passed to timestampToDate as is, with no dash shown for zero.
		holder.date.setText(DateTimeFormatting.timestampToDate(bonus.getCreatedOn()));
		holder.fromUsername.setText(bonus.getFromUsername());
		holder.fromName.setText(bonus.getFromName());
		holder.fromPackageName.setText(bonus.getFromPackageDisplay());
		holder.percentages.setText(General.numberFormat(bonus.getPercentage(), true, 2));

		// Both branches set visibility, so a reused row that was once last gets its divider back.
		if (position == getCount() - 1) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView amount;
		TextView date;
		TextView fromUsername;
		TextView fromName;
		TextView fromPackageName;
		TextView percentages;
		View divider;
	}

	public int getCount() {
		return referralItems.size();
	}

	public Object getItem(int position) {
		return referralItems.get(position);
	}

	/**
	 * Returns the first index of an equal element, which is the position itself when no earlier
	 * element is equal.
	 */
	public long getItemId(int position) {
		return referralItems.indexOf(getItem(position));
	}

}
