/*
 * Shows PackageDB entries as adapter_package_pin_purchase rows with package name, unit price,
 * bonus value and an editable quantity. Three labels are filled from application.languageParser
 * once per inflated row. getView rebinds the package values and the quantity field from each
 * PackageDB on every call, using a ViewHolder stored in the view tag. The list given to the
 * constructor backs count, items and ids.
 */
package com.zalteno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.model.PackageDB;
import com.zalteno.util.General;

import java.util.ArrayList;

public class PackagePinAdapter extends BaseAdapter {

	String tag = this.getClass().getSimpleName();
	private ArrayList<PackageDB> packagePinItems;
	private String sectionName = "";
	private ZalteNoApplication application;

	public PackagePinAdapter(ArrayList<PackageDB> packagePinItems) {
		super();
		this.packagePinItems = packagePinItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Must run before the inflation branch, which uses application.languageParser for the
		// three labels.
		application = (ZalteNoApplication) parent.getContext().getApplicationContext();

		ViewHolder holder;
		LayoutInflater mInflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.adapter_package_pin_purchase, null);
			holder = new ViewHolder();

			holder.packageName = (TextView) convertView.findViewById(R.id.package_name);
			holder.unitPrice = (TextView) convertView.findViewById(R.id.unit_price);
			holder.bonusValue = (TextView) convertView.findViewById(R.id.bonus_value);
			holder.quantity = (EditText) convertView.findViewById(R.id.quantity);
			holder.divider = convertView.findViewById(R.id.divider);

			TextView tvBonusValue = (TextView) convertView.findViewById(R.id.tv_bonus_value);
			// The bonus and unit-price labels both end in ": $ ", while the quantity label gets no
			// suffix.
			tvBonusValue.setText(application.languageParser.getText("M00308") + ": $ ");

			TextView tvUnitPrice = (TextView) convertView.findViewById(R.id.tv_unit_price);
			tvUnitPrice.setText(application.languageParser.getText("M01176") + ": $ ");

			TextView tvQuantity = (TextView) convertView.findViewById(R.id.tv_quantity);
			tvQuantity.setText(application.languageParser.getText("M00310"));

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		PackageDB packagePin = (PackageDB) getItem(position);
		holder.packageName.setText(packagePin.getDisplay());
		// Unit price is formatted with 2 as the last numberFormat argument and bonus value with 0,
		// so the two columns are formatted differently.
		holder.unitPrice.setText(String.valueOf(General.numberFormat(packagePin.getPrice(), true, 2)));
		holder.bonusValue.setText(String.valueOf(General.numberFormat(packagePin.getBonusValue(), true, 0)));

		// A quantity of zero or less shows an empty field instead of "0"; the else branch also
		// clears text left in a recycled EditText by another package.
		if (packagePin.getQuantity() > 0)
			holder.quantity.setText(String.valueOf(packagePin.getQuantity()));
		else
			holder.quantity.setText("");

		if (position == getCount() - 1)
			holder.divider.setVisibility(View.GONE);
		else
			holder.divider.setVisibility(View.VISIBLE);
		return convertView;
	}

	@Override
	public int getCount() {
		return packagePinItems.size();
	}

	@Override
	public Object getItem(int position) {
		return packagePinItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return packagePinItems.indexOf(getItem(position));
	}

	private class ViewHolder {

		TextView packageName;
		TextView bonusValue;
		TextView unitPrice;
		EditText quantity;
		View divider;
	}
}
