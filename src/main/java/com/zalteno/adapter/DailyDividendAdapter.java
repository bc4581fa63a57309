/*
 * Lists daily dividend bonuses, each row showing a dollar amount, a formatted date and a
 * percentage. getView inflates and labels a row once, keeps its child views in a ViewHolder on the
 * tag, and rebinds the Bonus at that position on every call. The bonus date arrives as a
 * dash-separated string that is rebuilt as midnight in the device's default time zone before
 * formatting. Rows have no click handling.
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
import java.util.Calendar;
import java.util.TimeZone;

public class DailyDividendAdapter extends BaseAdapter{

    String tag = this.getClass().getSimpleName();

    private ZalteNoApplication application;
    private String sectionName = "";

    private ArrayList<Bonus> rebateItems;

    private class ViewHolder {
        TextView amount, percentages, date;
        View divider;
    }

    public DailyDividendAdapter(ArrayList<Bonus> rebateItems) {
        this.rebateItems = rebateItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        this.application = (ZalteNoApplication) parent.getContext().getApplicationContext();
        LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        // Column labels are set only on a fresh row; a recycled row already has them.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.adapter_daily_dividend, null);

            holder = new ViewHolder();
            holder.amount = convertView.findViewById(R.id.amount);
            holder.percentages = convertView.findViewById(R.id.percentages);
            holder.date = convertView.findViewById(R.id.date);
            holder.divider = convertView.findViewById(R.id.divider);

            ((TextView)convertView.findViewById(R.id.tv_date)).setText(application.languageParser.getText("M00391"));
            ((TextView)convertView.findViewById(R.id.tv_percentages)).setText(application.languageParser.getText("M00775") + "(%)");

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Bonus bonusItem = (Bonus) getItem(position);

        // The amount is prefixed with a literal dollar sign and a space.
        holder.amount.setText("$ " + General.numberFormat(bonusItem.getAmount(), true, 2));

        final Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // Expects year, month and day parts in that order; fewer than three parts, or a
        // non-numeric part, throws here.
        final String[] bonusDateStr = bonusItem.getBonusDate().split("-");
        // Calendar months are zero-based, so a month part of 3 becomes 2; hour, minute and second
        // are zeroed, but the millisecond field from getInstance is left as it was.
        cal.set(Integer.valueOf(bonusDateStr[0]), Integer.valueOf(bonusDateStr[1]) - 1, Integer.valueOf(bonusDateStr[2]), 0, 0, 0);

        // Dividing by 1000 converts milliseconds to the seconds this formatter is given, and drops
        // the leftover milliseconds; for example, 1500 ms becomes 1.
        holder.date.setText(DateTimeFormatting.timestampToDate(cal.getTimeInMillis() / 1000));
        holder.percentages.setText(General.numberFormat(bonusItem.getPercentage(), true, 2));

        // The last row hides its divider, and every other row shows it.
        if(position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return rebateItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rebateItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return rebateItems.indexOf(getItem(position));
    }

}
