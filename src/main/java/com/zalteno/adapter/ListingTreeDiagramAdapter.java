/*
 * Shows TreeNode members as adapter_listing_tree_diagram rows with name, member ID, package name
 * and join date. Static labels for the package and join-date fields are filled from
 * application.languageParser once, when a row is inflated, while the per-member fields are rebound
 * on every getView call. Rows are recycled through a ViewHolder stored in the view tag, and the
 * backing list is the one the constructor received.
 */
package com.zalteno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.model.TreeNode;
import com.zalteno.util.DateTimeFormatting;

import java.util.ArrayList;

public class ListingTreeDiagramAdapter extends BaseAdapter {
	
	String tag = this.getClass().getSimpleName();
	private ArrayList<TreeNode> treeNodesItems;
	private String sectionName = "";
	private ZalteNoApplication application;
	
	public ListingTreeDiagramAdapter(ArrayList<TreeNode> treeNodesItems) {
		super();
		this.treeNodesItems = treeNodesItems;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// This assignment has to come before the inflation branch, which reads
		// application.languageParser to set the row's labels.
		application = (ZalteNoApplication) parent.getContext().getApplicationContext();		
		ViewHolder holder;		
		
		LayoutInflater mInflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.adapter_listing_tree_diagram, null);
			holder = new ViewHolder();
		
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.memberID = (TextView)convertView.findViewById(R.id.member_id);
			holder.packageDisplay = (TextView)convertView.findViewById(R.id.package_display);
			holder.joinDate = (TextView)convertView.findViewById(R.id.join_date);
			holder.next = (LinearLayout)convertView.findViewById(R.id.next);
			holder.divider = convertView.findViewById(R.id.divider);
			
			// The labels are set only on new rows because their text does not depend on position;
			// recycled rows keep the text they were given when inflated.
			TextView tvPackage = (TextView) convertView.findViewById(R.id.tv_package);
			tvPackage.setText(application.languageParser.getText("M00279"));
			
			TextView tvJoinDate = (TextView) convertView.findViewById(R.id.tv_join_date);
			tvJoinDate.setText(application.languageParser.getText("M00267"));
			
			convertView.setTag(holder);
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
				
		TreeNode treeNode = (TreeNode) getItem(position);
		holder.name.setText(treeNode.getName());
		holder.memberID.setText(treeNode.getMemberID());
		holder.packageDisplay.setText(treeNode.getPackageName());
		holder.joinDate.setText(DateTimeFormatting.timestampToDate(treeNode.getCreatedOn()));
		
		// Only the last row loses its divider; both branches run so that recycled rows are reset.
		if (position == getCount()-1)
			holder.divider.setVisibility(View.GONE);
		else
			holder.divider.setVisibility(View.VISIBLE);
		return convertView;
	}

	@Override
	public int getCount() {
		return treeNodesItems.size();
	}

	@Override
	public Object getItem(int position) {
		return treeNodesItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list indices found by equality, so equal nodes share the id of the first one.
		return treeNodesItems.indexOf(getItem(position));
	}

	private class ViewHolder {
		
		TextView name;
		TextView memberID;
		TextView packageDisplay;
		TextView joinDate;
		LinearLayout next;
		View divider;
	}
}
