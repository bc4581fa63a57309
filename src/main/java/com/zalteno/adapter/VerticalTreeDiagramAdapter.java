/*
 * Feeds an ExpandableListView with two levels of TreeNode data: targetList supplies the group
 * rows, and downlineList maps each group node to its child nodes. Groups are looked up by
 * position, and children by using the group node as the map key and then the child position. Both
 * row kinds show a username, package name and join date. Rows are inflated once and reused, but
 * their views are found again on every bind. setData swaps both structures together and notifies
 * the view.
 */
package com.zalteno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.model.TreeNode;
import com.zalteno.util.DateTimeFormatting;

import java.util.ArrayList;
import java.util.HashMap;

public class VerticalTreeDiagramAdapter extends BaseExpandableListAdapter {

	/**
	 * Each element must also be a key in downlineList. Child lookups call get on the map with it
	 * and use the result without a null check, so a missing key throws NullPointerException.
	 */
	private ArrayList<TreeNode> targetList; // header titles
	// child data in format of header title, child title
	private HashMap<TreeNode, ArrayList<TreeNode>> downlineList;

	public VerticalTreeDiagramAdapter(ArrayList<TreeNode> targetList, HashMap<TreeNode, ArrayList<TreeNode>> downlineList) {
		this.targetList = targetList;
		this.downlineList = downlineList;
	}

	/**
	 * The map lookup relies on TreeNode's equals and hashCode; the resulting list is then indexed
	 * by child position.
	 */
	public Object getChild(int groupPosition, int childPosititon) {
		return this.downlineList.get(this.targetList.get(groupPosition)).get(childPosititon);
	}

	/**
	 * Ids are plain positions, so they shift when the lists change, which matches hasStableIds
	 * returning false.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		final TreeNode downlineData = (TreeNode) getChild(groupPosition, childPosition);

		// No ViewHolder is used here: the three TextViews are found with findViewById on every
		// bind, whether the row is new or recycled.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.adapter_tree_vertical_diagram_item, null);
		}

		TextView downlineUsername = (TextView) convertView.findViewById(R.id.downlineUsername);
		TextView downlinePackage = (TextView) convertView.findViewById(R.id.downlinePackage);
		TextView downlineJoinDate = (TextView) convertView.findViewById(R.id.downlineJoinDate);

		downlineUsername.setText(downlineData.getUsername());
		downlinePackage.setText(downlineData.getPackageName());
		downlineJoinDate.setText(DateTimeFormatting.timestampToDate(downlineData.getCreatedOn()));

		return convertView;
	}

	/**
	 * Uses the same map lookup as getChild; an empty child list yields 0 children.
	 */
	public int getChildrenCount(int groupPosition) {
		return this.downlineList.get(this.targetList.get(groupPosition)).size();
	}

	public Object getGroup(int groupPosition) {
		return this.targetList.get(groupPosition);
	}

	public int getGroupCount() {
		return this.targetList.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		final TreeNode targetData = (TreeNode) getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.adapter_tree_vertical_diagram_group, null);
		}

		TextView targetUsername = (TextView) convertView.findViewById(R.id.targetUsername);
		TextView targetPackage = (TextView) convertView.findViewById(R.id.targetPackage);
		TextView targetJoinDate = (TextView) convertView.findViewById(R.id.targetJoinDate);

		targetUsername.setText(targetData.getUsername());
		targetPackage.setText(targetData.getPackageName());
		targetJoinDate.setText(DateTimeFormatting.timestampToDate(targetData.getCreatedOn()));

		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Both structures are replaced as a pair, so group positions and their map keys stay
	 * consistent. notifyDataSetChanged makes the view query counts and rows again.
	 */
	public void setData(ArrayList<TreeNode> targetList, HashMap<TreeNode, ArrayList<TreeNode>> downlineList) {
		this.targetList = targetList;
		this.downlineList = downlineList;
		this.notifyDataSetChanged();
	}
}
