/*
 * Lists goldmine bonus entries, each row showing the bonus amount, its creation date, the source
 * member's username and name, that member's amount, and the percentage applied. getView inflates
 * and labels a row once, caches its child views in a ViewHolder stored as the tag, and refills
 * them from the Bonus at that position on every call. Rows are display-only with no listeners, and
 * every item lookup goes to the list given to the constructor.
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

public class GoldmineBonusAdapter extends BaseAdapter{

    String tag = this.getClass().getSimpleName();

    private ZalteNoApplication application;
    private String sectionName = "";

    private ArrayList<Bonus> referralItems;

    private class ViewHolder {
        TextView amount, date, fromUsername, fromName, fromAmount, percentages;
        View divider;
    }

    public GoldmineBonusAdapter(ArrayList<Bonus> referralItems) {
        this.referralItems = referralItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Needed before the labels are set, since their text is looked up through the
        // application's languageParser.
        this.application = (ZalteNoApplication) parent.getContext().getApplicationContext();
        LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        // Labels are fixed per layout, so only a newly inflated row gets them; recycled rows
        // already have them.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.adapter_goldmine_bonus, null);

            holder = new ViewHolder();
            holder.amount = convertView.findViewById(R.id.amount);
            holder.date = convertView.findViewById(R.id.date);
            holder.fromUsername = convertView.findViewById(R.id.from_username);
            holder.fromName = convertView.findViewById(R.id.from_name);
            holder.fromAmount = convertView.findViewById(R.id.from_amount);
            holder.percentages = convertView.findViewById(R.id.percentages);
            holder.divider = convertView.findViewById(R.id.divider);

            ((TextView)convertView.findViewById(R.id.tv_date)).setText(application.languageParser.getText("M00222"));
            ((TextView)convertView.findViewById(R.id.tv_member_username)).setText(application.languageParser.getText("M00381"));
            ((TextView)convertView.findViewById(R.id.tv_member_name)).setText(application.languageParser.getText("M00384"));
            ((TextView)convertView.findViewById(R.id.tv_amount)).setText(application.languageParser.getText("M01030"));
            ((TextView)convertView.findViewById(R.id.tv_percentages)).setText(application.languageParser.getText("M00819"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Bonus item = (Bonus) getItem(position);

        // Both money values carry a literal "$ " prefix; the percentage below goes through the
        // same formatter without one.
        holder.amount.setText("$ " + General.numberFormat(item.getAmount(), true, 2));
        // createdOn is passed straight to timestampToDate, unlike the daily dividend rows, which
        // rebuild their date from a string first.
        holder.date.setText(DateTimeFormatting.timestampToDate(item.getCreatedOn()));
        holder.fromUsername.setText(item.getFromUsername());
        holder.fromName.setText(item.getFromName());
        holder.fromAmount.setText("$ " + General.numberFormat(item.getFromAmount(), true, 2));
        holder.percentages.setText(General.numberFormat(item.getPercentage(), true, 2));

        // Only the final row hides its divider; the else branch resets it for recycled rows.
        if(position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return referralItems.size();
    }

    @Override
    public Object getItem(int position) {
        return referralItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the index of the first equal Bonus, which equals the position when no two
        // entries are equal.
        return referralItems.indexOf(getItem(position));
    }

}
