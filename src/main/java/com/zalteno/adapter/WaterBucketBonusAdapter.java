/*
 * Binds bonus records to list rows. Each row shows the amount, the date, the member's own package,
 * and the username, name and package of the member the bonus came from. Captions are set once when
 * a row is inflated, and the child views are cached in a holder for recycled rows. Each bind then
 * refills all six value fields and the divider.
 */
package com.zalteno.adapter;

import android.app.Activity;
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

public class WaterBucketBonusAdapter extends BaseAdapter
{
  private ZalteNoApplication application;
  String tag = getClass().getSimpleName();

  /**
   * Bonus records shown in the list, held by reference; its size sets the row count.
   */
  private ArrayList<Bonus> leadershipItems;

  public WaterBucketBonusAdapter(ArrayList<Bonus> leadershipItems)
  {
    this.leadershipItems = leadershipItems;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Must be set before inflation, since the captions read the language parser through this
    // field.
    this.application = (ZalteNoApplication) parent.getContext().getApplicationContext();
    ViewHolder holder;
    LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    if (convertView == null)
    {
      convertView = mInflater.inflate(R.layout.adapter_water_bucket_bonus, null);

      holder = new ViewHolder();
      holder.amount = (TextView) convertView.findViewById(R.id.amount);
      holder.date = (TextView) convertView.findViewById(R.id.date);
      holder.ownPackage = (TextView) convertView.findViewById(R.id.own_package);
      holder.fromUsername = (TextView) convertView.findViewById(R.id.from_username);
      holder.fromName = (TextView) convertView.findViewById(R.id.from_name);
      holder.fromPackageName = (TextView) convertView.findViewById(R.id.from_package_name);

      holder.divider = convertView.findViewById(R.id.divider);

      TextView tvDate = (TextView) convertView.findViewById(R.id.tv_date);
      tvDate.setText(application.languageParser.getText("M00222"));

      TextView tvOwnPackage = (TextView) convertView.findViewById(R.id.tv_own_package);
      tvOwnPackage.setText(application.languageParser.getText("M00936"));

      TextView tvFromUsername = (TextView) convertView.findViewById(R.id.tv_member_username);
      tvFromUsername.setText(application.languageParser.getText("M00381"));

      TextView tvFromName = (TextView) convertView.findViewById(R.id.tv_member_name);
      tvFromName.setText(application.languageParser.getText("M00384"));

      TextView tvFromPackageName = (TextView) convertView.findViewById(R.id.tv_package);
      tvFromPackageName.setText(application.languageParser.getText("M00385"));

      // The holder is recovered from this tag when the row is recycled, skipping all lookups.
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) convertView.getTag();
    }

    Bonus bonus = (Bonus) getItem(position);

    holder.amount.setText("$ " + General.numberFormat(bonus.getAmount(), true, 2));
    holder.date.setText(DateTimeFormatting.timestampToDate(bonus.getCreatedOn()));
    // Read through the bonus's public packageObj field, which must be non-null for every record.
    holder.ownPackage.setText(bonus.packageObj.getDisplay());
    holder.fromUsername.setText(bonus.getFromUsername());
    holder.fromName.setText(bonus.getFromName());
    holder.fromPackageName.setText(bonus.getFromPackageDisplay());

    // Only the last row hides its divider; both states are set because rows are recycled.
    if (position == getCount() - 1)
      holder.divider.setVisibility(View.GONE);
    else
      holder.divider.setVisibility(View.VISIBLE);

    return convertView;
  }

  @Override
  public int getCount()
  {
    return leadershipItems.size();
  }

  @Override
  public Object getItem(int position)
  {
    return leadershipItems.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // First index of an equal item, so equal records share the lower index.
    return leadershipItems.indexOf(getItem(position));
  }

  private class ViewHolder
  {
    TextView amount;
    TextView date;
    TextView ownPackage;
    TextView fromUsername;
    TextView fromName;
    TextView fromPackageName;
    View divider;
  }
}
