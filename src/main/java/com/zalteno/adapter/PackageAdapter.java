/*
 * Shows PackageDB entries as adapter_package_selection rows with display name, bonus value and
 * price. A bonus label from application.languageParser is written once when a row is inflated, and
 * the per-package texts are rebound on each getView call using a ViewHolder cached in the view
 * tag. Count and items come straight from the list passed to the constructor.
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
import com.zalteno.model.PackageDB;
import com.zalteno.util.General;

import java.util.ArrayList;

public class PackageAdapter extends BaseAdapter {

	String tag = this.getClass().getSimpleName();
	private ArrayList<PackageDB> packageItems;
	private String sectionName = "";
	private ZalteNoApplication application;

	public PackageAdapter(ArrayList<PackageDB> packageItems) {
		super();
		this.packageItems = packageItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Set first because the inflation branch below reads application.languageParser for the
		// bonus label.
		application = (ZalteNoApplication) parent.getContext().getApplicationContext();

		ViewHolder holder;
		LayoutInflater mInflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.adapter_package_selection, null);
			holder = new ViewHolder();

			holder.packageName = (TextView) convertView.findViewById(R.id.package_name);
			holder.bonusValue = (TextView) convertView.findViewById(R.id.bonus_value);
			holder.packagePrice = (TextView) convertView.findViewById(R.id.package_price);
			holder.divider = convertView.findViewById(R.id.divider);

			TextView tvBonusValue = (TextView) convertView.findViewById(R.id.tv_bonus_value);
			tvBonusValue.setText(application.languageParser.getText("M00414") + " ");

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		PackageDB packageObj = (PackageDB) getItem(position);
		holder.packageName.setText(packageObj.getDisplay());
		// Bonus and price share the same numberFormat arguments; only the price gains a "$ "
		// prefix.
		holder.bonusValue.setText(String.valueOf(General.numberFormat(packageObj.getBonusValue(), true, 0)));
		holder.packagePrice.setText("$ " + String.valueOf(General.numberFormat(packageObj.getPrice(), true, 0)));

		// The last row hides its divider and all others show it, which also resets recycled rows.
		if (position == getCount() - 1)
			holder.divider.setVisibility(View.GONE);
		else
			holder.divider.setVisibility(View.VISIBLE);
		return convertView;
	}

	@Override
	public int getCount() {
		return packageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return packageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Index lookup by equality: distinct packages get their position as id.
		return packageItems.indexOf(getItem(position));
	}

	private class ViewHolder {

		TextView packageName;
		TextView bonusValue;
		TextView packagePrice;
		View divider;
	}
}
