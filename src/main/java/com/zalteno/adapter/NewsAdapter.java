/*
 * Shows News bulletins as adapter_news rows with subject, creation date and content. New rows are
 * inflated and their child views cached in a ViewHolder set as the tag; recycled rows read the
 * holder back, and every getView call rebinds the three texts and the divider. The list given to
 * the constructor is read directly.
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
import com.zalteno.model.News;
import com.zalteno.util.DateTimeFormatting;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {

	String tag = this.getClass().getSimpleName();
	private ArrayList<News> bulletinItems;
	private String sectionName = "";
	private ZalteNoApplication application;
	
	public NewsAdapter(ArrayList<News> bulletinItems) {
		super();
		this.bulletinItems = bulletinItems;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		application = (ZalteNoApplication) parent.getContext().getApplicationContext();		
		ViewHolder holder;		
		
		LayoutInflater mInflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		// findViewById runs only here, for rows the widget has not handed back for reuse.
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.adapter_news, null);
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
				
		News bulletin = (News) getItem(position);
		holder.subject.setText(bulletin.getSubject());
		holder.date.setText(DateTimeFormatting.timestampToDate(bulletin.getCreatedOn()));
		holder.content.setText(bulletin.getContent());
		
		// Hiding the divider at position getCount()-1 and showing it elsewhere keeps recycled rows
		// correct, e.g. a view moved from the last row to a middle one gets its divider back.
		if (position == getCount()-1)
			holder.divider.setVisibility(View.GONE);
		else
			holder.divider.setVisibility(View.VISIBLE);
		return convertView;
	}

	@Override
	public int getCount() {
		return bulletinItems.size();
	}

	@Override
	public Object getItem(int position) {
		return bulletinItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return bulletinItems.indexOf(getItem(position));
	}

	private class ViewHolder {
		
		TextView subject;
		TextView content;
		TextView date;
		ImageView moreDetails;
		View divider;
	}
}
