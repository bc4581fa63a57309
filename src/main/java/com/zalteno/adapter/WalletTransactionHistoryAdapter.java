/*
 * Binds wallet transaction records to list rows. Each row shows the subject, a signed and coloured
 * net amount, the date, the counterparty, the running balance, the creator and a remark. The net
 * amount is the difference between credit and debit; it is green when credit is larger and red
 * otherwise. The credit type given at construction decides whether amounts carry a dollar sign:
 * "bitcoinCash" and "bitcoinCandy" show bare numbers, and every other type gets "$". Captions are
 * set once per inflated row, and the child views are cached in a holder for recycled rows.
 */
package com.zalteno.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.model.Transaction;
import com.zalteno.util.DateTimeFormatting;
import com.zalteno.util.General;

import java.util.ArrayList;

public class WalletTransactionHistoryAdapter extends BaseAdapter
{
  private ZalteNoApplication application;
  String tag = getClass().getSimpleName();

  private ArrayList<Transaction> transactionItems;
  /**
   * Used only to resolve the green and red colours; inflation uses the parent's context instead.
   */
  private Context context;
  /**
   * Compared with equals on every bind, so it must not be null.
   */
  private String creditType;

  public WalletTransactionHistoryAdapter(Context context, ArrayList<Transaction> transactionItems, String creditType)
  {
    this.context = context;
    this.transactionItems = transactionItems;
    this.creditType = creditType;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Set before inflation because the caption setup below reads the language parser through it.
    this.application = (ZalteNoApplication) parent.getContext().getApplicationContext();
    ViewHolder holder;
    LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    // Captions are fixed per layout, so only freshly inflated rows get them; recycled rows keep
    // them.
    if (convertView == null)
    {
      convertView = mInflater.inflate(R.layout.adapter_wallet_transaction_history, null);

      holder = new ViewHolder();

      holder.subject = (TextView) convertView.findViewById(R.id.subject);
      holder.transactionCost = (TextView) convertView.findViewById(R.id.transaction_cost);
      holder.date = (TextView) convertView.findViewById(R.id.date);
      holder.tofrom = (TextView) convertView.findViewById(R.id.tofrom);
      holder.balance = (TextView) convertView.findViewById(R.id.balance);
      holder.creator = (TextView) convertView.findViewById(R.id.creator);
      holder.divider = convertView.findViewById(R.id.divider);
      holder.remark = (TextView) convertView.findViewById(R.id.remark);

      TextView tvDate = (TextView) convertView.findViewById(R.id.tv_transaction_date);
      tvDate.setText(application.languageParser.getText("M00103"));

      TextView tvToFrom = (TextView) convertView.findViewById(R.id.tv_to_from);
      tvToFrom.setText(application.languageParser.getText("M00367"));

      TextView tvBalance = (TextView) convertView.findViewById(R.id.tv_balance);
      tvBalance.setText(application.languageParser.getText("M00678"));

      TextView tvCreator = (TextView) convertView.findViewById(R.id.tv_creator);
      tvCreator.setText(application.languageParser.getText("M00181"));

      TextView tvRemark = (TextView) convertView.findViewById(R.id.tv_remark);
      tvRemark.setText(application.languageParser.getText("M00348"));

      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) convertView.getTag();
    }

    Transaction transaction = (Transaction) getItem(position);
    holder.subject.setText(transaction.getSubject());
    // Credit strictly greater than debit counts as incoming. Example: credit 10 and debit 3 give
    // green "+$ " with a formatted 7. Equal values fall to the else branch, so credit 5 and debit
    // 5 show red "-$ " with a formatted 0.
    if (transaction.getCredit() > transaction.getDebit())
    {
      // The getColor overload that takes a theme exists from API 23 (M); older devices use the
      // single-argument form.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        holder.transactionCost.setTextColor(context.getResources().getColor(R.color.green, null));
      else
        holder.transactionCost.setTextColor(context.getResources().getColor(R.color.green));

      if(creditType.equals("bitcoinCash") || creditType.equals("bitcoinCandy"))
      {
        holder.transactionCost.setText("+ " + General.numberFormat((transaction.getCredit() - transaction.getDebit()), true, 2));
      }
      else
      {
        holder.transactionCost.setText("+$ " + General.numberFormat((transaction.getCredit() - transaction.getDebit()), true, 2));
      }
    }
    else
    {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        holder.transactionCost.setTextColor(context.getResources().getColor(R.color.red, null));
      else
        holder.transactionCost.setTextColor(context.getResources().getColor(R.color.red));

      // Debit minus credit keeps the shown number non-negative, since the sign is carried by the
      // "-" prefix.
      if(creditType.equals("bitcoinCash") || creditType.equals("bitcoinCandy"))
      {
        holder.transactionCost.setText("- " + General.numberFormat((transaction.getDebit() - transaction.getCredit()), true, 2));
      }
      else
      {
        holder.transactionCost.setText("-$ " + General.numberFormat((transaction.getDebit() - transaction.getCredit()), true, 2));
      }
    }
    holder.date.setText(DateTimeFormatting.timestampToDateTime(transaction.getCreatedOn()));
    holder.tofrom.setText(transaction.getRefClientUsername());

    // The balance follows the same currency rule as the amount: no "$" for the two bitcoin credit
    // types.
    if(creditType.equals("bitcoinCash") || creditType.equals("bitcoinCandy"))
    {
      holder.balance.setText(General.numberFormat(transaction.getBalance(), true, 2));
    }
    else
    {
      holder.balance.setText("$ " + General.numberFormat(transaction.getBalance(), true, 2));
    }

    holder.creator.setText(transaction.getUpdateBy());
    holder.remark.setText(transaction.getRemark());

    // Only the last row drops its divider; both states are set because the row may be recycled.
    if (position == getCount() - 1)
      holder.divider.setVisibility(View.GONE);
    else
      holder.divider.setVisibility(View.VISIBLE);

    return convertView;
  }

  @Override
  public int getCount()
  {
    return transactionItems.size();
  }

  @Override
  public Object getItem(int position)
  {
    return transactionItems.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // Returns the first index of an equal item, so a duplicate record reports the index of its
    // first occurrence rather than its own position.
    return transactionItems.indexOf(getItem(position));
  }

  private class ViewHolder
  {
    TextView subject;
    TextView transactionCost;
    TextView date;
    TextView tofrom;
    TextView balance;
    TextView creator;
    TextView remark;
    View divider;
  }
}
