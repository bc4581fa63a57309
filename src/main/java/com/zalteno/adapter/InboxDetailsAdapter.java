/*
 * Shows the InboxMessage entries of a ticket as adapter_inbox_details rows with sender name,
 * message text and creation timestamp. It keeps the caller's list by reference and follows the
 * same recycle pattern as the inbox list: inflate a row and cache its child views in a ViewHolder
 * tag only when no recycled view is given, then rebind all fields on each getView call.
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
import com.zalteno.model.InboxMessage;
import com.zalteno.util.DateTimeFormatting;

import java.util.ArrayList;

public class InboxDetailsAdapter extends BaseAdapter {
	
	String tag = this.getClass().getSimpleName();
	private ArrayList<InboxMessage> ticketDetailsItems;
	private String sectionName = "";
	private ZalteNoApplication application;
	
	public InboxDetailsAdapter(ArrayList<InboxMessage> ticketDetailsItems) {
		super();
		this.ticketDetailsItems = ticketDetailsItems;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		application = (ZalteNoApplication) parent.getContext().getApplicationContext();		
		ViewHolder holder;		
		
		LayoutInflater mInflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.adapter_inbox_details, null);
			holder = new ViewHolder();
		
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.message = (TextView)convertView.findViewById(R.id.message);
			holder.date = (TextView)convertView.findViewById(R.id.date);
			holder.divider = convertView.findViewById(R.id.divider);
			
			convertView.setTag(holder);
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
				
		InboxMessage ticketMessage = (InboxMessage) getItem(position);
		holder.name.setText(ticketMessage.getName());
		holder.message.setText(ticketMessage.getMessage());
		// Formats with DateTimeFormatting.timestampToDateTime, unlike the inbox list, which uses
		// timestampToDate.
		holder.date.setText(DateTimeFormatting.timestampToDateTime(ticketMessage.getCreatedOn()));
		
		// The divider is dropped after the final message and shown on every other row; both
		// branches are set so a recycled row never carries over the previous state.
		if (position == getCount()-1)
			holder.divider.setVisibility(View.GONE);
		else
			holder.divider.setVisibility(View.VISIBLE);
		return convertView;
	}

	@Override
	public int getCount() {
		return ticketDetailsItems.size();
	}

	@Override
	public Object getItem(int position) {
		return ticketDetailsItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// For a list of n distinct messages this returns 0 to n-1; equal messages repeat the index
		// of the first match.
		return ticketDetailsItems.indexOf(getItem(position));
	}

	private class ViewHolder {
		
		TextView name;
		TextView message;
		TextView date;
		View divider;
	}
}
