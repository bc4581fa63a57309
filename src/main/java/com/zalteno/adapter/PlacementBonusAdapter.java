/*
 * Shows a list of Bonus records as list rows holding a date, a username, a unit value and six
 * formatted numeric columns. getView inflates a row once, fills its captions through the
 * application's languageParser, and caches the views in a ViewHolder stored as the view's tag. It
 * then binds the item at the given position on every call, and hides the divider on the last row
 * only.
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
import com.zalteno.model.Bonus;
import com.zalteno.util.DateTimeFormatting;
import com.zalteno.util.General;

import java.util.ArrayList;

public class PlacementBonusAdapter extends BaseAdapter {
	String tag = getClass().getSimpleName();
	/**
	 * Items are read straight from the list passed in, so getCount and getItem follow any later
	 * changes the caller makes to it.
	 */
	private ArrayList<Bonus> developmentItems;

	private String sectionName = "";
	private ZalteNoApplication application;

	public PlacementBonusAdapter(ArrayList<Bonus> developmentItems) {
		this.developmentItems = developmentItems;
	}

    @SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {	
    	// Fetched on each call because the constructor has no Context; here it is used only for
    	// the captions set when a row is first inflated.
    	application = (ZalteNoApplication) viewGroup.getContext().getApplicationContext();
		
    	LayoutInflater mInflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
    	
		ViewHolder viewHolder = null;
    	
    	// Captions are set only for newly inflated rows; recycled rows keep theirs and reuse the
    	// cached views.
    	if(view == null) { 
    		view = mInflater.inflate(R.layout.adapter_placement_bonus, null);

    		viewHolder = new ViewHolder();
    		
			viewHolder.totalBonus = (TextView) view.findViewById(R.id.amount);
			viewHolder.date = (TextView) view.findViewById(R.id.date);
			viewHolder.username = (TextView) view.findViewById(R.id.username);
			viewHolder.unit = (TextView) view.findViewById(R.id.unit);
			viewHolder.cfl = (TextView) view.findViewById(R.id.cfl);
			viewHolder.cfr = (TextView) view.findViewById(R.id.cfr);
			viewHolder.l = (TextView) view.findViewById(R.id.l);
			viewHolder.r = (TextView) view.findViewById(R.id.r);
			viewHolder.rl = (TextView) view.findViewById(R.id.rl);
			viewHolder.rr = (TextView) view.findViewById(R.id.rr);
			viewHolder.percentages = (TextView) view.findViewById(R.id.percentages);
			viewHolder.divider = view.findViewById(R.id.divider);

			((TextView) view.findViewById(R.id.tv_date)).setText(application.languageParser.getText("M00222"));
			((TextView) view.findViewById(R.id.tv_username)).setText(application.languageParser.getText("M00393"));
			((TextView) view.findViewById(R.id.tv_unit)).setText(application.languageParser.getText("M00372"));
			((TextView) view.findViewById(R.id.tv_cfl)).setText(application.languageParser.getText("M00373"));
			((TextView) view.findViewById(R.id.tv_cfr)).setText(application.languageParser.getText("M00374"));
			((TextView) view.findViewById(R.id.tv_l)).setText(application.languageParser.getText("M00375"));
			((TextView) view.findViewById(R.id.tv_r)).setText(application.languageParser.getText("M00376"));
			((TextView) view.findViewById(R.id.tv_rl)).setText(application.languageParser.getText("M00377"));
			((TextView) view.findViewById(R.id.tv_rr)).setText(application.languageParser.getText("M00378"));

    		view.setTag(viewHolder);
    	}
    	else {
    		viewHolder = (ViewHolder) view.getTag();
    	}

    	// Cast back from getItem's Object; position must lie within 0..getCount()-1.
    	Bonus bonus = (Bonus) getItem(position);

		viewHolder.date.setText(DateTimeFormatting.timestampToDate(bonus.getCreatedOn()));
		// profile is read as a field directly and must be non-null for every item.
		viewHolder.username.setText(bonus.profile.getUsername());
		viewHolder.unit.setText(String.valueOf(bonus.getBusinessCenter()));
		// The cfl, cfr, l, r, rl and rr columns take getCfPosition1/2, getPosition1/2 and
		// getRmPosition1/2 in that order, each passed to numberFormat with true and 2.
		viewHolder.cfl.setText(String.valueOf(General.numberFormat(bonus.getCfPosition1(), true, 2)));
		viewHolder.cfr.setText(String.valueOf(General.numberFormat(bonus.getCfPosition2(), true, 2)));
		viewHolder.l.setText(String.valueOf(General.numberFormat(bonus.getPosition1(), true, 2)));
		viewHolder.r.setText(String.valueOf(General.numberFormat(bonus.getPosition2(), true, 2)));
		viewHolder.rl.setText(String.valueOf(General.numberFormat(bonus.getRmPosition1(), true, 2)));
		viewHolder.rr.setText(String.valueOf(General.numberFormat(bonus.getRmPosition2(), true, 2)));

		// last item, hide the divider
		if (position == getCount()-1) {
			viewHolder.divider.setVisibility(View.GONE);
		}
		else {
			// Rows other than the last turn the divider back on, because a recycled view may come
			// from the last row.
			viewHolder.divider.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public int getCount() {
		return this.developmentItems.size();
	}

	@Override
	public Object getItem(int position) {
		return this.developmentItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf matches by equals and returns the first hit, so equal Bonus items get the same
		// ID.
		return this.developmentItems.indexOf(this.getItem(position));
	}

    /**
     * References looked up once per inflated row and reused on every later bind of that view.
     */
    private class ViewHolder {
    	TextView totalBonus;
    	TextView date;
		TextView username;
    	TextView unit;
    	TextView cfl;
    	TextView cfr;
		TextView l;
		TextView r;
		TextView rl;
		TextView rr;
    	TextView percentages;

		View divider;
	}

}
