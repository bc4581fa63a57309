/*
 * Supplies bulletin rows to a list view from an ArrayList that the caller owns. getView inflates
 * list_bulletin only when it gets no recycled row, and keeps the child views in a ViewHolder
 * stored as the row's tag. It then fills in the subject and content and hides the divider on the
 * last row. getCount, getItem and getItemId all read that same list.
 */
package com.zalteno.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.model.Bulletin;

import java.util.ArrayList;

public class BulletinAdapter extends BaseAdapter {

	String tag = this.getClass().getSimpleName();
	
	private ArrayList<Bulletin> bulletinItems;
	private String sectionName = "";
	
	private ZalteNoApplication application;

	/**
	 * The list is kept by reference, not copied, so items the owner appends later appear after it
	 * calls notifyDataSetChanged.
	 */
	public BulletinAdapter(ArrayList<Bulletin> bulletinItems) {
		this.bulletinItems = bulletinItems;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// application is reassigned from the parent's context on every call, once per row drawn.
		application = (ZalteNoApplication) parent.getContext().getApplicationContext();

		ViewHolder holder = null;

		LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A recycled row already carries its ViewHolder in its tag, so findViewById runs only once
		// per inflated row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_bulletin, null);
			
			holder = new ViewHolder();
			
			holder.subject = (TextView) convertView.findViewById(R.id.subject);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.moreDetails = (ImageView) convertView.findViewById(R.id.content_detail_button);
			holder.divider = convertView.findViewById(R.id.divider);
			
			convertView.setTag(holder);
		} 
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		Bulletin bulletin = (Bulletin) getItem(position);
		
		holder.subject.setText(bulletin.getSubject());
		holder.content.setText(bulletin.getContent());

		//Set the last list item divider invisible.
		if(position == this.getCount()-1)
			holder.divider.setVisibility(View.GONE);
		else
			holder.divider.setVisibility(View.VISIBLE);
		
		// The returned view may be recycled, so the divider is set in both branches above. With 5
		// items, only position 4 hides it, even if its row was earlier shown at another position.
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
		// Returns the index that indexOf finds for the item at this position, which equals the
		// position unless an equal item appears earlier in the list.
		return bulletinItems.indexOf(getItem(position));
	}

	/**
	 * Holds the child views looked up once per inflated row so that rebinding skips findViewById.
	 */
	private class ViewHolder {
		TextView subject;
		TextView content;
		TextView date;
		ImageView moreDetails;
		View divider;
	}
}
