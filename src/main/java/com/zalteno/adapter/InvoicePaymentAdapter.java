/*
 * Shows each InvoiceDetail as one line built on the adapter_invoice_details row layout, with its
 * columns put to other uses. The line holds the wallet display text followed by a colon, then the
 * formatted total amount and a suffix taken from application.languageParser. The item, multiplier,
 * total and divider views are hidden on every call, and rows are recycled through a ViewHolder in
 * the view tag.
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

public class InvoicePaymentAdapter extends BaseAdapter {
	
	String tag = this.getClass().getSimpleName();
	private ArrayList<InvoiceDetail> invoicePaymentDetail;
	private String sectionName = "";
	private ZalteNoApplication application;
	
	public InvoicePaymentAdapter(ArrayList<InvoiceDetail> invoicePaymentDetail) {
		super();
		this.invoicePaymentDetail = invoicePaymentDetail;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// application must be set before binding, because the amount text below appends a string
		// from its languageParser.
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
			holder.multilplier = (TextView)convertView.findViewById(R.id.multiplier);
			
			convertView.setTag(holder);
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		InvoiceDetail invoiceDetail = (InvoiceDetail) getItem(position);
		
		// The price view holds the wallet label and the unit view holds the amount, so in this
		// adapter these view ids do not match their content.
		holder.price.setText(invoiceDetail.getWalletDisplay() + ":");
		holder.unit.setText(General.numberFormat(invoiceDetail.getTotalAmount(), true, 2)
				+ " " + application.languageParser.getText("M00573"));
		
		holder.items.setVisibility(View.GONE);
		holder.divider.setVisibility(View.GONE);
		// INVISIBLE keeps the multiplier's space in the layout, whereas GONE collapses the other
		// three views.
		holder.multilplier.setVisibility(View.INVISIBLE);
		holder.totalPrice.setVisibility(View.GONE);
		
		return convertView;
	}

	@Override
	public int getCount() {
		return invoicePaymentDetail.size();
	}

	@Override
	public Object getItem(int position) {
		return invoicePaymentDetail.get(position);
	}

	@Override
	public long getItemId(int position) {
		return invoicePaymentDetail.indexOf(getItem(position));
	}

	private class ViewHolder {
		
		TextView items;
		TextView price;
		TextView unit;
		TextView totalPrice;
		View divider;
		TextView multilplier;
	}
}
