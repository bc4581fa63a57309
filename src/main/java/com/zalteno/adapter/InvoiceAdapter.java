/*
 * Shows invoices as adapter_invoice rows with invoice number, creation date and total amount. Rows
 * are recycled through a ViewHolder kept in the view tag, so only new rows run findViewById, and
 * every call rewrites all three texts and the divider state. Count and items follow the current
 * contents of the list passed to the constructor.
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
import com.zalteno.model.Invoice;
import com.zalteno.util.DateTimeFormatting;
import com.zalteno.util.General;

import java.util.ArrayList;

public class InvoiceAdapter extends BaseAdapter {
	
	String tag = this.getClass().getSimpleName();
	private ArrayList<Invoice> invoiceItems;
	private String sectionName = "";
	private ZalteNoApplication application;
	
	public InvoiceAdapter(ArrayList<Invoice> invoiceItems) {
		super();
		this.invoiceItems = invoiceItems;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		application = (ZalteNoApplication) parent.getContext().getApplicationContext();		
		ViewHolder holder;
        
		LayoutInflater mInflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.adapter_invoice, null);
			holder = new ViewHolder();
			
			holder.invoiceNo = (TextView)convertView.findViewById(R.id.invoiceNo);
			holder.createOn = (TextView)convertView.findViewById(R.id.date);
			holder.totalPrice = (TextView)convertView.findViewById(R.id.total_price);
			holder.divider = convertView.findViewById(R.id.divider);
			
			convertView.setTag(holder);
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
				
		Invoice invoice = (Invoice) getItem(position);
		holder.invoiceNo.setText(String.valueOf(invoice.getInvoiceNo()));
		// The creation time arrives as a String and is parsed to a long before formatting; a null
		// or non-numeric value throws NumberFormatException and stops the row from being built.
		holder.createOn.setText(DateTimeFormatting.timestampToDate(Long.parseLong(invoice.getCreatedOn())));
		holder.totalPrice.setText(General.numberFormat(invoice.getTotalAmount(), true, 2));
		
		// With 4 invoices, only position 3 hides its divider; positions 0 to 2 show it, including
		// recycled rows that last held the final position.
		if (position == getCount() - 1)
			holder.divider.setVisibility(View.GONE);
		else
			holder.divider.setVisibility(View.VISIBLE);
		
		return convertView;
	}

	@Override
	public int getCount() {
		return invoiceItems.size();
	}

	@Override
	public Object getItem(int position) {
		return invoiceItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the lowest index of an equal invoice, which is the position itself when entries
		// are distinct.
		return invoiceItems.indexOf(getItem(position));
	}

	private class ViewHolder {
		
		TextView invoiceNo;
		TextView createOn;
		TextView totalPrice;
		View divider;
	}
}
