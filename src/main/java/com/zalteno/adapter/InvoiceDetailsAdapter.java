/*
 * Shows the line items of one invoice as adapter_invoice_details rows: product text, unit price,
 * quantity and line total. A ViewHolder cached in the row's tag avoids repeated findViewById calls
 * on recycled rows, and each getView call rebinds all four texts and the divider. The backing list
 * is the caller's own, so count and positions follow it.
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
import com.zalteno.model.InvoiceDetail;
import com.zalteno.util.General;

import java.util.ArrayList;

public class InvoiceDetailsAdapter extends BaseAdapter {
	
	String tag = this.getClass().getSimpleName();
	private ArrayList<InvoiceDetail> invoiceDetailsItems;
	private String sectionName = "";
	private ZalteNoApplication application;
	
	public InvoiceDetailsAdapter(ArrayList<InvoiceDetail> invoiceDetailsItems) {
		super();
		this.invoiceDetailsItems = invoiceDetailsItems;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		application = (ZalteNoApplication) parent.getContext().getApplicationContext();		
		ViewHolder holder;		
		
		LayoutInflater mInflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.adapter_invoice_details, null);
			holder = new ViewHolder();
		
			holder.items = (TextView)convertView.findViewById(R.id.item);
			holder.price = (TextView)convertView.findViewById(R.id.price);
			holder.unit = (TextView)convertView.findViewById(R.id.unit);
			holder.totalPrice = (TextView)convertView.findViewById(R.id.total_price);
			holder.divider = convertView.findViewById(R.id.divider);
			
			convertView.setTag(holder);
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		InvoiceDetail invoiceDetail = (InvoiceDetail) getItem(position);
		holder.items.setText(invoiceDetail.getProductDisplay());
		// Unit price and line total pass through General.numberFormat with the same arguments, so
		// both columns share one format; the total comes from getTotalPrice and is not recomputed
		// from price and quantity here.
		holder.price.setText(General.numberFormat(invoiceDetail.getUnitPrice(), true, 2));
		// Integer.toString makes setText treat the quantity as text rather than as a string
		// resource id.
		holder.unit.setText(Integer.toString(invoiceDetail.getQuantity()));
		holder.totalPrice.setText(General.numberFormat(invoiceDetail.getTotalPrice(), true, 2));
		
		// Only the last row drops its divider; the else branch restores it on recycled rows.
		if (position == getCount()-1)
			holder.divider.setVisibility(View.GONE);
		else
			holder.divider.setVisibility(View.VISIBLE);
		
		return convertView;
	}

	@Override
	public int getCount() {
		return invoiceDetailsItems.size();
	}

	@Override
	public Object getItem(int position) {
		return invoiceDetailsItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return invoiceDetailsItems.indexOf(getItem(position));
	}

	private class ViewHolder {
		
		TextView items;
		TextView price;
		TextView unit;
		TextView totalPrice;
		View divider;
	}
}
