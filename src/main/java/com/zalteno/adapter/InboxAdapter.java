/*
 * Shows a list of Inbox tickets as adapter_inbox rows with subject, creation date and the text of
 * each ticket's inboxMessage. The constructor keeps the caller's list itself, so getCount, getItem
 * and getItemId read its current contents. getView inflates a row only when no recycled view is
 * given, caches the child views in a ViewHolder set as the view tag, then rebinds every field on
 * each call.
 */
package com.zalteno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.model.Inbox;
import com.zalteno.util.DateTimeFormatting;

import java.util.ArrayList;

public class InboxAdapter extends BaseAdapter {
	
	String tag = this.getClass().getSimpleName();
	private ArrayList<Inbox> ticketItems;
	private String sectionName = "";
	private ZalteNoApplication application;
	
	public InboxAdapter(ArrayList<Inbox> ticketItems) {
		super();
		this.ticketItems = ticketItems;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		application = (ZalteNoApplication) parent.getContext().getApplicationContext();		
		ViewHolder holder;		
		
		LayoutInflater mInflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		// Lookups run once per new row; a recycled row reuses the holder stored in its tag.
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.adapter_inbox, null);
			holder = new ViewHolder();
		
			holder.subject = (TextView)convertView.findViewById(R.id.subject);
			holder.content = (TextView)convertView.findViewById(R.id.content);
			holder.date = (TextView)convertView.findViewById(R.id.date);
			holder.moreDetails = (ImageView)convertView.findViewById(R.id.content_detail_button);
			holder.divider = convertView.findViewById(R.id.divider);
			
			convertView.setTag(holder);
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
				
		Inbox ticket = (Inbox) getItem(position);
		holder.subject.setText(ticket.getSubject());
		holder.date.setText(DateTimeFormatting.timestampToDate(ticket.getCreatedOn()));
		holder.content.setText(ticket.inboxMessage.getMessage());
		
		// Hides the divider only under the last row, e.g. position 2 of 3; the else branch resets
		// recycled rows that last held the final position.
		if (position == getCount()-1)
			holder.divider.setVisibility(View.GONE);
		else
			holder.divider.setVisibility(View.VISIBLE);
		return convertView;
	}

	@Override
	public int getCount() {
		return ticketItems.size();
	}

	@Override
	public Object getItem(int position) {
		return ticketItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Equal entries share the id of the first match, since indexOf returns the lowest index of
		// an equal element.
		return ticketItems.indexOf(getItem(position));
	}

	private class ViewHolder {
		
		TextView subject;
		TextView content;
		TextView date;
		ImageView moreDetails;
		View divider;
	}
}
